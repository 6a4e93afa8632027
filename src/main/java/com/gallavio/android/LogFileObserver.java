/*
 * Narrows the file events down to the one log file's name, plus events that carry no name, before
 * calling the listener.
 */
package com.gallavio.android;

import android.os.FileObserver;

/**
 * Watches the log directory and tells its listener when the log file is moved or deleted, so that
 * the appender can reopen it.
 */
public class LogFileObserver extends FileObserver {

    /** Called when the watched file changed. */
    public interface OnChangeListener {
        void onChange();
    }

    private final String fileName;
    private OnChangeListener listener;

    public LogFileObserver(String directory, String fileName) {
        // DELETE and MOVED_FROM report files inside the directory, and DELETE_SELF reports the
        // directory itself. Nothing is reported until startWatching() is called.
        super(directory, DELETE | MOVED_FROM | DELETE_SELF);
        this.fileName = fileName;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onEvent(int event, String path) {
        // DELETE_SELF events carry a null path, so losing the directory also triggers the
        // listener; the callback runs on the observer's own thread, not on the main thread.
        if (listener != null && (path == null || fileName.equals(path))) {
            listener.onChange();
        }
    }
}
