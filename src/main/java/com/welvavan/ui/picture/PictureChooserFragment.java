/*
 * Reads its options from the arguments in onCreate, then builds a grid whose PictureAdapter is
 * given the same list that getSelection returns. A tap on the camera cell has the camera write a
 * photo to a file. That file's path survives a recreation through the saved state, and the
 * camera's result adds the photo to the grid. The preview pager gets an adapter only while it is
 * shown; closePreview, which the activity also calls for the back key, empties it again.
 */
package com.welvavan.ui.picture;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ViewAnimator;

import com.welvavan.bbs.R;
import com.welvavan.framework.base.utils.DisplayUtils;
import com.welvavan.module.picture.PictureManager;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.ui.itemadapter.picture.PictureAdapter;
import com.welvavan.ui.itemadapter.picture.PicturePreviewAdapter;
import com.welvavan.widget.photoView.PhotoViewListeners;
import com.welvavan.widget.picviewer.touchgallery.GalleryWidget.PreviewViewPager;

import java.io.File;
import java.util.ArrayList;

/**
 * A grid of the device's pictures (with a camera cell when EXTRA_SHOW_CAMERA), where the user
 * checks up to EXTRA_MAX_COUNT of them, and a full-screen preview of the checked ones. Its
 * arguments are the chooser's intent extras; the activity, when a SelectionListener, hears each
 * change.
 */
public class PictureChooserFragment extends Fragment {
    /**
     * The request code onActivityResult checks to know the reply comes from the camera.
     */
    private static final int REQUEST_CAMERA = 1;

    /**
     * Changes of the selection.
     */
    public interface SelectionListener {
        void onSelected(PictureUnit unit);

        void onUnselected(PictureUnit unit);

        void onSelectionLimitReached(int maxSelection);
    }

    private ArrayList<PictureUnit> selection;
    private PictureAdapter adapter;
    private PreviewViewPager previewPager;
    private boolean showCamera;
    /**
     * Where the camera was told to write; kept in the saved state because the fragment may be
     * recreated while the camera app is in front.
     */
    private File cameraFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the defaults apply: no camera, one picture, preview link shown.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        showCamera = args.getBoolean("EXTRA_SHOW_CAMERA", false);
        // Pictures chosen before the chooser opened start out checked.
        selection = args.getParcelableArrayList("EXTRA_CURRENT_SELECTED");
        if (selection == null) {
            selection = new ArrayList<>();
        }
        // Restores the photo's target, so a result that arrives after recreation still finds its
        // file.
        if (savedInstanceState != null && savedInstanceState.containsKey("camera_file")) {
            cameraFile = new File(savedInstanceState.getString("camera_file"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString("camera_file", cameraFile.getPath());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_picture_chooser, container, false);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        // The limit defaults to 1, the same default the activity uses for its button.
        adapter = new PictureAdapter(getActivity(), showCamera, args.getInt("EXTRA_MAX_COUNT", 1), selection);
        adapter.setShowCheckIndicator(true);
        // Only an activity that implements SelectionListener hears the changes; otherwise
        // selections change silently.
        if (getActivity() instanceof SelectionListener) {
            adapter.setSelectionListener((SelectionListener) getActivity());
        }
        view.findViewById(R.id.title_bar).setVisibility(View.GONE);
        ((ViewAnimator) view.findViewById(R.id.animator)).setDisplayedChild(1);
        GridView grid = (GridView) view.findViewById(R.id.grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // With the camera shown, position 0 is the camera cell and the pictures start at
                // 1.
                if (showCamera && position == 0) {
                    openCamera();
                } else {
                    adapter.toggleSelection(position);
                }
            }
        });
        // Three cells fit across: each is a third of the screen width.
        adapter.setItemSize(DisplayUtils.getScreenWidth(getActivity()) / 3);
        // The pictures are loaded on the main thread while the view is built.
        adapter.setPictures(PictureManager.getInstance().loadPictures(getActivity()), true);

        previewPager = (PreviewViewPager) view.findViewById(R.id.preview_view_pager);
        View preview = view.findViewById(R.id.tv_preview);
        // The preview link is shown unless EXTRA_SHOW_PREVIEW is false.
        preview.setVisibility(args.getBoolean("EXTRA_SHOW_PREVIEW", true) ? View.VISIBLE : View.GONE);
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreview();
            }
        });
        return view;
    }

    public ArrayList<PictureUnit> getSelection() {
        return selection;
    }

    /**
     * Shows the checked pictures full screen; a tap closes the preview.
     */
    private void showPreview() {
        // With nothing checked the tap does nothing.
        if (selection.isEmpty()) {
            return;
        }
        PicturePreviewAdapter previewAdapter = new PicturePreviewAdapter(getActivity());
        previewAdapter.setPictures(selection, true);
        previewAdapter.setTapListener(new PhotoViewListeners.ViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                closePreview();
            }
        });
        // A new adapter each time, so the preview shows the selection as it is when opened.
        previewPager.setAdapter(previewAdapter);
        previewPager.setVisibility(View.VISIBLE);
    }

    /**
     * Closes the preview; false when it was not shown.
     */
    public boolean closePreview() {
        // showPreview is the only code here that makes the pager visible.
        if (previewPager.getVisibility() != View.VISIBLE) {
            return false;
        }
        previewPager.setVisibility(View.GONE);
        // Dropping the adapter releases the preview pages until the next showPreview.
        previewPager.setAdapter(null);
        return true;
    }

    private void openCamera() {
        // The name includes the current milliseconds, so each capture gets its own file in the
        // app's external files directory.
        cameraFile = new File(getActivity().getExternalFilesDir(null), "camera_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * A photo taken with the camera is put first and checked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture, a lost cameraFile or a file that was never written each add
        // nothing.
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK
                && cameraFile != null && cameraFile.exists()) {
            PictureUnit unit = new PictureUnit();
            unit.localPath = cameraFile.getPath();
            adapter.addPicture(unit);
            // Toggles the first picture cell: position 1 behind the camera cell, else 0, the place
            // the new photo was put.
            adapter.toggleSelection(showCamera ? 1 : 0);
        }
    }
}
