// Stand-in for the Alibaba OSS Android SDK: a failure on the client side (file, network).
package com.alibaba.sdk.android.oss;

public class ClientException extends Exception {

    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
