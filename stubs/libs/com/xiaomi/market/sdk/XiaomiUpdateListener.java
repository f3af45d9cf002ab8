// Stand-in for the Xiaomi market update SDK: the listener told the result of an update check.
package com.xiaomi.market.sdk;

public interface XiaomiUpdateListener {

    /**
     * @param updateStatus 0 update, 1 no update, 2 no Wi-Fi, 3 no network, 4 failed, 5 local app failed
     * @param updateInfo   the available update, or null when there is none
     */
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
