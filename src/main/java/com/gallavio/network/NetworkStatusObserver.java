package com.gallavio.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import io.reactivex.Observable;

/**
 * Follows the device's default network and publishes its status: to each subscriber, the status
 * of the default network when it subscribes, then each change the callbacks tell while it stays
 * subscribed.
 */
public class NetworkStatusObserver {

    private static final NetworkStatusObserver instance = new NetworkStatusObserver();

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
                public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                    emitter.onNext(statusOf(capabilities));
                }

                @Override
                public void onLost(Network network) {
                    emitter.onNext(NetworkStatus.DISCONNECTED);
                }
            };
            emitter.onNext(statusOf(connectivity.getNetworkCapabilities(connectivity.getActiveNetwork())));
            connectivity.registerDefaultNetworkCallback(callback);
            emitter.setCancellable(() -> connectivity.unregisterNetworkCallback(callback));
        }).distinctUntilChanged();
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
