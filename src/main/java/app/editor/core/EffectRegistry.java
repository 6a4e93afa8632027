/*
 * Keeps one static list of plugin tool configs for the whole process; getTools returns that list
 * itself rather than a copy, so adding to the result registers a tool.
 */
package app.editor.core;

import java.util.ArrayList;
import java.util.List;

import app.editor.EffectConfig;

/**
 * The plugin tools of the photo editor, which its tool strip lists after the built-in ones.
 */
public class EffectRegistry {

    private static final List<EffectConfig> tools = new ArrayList<>();

    /** The registered tools; a plugin registers by adding itself. */
    public static List<EffectConfig> getTools() {
        return tools;
    }
}
