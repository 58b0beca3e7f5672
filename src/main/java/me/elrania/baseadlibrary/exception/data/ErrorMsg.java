/*
 * Describes one failed load or play: a numeric code, a message, the configuration of the failing
 * instance and an optional extra object. The shorter constructor leaves extra null.
 */
package me.elrania.baseadlibrary.exception.data;

import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;

/** A load or play failure of one ad instance. */
public class ErrorMsg {
    public final int code;
    public final String msg;
    public final AdInstanceConfiguration adInstanceConfiguration;
    public final Object extra;

    public ErrorMsg(int code, String msg, AdInstanceConfiguration adInstanceConfiguration, Object extra) {
        this.code = code;
        this.msg = msg;
        this.adInstanceConfiguration = adInstanceConfiguration;
        this.extra = extra;
    }

    public ErrorMsg(int code, String msg, AdInstanceConfiguration adInstanceConfiguration) {
        this(code, msg, adInstanceConfiguration, null);
    }

    @Override
    public String toString() {
        return "ErrorMsg{code=" + code + ", msg=" + msg + ", extra=" + extra + ", config=" + adInstanceConfiguration + "}";
    }
}
