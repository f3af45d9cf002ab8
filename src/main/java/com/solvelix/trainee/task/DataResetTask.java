/*
 * Reloads the province list in the shared CityCache whenever it is run.
 */
package com.solvelix.trainee.task;

import com.solvelix.trainee.api.CityCache;

public class DataResetTask implements Runnable {

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		CityCache.getInstance().loadProvinces();
	}

}
