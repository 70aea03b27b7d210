// Stand-in for the maker's gbpm call result: success flag and error text.
package com.garralin.adf.gbpm.flow.utils;

public class CallResult {
    private final boolean success;
    private final String errorMessage;

    private CallResult(boolean success, String errorMessage) {
        this.success = success;
        this.errorMessage = errorMessage;
    }

    public static CallResult ok() {
        return new CallResult(true, null);
    }

    public static CallResult error(String errorMessage) {
        return new CallResult(false, errorMessage);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
