/*
 * Background service that sets up notifications and image loading, queues startup tasks on
 * WorkerThread, connects NoticeSocket when there is a network, and arms a heartbeat alarm.
 * Commands arrive as intents with an int extra: key 10 forces a reconnect, and key 20 is the
 * heartbeat. EventBus events are handled on the main thread and become notifications and toasts.
 * Clients cannot bind to it, and it asks to be restarted after being killed.
 */
package com.solvelix.trainee.ph;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import com.mivolia.base.utils.NetworkUtils;
import com.mivolia.base.widgets.notification.NotificationHelper;
import com.solvelix.trainee.api.NoticeSocket;
import com.solvelix.trainee.config.StoragePaths;
import com.solvelix.trainee.entities.TraineeNoticeEntity;
import com.solvelix.trainee.model.CacheClearedEvent;
import com.solvelix.trainee.event.notice.TraineeNoticeHolder;
import com.solvelix.trainee.model.response.HttpErrorResponse;
import com.solvelix.trainee.model.response.HttpResponse;
import com.solvelix.trainee.model.response.ResponseStub;
import com.solvelix.trainee.helper.AppHelper;
import com.solvelix.trainee.helper.ErrorToastHelper;
import com.solvelix.trainee.task.ApiInfoLoader;
import com.solvelix.trainee.task.DataResetTask;
import com.solvelix.trainee.task.PendingUploadTask;
import com.solvelix.trainee.task.WorkerThread;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();

        NotificationHelper.init(StoragePaths.getContext());

        AppHelper.initImageLoader(StoragePaths.getContext());
        // The API info loader and the data reset task are posted in that order; the pending upload
        // task follows after a five-second delay.
        WorkerThread.getInstance().getHandler().post(new ApiInfoLoader());
        WorkerThread.getInstance().getHandler().post(new DataResetTask());
        WorkerThread.getInstance().getHandler().postDelayed(new PendingUploadTask(), 5000L);
        if (NetworkUtils.isNetworkAvailable(StoragePaths.getContext())) {
            NoticeSocket.getInstance().connect();
        }
        // Arms the first alarm. Key 20 handling re-arms it each time it runs.
        scheduleHeartbeat();

        // Registration is undone in onDestroy. Without that, EventBus would keep a reference to
        // the destroyed service and keep delivering events to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky service restarted by the system can receive a null intent. Then nothing is done
        // besides returning START_STICKY.
        if (null != intent) {
            // Intents without the extra, such as the plain start from MainApplication, read -1 and
            // fall to the default case.
            int key = intent.getIntExtra("service_key_internal", -1);

            switch (key) {
                case 10: {
                    NoticeSocket.getInstance().disconnect(); // 直接断开连接，不论原来是否已连接
                    if (NetworkUtils.isNetworkAvailable(StoragePaths.getContext())) {
                        NoticeSocket.getInstance().connect();
                    }

                    break;
                }
                case 20: {
                    // Reconnect when the socket is stale or closed, otherwise ping; either way re-arm the alarm
                    if (System.currentTimeMillis() - NoticeSocket.getInstance().getLastActiveTime() > 400000L ||
                            !NoticeSocket.getInstance().isConnected()) {
                        NoticeSocket.getInstance().disconnect(); // 直接断开连接，不论原来是否已连接
                        if (NetworkUtils.isNetworkAvailable(StoragePaths.getContext())) {
                            NoticeSocket.getInstance().connect();
                        }

                        scheduleHeartbeat();
                        return Service.START_STICKY;
                    }

                    NoticeSocket.getInstance().sendPing();
                    scheduleHeartbeat();

                    break;
                }
                default: {
                    break;
                }
            }
        }

        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    /**
     * Uses the context stored in StoragePaths, so callers need no Context, but that context must
     * already be set.
     */
    public static void startWithKey(int key) {
        Intent it = new Intent(StoragePaths.getContext(), MainService.class);
        it.putExtra("service_key_internal", key);

        StoragePaths.getContext().startService(it);
    }

    /**
     * FLAG_CANCEL_CURRENT with the same request code and intent replaces any earlier heartbeat, so
     * only the newest alarm stays armed.
     */
    private void scheduleHeartbeat() {
        Intent intent = new Intent(this, MainReceiver.class);
        intent.setAction("com.solvelix.teacher.ph.action.heartbeat.alarm");

        PendingIntent pending = PendingIntent.getBroadcast(this, 10, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // 180000 ms is three minutes on the elapsed clock, which keeps counting in sleep, and the
        // WAKEUP type wakes the device.
        long nextTriggerTime = SystemClock.elapsedRealtime() + 180000L;

        // API 23 and later use an exact alarm that may fire in idle mode, API 19 to 22 use
        // setExact, and older releases use set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mgr.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, nextTriggerTime, pending);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mgr.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, nextTriggerTime, pending);
        } else {
            mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, nextTriggerTime, pending);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TraineeNoticeHolder holder) {
        try {
            TraineeNoticeEntity noticeEntity = holder.getNotice();

            Intent it = new Intent(this, MainActivity.class);
            it.putExtra("id", noticeEntity.getId());

            // All notices share request code 100 and an intent that differs only in extras, so
            // FLAG_UPDATE_CURRENT reuses one PendingIntent and puts the latest notice's id into
            // it.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 100, it, PendingIntent.FLAG_UPDATE_CURRENT);
            // The notice id doubles as the notification id. A non-numeric id throws in parseInt
            // and, like any exception here, is caught and ignored, so no notification is shown.
            NotificationHelper.create(Integer.parseInt(noticeEntity.getId()), R.mipmap.icon_launcher, noticeEntity.getName(), noticeEntity.getContent(), pendingIntent).show();
        } catch (Exception e) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseStub signStart) {
        ErrorToastHelper.showWarningToast(getString(R.string.kb_sign_doing_label));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HttpErrorResponse signSuccess) {
        ErrorToastHelper.showSuccessToast(getString(R.string.kb_sign_success_label));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HttpResponse signFailure) {
        // Each HttpResponse event's status and body go to handleResponseError with false as the
        // last argument, where BaseFragment passes true.
        ErrorToastHelper.handleResponseError(this, signFailure.getStatusCode(), signFailure.getBody(), false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CacheClearedEvent clearedEvent) {
        ErrorToastHelper.showSuccessToast(getString(R.string.kb_clear_cache_complete_label));
    }

}
