// Stand-in for xUtils 2 (no registry serves it): a failed request (an error status or no answer).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
