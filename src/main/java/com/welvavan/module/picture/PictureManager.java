package com.welvavan.module.picture;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's pictures, read from the media store, newest first. allPictures holds every picture
 * read; displayedPictures holds those the chooser's grid shows.
 */
public class PictureManager {
    private static PictureManager instance;

    private final List<PictureUnit> allPictures = new ArrayList<>();
    private final List<PictureUnit> displayedPictures = new ArrayList<>();

    public static synchronized PictureManager getInstance() {
        if (instance == null) {
            instance = new PictureManager();
        }
        return instance;
    }

    /**
     * Reads the media store's pictures into allPictures and returns them; none when the store
     * answers nothing.
     */
    public List<PictureUnit> loadPictures(Context context) {
        List<PictureUnit> pictures = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.WIDTH,
                        MediaStore.Images.Media.HEIGHT},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    PictureUnit unit = new PictureUnit();
                    unit.localPath = cursor.getString(0);
                    unit.width = cursor.getInt(1);
                    unit.height = cursor.getInt(2);
                    pictures.add(unit);
                }
            } finally {
                cursor.close();
            }
        }
        allPictures.clear();
        allPictures.addAll(pictures);
        return pictures;
    }

    /**
     * Sets (clear true) or extends the displayed pictures.
     */
    public void updatePictures(List<PictureUnit> data, boolean clear) {
        if (clear) {
            displayedPictures.clear();
        }
        displayedPictures.addAll(data);
    }

    public List<PictureUnit> getAllPictures() {
        return allPictures;
    }

    public List<PictureUnit> getDisplayedPictures() {
        return displayedPictures;
    }
}
