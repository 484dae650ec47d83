// Stand-in for the Alibaba OSS Android SDK: access key id and secret given as plain text.
// The stand-in client does not sign requests, so the keys are not kept.
package com.alibaba.sdk.android.oss.common.auth;

public class OSSPlainTextAKSKCredentialProvider implements OSSCredentialProvider {

    public OSSPlainTextAKSKCredentialProvider(String accessKeyId, String accessKeySecret) {
    }
}
