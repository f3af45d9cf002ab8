/*
 * Writes log messages to files in the log directory, recovers the time part from such file names,
 * and posts a log entry to the server. saveLog names each file as the current time, a dot, the
 * millisecond clock and .log. That three-part shape is what extractLogTime expects.
 */
package com.solvelix.trainee.api;

import com.mivolia.base.utils.DateUtils;
import com.mivolia.base.utils.FileUtils;
import com.solvelix.trainee.callback.ResponseCallback;
import com.solvelix.trainee.config.StoragePaths;
import com.solvelix.trainee.helper.ApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 本地日志记录函操作类
 */
public class LogApi {
    private static LogApi instance = null;

    private LogApi() { }

    public static synchronized LogApi getInstance() {
        if (instance == null) {
            instance = new LogApi();
        }
        return instance;
    }

    /** 保存日志到文件 */
    public boolean saveLog(String message) {
        // 格式化日志文件名称
        String logName = DateUtils.getNowTime() + "." + System.currentTimeMillis() + ".log";
        // 写入日志文件
        return FileUtils.writeFile(StoragePaths.getLogDir() + "/" + logName, message);
    }

    /** 从日志文件名中提取日志时间字段 */
    public String extractLogTime(String fileName) {
        String logTime = null;
        if (fileName != null) {
            // A limit of three keeps any further dots inside the last part, so "T.123.log" splits
            // into T, 123 and log.
            String[] fileParts = fileName.split("\\.", 3);
            // Any other shape, such as two parts or another extension, gives null; the extension
            // check ignores case, so .LOG is accepted.
            if (fileParts.length == 3 && fileParts[2].equalsIgnoreCase("log")) {
                logTime = fileParts[0];
            }
        }
        return logTime;
    }

    /** 上传已缓存的日志内容数据 到服务端 */
    public <T> okhttp3.Call uploadLog(String time, String message, ResponseCallback<T> callback) {
        // 准备请求的参数
        Map<String, String> forms = new HashMap<>();
        forms.put("time", time);
        forms.put("message", message);
        // Unlike the other API methods, this returns the okhttp3 Call from ApiClient rather than a
        // long.
        return ApiClient.getInstance().postCallByApi("log", forms, null, callback);
    }

}// end class
