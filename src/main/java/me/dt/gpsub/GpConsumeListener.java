/*
 * Reports a consume or acknowledge outcome: success, or a code with a message.
 */
package me.dt.gpsub;

public interface GpConsumeListener {
    void onConsumeSuccess();

    void onConsumeError(int code, String msg);
}
