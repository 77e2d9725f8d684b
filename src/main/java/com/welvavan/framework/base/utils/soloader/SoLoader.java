package com.welvavan.framework.base.utils.soloader;

import com.welvavan.logger.Logger;

/**
 * Loads native libraries. A loader set with setLibraryLoader does the loading; without one,
 * System.loadLibrary does. A library that cannot be loaded is logged, never thrown.
 */
public class SoLoader {
    private static final String TAG = "SoLoader";

    /**
     * Loads one library by its short name ("ApkPatchLibrary" for libApkPatchLibrary.so).
     */
    public interface LibraryLoader {
        void loadLibrary(String libraryName);
    }

    private static LibraryLoader libraryLoader;

    public static void setLibraryLoader(LibraryLoader loader) {
        libraryLoader = loader;
    }

    /**
     * Returns whether the library was loaded.
     */
    public static boolean loadLibrary(String libraryName) {
        try {
            if (libraryLoader != null) {
                libraryLoader.loadLibrary(libraryName);
            } else {
                System.loadLibrary(libraryName);
            }
            return true;
        } catch (Throwable t) {
            Logger.exception(TAG, "load library " + libraryName + " failed", t);
            return false;
        }
    }
}
