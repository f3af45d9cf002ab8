/*
 * Thin presenter that passes logout and the login-state query straight to the shared
 * TraineeSession.
 */
package com.solvelix.trainee.account;

import com.solvelix.trainee.api.TraineeSession;
import com.solvelix.trainee.callback.WebCallback;

public class LogoutPresenter {

    private LogoutView view = null;

    public interface LogoutView extends WebCallback {

    }

    public LogoutPresenter(LogoutView view) {
        this.view = view;
    }

    /**
     * 退出当前用户
     */
    public void logout() {
        // The long returned by TraineeSession.logout is discarded.
        TraineeSession.getInstance().logout();
    }

    /**
     * 判断是否已经登录
     *
     * @return
     */
    public boolean isLoggedIn() {
        return TraineeSession.getInstance().isLoggedIn();
    }
}
