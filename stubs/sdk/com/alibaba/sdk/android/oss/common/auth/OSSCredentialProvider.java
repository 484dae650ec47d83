// Stand-in for the Alibaba OSS Android SDK: where the client takes its access keys from.
package com.alibaba.sdk.android.oss.common.auth;

public interface OSSCredentialProvider {
}
