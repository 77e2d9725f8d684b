// Stand-in for the app's FFmpeg codec wrapper, a native library that cannot be had here: it records frames and audio
// blocks into its own raw file, reads that file (and, through the platform's media retriever, other videos) back,
// and cuts it by time.
package com.welvavan.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Media recording, decoding and cutting.
 */
public class FFCodec {

    /**
     * The length (in microseconds, as FFmpeg gives it), frame count and frame size of the video at
     * path; zeros when it cannot be read.
     */
    public static AVInfo getVideoInfo(String path) {
        AVInfo recorded = readRecording(path);
        if (recorded != null) {
            return recorded;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return new AVInfo(parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000L,
                    (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT)),
                    (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)),
                    (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
        } catch (RuntimeException e) {
            return new AVInfo(0, 0, 0, 0);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignore) {
            }
        }
    }

    private static long parse(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The frame at index of the video at path (its first frame when the frame count is unknown),
     * or null when it cannot be read.
     */
    public static Bitmap extractFrame(String path, int index, AVInfo info) {
        long timeUs = info.getFrameCount() > 0 ? index * info.getDuration() / info.getFrameCount() : 0;
        Bitmap recorded = readRecordedFrame(path, index);
        if (recorded != null) {
            return recorded;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * A picture of the local media file at path: for a video its first frame. Null when the file
     * cannot be read as media, so the caller can fall back to decoding it as an image.
     */
    public static Bitmap decode(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignore) {
            }
        }
    }

    // ---------------------------------------------------------------- recording
    // The native encoder is not here: a recording is written as its settings and then the raw
    // frames ('V') and PCM blocks ('A'), each with its time in ms since the start.

    private static final int RECORD_MAGIC = 0x46465243;
    private static final Object recordLock = new Object();
    private static DataOutputStream recordOut;
    private static EncodeListener recordListener;
    private static long recordStart;

    /** Told when the recording cannot be written. */
    public interface EncodeListener {
        void onError(String message);
    }

    /** Crop (in input pixels), then rotate (degrees), then scale to the output size. */
    public static class FilterParams {
        int cropX, cropY, cropWidth, cropHeight, rotate, scaleWidth, scaleHeight;

        public void setCrop(int x, int y, int width, int height) {
            cropX = x;
            cropY = y;
            cropWidth = width;
            cropHeight = height;
        }

        public void setRotate(int degree) {
            rotate = degree;
        }

        public void setScale(int width, int height) {
            scaleWidth = width;
            scaleHeight = height;
        }
    }

    /**
     * The input frame size and pixel format (1 NV21, 2 YV12), the audio sample rate, bytes per
     * sample and channels, and the output's bit rate, quality and filter.
     */
    public static class RecordParams {
        final String path;
        final int width, height, frameRate, sampleRate, pixelFormat, sampleBytes, channels;
        int bitRate, quality;
        FilterParams filter = new FilterParams();

        public RecordParams(String path, int width, int height, int frameRate, int sampleRate,
                            int pixelFormat, int sampleBytes, int channels) {
            this.path = path;
            this.width = width;
            this.height = height;
            this.frameRate = frameRate;
            this.sampleRate = sampleRate;
            this.pixelFormat = pixelFormat;
            this.sampleBytes = sampleBytes;
            this.channels = channels;
        }

        public void setBitRate(int bitRate) {
            this.bitRate = bitRate;
        }

        public void setQuality(int quality) {
            this.quality = quality;
        }

        public void setFilterParams(FilterParams filter) {
            this.filter = filter;
        }
    }

    /** Opens the output file; false when it cannot be written. */
    public static boolean startRecord(RecordParams params, EncodeListener listener) {
        synchronized (recordLock) {
            try {
                DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(params.path)));
                FilterParams f = params.filter;
                int[] header = {RECORD_MAGIC, f.scaleWidth > 0 ? f.scaleWidth : params.width,
                        f.scaleHeight > 0 ? f.scaleHeight : params.height, params.frameRate, params.pixelFormat,
                        params.width, params.height, params.sampleRate, params.sampleBytes, params.channels,
                        params.bitRate, params.quality, f.cropX, f.cropY, f.cropWidth, f.cropHeight, f.rotate};
                for (int value : header) {
                    out.writeInt(value);
                }
                recordOut = out;
                recordListener = listener;
                recordStart = System.currentTimeMillis();
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }

    public static void encodeVideoFrame(byte[] data, int length, int width, int height, int pixelFormat) {
        writeChunk('V', data, length);
    }

    public static void encodeAudioFrame(byte[] data, int length) {
        writeChunk('A', data, length);
    }

    private static void writeChunk(char type, byte[] data, int length) {
        synchronized (recordLock) {
            if (recordOut == null) {
                return;
            }
            try {
                recordOut.writeByte(type);
                recordOut.writeInt((int) (System.currentTimeMillis() - recordStart));
                recordOut.writeInt(length);
                recordOut.write(data, 0, length);
            } catch (IOException e) {
                closeRecord();
                if (recordListener != null) {
                    recordListener.onError(e.getMessage());
                }
            }
        }
    }

    /** Closes the output file. */
    public static void stopRecord() {
        synchronized (recordLock) {
            closeRecord();
        }
    }

    private static void closeRecord() {
        try {
            if (recordOut != null) {
                recordOut.close();
            }
        } catch (IOException ignore) {
        }
        recordOut = null;
    }

    /**
     * A file written by startRecord: its length in µs (last frame's time plus one frame), video frame
     * count and output size; null for any other file.
     */
    private static AVInfo readRecording(String path) {
        DataInputStream in = null;
        try {
            in = new DataInputStream(new java.io.BufferedInputStream(new FileInputStream(path)));
            if (in.readInt() != RECORD_MAGIC) {
                return null;
            }
            int width = in.readInt();
            int height = in.readInt();
            int frameRate = in.readInt();
            in.skipBytes(13 * 4);
            int frames = 0;
            long last = 0;
            for (int type = in.read(); type >= 0; type = in.read()) {
                int time = in.readInt();
                in.skipBytes(in.readInt());
                if (type == 'V') {
                    frames++;
                    last = time;
                }
            }
            long duration = frames == 0 ? 0 : (last + 1000 / Math.max(frameRate, 1)) * 1000L;
            return new AVInfo(duration, frames, width, height);
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * Frame number index (from 0, kept within the recording) of a file written by startRecord, as
     * a bitmap of its input size; null for any other file.
     */
    private static Bitmap readRecordedFrame(String path, int index) {
        DataInputStream in = null;
        try {
            in = new DataInputStream(new java.io.BufferedInputStream(new FileInputStream(path)));
            int[] header = new int[17];
            for (int i = 0; i < header.length; i++) {
                header[i] = in.readInt();
            }
            if (header[0] != RECORD_MAGIC) {
                return null;
            }
            int width = header[5];
            int height = header[6];
            byte[] frame = null;
            int frames = 0;
            for (int type = in.read(); type >= 0 && frames <= index; type = in.read()) {
                in.readInt();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                if (type == 'V') {
                    frame = data;
                    frames++;
                }
            }
            return frame == null ? null : yuvToBitmap(frame, width, height, header[4] == 2);
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ignore) {
            }
        }
    }

    /** NV21 (V then U interleaved) or YV12 (V plane then U plane) to ARGB. */
    private static Bitmap yuvToBitmap(byte[] yuv, int width, int height, boolean yv12) {
        int[] argb = new int[width * height];
        int frameSize = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int lum = (yuv[y * width + x] & 0xFF) - 16;
                int v, u;
                if (yv12) {
                    int i = (y / 2) * (width / 2) + x / 2;
                    v = (yuv[frameSize + i] & 0xFF) - 128;
                    u = (yuv[frameSize + frameSize / 4 + i] & 0xFF) - 128;
                } else {
                    int i = frameSize + (y / 2) * width + (x & ~1);
                    v = (yuv[i] & 0xFF) - 128;
                    u = (yuv[i + 1] & 0xFF) - 128;
                }
                int c = 298 * Math.max(lum, 0);
                int r = clamp((c + 409 * v + 128) >> 8);
                int g = clamp((c - 100 * u - 208 * v + 128) >> 8);
                int b = clamp((c + 516 * u + 128) >> 8);
                argb[y * width + x] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : value > 255 ? 255 : value;
    }

    /** The frame at timeUs of the video at path. */
    public static Bitmap captureThumbnail(String path, long timeUs, AVInfo info) {
        int index = info.getDuration() > 0 ? (int) (timeUs * info.getFrameCount() / info.getDuration()) : 0;
        return extractFrame(path, index, info);
    }

    /** The first frame of the video at path. */
    public static Bitmap captureThumbnail(String path, AVInfo info) {
        return extractFrame(path, 0, info);
    }

    /** The cover of the video at path: its first frame. */
    public static Bitmap extractCover(String path) {
        return extractFrame(path, 0, getVideoInfo(path));
    }

    // ---------------------------------------------------------------- cutting

    /** Told on the main thread when a cut has ended. */
    public interface Callback {
        void onComplete(boolean succeed);
    }

    /** The source and target files, the range (µs) and whether to transcode at which bit rate. */
    public static class CutParams {
        final String src;
        final String dst;
        long startUs;
        long durationUs;
        boolean transcode;
        int bitrate;

        public CutParams(String src, String dst) {
            this.src = src;
            this.dst = dst;
        }

        public void setRange(long startUs, long durationUs) {
            this.startUs = startUs;
            this.durationUs = durationUs;
        }

        public void setTranscode(boolean transcode) {
            this.transcode = transcode;
        }

        public void setBitrate(int bitrate) {
            this.bitrate = bitrate;
        }
    }

    /**
     * Copies the range of a file written by startRecord into the target, in the background (with
     * transcoding, the target takes the new bit rate). Without the native encoder other files
     * cannot be cut, and the callback hears false. Returns whether the cut was started.
     */
    public boolean cut(final CutParams params, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean succeed = copyRange(params);
                new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete(succeed);
                    }
                });
            }
        }).start();
        return true;
    }

    private static boolean copyRange(CutParams params) {
        long startMs = params.startUs / 1000;
        long endMs = (params.startUs + params.durationUs) / 1000;
        try (DataInputStream in = new DataInputStream(new java.io.BufferedInputStream(new FileInputStream(params.src)));
             DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(params.dst)))) {
            int[] header = new int[17];
            for (int i = 0; i < header.length; i++) {
                header[i] = in.readInt();
            }
            if (header[0] != RECORD_MAGIC) {
                return false;
            }
            if (params.transcode) {
                header[10] = params.bitrate;
            }
            for (int value : header) {
                out.writeInt(value);
            }
            for (int type = in.read(); type >= 0; type = in.read()) {
                int time = in.readInt();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                if (time >= startMs && time < endMs) {
                    out.writeByte(type);
                    out.writeInt((int) (time - startMs));
                    out.writeInt(data.length);
                    out.write(data);
                }
            }
            return true;
        } catch (IOException e) {
            new java.io.File(params.dst).delete();
            return false;
        }
    }
}
