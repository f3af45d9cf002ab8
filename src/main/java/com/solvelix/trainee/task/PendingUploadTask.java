/*
 * Uploads saved log files from the log directory when a network is available, then reschedules
 * itself on the WorkerThread handler. Each regular file is read, its log time is taken from its
 * name, it is uploaded when both are non-null, and it is deleted either way. At most five files
 * are handled per run; reaching that limit reschedules in 10 seconds, while finishing the list or
 * having no network reschedules in 10 minutes.
 */
package com.solvelix.trainee.task;

import com.mivolia.base.utils.FileUtils;
import com.mivolia.base.utils.NetworkUtils;
import com.solvelix.trainee.api.LogApi;
import com.solvelix.trainee.config.StoragePaths;

import java.io.File;

public class PendingUploadTask implements Runnable {

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {

        int remaining = 5;
        if (NetworkUtils.isNetworkAvailable(StoragePaths.getContext())) {

            final File[] files = new File(StoragePaths.getLogDir())
                    .listFiles();
            // listFiles returns null when the directory is missing or cannot be listed, which is
            // treated as nothing to upload.
            if (files != null) {
                for (int i = 0, size = files.length; i < size; i++) {
                    final File file = files[i];
                    if (file.isFile()) {
                        // 上传日志文件
                        final String name = file.getName();
                        final String logTime = LogApi.getInstance()
                                .extractLogTime(name);
                        		
                        final String content = FileUtils.readFile(file
                                .getAbsolutePath());
                        if (content != null) {
                            if (logTime != null) {
                                LogApi.getInstance().uploadLog(logTime,
                                        content, null);
                            }
                        }
                        // Deletion does not wait on uploadLog, which gets a null callback, and a
                        // file whose content or time was null is removed without being uploaded.
                        file.delete();

                        // 每次最多处理5个文件，剩余的10秒后继续
                        if (--remaining <= 0) {
                            // Example: with 12 files, runs handle 5, 5 and 2 with 10-second gaps,
                            // and the third run then waits 10 minutes; directories do not count
                            // toward the five.
                            WorkerThread.getInstance().getHandler()
                                    .postDelayed(PendingUploadTask.this,
                                            10 * 1000);
                            return;
                        }
                    }
                }
            }
        }

        WorkerThread.getInstance().getHandler()
                .postDelayed(PendingUploadTask.this, 10 * 60 * 1000);
		
	}

}
