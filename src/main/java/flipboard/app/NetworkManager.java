/*
 * Tracks the device's connectivity: a receiver of connectivity broadcasts calls update(), which
 * reads the current connected and wifi state and notifies observers only when either differs from
 * the last state it saw.
 */
package flipboard.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import flipboard.util.EventSource;

/**
 * The device's connectivity. Observers hear (this, Boolean connected, Boolean wifi) whenever it
 * changes. enabled is the permission to use the network for background pushes.
 */
public final class NetworkManager extends EventSource {
    public static NetworkManager instance;
    public volatile boolean enabled = true;
    private final ConnectivityManager connectivity;
    private boolean lastConnected;
    private boolean lastWifi;

    public NetworkManager(Context context) {
        instance = this;
        this.connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Seeded here so the first broadcast notifies only if the state really changed since
        // construction.
        this.lastConnected = this.isConnected();
        this.lastWifi = this.isWifi();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                update();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public boolean isConnected() {
        // A missing ConnectivityManager or no active network both count as disconnected.
        NetworkInfo info = this.connectivity == null ? null : this.connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isWifi() {
        NetworkInfo info = this.connectivity == null ? null : this.connectivity.getActiveNetworkInfo();
        // Wifi requires a connection, so losing the network turns both flags false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** tells the observers when connected or wifi changed */
    void update() {
        boolean connected = this.isConnected();
        boolean wifi = this.isWifi();
        // For example, moving from wifi to mobile data keeps connected true but turns wifi false,
        // so observers hear (true, false).
        if (connected != this.lastConnected || wifi != this.lastWifi) {
            this.lastConnected = connected;
            this.lastWifi = wifi;
            this.notifyObservers(connected, wifi);
        }
    }
}
