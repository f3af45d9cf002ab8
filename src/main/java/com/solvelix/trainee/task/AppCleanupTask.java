/*
 * Clears the ApiClient cache and the image loader's memory and disk caches, then posts a
 * CacheClearedEvent on the default EventBus, so subscribers hear of it only after all three clears
 * have returned.
 */
package com.solvelix.trainee.task;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvelix.trainee.helper.ApiClient;
import com.solvelix.trainee.model.CacheClearedEvent;

import org.greenrobot.eventbus.EventBus;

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

		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();

		// 清除缓存成功
		EventBus.getDefault().post(
				new CacheClearedEvent());
	}

}
