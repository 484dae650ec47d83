// Stand-in for the Alibaba OSS Android SDK: the OSS server answered with an error status.
package com.alibaba.sdk.android.oss;

public class ServiceException extends Exception {

    /**
     * The status code is kept only in the message, while the OSS SDK also returns it from
     * getStatusCode().
     */
    public ServiceException(int statusCode, String message) {
        super(statusCode + " " + message);
    }
}
