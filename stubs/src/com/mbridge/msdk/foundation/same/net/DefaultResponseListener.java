// Stand-in for the Mintegral SDK's default response listener (com.mbridge.msdk.foundation.same.net.DefaultResponseListener).
package com.mbridge.msdk.foundation.same.net;

public abstract class DefaultResponseListener<T> implements ResponseListener<T> {
}
