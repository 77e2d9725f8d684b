/*
 * Shows recommended images full screen in a swipeable pager, starting from the list, index and
 * total passed in the intent. The adapter is sized by the total, and a position whose item is not
 * yet loaded returns null; selecting such a page, or coming within three pages of one, requests
 * the PAGE_SIZE block that holds it. The answer arrives as event 670 and is inserted at the offset
 * it was requested for. A tap or the back key plays a scale-out animation before finishing, and
 * the save button copies the current image from the image pipeline's disk cache into the app's
 * image folder.
 */
package com.welvavan.ui.game.subarea;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.welvavan.EventTracker;
import com.welvavan.AppPaths;
import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.data.game.subarea.RecommendImageInfo;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.LocalPathUtils;
import com.welvavan.image.base.binaryresource.BinaryResource;
import com.welvavan.image.base.binaryresource.FileBinaryResource;
import com.welvavan.image.base.cache.common.CacheKey;
import com.welvavan.image.pipeline.core.ImagePipeline;
import com.welvavan.image.pipeline.core.ImagePipelineFactory;
import com.welvavan.image.pipeline.request.ImageRequest;
import com.welvavan.logger.Logger;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.topic.TopicModule;
import com.welvavan.ui.game.subarea.adapter.RecommendImageListDetailAdapter;
import com.welvavan.utils.MediaScannerHelper;
import com.welvavan.widget.photoView.PhotoViewListeners;
import com.welvavan.widget.picviewer.touchgallery.GalleryWidget.PreviewViewPager;

import java.io.File;
import java.util.ArrayList;

public class RecommendImageListDetailActivity extends FragmentActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener {

    public static final String EXTRA_INDEX = "EXTRA_INDEX";

    public static final String EXTRA_IMAGE_TOTAL_COUNT = "EXTRA_IMAGE_TOTAL_COUNT";

    public static final String EXTRA_IMAGE_LIST = "EXTRA_IMAGE_LIST";

    public static final String EXTRA_MODULE_ID = "EXTRA_MODULE_ID";

    public static final String EXTRA_SUBAREA_NAME = "EXTRA_SUBAREA_NAME";

    public static final String EXTRA_GAME_ID = "EXTRA_GAME_ID";

    private final static String TAG = "RecommendImageListDetailActivity";

    /**
     * This block size is used both for requests and for the offset arithmetic in onPageSelected,
     * so block boundaries line up with it.
     */
    private final int PAGE_SIZE = 20;

    private ArrayList<RecommendImageInfo.RecommendImageItem> imageList = new ArrayList<RecommendImageInfo.RecommendImageItem>();

    private PreviewViewPager previewPager;

    private RecommendImageListDetailAdapter adapter;

    private TextView saveButton;

    /**
     * totalCount starts from the intent and is replaced by the adapter's count after each answer;
     * loadedCount is the size of the initial list and is not changed afterwards.
     */
    private int totalCount;
    private int loadedCount;

    private long moduleId;

    private String subareaName;

    private String gameId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flags are set before setContentView so the first layout already covers
        // the whole screen.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_recommend_image_list_detail);

        EventNotifyCenter.add(ModuleEvents.class, callbackHandler);

        int currrentIndex = 0;
        if (savedInstanceState == null) {
            imageList = getIntent().getParcelableArrayListExtra(EXTRA_IMAGE_LIST);
            currrentIndex = getIntent().getIntExtra(EXTRA_INDEX, 0);
            totalCount = getIntent().getIntExtra(EXTRA_IMAGE_TOTAL_COUNT, 0);
            moduleId = getIntent().getLongExtra(EXTRA_MODULE_ID, 0);
            subareaName = getIntent().getStringExtra(EXTRA_SUBAREA_NAME);
            gameId = getIntent().getStringExtra(EXTRA_GAME_ID);
        } else {
            imageList = savedInstanceState.getParcelableArrayList(EXTRA_IMAGE_LIST);
            currrentIndex = savedInstanceState.getInt(EXTRA_INDEX, 0);
            totalCount = savedInstanceState.getInt(EXTRA_IMAGE_TOTAL_COUNT, 0);
            moduleId = savedInstanceState.getLong(EXTRA_MODULE_ID, 0);
            subareaName = savedInstanceState.getString(EXTRA_SUBAREA_NAME);
            gameId = savedInstanceState.getString(EXTRA_GAME_ID);
        }

        saveButton = (TextView) findViewById(R.id.save_photo);
        saveButton.setOnClickListener(this);

        previewPager = (PreviewViewPager) this.findViewById(R.id.preview_view_pager);

        // With no images, no adapter is created and the page listener is never added, so the pager
        // stays empty.
        if (CollectionUtils.isEmpty(imageList)) {
            return;
        }

        loadedCount = imageList.size();

        adapter = new RecommendImageListDetailAdapter(this, totalCount);
        adapter.setOnViewTapListener(new PhotoViewListeners.ViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if (!isFinishing()) {
                    closePreview();
                }
            }
        });
        // The initial list goes in at offset 0, so loaded positions match indexes in imageList.
        adapter.addData(imageList, 0);
        previewPager.setAdapter(adapter);
        // The start page is set before the listener is added, so this jump does not reach
        // onPageSelected through the listener; the call below covers a start page that is not
        // loaded yet.
        previewPager.setCurrentItem(currrentIndex);
        previewPager.addOnPageChangeListener(this);
        if (adapter.getImageItem(previewPager.getCurrentItem()) == null) {
            onPageSelected(previewPager.getCurrentItem());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(EXTRA_IMAGE_LIST, imageList);
        // Saves the page the user is currently on, not the index the activity was started with.
        outState.putInt(EXTRA_INDEX, previewPager.getCurrentItem());
        outState.putInt(EXTRA_IMAGE_TOTAL_COUNT, totalCount);
        outState.putLong(EXTRA_MODULE_ID, moduleId);
        outState.putString(EXTRA_SUBAREA_NAME, subareaName);
        outState.putString(EXTRA_GAME_ID, gameId);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes with the animation only when a photo view is current; otherwise the default
        // back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && previewPager.currentPhotoView != null) {
            closePreview();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(callbackHandler);
    }

    @Override
    public void finish() {
        super.finish();
        // Disables the system exit transition, because closePreview has already animated the image
        // out.
        this.overridePendingTransition(0, 0);
    }

    public void closePreview() {
        // Without a current photo view nothing happens, including no finish, so a tap then leaves
        // the screen open.
        if (previewPager.currentPhotoView != null) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_scale_out);
            previewPager.currentPhotoView.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Posted to the button's queue, so the button is hidden and the background
                    // cleared to transparent on the UI thread once the scale-out begins.
                    saveButton.post(new Runnable() {

                        @Override
                        public void run() {
                            saveButton.setVisibility(View.GONE);
                            findViewById(R.id.content).setBackgroundColor(0);
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The activity finishes only after the scale-out has played.
                    finish();
                }
            });
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        RecommendImageInfo.RecommendImageItem item = adapter.getImageItem(position);
        if (item == null) {
            // Rounds down to the start of the block holding position, counted from loadedCount.
            // Example: loadedCount 10, position 35 gives 10 + (25 / 20) * 20 = 30, so items 30 to
            // 49 are requested.
            int index = loadedCount + (position - loadedCount) / PAGE_SIZE * PAGE_SIZE;
            TopicModule.getInstance().requestRecommendImageList(TAG, moduleId, String.valueOf(index), PAGE_SIZE);
        } else if (position + 3 < totalCount && adapter.getImageItem(position + 3) == null) {
            // prefetch the next page a few images before reaching it
            int index = loadedCount + (position + 3 - loadedCount) / PAGE_SIZE * PAGE_SIZE;
            // Example: loadedCount 10, position 27 with item 30 missing gives 10 + (20 / 20) * 20
            // = 30.
            TopicModule.getInstance().requestRecommendImageList(TAG, moduleId, String.valueOf(index), PAGE_SIZE);
        }
        // Views are tracked only for loaded items and only when a subarea name was given.
        if (item != null && !CollectionUtils.isEmpty(subareaName)) {
            EventTracker.getInstance().trackEvent(subareaName, item.url, gameId);
        }

        // Refreshes the pager when the adapter reports that the now loaded item at this position
        // has not been shown yet.
        if (item != null && !adapter.isItemShown(position)) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // The success text includes the save folder, so the user knows where to find the file.
        String SUCCESS = "图片已经保存到本地\n " + AppPaths.getImageSaveDir()
                + "目录下，可在图库的huluxia目录下直接查看";

        // Each save gets a new file name from the current time in milliseconds.
        String toFile = AppPaths.getImageSavePath() + System.currentTimeMillis() + ".jpg";
        try {
            // An unloaded page gives a null item here, and the exception that follows is caught
            // below and reported with the save-failure toast.
            String url = adapter.getImageItem(previewPager.getCurrentItem()).url;

            ImagePipeline imagePipeline = ImagePipelineFactory.getInstance().getImagePipeline();
            ImageRequest imageRequest = ImageRequest.fromUrl(url);
            // Builds the same encoded cache key the pipeline used for this URL and reads only the
            // main disk cache, so an image that was never downloaded cannot be saved.
            CacheKey cacheKey = imagePipeline.getCacheKeyFactory().getEncodedCacheKey(imageRequest, null);
            BinaryResource resource = ImagePipelineFactory.getInstance().getMainDiskCache().getResource(cacheKey);
            if (resource == null) {
                UiHelper.showToast(this, "图片还没有打开");
            } else {
                // The resource must be a FileBinaryResource; any other type throws here and ends
                // in the failure toast below.
                File cacheFile = ((FileBinaryResource) resource).getFile();
                if (cacheFile == null || !cacheFile.exists()) {
                    UiHelper.showToast(this, "图片保存失败");
                    return;
                }
                // The copy runs before the media scan and the success toast, so both refer to a
                // file that now exists.
                LocalPathUtils.copyFile(cacheFile.getAbsolutePath(), toFile);
                onImageSaved(toFile);
                UiHelper.showTipToast(RecommendImageListDetailActivity.this, SUCCESS);
            }

            // This tracking also runs when the image was not in the cache and only the not-opened
            // toast was shown.
            if (!CollectionUtils.isEmpty(subareaName)) {
                EventTracker.getInstance().trackEvent("cms_picture_download", url, gameId);
            }
        } catch (Exception e) {
            Logger.e(TAG, "save to MediaStore images: " + e);
            UiHelper.showToast(this, "图片保存失败");
        }
    }

    private void onImageSaved(String toFile) {
        // let media scanner scan this image
        try {
            // Runs only once the image was copied. Only IllegalStateException is caught.
            MediaScannerHelper.getInstance().scanFile(toFile, "image/jpg");
        } catch (IllegalStateException e) {
            // A scan failure is only logged; the copied file stays where it is.
            Logger.e(TAG, "media scanner exception " + e);
        }
    }

    /**
     * The activity's own TAG differs from the list activity's, so answers to the list's requests
     * are ignored here even though both handle event 670.
     */
    private CallbackHandler callbackHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 670)
        public void onRecvRecommendTopicListInfo(String tag, boolean succ,
                RecommendImageInfo info, String lastStart) {
            if (TAG.equals(tag)) {
                if (succ) {
                    // lastStart is the offset this activity sent as String.valueOf(index), so
                    // parsing it back places the block at the position that was requested.
                    adapter.addData(info.images, Integer.valueOf(lastStart));
                    // The adapter's returned total replaces totalCount, which bounds the
                    // three-ahead prefetch in onPageSelected.
                    totalCount = adapter.updateTotalCount(info.total);
                }
            }
        }
    };

}
