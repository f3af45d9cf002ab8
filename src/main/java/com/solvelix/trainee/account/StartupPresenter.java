/*
 * Decides one startup question: a prompt is wanted only on MIUI devices when the stored prompt
 * setting is anything other than -1.
 */
package com.solvelix.trainee.account;

import com.solvelix.trainee.api.SettingsStore;
import com.solvelix.trainee.callback.WebCallback;
import com.solvelix.trainee.helper.RomUtils;

public class StartupPresenter {

    private StartupView view = null;

    public interface StartupView extends WebCallback {

    }

    public StartupPresenter(StartupView view) {
        this.view = view;
    }

    public boolean needsGodModePrompt() {
        // Both conditions must hold, so -1 turns the prompt off even on MIUI.
        return RomUtils.isMiui() && SettingsStore.getInstance().getPromptGodMode() != -1;
    }
}
