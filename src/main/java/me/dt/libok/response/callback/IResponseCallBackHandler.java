package me.dt.libok.response.callback;

/**
 * Receives the outcome of a request sent through OkHttpManager, on the main thread.
 */
public interface IResponseCallBackHandler {

    void onResponse(int statusCode, String body);

    void onFailure(int statusCode, String error_msg);
}
