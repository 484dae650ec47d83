// Stand-in for the Sina Weibo SDK: an error of the Weibo services.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
