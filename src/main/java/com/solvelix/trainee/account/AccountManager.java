/*
 * Lazily created singleton that answers two account questions by delegating. Login state comes
 * from the shared TraineeSession, and the protocol document URL comes from the AccountApi
 * singleton.
 */
package com.solvelix.trainee.account;

import com.solvelix.trainee.api.AccountApi;
import com.solvelix.trainee.api.TraineeSession;

public class AccountManager {
    private static AccountManager instance = null;

    private AccountManager() {
    }

    /**
     * The method is synchronized, so concurrent first calls still create only one instance.
     */
    public synchronized static AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }


    /**
     * 判断用户是否已经登录
     * @return
     */
    public boolean isLoggedIn() {
        return TraineeSession.getInstance().isLoggedIn();
    }


    /**
     * 获取协议文档的 URL 地址
     * @return
     */
    public String getProtocolUrl() {
        return AccountApi.getInstance().getProtocolUrl();
    }
}
