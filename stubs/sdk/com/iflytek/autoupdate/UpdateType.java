// Stand-in for iFlytek autoupdate: what kind of update the service offers.
package com.iflytek.autoupdate;

public enum UpdateType {
    NoNeed
}
