/*
 * Keeps the state of the current publish in a singleton whose fields hold the draft, the files to
 * upload, their returned addresses and the token. publish() starts a run, and the success handler
 * or fail() ends it through finish(). The two event handlers drive the run: the token reply starts
 * uploadNext(), which chains each upload through main-thread callbacks until send() hands the
 * topic to TopicModule, and the publish reply completes the run.
 */
package com.welvavan.module.topic;

import android.content.Context;

import com.welvavan.UiHelper;
import com.welvavan.data.AccountManager;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.VideoInfo;
import com.welvavan.data.topic.QiniuUploadToken;
import com.welvavan.data.topic.RecommendTopic;
import com.welvavan.data.topic.TopicCallbackItem;
import com.welvavan.data.topic.TopicDraft;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.ApplicationHolder;
import com.welvavan.framework.base.datasource.DataSourceResult;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.json.JsonParser;
import com.welvavan.framework.base.utils.LocalPathUtils;
import com.welvavan.http.HttpDataSourceFactory;
import com.welvavan.http.request.MultiPartRequest;
import com.welvavan.image.core.common.executors.ExecutorProvider;
import com.welvavan.logger.Logger;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.ServerUrls;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.pref.GlobalPreferences;
import com.welvavan.utils.UtilsMenu;
import com.welvavan.widget.richtext.RichTextEditor;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Publishes a topic in the background after its screen has closed. The topic shows at once in its
 * board's list (606); the photos go first, then the video and its cover, each to the upload host
 * with a token from the server (progress 9713), then the topic is sent. Success tells the lists
 * (9714) and drops the stored draft; a failure takes the topic out again (607), keeps it as the draft
 * and sets the "show_publish_topic_fail_tip" flag the board shows.
 */
public class TopicPublisher {
    private static final String TAG = "TopicPublisher";
    /**
     * Created lazily in getInstance under the class lock.
     */
    private static TopicPublisher instance;

    /**
     * Non-null only from publish() until finish(); both handlers return early while it is null, so
     * replies that arrive outside a publish are ignored.
     */
    private TopicDraft draft;
    /**
     * Passed unchanged to requestPostCreate; the app-edit path does not send it.
     */
    private String patcha;
    /**
     * The same object given to PendingTopicManager and to the lists, so when send() writes voice
     * and the success handler writes postID, the row already shown changes too.
     */
    private TopicItem pendingItem;
    /**
     * Upload order: the app logo (app edit only), then the draft's pictures, then the video and
     * its cover when present.
     */
    private List<PictureUnit> photos;
    /** How many of photos are pictures; the video and its cover follow them. */
    private int pictureCount;
    /**
     * Addresses from the upload host, index-aligned with photos; it only grows on success, so its
     * size is the index of the next file to send.
     */
    private final List<String> uploaded = new ArrayList<>();
    /**
     * Set from the token reply before the first upload; sent as an empty string when null.
     */
    private String token;

    private final CallbackHandler handler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 785)
        public void onRecvUploadToken(boolean succ, QiniuUploadToken info) {
            if (draft == null) {
                return;
            }
            if (succ) {
                token = info.token;
                uploadNext();
            } else {
                // A failed token reply ends the publish with the default error toast.
                fail(null);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 660)
        public void onRecvPublishResult(int type, boolean succ, TopicCallbackItem info) {
            if (draft == null) {
                return;
            }
            if (succ) {
                // Read before finish() clears pendingItem and draft, because the event below still
                // needs the item, its board and its tag.
                TopicItem item = pendingItem;
                if (item != null && info != null) {
                    // the board's pending row now opens the stored topic
                    item.postID = info.postID;
                }
                long catId = draft.getCatId();
                long tagId = draft.getTagId();
                // The stored draft is dropped only on success; fail() writes it back instead.
                GlobalPreferences.getInstance().remove("PublishTopic");
                finish();
                UiHelper.showSuccessToast(context(), "发布成功");
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 9714, item, catId, tagId);
            } else {
                // The server's message, when there is one, becomes the error toast.
                fail(info != null ? info.msg : null);
            }
        }
    };

    public static synchronized TopicPublisher getInstance() {
        if (instance == null) {
            instance = new TopicPublisher();
        }
        return instance;
    }

    public void publish(TopicDraft draft, String patcha) {
        this.draft = draft;
        this.patcha = patcha;
        // Clears addresses left by an earlier run so upload indexes start again at 0.
        uploaded.clear();
        photos = new ArrayList<>();
        if (draft.getEditMode() == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value() && draft.getAppLogo() != null) {
            photos.add(draft.getAppLogo());
        }
        if (draft.getPhotos() != null) {
            photos.addAll(draft.getPhotos());
        }

        // The pending row copies the title, the detail and the local picture paths, so the list
        // can show it before anything is uploaded.
        pendingItem = new TopicItem();
        pendingItem.title = draft.getTitle();
        pendingItem.detail = draft.getDetail();
        pendingItem.createTime = System.currentTimeMillis();
        pendingItem.images = new ArrayList<>();
        for (PictureUnit unit : photos) {
            pendingItem.images.add(ImagePath.of(unit));
        }
        // Taken before the video is appended: with two pictures, a video and a cover, photos ends
        // with 4 entries and pictureCount is 2.
        pictureCount = photos.size();
        if (draft.getVideoUnit() != null) {
            // Only the video's local path is copied into a fresh unit, so ImagePath.of sends that
            // path.
            PictureUnit video = new PictureUnit();
            video.localPath = draft.getVideoUnit().localPath;
            photos.add(video);
            if (draft.getVideoCover() != null) {
                photos.add(draft.getVideoCover());
            }
        }
        PendingTopicManager.getInstance().setPendingTopic(pendingItem, draft.getCatId());
        // Registered before the token or publish request goes out, so the reply finds the handler
        // in place.
        EventNotifyCenter.add(ModuleEvents.class, handler);
        EventNotifyCenter.notifyEvent(ModuleEvents.class, 606, pendingItem, draft.getCatId());

        // With nothing to upload no token is requested and the topic goes out at once.
        if (photos.isEmpty()) {
            send();
        } else {
            TopicModule.getInstance().requestQiniuUploadToken();
        }
    }

    /** Uploads the next photo, or sends the topic once all are up. */
    private void uploadNext() {
        // With 4 files, progress goes out as 0/4 up to 4/4; the last one is sent just before
        // send().
        final int index = uploaded.size();
        EventNotifyCenter.notifyEvent(ModuleEvents.class, 9713, index, photos.size());
        if (index >= photos.size()) {
            send();
            return;
        }
        File file = new File(ImagePath.of(photos.get(index)));
        MultiPartRequest request = MultiPartRequest.Builder.newBuilder()
                .setPath(ServerUrls.UploadHost + "/upload/file")
                .addQueryParam("token", token == null ? "" : token)
                .addFile("file", file.getName(), file).build();
        // Callbacks run on the network executor; each posts back to the main handler, so uploaded
        // changes and the next step both happen on the main thread.
        HttpDataSourceFactory.createStringDataSource(request).subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void onSuccess(DataSourceResult<String> dataSource) {
                final String url = uploadedUrl(dataSource.getResult());
                ApplicationHolder.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty address, from an unreadable reply or one without url, counts as
                        // a failed upload.
                        if (url.isEmpty()) {
                            fail(null);
                        } else {
                            uploaded.add(url);
                            uploadNext();
                        }
                    }
                });
            }

            @Override
            protected void onFailure(DataSourceResult<String> dataSource) {
                Logger.e(TAG, "upload failed " + dataSource.getFailureCause());
                ApplicationHolder.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        fail(null);
                    }
                });
            }
        }, ExecutorProvider.getNetworkExecutor());
    }

    /** The address the upload host gives the file, or empty. */
    private static String uploadedUrl(String reply) {
        try {
            // optString gives an empty string when url is absent; a null or malformed reply throws
            // and also yields an empty string.
            return new JSONObject(reply).optString("url");
        } catch (Exception e) {
            return "";
        }
    }

    private void send() {
        // Recommended topic ids, each followed by a comma: ids 12 and 34 give "12,34,".
        String recommend = "";
        if (draft.getRecommendTopics() != null) {
            for (RecommendTopic topic : draft.getRecommendTopics()) {
                recommend += topic.postID + ",";
            }
        }
        int mode = draft.getEditMode();
        if (mode == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value()) {
            // The logo was uploaded first, so it is uploaded[0]: with a logo and two screenshots,
            // uploaded is [L, S1, S2] and screenshots is [S1, S2]; without a logo every address is
            // a screenshot.
            String logo = draft.getAppLogo() != null && !uploaded.isEmpty() ? uploaded.get(0) : "";
            List<String> screenshots = logo.isEmpty() ? uploaded : uploaded.subList(1, uploaded.size());
            TopicModule.getInstance().requestAppPostCreate(draft.getAppName(), draft.getAppVersion(), draft.getAppSize(),
                    draft.getAppSystem(), draft.getAppLink(), logo, screenshots, draft.getAppIntroduce(),
                    draft.getAppLanguage(), draft.getAppOrientation(), draft.getCatId(), draft.getTagId(), mode,
                    0, 0, recommend);
            return;
        }
        String detail = draft.getDetail();
        // The first pictureCount addresses are the pictures, and the video and cover addresses
        // follow them.
        List<String> images = uploaded.subList(0, pictureCount);
        String voice = "";
        if (draft.getVideoUnit() != null) {
            // The topic's voice holds its video, its cover and its size.
            VideoInfo video = new VideoInfo();
            // With two pictures the video is uploaded[2] and its cover uploaded[3]; without a
            // cover imgurl stays null.
            video.videourl = uploaded.get(pictureCount);
            video.imgurl = draft.getVideoCover() != null ? uploaded.get(pictureCount + 1) : null;
            video.size = draft.getVideoUnit().size;
            voice = JsonParser.toJson(video);
            // the board's pending row opens as a video topic
            pendingItem.voice = voice;
        }
        if (mode == UtilsMenu.MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value()) {
            // Hybrid content goes as <text>…</text><image>url</image> blocks in their order.
            StringBuilder sb = new StringBuilder();
            // Image blocks take uploaded addresses in order from 0 and are skipped once the
            // addresses run out.
            int picture = 0;
            for (RichTextEditor.RichInfo info : draft.getRichInfos()) {
                if (info.type == RichTextEditor.ViewDataType.TEXT.getValue()) {
                    sb.append("<text>").append(info.text).append("</text>");
                } else if (picture < uploaded.size()) {
                    sb.append("<image>").append(uploaded.get(picture++)).append("</image>");
                }
            }
            detail = sb.toString();
        }
        List<UserBaseInfo> remind = draft.getRemindUsers();
        TopicModule.getInstance().requestPostCreate(draft.getTitle(), detail, draft.getCatId(), draft.getTagId(),
                mode, patcha, voice, images, remind, 0, 0, 0, recommend);
    }

    private void fail(String msg) {
        TopicItem item = pendingItem;
        // Read before finish() clears draft; the draft is also serialized here as the new stored
        // draft, so it must come before finish().
        long catId = draft.getCatId();
        GlobalPreferences.getInstance().putString("PublishTopic", JsonParser.toJson(draft));
        finish();
        GlobalPreferences.getInstance().putBoolean("show_publish_topic_fail_tip", true);
        UiHelper.showErrorToast(context(), msg == null || msg.isEmpty() ? "发布失败" : msg);
        EventNotifyCenter.notifyEvent(ModuleEvents.class, 607, item, catId);
    }

    private void finish() {
        // Removing the handler and clearing draft end the run, so later replies are neither
        // delivered nor acted on.
        EventNotifyCenter.remove(handler);
        // Clears the pending topic so the lists stop showing it in place.
        PendingTopicManager.getInstance().setPendingTopic(null, 0);
        draft = null;
        pendingItem = null;
    }

    private static Context context() {
        return ApplicationHolder.getInstance().getAppContext();
    }

    /** The file to send for a picture: its edited copy when there is one. */
    private static class ImagePath {
        static String of(PictureUnit unit) {
            // Falls back to the original path when LocalPathUtils finds no edited copy.
            return LocalPathUtils.exists(unit.editedLocalPath) ? unit.editedLocalPath : unit.localPath;
        }
    }
}
