/*
 * Typed wrapper over BaseResponse: its static factories build a success response that may carry a
 * result, or a failure response that carries a message, and getResult hands the stored result back
 * as T.
 */
package com.garralin.ns.sys.dto;

/**
 * 带类型结果的响应体
 */
public class DataResponse<T> extends BaseResponse {

    private boolean showData;

    public boolean isShowData() {
        return showData;
    }

    public void setShowData(boolean showData) {
        this.showData = showData;
    }

    /**
     * The cast is unchecked because of erasure, so a result of the wrong type fails only where the
     * caller uses it as T.
     */
    @Override
    @SuppressWarnings("unchecked")
    public T getResult() {
        return (T) super.getResult();
    }

    public static DataResponse success() {
        return new DataResponse();
    }

    public static <T> DataResponse<T> success(T result) {
        DataResponse<T> response = new DataResponse<>();
        response.setResult(result);
        return response;
    }

    public static DataResponse error(String message) {
        DataResponse response = new DataResponse();
        response.markFailure(message);
        return response;
    }

    /**
     * A null exception message is passed on as null.
     */
    public static DataResponse error(Exception ex) {
        return error(ex.getMessage());
    }
}
