package com.welvavan.video.recorder;

/**
 * stores some parameters for preference
 */

public class RecordConfig {

    /**
     * Same value as ImageFormat.NV21, but VideoRecorder passes NV21 to FFCodec as pixel format 1,
     * not this value.
     */
    public static final int NV21_FORMAT = 0x11;

    //video bit rate, high quality
    public static final int BITRATE_HIGH = 1300;

    //video bit rate, low quality
    public static final int BITRATE_LOW = 500;

    //video quality, preference, default medium quality
    public static final int QUALITY_HIGH = 28;

    public static final int QUALITY_DEFAULT = 23;

    //mic samples source
    public static final int MIC_SOURCE = 1;

    //for PCM format
    public static final int PCM_16BIT = 2;

    public static final int ORIENTATION_0 = 0;

    // max output size width and height
    public static final int OUTPUT_WIDTH = 960;
    /**
     * Maximum output of 960x540, a 16:9 frame.
     */
    public static final int OUTPUT_HEIGHT = 540;
    // small picture height
    public static final int SMALL_HEIGHT = 180;

    /**
     * Prefix and extension for recorded video file names.
     */
    public static final String FILE_PREFIX = "VID_";
    public static final String FILE_EXTENSION = ".mp4";
}
