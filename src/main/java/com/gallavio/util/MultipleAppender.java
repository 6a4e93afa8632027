/*
 * Fans each log line out to every appender added, in the order they were added; the copy-on-write
 * list lets appenders be added while lines are being written.
 */
package com.gallavio.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands every log line on to each of its appenders.
 */
public class MultipleAppender implements Appender {

    private final List<Appender> appenders = new CopyOnWriteArrayList<>();

    public void addAppender(Appender appender) {
        appenders.add(appender);
    }

    @Override
    public void writeLine(String line) {
        for (Appender appender : appenders) {
            appender.writeLine(line);
        }
    }
}
