/*
 * Sends non-2xx statuses and parse failures to onFailure and parsed bodies to onSuccess, all on
 * the thread that called onResponse.
 */
package me.dt.libok.response.responsehandler;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import me.dt.libok.response.callback.IResponseCallBackHandler;

/**
 * Parses a successful body with Gson into T, the type argument the subclass gives, and hands it to onSuccess.
 */
public abstract class GsonResponseHandler<T> implements IResponseCallBackHandler {

    public abstract void onSuccess(Object successData);

    @Override
    public void onResponse(int statusCode, String body) {
        // Example: 404 reaches onFailure with the body text as its message, while 204 is parsed,
        // and Gson turns an empty body into null.
        if (statusCode < 200 || statusCode >= 300) {
            onFailure(statusCode, body);
            return;
        }
        Object data;
        try {
            data = new Gson().fromJson(body, getType());
        } catch (Exception e) {
            onFailure(statusCode, "parse error: " + e.getMessage());
            return;
        }
        onSuccess(data);
    }

    private Type getType() {
        // Walks up from the runtime class to the first superclass written as
        // GsonResponseHandler<X> and returns X, so a subclass of GsonResponseHandler<User> yields
        // User. If no type argument is found, Object.class is used.
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == GsonResponseHandler.class) {
                return ((ParameterizedType) t).getActualTypeArguments()[0];
            }
        }
        return Object.class;
    }
}
