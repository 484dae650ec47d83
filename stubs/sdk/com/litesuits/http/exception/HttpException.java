// Stand-in for LiteHttp's request failure (com.litesuits.http.exception.HttpException).
package com.litesuits.http.exception;

public class HttpException extends Exception {
    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
