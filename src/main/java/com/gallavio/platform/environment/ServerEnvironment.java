/*
 * Holds one process-wide server environment name, which reads "production" until setType replaces
 * it.
 */
package com.gallavio.platform.environment;

/**
 * Which of the server's environments the app talks to.
 */
public final class ServerEnvironment {

    private static String type = "production";

    private ServerEnvironment() {
    }

    public static void setType(String type) {
        ServerEnvironment.type = type;
    }

    public static String getType() {
        return type;
    }
}
