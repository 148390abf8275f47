// Stand-in for xUtils 2's HttpException (com.lidroid.xutils.exception): a failed request with its HTTP
// status code (0 when there was no response).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private final int exceptionCode;

    public HttpException(int exceptionCode, String message, Throwable cause) {
        super(message, cause);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
