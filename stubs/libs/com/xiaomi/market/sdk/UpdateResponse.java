// Stand-in for the Xiaomi market update SDK: the description of an available update.
package com.xiaomi.market.sdk;

public class UpdateResponse {
    public String versionName;
    public long apkSize;
    public String updateLog;
}
