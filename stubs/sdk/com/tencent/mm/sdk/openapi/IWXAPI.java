// Stand-in for the WeChat SDK: the share service.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {

    boolean registerApp(String appId);

    // Hands the message to the WeChat app; false when no such app resolves.
    boolean sendReq(SendMessageToWX.Req req);
}
