/*
 * Robolectric tests for SendTopicService posting a forum topic. topic builds the start intent with
 * a small JPEG photo plus audio and video files written to app storage. send starts the service
 * twice, then waits for the final toast and checks notification 88. The success test checks the
 * attachment URLs in the posted topic and a reload of an open ClubActivity. The failure test uses
 * an unknown forum, first with all files and then without the video.
 */
package com.sohu.kuaizhan.wrapper.community.service;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.sohu.kuaizhan.web_core.view.KWebView;
import com.sohu.kuaizhan.wrapper.Host;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.main.activity.ClubActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

import lib.kuaizhan.sohu.com.baselib.communitymode.Photo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.SiteServer;

import static com.sohu.kuaizhan.wrapper.Host.HOME;
import static com.sohu.kuaizhan.wrapper.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SendTopicServiceTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Writes the files anew on every call, so a file deleted after an earlier call is recreated.
     * The photo path comes from the caller; the audio and video names are fixed.
     */
    private Intent topic(String forumId, String photoPath) throws Exception {
        File audio = new File(mContext.getFilesDir(), "voice.amr");
        File video = new File(mContext.getFilesDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(photoPath)) {
            // Compressing an 8 by 8 bitmap at JPEG quality 90 yields a real, decodable image file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        try (FileOutputStream a = new FileOutputStream(audio); FileOutputStream v = new FileOutputStream(video)) {
            a.write(new byte[]{1, 2, 3});
            v.write(new byte[]{4, 5, 6});
        }
        Photo photo = new Photo();
        photo.localUri = photoPath;
        ArrayList<Photo> photos = new ArrayList<>();
        photos.add(photo);
        // These extra keys are the names SendTopicService is expected to read; video_type is
        // passed as the int 200.
        return new Intent(mContext, SendTopicService.class).putExtra("forum_id", forumId)
                .putExtra("title", "标题").putExtra("content", "内容").putExtra("photo_list", photos)
                .putExtra("audio", audio.getPath()).putExtra("video", video.getPath()).putExtra("video_type", 200);
    }

    private void send(Intent intent, int message) throws Exception {
        // The second startCommand arrives while the first send is still under way, and the test
        // expects it to be turned away with the retry toast before the outcome is awaited.
        Robolectric.buildService(SendTopicService.class, intent).create().startCommand(0, 1).startCommand(0, 2);
        assertEquals(mContext.getString(R.string.send_topic_retry), ShadowToast.getTextOfLatestToast());
        // await keeps running the main looper for up to 400 rounds of 25 ms, about ten seconds,
        // because upload and post results come back from worker threads.
        await(() -> mContext.getString(message).equals(ShadowToast.getTextOfLatestToast()));
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Any outcome other than success expects the failed title, so both the error and the
        // failed toast share one notification title.
        assertEquals(mContext.getString(message == R.string.send_topic_success ? message : R.string.send_topic_failed),
                shadowOf(shadowOf(manager).getNotification(88)).getContentTitle());
    }

    @Test
    public void uploadsAttachmentsThenPostsTheTopicAndRefreshesTheClub() throws Exception {
        SiteServer server = SiteServer.start();
        server.addForum("forum-1");
        // A new default bus keeps screens from earlier tests from receiving this test's events.
        Host.newEventBus();
        ClubActivity club = Robolectric.buildActivity(ClubActivity.class,
                new Intent().putExtra("url", HOME + "/club")).setup().get();
        String photo = new File(mContext.getFilesDir(), "photo.jpg").getPath();
        send(topic("forum-1", photo), R.string.send_topic_success);
        Map<String, String> posted = server.topics().get(server.topics().size() - 1);
        assertEquals("标题", posted.get("title"));
        // Each attachment must be uploaded first, so the posted topic carries server file URLs
        // under /files/ instead of local paths.
        assertTrue(posted.get("images").contains(HOME + "/files/"));
        assertTrue(posted.get("audio").startsWith(HOME + "/files/"));
        assertTrue(posted.get("video").startsWith(HOME + "/files/"));
        // Exactly one reload shows that the successful send reached the open club screen once.
        assertEquals(1, Host.web((KWebView) club.findViewById(R.id.webview)).getReloadInvocations());
    }

    @Test
    public void failedUploadOrPostNotifiesFailure() throws Exception {
        String photo = new File(mContext.getFilesDir(), "photo.jpg").getPath();
        SiteServer.start();
        // With every file present, the expected toast for the unknown forum is send_topic_error.
        // With the video file deleted, it becomes send_topic_failed.
        send(topic("no-such-forum", photo), R.string.send_topic_error);
        Intent intent = topic("no-such-forum", photo);
        new File(intent.getStringExtra("video")).delete();
        send(intent, R.string.send_topic_failed);
    }
}
