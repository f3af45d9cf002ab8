/*
 * Keeps one WebSocket connection to the push server and exchanges JSON messages that carry the
 * clientInfo fields plus a numeric type. connect opens the socket, and NoticeListener sets the
 * connected flag on open and clears it on close or failure. The send methods do nothing while that
 * flag is false. Each send takes a partial wake lock, which the listener releases on the next
 * incoming message, close or failure. Incoming type 5 reports whether the cookie sync worked and
 * can trigger up to three resends; type 7 carries a notice that is posted on EventBus.
 */
package com.solvelix.trainee.api;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import android.content.Context;
import android.os.PowerManager;

import com.mivolia.base.utils.NetworkUtils;
import com.google.gson.Gson;
import com.solvelix.trainee.config.ApiConfig;
import com.solvelix.trainee.config.StoragePaths;
import com.solvelix.trainee.entities.TraineeNoticeEntity;
import com.solvelix.trainee.event.notice.TraineeNoticeHolder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 提醒通知连接 Socket 操作类
 */
public class NoticeSocket {
    private static NoticeSocket instance = null;
    /**
     * One OkHttp client, built in the constructor, serves every connect call.
     */
    private OkHttpClient client = null;
    private WebSocket socket = null;
    private Map<String, String> clientInfo = null;
    /**
     * Non-null only while held. acquireWakeLock does nothing while a lock is held, so several
     * sends before a reply share one lock.
     */
    private PowerManager.WakeLock wakeLock = null;

    /**
     * connected and lastActiveTime are atomics because the listener callbacks run on OkHttp's
     * threads while the other methods run on the callers' threads.
     */
    private AtomicBoolean connected = new AtomicBoolean(false);
    private AtomicLong lastActiveTime = new AtomicLong(0L);

    private NoticeSocket() {
        // 客户端连接的基本信息
        clientInfo = new HashMap<>();
        // Every outgoing message starts from a copy of this map, so each one carries version
        // 1.0.0.
        clientInfo.put("version", "1.0.0");

        // 构建 HTTP 客户端
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // 设置超时时间
        builder.connectTimeout(8L, TimeUnit.SECONDS);
        builder.writeTimeout(8L, TimeUnit.SECONDS);
        builder.readTimeout(10L, TimeUnit.SECONDS);
        builder.followRedirects(true);
        builder.followSslRedirects(true);
        builder.retryOnConnectionFailure(true);

        client = builder.build();
    }

    public static synchronized NoticeSocket getInstance() {
        if (instance == null) {
            instance = new NoticeSocket();
        }
        return instance;
    }

    /** 获取唤醒锁，收到服务端消息或连接断开时释放 */
    private void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) StoragePaths.getContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getCanonicalName());
            // No timeout is given, so the lock stays held until releaseWakeLock runs.
            wakeLock.acquire();
        }
    }

    /** 释放系统锁 */
    private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            // Clearing the field lets the next send acquire a fresh lock.
            wakeLock = null;
        }
    }

    /**
     * Milliseconds of the last connect, successful open or received message.
     */
    public long getLastActiveTime() {
        return lastActiveTime.get();
    }

    /** 连接服务端 session 会话 */
    public synchronized void connect() {
        // The flag stays false until onOpen fires, so sends made before the handshake completes
        // are dropped without notice.
        this.connected.set(false);
        this.lastActiveTime.set(System.currentTimeMillis());
        // 新建一个 websocket 连接请求
        Request.Builder request = new Request.Builder().url(ApiConfig.getPushBaseUrl());
        // newWebSocket connects asynchronously. Results arrive at a new NoticeListener, whose
        // retry count starts at zero.
        socket = client.newWebSocket(request.build(), new NoticeListener());
    }

    /** 断开连接服务端 session 会话 */
    public synchronized void disconnect() {
        // Clearing the flag first stops the send methods before the socket is torn down.
        this.connected.set(false);
        if (socket != null) {
            socket.cancel();
            socket.close(4000, null); // 关闭 socket 连接
        }
    }

    /** 如果连接正常就返回 true，如果连接不正常返回 false */
    public boolean isConnected() {
        return connected.get();
    }

    /** 发送 ping 心跳请求，会打开一个锁 */
    public synchronized void sendPing() {
        // While not connected, nothing is sent and no lock is taken.
        if (this.isConnected()) {
            try {
                // 准备数据并转换成 json 字符串
                JSONObject data = new JSONObject(clientInfo);
                // Type 1 marks a ping, and the JSON holds only version and type.
                data.put("type", 1);
                socket.send(data.toString());

                // 打开锁
                this.acquireWakeLock();
            } catch (Exception ignored) { }
        }
    }

    /** 发送服务端会话同步请求 */
    public synchronized void sendCookies() {
        if (this.isConnected()) {
            try {
                JSONObject data = new JSONObject(clientInfo);
                // Type 4 sends the session cookie string under data. The listener resends it when
                // a type 5 reply has status 0.
                data.put("type", 4);
                // data holds only the app_solvelix cookie string, or "" when that cookie is absent.
                data.put("data", SessionCookies.getInstance().getAppCookieHeader());
                socket.send(data.toString());

                // 打开锁
                this.acquireWakeLock();
            }
            catch (Exception ignored) { }
        }
    }

    /** 发送消息回执确认处理 */
    public synchronized void sendAck() {
        if (this.isConnected()) {
            try {
                JSONObject data = new JSONObject(clientInfo);
                // Type 6 carries no data field, only version and type.
                data.put("type", 6);
                socket.send(data.toString());

                // 打开锁
                this.acquireWakeLock();
            }
            catch (Exception ignored) { }
        }
    }

    /** socket 请求和响应的监听器 */
    private class NoticeListener extends WebSocketListener {

        /**
         * One Gson per listener parses notice payloads into TraineeNoticeEntity.
         */
        private Gson gson = new Gson();
        /**
         * Counts cookie resends for this connection only, because each connect builds a new
         * listener.
         */
        private AtomicInteger retryCount = new AtomicInteger(0);

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Releasing here stops a lock taken by a send from outliving the connection.
            releaseWakeLock();
            connected.set(false);
            super.onClosing(webSocket, code, reason);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            releaseWakeLock();
            connected.set(false);
            super.onFailure(webSocket, t, response);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);
            // Any incoming message ends the wait that a send started, so the lock is released
            // before the message is parsed.
            releaseWakeLock();

            //更新服务端交互的活跃时间
            lastActiveTime.set(System.currentTimeMillis());

            // 处理接收到的文本消息
            try {
                JSONObject data = new JSONObject(text);
                // optInt yields 0 for a missing or non-numeric type, and 0 falls to the default
                // branch.
                int type = data.optInt("type");
                switch (type) {
                    case 5:
                        // A missing status also reads as 0 and is handled as not synced.
                        int status = data.optInt("status");
                        switch (status) {
                            case 0:
                                // cookie 未同步，重新同步
                                if(retryCount.get() < 3) {
                                    // The sleep blocks this callback for 3 seconds, holding up
                                    // later messages on this socket. Resends happen while the
                                    // count is 0, 1 or 2, so at most three.
                                    Thread.sleep(3000);
                                    if (NetworkUtils.isNetworkAvailable(StoragePaths.getContext())) {
                                        // The count grows only when a resend is made, so a status
                                        // 0 reply with no network uses up no attempt.
                                        retryCount.getAndIncrement();
                                        sendCookies();
                                    }
                                }
                                break;
                            // A successful sync restores all three attempts.
                            case 1:
                                // cookie 已同步，重置重试次数
                                retryCount.set(0);
                                break;
                        }
                        break;

                    case 7:
                        //解析通知内容
                        JSONObject noticeJson = data.optJSONObject("data");
                        if (noticeJson != null) {
                            // The data object is turned back into text for Gson; a parse error is
                            // swallowed by the outer catch, and then nothing is posted.
                            TraineeNoticeEntity noticeEntity = gson.fromJson(noticeJson.toString(), TraineeNoticeEntity.class);
                            EventBus.getDefault().post(new TraineeNoticeHolder(noticeEntity));
                        }
                        break;

                    default:
                        break;
                }
            } catch (Exception ignored) { }
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
            //连接服务端系统成功，已登录时发送 cookies 请求认证
            connected.set(true);
            lastActiveTime.set(System.currentTimeMillis());
            // Cookies are sent only for a logged-in session; otherwise the socket stays open
            // without them.
            if(TraineeSession.getInstance().isLoggedIn()) {
                sendCookies();
            }
        }

    }// end class NoticeListener

}// end class
