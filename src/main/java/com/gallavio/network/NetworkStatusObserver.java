package com.gallavio.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Follows the device's default network and publishes its status; disconnected until registered.
 */
public class NetworkStatusObserver {

    private static final NetworkStatusObserver instance = new NetworkStatusObserver();

    private final BehaviorSubject<NetworkStatus> status = BehaviorSubject.createDefault(NetworkStatus.DISCONNECTED);
    private boolean registered;

    public static NetworkStatusObserver getInstance() {
        return instance;
    }

    public synchronized void register(Context context) {
        if (registered) {
            return;
        }
        registered = true;
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivity.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                boolean roaming = !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING);
                status.onNext(roaming ? NetworkStatus.CONNECTED_ROAMING : NetworkStatus.CONNECTED);
            }

            @Override
            public void onLost(Network network) {
                status.onNext(NetworkStatus.DISCONNECTED);
            }
        });
    }

    public Observable<NetworkStatus> asObservable() {
        return status.distinctUntilChanged();
    }
}
