package com.fenvolin.feelike.net;

/**
 * <pre>
 * desc   : 接口返回的统一结构
 * </pre>
 * status 0 is success. Any other value is the server's error code (for example 2 for a banned
 * user, 3 for a cancelled one), and message then says why.
 */
public class BaseResult<T> {

    public static final int STATUS_SUCCESS = 0;

    /**
     * Status of a result built on the client, see createEmptyResult.
     */
    public static final int STATUS_EMPTY = -1;

    private Integer status;
    private String message;
    private T data;

    public BaseResult() {
    }

    /**
     * A failed result with no data that carries message, for chains that must hand on a result
     * without a server reply.
     */
    public static <T> BaseResult<T> createEmptyResult(String message) {
        BaseResult<T> result = new BaseResult<>();
        result.status = STATUS_EMPTY;
        result.message = message;
        return result;
    }

    /**
     * A reply without a status counts as failed.
     */
    public boolean isSuccess() {
        return status != null && status == STATUS_SUCCESS;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
