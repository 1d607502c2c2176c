/*
 * Runs a foreground service that publishes a community topic. It reads the topic's text, tags,
 * location and media paths from the start intent, uploads each photo, the audio file and (only
 * when video_type is 200) the video on a fixed thread pool, then posts the topic with the returned
 * remote addresses. A CountDownLatch sized by calculateCount joins these steps: each successful
 * upload counts down once, and a separate thread waits on it before sending the topic request. Any
 * upload failure interrupts that waiting thread, which turns its wait into the failure path.
 * Results reach the user as toasts through a main-thread Handler and as a rewritten notification,
 * and the service stops itself STOP_WAIT_MILLS later.
 */
package com.sohu.kuaizhan.wrapper.community.service;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sohu.kuaizhan.wrapper.ActivityStack;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.event.RefreshEvent;
import com.sohu.kuaizhan.wrapper.main.activity.ClubActivity;
import com.sohu.kuaizhan.wrapper.utils.BitmapUtil;
import com.sohu.kuaizhan.wrapper.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.kuaizhan.sohu.com.baselib.communitymode.Photo;
import lib.kuaizhan.sohu.com.baselib.communitymode.Tag;
import lib.kuaizhan.sohu.com.baselib.model.UploadFile;
import lib.kuaizhan.sohu.com.baselib.network.OkHttpManager;
import lib.kuaizhan.sohu.com.baselib.network.OkRequestFactory;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class SendTopicService extends Service{

    /**
     * Used as the foreground notification id and, as a string, as the notification channel id on
     * Android O and later.
     */
    private static final int NOTIFICATION_ID = 88;

    /**
     * Milliseconds a helper thread sleeps after the topic succeeds or fails before it calls
     * stopSelf.
     */
    private static final int STOP_WAIT_MILLS = 5000;

    // 同时上传的最大线程数
    private static final int MAX_THREAD_NUM = 11;

    /**
     * Message codes posted to mHandler; handleMessage maps each to one toast, and any value other
     * than success or failed gets the error toast.
     */
    private static final int MESSAGE_SUCCESS = 1;
    private static final int MESSAGE_FAILED = 2;
    private static final int MESSAGE_ERROR = 3;

    /**
     * Server code in a rejected topic response that selects MESSAGE_ERROR instead of
     * MESSAGE_FAILED.
     */
    private static final int RESPONSE_ERROR_CODE = 20402;

    /**
     * Inputs copied from the start intent; photo entries also receive their remote URLs as uploads
     * finish, and mVideoUri is replaced by the uploaded video's address.
     */
    private List<Photo> mPhotoList;
    private String mTitle;
    private String mForumId;
    private List<Tag> mTagList;
    private String mContent;
    /**
     * Set by the audio upload task; stays null when no audio path was given.
     */
    private String mAudioUploadedUrl;
    private String mAddress;
    private String mLatitude;
    private String mLongitude;
    private String mVideoUri;
    private String mAudioPath;
    private String mVideoInfo;
    private int mVideoType;

    private NotificationManager mManager;
    private NotificationCompat.Builder mBuilder;

    // 待上传资源数量
    private int mLatchCount;

    /**
     * Released once every counted upload has succeeded; its count must match exactly the tasks
     * that doUploadPic, doUploadAudio and doUploadVideo submit, or the topic request either waits
     * forever or goes out before all URLs are set.
     */
    private CountDownLatch mLatch;

    /**
     * Created in onStartCommand, which runs on the main thread, so toasts requested from worker
     * threads are shown on the main thread.
     */
    private Handler mHandler;

    /**
     * Its termination state decides whether onStartCommand accepts a new topic; each outcome
     * method shuts it down.
     */
    private ExecutorService mExecutor;

    /**
     * Waits on mLatch; upload tasks interrupt it to abort the topic.
     */
    private Thread mUploadThread;

    private Gson mGson;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A topic still uploading keeps its fields, latch and executor: a second one is refused.
        if(intent != null && mExecutor != null && !mExecutor.isTerminated()){
            ToastUtils.showMessage(getString(R.string.send_topic_retry));
        }else if(intent != null){
            initNotification();
            mGson = new Gson();
            // Reset because the field keeps its value from any previous topic and calculateCount
            // only adds to it.
            mLatchCount = 0;

            mTitle = intent.getStringExtra("title");
            mTagList = (List<Tag>) intent.getSerializableExtra("tag_list");
            mContent = intent.getStringExtra("content");
            mPhotoList = (List<Photo>) intent.getSerializableExtra("photo_list");
            mVideoUri = intent.getStringExtra("video");
            mAudioPath = intent.getStringExtra("audio");
            // Defaults to -1 when absent; only 200 makes the video part of the uploads.
            mVideoType = intent.getIntExtra("video_type", -1);
            mLongitude = intent.getStringExtra("longitude");
            mLatitude = intent.getStringExtra("latitude");
            mAddress = intent.getStringExtra("address");
            mVideoInfo = intent.getStringExtra("video_info");
            mForumId = intent.getStringExtra("forum_id");

            calculateCount();
            // Example: three photos, an audio path and a type-200 video give a count of 5; with no
            // media the count is 0, so the upload thread goes straight to the topic request.
            mLatch = new CountDownLatch(mLatchCount);

            mExecutor = Executors.newFixedThreadPool(MAX_THREAD_NUM);

            mHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if(msg.what == MESSAGE_SUCCESS){
                        ToastUtils.showMessage(getString(R.string.send_topic_success));
                    }else if(msg.what == MESSAGE_FAILED){
                        ToastUtils.showMessage(getString(R.string.send_topic_failed));
                    }else {
                        ToastUtils.showMessage(getString(R.string.send_topic_error));
                    }
                    // Returning false lets the message fall through to Handler.handleMessage,
                    // which does nothing for a plain Handler.
                    return false;
                }
            });

            ToastUtils.showMessage(getString(R.string.send_topics));

            // Started before any upload is submitted so that mUploadThread is set before a failing
            // task tries to interrupt it.
            initUploadThread();

            doUploadPic();

            doUploadAudio();

            doUploadVideo();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Creates the low-importance channel on Android O and later, builds a notification with an
     * indeterminate progress bar and makes the service foreground with it; mBuilder is kept so the
     * outcome methods can rewrite the same notification.
     */
    private void initNotification(){
        mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(String.valueOf(NOTIFICATION_ID),
                    "kz_app_notification", NotificationManager.IMPORTANCE_LOW);
            mManager.createNotificationChannel(channel);
        }
        mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentTitle(getString(R.string.send_topics))
                .setContentText(getString(R.string.sending_topics))
                .setSmallIcon(R.drawable.icon);

        // 设置跳转社区
        Activity activity = ActivityStack.getClubActivity();
        // Tapping the notification reopens the club activity, brought to front with the refresh
        // extra, only when one is on the activity stack; otherwise the notification has no tap
        // action.
        if(activity != null){
            Intent i = new Intent(this, activity.getClass());
            i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            i.putExtra("refresh", true);
            PendingIntent pi = PendingIntent.getActivity(this, 0, i, 0);
            mBuilder.setContentIntent(pi);
        }

        mBuilder.setProgress(0, 0, true)
                .setAutoCancel(true);
        startForeground(NOTIFICATION_ID, mBuilder.build());
    }


    /**
     * Adds one per photo, one for a non-empty video path of type 200 and one for a non-empty audio
     * path, mirroring the guards in the three upload methods.
     */
    private void calculateCount(){
        // 需要上传的图片数量
        if(mPhotoList != null && mPhotoList.size() > 0){
            mLatchCount += mPhotoList.size();
        }
        // 需要上传的视频是否存在
        if(!TextUtils.isEmpty(mVideoUri) && mVideoType == 200){
            mLatchCount ++;
        }
        // 需要上传的音频是否存在
        if(!TextUtils.isEmpty(mAudioPath)){
            mLatchCount ++;
        }
    }


    /**
     * Submits one task per photo and passes the index so the task writes the remote URL back to
     * that same list entry.
     */
    private void doUploadPic(){
        if(mPhotoList == null || mPhotoList.size() == 0){
            return;
        }
        for(int i=0; i<mPhotoList.size(); i++){
            Photo photo = mPhotoList.get(i);
            mExecutor.submit(new UploadPicRunnable(i, photo.localUri));
        }
    }


    /**
     * Compresses one photo into the cache and uploads it; success stores the URL and counts down
     * the latch, while a null or unsuccessful response, a body without data, or any exception
     * interrupts mUploadThread instead.
     */
    private class UploadPicRunnable implements Runnable{

        private String mFilePath;
        private int mPosition;

        public UploadPicRunnable(int position, String filePath){
            mFilePath = filePath;
            mPosition = position;
        }

        @Override
        public void run() {
            try {
                // 先对图片进行压缩处理,保存在cache目录
                String dstDir = KZApplication.getInstance().getCacheDir().getAbsolutePath()
                        + File.separator + "compress";
                // The compressed copy keeps the source file's name, e.g. /sdcard/DCIM/a.jpg
                // becomes <cache>/compress/a.jpg.
                String dstPath = dstDir + File.separator + new File(mFilePath).getName();

                File dstDirFile = new File(dstDir);
                if(!dstDirFile.exists() && !dstDirFile.mkdirs()){
                    dstPath = mFilePath;//如果目录创建失败，不压缩
                }

                // 图片水平旋转处理
                Request request = OkRequestFactory.uploadFileRequest(
                        BitmapUtil.saveRightBitmap(mFilePath, dstPath), "image/*");
                // The call is synchronous, so each photo holds one pool thread until its response
                // arrives.
                Response response = OkHttpManager.getInstance().getNormalClient().newCall(request).execute();
                if(response == null){
                    mUploadThread.interrupt();
                }else if(!response.isSuccessful()){
                    // Closed here because this path never reads the body; on success string()
                    // consumes it.
                    response.close();
                    mUploadThread.interrupt();
                }else {
                    try {
                        String result = response.body().string();
                        UploadFile uploadFile = mGson.fromJson(result, UploadFile.class);
                        // The upload endpoint returns the remote address in data; without it the
                        // upload counts as failed.
                        if (uploadFile == null || uploadFile.data == null) {
                            mUploadThread.interrupt();
                        } else {
                            mPhotoList.get(mPosition).remoteUrl = uploadFile.data;
                            mLatch.countDown();
                        }
                    }catch (Exception e){
                        mUploadThread.interrupt();
                    }
                }
            } catch (Exception e) {
                mUploadThread.interrupt();
            }
        }
    }


    /**
     * Submits the audio upload only for a non-empty path, matching calculateCount; the returned
     * URL goes to mAudioUploadedUrl for the topic request.
     */
    private void doUploadAudio(){
        if(TextUtils.isEmpty(mAudioPath)){
            return;
        }
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Request request = OkRequestFactory.uploadFileRequest(
                        new File(mAudioPath), "audio/*");
                try {
                    Response response = OkHttpManager.getInstance()
                            .getNormalClient().newCall(request).execute();
                    if(response == null){
                        mUploadThread.interrupt();
                    }else if(!response.isSuccessful()){
                        response.close();
                        mUploadThread.interrupt();
                    }else{
                        try{
                            String result = response.body().string();
                            UploadFile uploadFile = mGson.fromJson(result, UploadFile.class);
                            if(uploadFile == null || uploadFile.data == null){
                                mUploadThread.interrupt();
                            }else{
                                mAudioUploadedUrl = uploadFile.data;
                                mLatch.countDown();
                            }
                        }catch (Exception e){
                            mUploadThread.interrupt();
                        }
                    }
                } catch (IOException e) {
                    mUploadThread.interrupt();
                }
            }
        });
    }


    /**
     * Both guards must mirror calculateCount; a video of any other type is not uploaded and
     * mVideoUri is sent unchanged in the topic request.
     */
    private void doUploadVideo(){
        if(TextUtils.isEmpty(mVideoUri)){
            return;
        }
        if(mVideoType != 200){
            return;
        }
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Request request = OkRequestFactory.uploadFileRequest(
                        new File(mVideoUri), "video/*");
                try {
                    Response response = OkHttpManager.getInstance()
                            .getNormalClient().newCall(request).execute();
                    if(response == null){
                        mUploadThread.interrupt();
                    }else if(!response.isSuccessful()){
                        response.close();
                        mUploadThread.interrupt();
                    }else{
                        try{
                            String result = response.body().string();
                            UploadFile uploadFile = mGson.fromJson(result, UploadFile.class);
                            if(uploadFile == null || uploadFile.data == null){
                                mUploadThread.interrupt();
                            }else{
                                // Replaces the local path with the remote address, which
                                // initUploadThread then passes to getSendTopicRequest.
                                mVideoUri = uploadFile.data;
                                mLatch.countDown();
                            }
                        }catch (Exception e){
                            mUploadThread.interrupt();
                        }
                    }
                } catch (IOException e) {
                    mUploadThread.interrupt();
                }
            }
        });
    }


    /**
     * Starts the thread that blocks until all uploads have counted down, then sends the topic with
     * the collected URLs; an interrupt from a failing upload makes await throw
     * InterruptedException, which the outer catch turns into onUploadFail().
     */
    private void initUploadThread(){
        mUploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    mLatch.await();

                    // Reads fields written by the upload threads; the countDown/await pairing on
                    // mLatch makes those writes visible to this thread.
                    Request request = OkRequestFactory.getSendTopicRequest(
                            mForumId, mTagList, mTitle, mContent, mPhotoList,
                            mVideoUri, mAudioUploadedUrl,
                            mLongitude, mLatitude, mAddress,
                            mVideoType, mVideoInfo);
                    try {
                        Call call = OkHttpManager.getInstance()
                                .getNormalClient().newCall(request);
                        Response response = call.execute();

                        if(response == null){
                            onUploadFail();
                        }else if(response.isSuccessful()){
                            // On success the body is only closed, not read.
                            response.close();
                            onUploadSuccess();
                        }else{
                            // 根据返回的code值做不同的处理
                            String result = response.body().string();
                            // A non-2xx body is parsed for its code, which picks the error or
                            // failed toast in onUploadFail(int).
                            Gson gson = new Gson();
                            ResponsResult responseResult = gson.fromJson(result, ResponsResult.class);
                            onUploadFail(responseResult.code);
                        }
                    } catch (IOException e) {
                        onUploadFail();
                    }
                }catch (Exception e){
                    onUploadFail();
                }
            }
        });
        mUploadThread.start();
    }


    /**
     * Handles a topic the server rejected: picks the toast by code, switches the notification to a
     * failed state without progress, leaves foreground, shuts down the pool and schedules stopSelf
     * after STOP_WAIT_MILLS.
     */
    private void onUploadFail(int errorCode){
        if(errorCode == RESPONSE_ERROR_CODE){
            mHandler.sendEmptyMessage(MESSAGE_ERROR);
        }else{
            mHandler.sendEmptyMessage(MESSAGE_FAILED);
        }

        mBuilder.setContentTitle(getString(R.string.send_topic_failed))
                .setContentText(getString(R.string.send_topic_retry))
                .setSmallIcon(R.drawable.icon)
                .setProgress(0, 0, false);
        mManager.notify(NOTIFICATION_ID, mBuilder.build());

        // false keeps the updated notification on screen after the service leaves foreground.
        stopForeground(false);

        // Queued or running uploads still finish; onStartCommand keeps refusing new topics until
        // they do and the pool terminates.
        mExecutor.shutdown();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // An interrupt during the sleep skips stopSelf and is swallowed.
                    Thread.sleep(STOP_WAIT_MILLS);
                    stopSelf();
                }catch (Exception e){
                    // empty
                }
            }
        }).start();
    }


    /**
     * Failure without a server code, reached from a null response, an IOException, an interrupt
     * from an upload task or any other exception; it always shows the failed toast and otherwise
     * ends like onUploadFail(int).
     */
    private void onUploadFail(){
        mHandler.sendEmptyMessage(MESSAGE_FAILED);

        mBuilder.setContentTitle(getString(R.string.send_topic_failed))
                .setContentText(getString(R.string.send_topic_retry))
                .setSmallIcon(R.drawable.icon)
                .setProgress(0, 0, false);

        mManager.notify(NOTIFICATION_ID, mBuilder.build());

        stopForeground(false);

        mExecutor.shutdown();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    Thread.sleep(STOP_WAIT_MILLS);
                    stopSelf();
                }catch (Exception e){
                    // empty
                }
            }
        }).start();
    }


    /**
     * Shows the success toast, posts a RefreshEvent only when a ClubActivity is on top of the
     * activity stack, shows the success notification, then shuts down and stops the same way as
     * the failure paths.
     */
    private void onUploadSuccess(){
        mHandler.sendEmptyMessage(MESSAGE_SUCCESS);

        if(ActivityStack.getTop() instanceof ClubActivity){
            EventBus.getDefault().post(new RefreshEvent());
        }

        mBuilder.setContentTitle(getString(R.string.send_topic_success))
                .setContentText(getString(R.string.back_to_normal_page))
                .setSmallIcon(R.drawable.icon)
                .setProgress(0, 0, false);
        mManager.notify(NOTIFICATION_ID, mBuilder.build());

        stopForeground(false);

        mExecutor.shutdown();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    Thread.sleep(STOP_WAIT_MILLS);
                    stopSelf();
                }catch (Exception e){
                    // empty
                }
            }
        }).start();
    }

}
