/*
 * Turns Android connectivity callbacks into an Observable of NetworkStatus. register must run
 * before any subscription, since each subscription reads the ConnectivityManager it stores. Every
 * subscription registers its own callback and emits the current status first; disposing it
 * unregisters that callback. From P on the status is read from network capabilities, below P from
 * the active NetworkInfo.
 */
package com.gallavio.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import io.reactivex.Observable;

/**
 * Follows the device's default network and publishes its status: to each subscriber, the status
 * of the default network when it subscribes, then each change the callbacks tell while it stays
 * subscribed.
 */
public class NetworkStatusObserver {

    private static final NetworkStatusObserver instance = new NetworkStatusObserver();

    /**
     * volatile so a subscription on another thread sees the manager that register stored; it is
     * null until then.
     */
    private volatile ConnectivityManager connectivity;

    public static NetworkStatusObserver getInstance() {
        return instance;
    }

    public void register(Context context) {
        connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public Observable<NetworkStatus> asObservable() {
        return Observable.<NetworkStatus>create(emitter -> {
            ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    // From P on, onCapabilitiesChanged supplies the status, so onAvailable emits
                    // nothing there.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                        emitter.onNext(activeStatus());
                    }
                }

                @Override
                public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                    // On P and above a network lacking NOT_ROAMING emits CONNECTED_ROAMING; below
                    // P the capabilities are ignored and the active network is asked again.
                    emitter.onNext(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? statusOf(capabilities) : activeStatus());
                }

                @Override
                public void onLost(Network network) {
                    // From N on the callback follows the default network, so its loss is
                    // DISCONNECTED; below N any network may be lost, so the active one is asked.
                    emitter.onNext(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? NetworkStatus.DISCONNECTED : activeStatus());
                }
            };
            // Emitted before the callback is registered, so every subscriber gets a value even if
            // no callback ever fires.
            emitter.onNext(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? statusOf(connectivity.getNetworkCapabilities(connectivity.getActiveNetwork())) : activeStatus());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                connectivity.registerDefaultNetworkCallback(callback);
            } else {
                // below 24 each network is followed, and the active one tells the status
                connectivity.registerNetworkCallback(new NetworkRequest.Builder().build(), callback);
            }
            // Disposing, as blockingFirst does after its first value, unregisters exactly this
            // subscription's callback.
            emitter.setCancellable(() -> connectivity.unregisterNetworkCallback(callback));
        }).distinctUntilChanged();
    }

    /** Below 28 no network claims NOT_ROAMING: the active network's info tells whether it roams. */
    @SuppressWarnings("deprecation")
    private NetworkStatus activeStatus() {
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // No active network, or one not yet connected, counts as DISCONNECTED.
        if (info == null || !info.isConnected()) {
            return NetworkStatus.DISCONNECTED;
        }
        return info.isRoaming() ? NetworkStatus.CONNECTED_ROAMING : NetworkStatus.CONNECTED;
    }

    /** No capabilities: no default network. */
    private static NetworkStatus statusOf(NetworkCapabilities capabilities) {
        if (capabilities == null) {
            return NetworkStatus.DISCONNECTED;
        }
        boolean roaming = !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING);
        return roaming ? NetworkStatus.CONNECTED_ROAMING : NetworkStatus.CONNECTED;
    }
}
