/*
 * Told whether billing setup succeeded, with code and message, and of disconnects.
 */
package me.dt.gpsub;

public interface GpServiceConnectListener {
    void onSetupFinished(boolean success, int code, String msg);

    void onServiceDisconnected();
}
