package com.solvelix.trainee.task;

import com.a.a.b.d_2;
import com.solvelix.trainee.helper.ApiClient;
import com.solvelix.trainee.model.CacheClearedEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The steps run in order. A CacheClearedEvent is handed to the default EventBus only after all of
 * them return without throwing.
 */
public class AppCleanupTask implements Runnable {

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// 清除缓存
		ApiClient.getInstance().clearCache();

		d_2.sS().sV();
		d_2.sS().sU();

		// 清除缓存成功
		EventBus.getDefault().ar(
				new CacheClearedEvent());
	}

}
