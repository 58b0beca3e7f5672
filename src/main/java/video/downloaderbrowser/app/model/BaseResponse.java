// The API's reply envelope: Result (1 = success), Reason and data.
package video.downloaderbrowser.app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseResponse<T> implements Serializable {
    public static final int STATE_SUCCESS = 1;

    /**
     * Integer rather than int lets an absent Result stay null instead of defaulting to 0.
     */
    @SerializedName("Result")
    private Integer result;
    @SerializedName("Reason")
    private String msg;
    @SerializedName("data")
    private T data;

    /**
     * A missing Result counts as failure, and the null check also avoids an unboxing exception in
     * the comparison.
     */
    public boolean isSuccess() {
        return result != null && result == STATE_SUCCESS;
    }

    public Integer getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
