/*
 * Fetches the server's system information on a background thread, keeps the capabilities derived
 * from it, and posts the raw answer on the event bus.
 */
package core.client.sysinfo;

import com.gallavio.client.controller.ServerCaps;
import com.gallavio.systeminformation.sapi.SystemInformationSapi;
import com.gallavio.util.Logger;

import java.util.Collections;

import core.client.events.AppEventBus;
import io.reactivex.schedulers.Schedulers;

/**
 * Asks the server for its system information when created, and again on refresh, and keeps the
 * capabilities it tells; each answer is also posted on the app's event bus.
 */
public class SystemInformationListener {

    private final AppEventBus eventBus;
    private final SystemInformationSapi sapi;
    /**
     * Empty capabilities until the first answer arrives; volatile so readers on other threads see
     * each replacement.
     */
    private volatile ServerCaps serverCaps = new ServerCaps(Collections.emptySet());

    public SystemInformationListener(AppEventBus eventBus, SystemInformationSapi sapi) {
        this.eventBus = eventBus;
        this.sapi = sapi;
        // The request starts during construction, so getServerCaps called right afterwards still
        // returns the empty set.
        refresh();
    }

    /**
     * Asks the server again; its answer replaces the capabilities kept.
     */
    public void refresh() {
        sapi.getSystemInformation()
                .subscribeOn(Schedulers.io())
                .subscribe(info -> {
                    // Runs on an io thread, so event bus listeners are called there. Calls to
                    // refresh can overlap, and the last answer to arrive wins; a failed request
                    // keeps the previous capabilities.
                    serverCaps = info.toServerCaps();
                    eventBus.post(info);
                }, error -> Logger.info("SystemInformationListener",
                        () -> "No system information from the server: " + error));
    }

    public ServerCaps getServerCaps() {
        return serverCaps;
    }
}
