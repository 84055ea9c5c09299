/*
 * Wraps failures in a checked exception that carries an integer error code. It can be built from a
 * server reply, from another exception, from a code whose message is looked up in ErrorCodes, or
 * from plain text.
 */
package com.milefen.gaming.toolbox;

/**
 * 异常类。
 */
public class GalnovioException extends Exception {
    /**
     * Starts at ErrorCodes.DEFAULT_ERROR, and only the code and wrapping constructors change it.
     */
    private Integer errorCode = ErrorCodes.DEFAULT_ERROR;

    public GalnovioException(ApiResponse response) {
        // The message reads status(code): msg, so status "fail", code 3 and msg "x" give "fail(3):
        // x". The error code keeps its default.
        super(String.format("%s(%s): %s", response.getStatus(), response.getCode(), response.getMsg()));
    }

    public GalnovioException(Exception exception) {
        super(exception);
        // A wrapped GalnovioException passes its code on, so the code survives a rethrow.
        if (exception instanceof GalnovioException) {
            setErrorCode(((GalnovioException) exception).getErrorCode());
        }
    }

    public GalnovioException(Integer errorCode) {
        super(ErrorCodes.getInstance().getMessage(errorCode));
        setErrorCode(errorCode);
    }

    public GalnovioException(String message) {
        super(message);
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        // A null is ignored, so getErrorCode never returns null.
        if (errorCode != null) {
            this.errorCode = errorCode;
        }
    }
}
