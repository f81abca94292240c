/*
 * IntentService that handles three actions one at a time on its worker thread. SHOW_NOTIFY posts a
 * reminder notification, and SET_ALARM schedules that action to come back to this service later.
 * BG_DOWNLOAD fetches a file with resume support. Partial bytes go to a "_tmp" file, the request
 * asks for the range after them, and the finished file is renamed into place before
 * UpdateDialogActivity opens. Progress, error and cancel calls share one notification id, so each
 * replaces the last.
 */
package com.calroza.booksapp.interceptor;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.calroza.booksapp.R;
import com.calroza.booksapp.home.UpdateDialogActivity;
import com.jalrorix.util.Logger;
import com.jalrorix.util.Utils;
import com.jalrorix.util.network.NetWorkHelper;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Calendar;

import okhttp3.CacheControl;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadService extends IntentService {
    /**
     * Created on the main looper in onCreate. showToast posts through it because onHandleIntent
     * runs off the main thread.
     */
    private Handler mainHandler;

    /**
     * The url and filePath extras are read back under the same keys in onHandleIntent.
     */
    public static void startDownload(Context context, String url, String filePath) {
        Intent i = new Intent(context, DownloadService.class);
        i.setAction("com.valletix.jalrorix.action.BG_DOWNLOAD");
        i.putExtra("url", url);
        i.putExtra("filePath", filePath);
        context.startService(i);
    }

    public DownloadService() {
        // IntentService uses this name for its worker thread.
        super("MainService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mainHandler = new Handler(getMainLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.i("MainService", "onHandleIntent: " + intent);
        if (intent == null)
            return;
        // An action other than these three does nothing.
        switch (intent.getAction()) {
            case "com.valletix.jalrorix.action.SHOW_NOTIFY":
                showNotification();
                break;
            case "com.valletix.jalrorix.action.SET_ALARM":
                scheduleNotifyAlarm();
                break;
            case "com.valletix.jalrorix.action.BG_DOWNLOAD":
                downloadFile(intent.getStringExtra("url"), intent.getStringExtra("filePath"));
                break;
        }
    }

    private void scheduleNotifyAlarm() {
        // Removes any reminder already shown. FLAG_CANCEL_CURRENT then cancels an earlier pending
        // intent for this action, so only the newest schedule fires.
        NotificationManagerCompat.from(this).cancel(10086);
        Intent i = new Intent(this, DownloadService.class);
        i.setAction("com.valletix.jalrorix.action.SHOW_NOTIFY");
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // 604800 seconds is seven days after the current time.
        calendar.add(Calendar.SECOND, 604800);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Logger.d("MainService", "setNotificationAlarm: " + calendar.getTime());
        // RTC does not wake the device, so the alarm is delivered the next time it is awake.
        alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
    }

    private void showNotification() {
        //1.点击通知后启动的activity
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "jalrorix")
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.notify_text))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.ic_notification);
        // This id matches the cancel in scheduleNotifyAlarm.
        NotificationManagerCompat.from(this).notify(10086, builder.build());
    }

    private void downloadFile(String url, String filePath) {
        // Starts with an indeterminate bar because the size is not known until the response
        // arrives.
        showProgressNotification(this, 0, 0, true);
        File file = new File(filePath);
        // The target path receives data only by the rename after a full read, so an interrupted
        // run leaves its bytes in the temp file.
        File tmpFile = new File(file.getAbsolutePath() + "_tmp");
        long fileSize = 0;
        // The temp file's length is the resume offset. For example, 4096 bytes on disk sends
        // "bytes=4096-".
        if (tmpFile.exists()) {
            fileSize = tmpFile.length();
        }
        // FORCE_NETWORK skips OkHttp's cache, so the range request always goes to the server.
        Request request = new Request.Builder()
                .cacheControl(CacheControl.FORCE_NETWORK)
                .url(Utils.encodeString(url))
                .header("RANGE", "bytes="+fileSize+"-")
                .build();
        try {
            Response response = NetWorkHelper.getOkHttpClient().newCall(request).execute();
            if (response.isSuccessful()) {
                // A server that ignores the range sends the whole file (200, not 206): it replaces
                // the partial bytes.
                if (response.code() != 206) {
                    fileSize = 0;
                }
                // Counting starts at the resume offset, so progress includes the bytes kept from
                // earlier runs.
                long downloaded = fileSize;
                RandomAccessFile ras = new RandomAccessFile(tmpFile,"rw");
                // Writing starts after the bytes kept on disk, so new data is appended rather than
                // overwriting them.
                ras.seek(fileSize);
                InputStream is = response.body().byteStream();
                byte[] bytes = new byte[1024*10];
                int count;
                long lastShowTime = 0;
                // Total is the offset plus the remaining length. For example, 4096 plus 6000 gives
                // 10096. OkHttp reports -1 for an unknown length.
                long totalSize = fileSize + response.body().contentLength();
                while ((count = is.read(bytes)) > 0) {
                    ras.write(bytes, 0, count);
                    downloaded += count;
                    long now = System.currentTimeMillis();
                    // Updates come at most every 2000 ms. Because lastShowTime starts at 0, the
                    // first chunk updates at once.
                    if (now - lastShowTime > 2000L) {
                        showProgressNotification(this, downloaded, totalSize, false);
                        lastShowTime = now;
                    }
                }
                ras.close();
                // The old target is removed so the finished temp file takes its path.
                if (file.exists()) {
                    file.delete();
                }
                tmpFile.renameTo(file);
                is.close();
                // Clears the progress notification. The activity is started with skip_show_dialog
                // true, and NEW_TASK is required when starting an activity from a service.
                cancelDownloadNotification(this);
                Intent intent = new Intent(DownloadService.this, UpdateDialogActivity.class);
                intent.putExtra("skip_show_dialog", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // Returning here skips the error notification, which every other path reaches.
                return;
            }else {
                // For a non-success response, only the body is closed and the temp file stays for
                // a later resume.
                if (response.body() != null) {
                    response.body().close();
                }
            }
        } catch (Exception e) {
            // Only the target file is removed here, so the temp file can still be resumed.
            if (file.exists()) {
                file.delete();
            }
            e.printStackTrace();
        }
        showDownloadErrorNotification(this);
    }

    public static void cancelDownloadNotification(Context context) {
        NotificationManagerCompat.from(context).cancel(12347);
    }

    void showDownloadErrorNotification(Context context) {
        // The toast goes through mainHandler because this runs on the worker thread.
        showToast(context, "下载出错，请重试");
        Intent intent = new Intent(context, UpdateDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A tap reopens UpdateDialogActivity without the skip extra, so the user can retry.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "jalrorix")
                .setContentTitle(context.getString(R.string.app_name) + "版本更新")
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setContentText("下载出错，请点击重试")
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.ic_notification);
        NotificationManagerCompat.from(context).notify(12347, builder.build());
    }

    public static void showProgressNotification(Context context, long downloaded, long total, boolean indeterminate) {
        String content = Utils.formatLengthString(downloaded) + "/" + Utils.formatLengthString(total);
        // Percent uses long arithmetic: 5048 of 10096 gives 50. A zero or negative total shows 0.
        int progress = (total > 0) ? (int) (downloaded * 100 / total) : 0;
        // An ongoing notification cannot be swiped away while the download runs.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "jalrorix_low")
                .setContentTitle(context.getString(R.string.app_name) + "版本更新")
                .setAutoCancel(false)
                .setOngoing(true)
                .setProgress(100, progress, indeterminate)
                .setContentText("正在下载..." + progress + "%(" + content + ")")
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.ic_notification_animate);
        NotificationManagerCompat.from(context).notify(12347, builder.build());
    }

    private void showToast(final Context context, final String text) {
        // Runs the toast on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Utils.toast(context, text);
            }
        });
    }
}
