/*
 * Loads the API info table from api_infos.json in the config directory and hands the parsed map to
 * ApiConfig. If that file is absent or reading or parsing it throws, the bundled asset of the same
 * name is parsed instead; a failure there is swallowed, leaving ApiConfig untouched by this run.
 * run lets the same load be posted to a thread.
 */
package com.solvelix.trainee.task;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvelix.trainee.config.ApiConfig;
import com.solvelix.trainee.config.StoragePaths;
import com.solvelix.trainee.entities.ApiInfoEntity;
import com.solvelix.trainee.helper.AppHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.Map;

public class ApiInfoLoader implements Runnable {

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		loadApiInfos();
	}

	public static void loadApiInfos() {

		InputStream inputStream = null;
		boolean bError = false;

		try {

			final File file = new File(StoragePaths.getConfigDir()
					+ File.separator + "api_infos.json");

			if (file.exists()) {
				inputStream = new FileInputStream(file);
				parseApiInfos(inputStream);
			} else {
				// A missing file is treated the same as a read error, switching to the asset copy.
				bError = true;
			}

		} catch (final Exception e) {
			bError = true;
		} finally {
			AppHelper.closeQuietly(inputStream);
		}

		// 本地文件不存在或读取失败时，改用assets中的默认配置
		try {

			if (bError) {
				inputStream = StoragePaths.getContext().getAssets()
						.open("api_infos.json");
				parseApiInfos(inputStream);
			}
		} catch (final Exception e) {
		} finally {
			AppHelper.closeQuietly(inputStream);
		}

	}

	/**
	 * @param inputStream
	 * @throws IOException
	 */
	private static void parseApiInfos(final InputStream inputStream)
			throws IOException {
		// The buffer is sized from available() and filled with one read, then decoded with the
		// platform default charset.
		final int size = inputStream.available();
		final byte[] buffer = new byte[size];
		inputStream.read(buffer);
		final String json = new String(buffer);

		final Gson gson = new Gson();
		// An anonymous TypeToken keeps the generic Map<String, ApiInfoEntity> type, which a plain
		// class literal would lose to erasure, so the values become ApiInfoEntity objects.
		final Type type = new TypeToken<Map<String, ApiInfoEntity>>() {
		}.getType();
		final Map<String, ApiInfoEntity> dataset = gson.fromJson(json, type);

		ApiConfig.setApiInfoMap(dataset);
	}
}
