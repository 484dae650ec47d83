// Stand-in for iFlytek autoupdate: the update service's answer.
package com.iflytek.autoupdate;

public class UpdateInfo {
    private final UpdateType updateType;

    public UpdateInfo(UpdateType updateType) {
        this.updateType = updateType;
    }

    public UpdateType getUpdateType() {
        return updateType;
    }
}
