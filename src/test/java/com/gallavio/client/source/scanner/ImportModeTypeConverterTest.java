/*
 * Checks that ImportModeTypeConverter writes each ImportMode as an object tagged by "type", with
 * Smart also carrying its size. The same JSON must read back to equal values, and an unknown type
 * must read as None.
 */
package com.gallavio.client.source.scanner;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

public class ImportModeTypeConverterTest {

    /**
     * A hierarchy adapter also covers the subclasses, so Smart, All and None all go through the
     * converter.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeHierarchyAdapter(ImportMode.class, new ImportModeTypeConverter()).create();

    @Test
    public void modesGoToJsonAndBackAndAnUnknownTypeReadsAsNone() {
        assertEquals("{\"type\":\"smart\",\"size\":500}", gson.toJson(new ImportMode.Smart(500L)));
        assertEquals("{\"type\":\"all\"}", gson.toJson(ImportMode.All.INSTANCE));
        assertEquals("{\"type\":\"none\"}", gson.toJson(ImportMode.None.INSTANCE));

        assertEquals(new ImportMode.Smart(500L), read("{\"type\":\"smart\",\"size\":500}"));
        assertEquals(ImportMode.All.INSTANCE, read("{\"type\":\"all\"}"));
        assertEquals(ImportMode.None.INSTANCE, read("{\"type\":\"none\"}"));
        assertEquals(ImportMode.None.INSTANCE, read("{\"type\":\"recent\"}"));
    }

    private ImportMode read(String json) {
        return gson.fromJson(json, ImportMode.class);
    }
}
