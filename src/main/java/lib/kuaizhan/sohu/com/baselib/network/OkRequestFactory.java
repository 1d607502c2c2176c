/*
 * Builds OkHttp requests for the API: a multipart file upload and a topic post sent as a form.
 */
package lib.kuaizhan.sohu.com.baselib.network;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.communitymode.Photo;
import lib.kuaizhan.sohu.com.baselib.communitymode.Tag;
import lib.kuaizhan.sohu.com.baselib.util.GsonHelper;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OkRequestFactory {

    /**
     * 上传文件，multipart的"file"字段
     */
    public static Request uploadFileRequest(File file, String mime) {
        // The file is sent under its own name, with the given MIME type parsed by MediaType.
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse(mime), file))
                .build();
        return new Request.Builder()
                .url(ApplicationProxy.getInstance().mApiUrl + "upload")
                .post(body)
                .build();
    }

    /**
     * 发帖，图片用上传后的地址
     */
    public static Request getSendTopicRequest(String forumId, List<Tag> tagList, String title, String content,
                                              List<Photo> photoList, String videoUri, String audioUrl,
                                              String longitude, String latitude, String address,
                                              int videoType, String videoInfo) {
        // Photos must already be uploaded, because only remoteUrl is sent; order follows
        // photoList.
        List<String> images = new ArrayList<>();
        if (photoList != null) {
            for (Photo photo : photoList) {
                images.add(photo.remoteUrl);
            }
        }
        RequestBody body = new FormBody.Builder()
                .add("forum_id", text(forumId))
                .add("title", text(title))
                .add("content", text(content))
                .add("tags", GsonHelper.getInstance().toJson(tagList != null ? tagList : new ArrayList<Tag>()))
                .add("images", GsonHelper.getInstance().toJson(images))
                .add("video", text(videoUri))
                .add("audio", text(audioUrl))
                .add("longitude", text(longitude))
                .add("latitude", text(latitude))
                .add("address", text(address))
                .add("video_type", String.valueOf(videoType))
                .add("video_info", text(videoInfo))
                .build();
        return new Request.Builder()
                .url(ApplicationProxy.getInstance().mApiUrl + "club/topic")
                .post(body)
                .build();
    }

    // FormBody不接受null
    private static String text(String value) {
        return value == null ? "" : value;
    }
}
