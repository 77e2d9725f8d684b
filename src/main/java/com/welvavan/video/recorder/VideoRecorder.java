/*
 * Records camera preview frames and microphone audio into one output file through FFCodec.
 * attachPreview must come first: it registers this object with the preview view, whose
 * onCameraReady callback fills in the frame size and pixel format and hooks up buffered preview
 * frames. start() calls prepare, which opens the microphone in AudioThread, starts the native
 * recorder with crop, rotate and scale settings, then starts the audio thread and a progress
 * timer. Video is encoded in onPreviewFrame while recording is set, and audio is encoded in the
 * thread while running is set. stopRecording clears both, waits briefly for the audio thread,
 * stops the codec and tells the listener.
 */
package com.welvavan.video.recorder;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.os.Process;
import android.util.Log;

import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.logger.Logger;
import com.welvavan.utils.FFCodec;
import com.welvavan.utils.FileHelper;
import com.welvavan.video.camera.CameraHelper;
import com.welvavan.video.views.CameraPreviewView;

import java.util.Locale;

/**
 * video recorder
 */

public class VideoRecorder implements Camera.PreviewCallback, CameraPreviewView.CameraListener {

    private static final String TAG = "FFRecorder";
    public static final int PREVIEW_WIDTH_DEFAULT = 320;
    public static final int PREVIEW_HEIGHT_DEFAULT = 180;
    public static final int FRAME_RATE_DEFAULT = 30;
    public static final int BIT_RATE_DEFAULT = 10000000;
    public static final int DEFAULT_TIMEOUT = 5000;
    public static final int AUDIO_SAMPLE_RATE = 44100;
    public static final int AUDIO_BIT_RATE = 64000;

    private int frameRate = FRAME_RATE_DEFAULT;
    private int frameWidth = PREVIEW_WIDTH_DEFAULT; // input size
    private int frameHeight = PREVIEW_HEIGHT_DEFAULT; // input size

    private int outputWidth = PREVIEW_WIDTH_DEFAULT; // output size
    private int outputHeight = PREVIEW_HEIGHT_DEFAULT; // output size


    private int quality = RecordConfig.QUALITY_DEFAULT;
    private int bitRate = BIT_RATE_DEFAULT;

    /**
     * Starts at 44100, but the stereo fallback in AudioThread lowers it to 16000, and later
     * recordings on this instance keep that rate.
     */
    private int mSampleRate = AUDIO_SAMPLE_RATE;
    /**
     * Passed to RecordParams as the channel count: AudioThread sets 1 for mono or 2 for the stereo
     * fallback.
     */
    private int audioSource = RecordConfig.MIC_SOURCE;

    /**
     * 0 until onCameraReady finds NV21 (1) or YV12 (2); prepare refuses to start while it is 0.
     */
    private int pixelFormat = 0;
    /**
     * Set by the AudioThread constructor to 2 or 0 and read by prepare right after.
     */
    private int audioEnabled = 0;

    private final Context mContext;
    private AudioRecord audioRecord;
    private AudioThread audioThread;
    private String outputPath;

    private Thread recordThread;
    /**
     * Gates video encoding on the camera callback thread, while the volatile running flag stops
     * the audio loop on the record thread.
     */
    private boolean recording;
    volatile boolean running = true;
    private CameraPreviewView previewView;
    private final String folder;
    private CountDownTimer timer;
    public static long MAX_DURATION = 60 * 1000;
    public static long DEFAULT_START_TIME = 0;
    /**
     * Read once when the timer is first built, for its length, and again on every tick, for the
     * limit check.
     */
    private long maxTime = MAX_DURATION;
    private long mStartTime;
    private long mStopTime;

    private RecordListener callback;

    public VideoRecorder(Context context, final String tmpFolder) {
        mContext = context;
        folder = tmpFolder;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setOutputSize(int outputWidth, int outputHeight) {
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getStopTime() {
        return mStopTime;
    }

    public long getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(long maxLength) {
        this.maxTime = maxLength;
    }

    public void setRecordCallback(RecordListener playCallback) {
        this.callback = playCallback;
    }

    public String getOutputPath() {
        return outputPath;
    }

    /**
     * Returns false and starts nothing when prepare fails. recording is set before the audio
     * thread starts, so preview frames begin encoding at once.
     */
    public boolean start(FFCodec.EncodeListener listener) {
        boolean status;

        if (prepare(listener)) {
            previewView.setRecording(true);
            mStartTime = System.currentTimeMillis();
            recording = true;
            running = true;

            recordThread.start();
            createTimer();
            timer.start();
            Logger.d(TAG, "start mIsRecording....");
            status = true;
        } else {
            status = false;
        }

        return status;
    }

    private boolean prepare(FFCodec.EncodeListener listener) {
        // For the defaults (320x180, 30 fps, bit rate 10000000, quality 23), the name becomes
        // "320-180-30-10000000-23-" followed by the current millis.
        String tmp = String.format(Locale.ENGLISH, "%d-%d-%d-%d-%d-%s", outputWidth,
                outputHeight, frameRate, bitRate, quality, Long.toString(System.currentTimeMillis()));
        outputPath = FileHelper.createFilePath(folder, null, tmp);
        if (CollectionUtils.isEmpty(outputPath)) {
            Logger.e(TAG, "create file failed %s", folder);
            return false;
        }

        // Also covers the case where the camera reported a format other than NV21 or YV12.
        if (pixelFormat == 0) {
            // wait for preview size and format
            return false;
        }

        // Building AudioThread opens the AudioRecord and may change audioEnabled, mSampleRate and
        // audioSource, so it must happen before RecordParams reads them.
        audioThread = new AudioThread();
        recordThread = new Thread(audioThread);

        if (audioEnabled != 0) {
            // The encoder gets the input frame size here; the output size reaches it only through
            // the scale in the filter params.
            FFCodec.RecordParams recorderInfo = new FFCodec.RecordParams(outputPath, frameWidth, frameHeight,
                    frameRate, mSampleRate, pixelFormat,
                    audioEnabled, audioSource);
            recorderInfo.setBitRate(bitRate);
            recorderInfo.setQuality(quality);

            // extra params
            recorderInfo.setFilterParams(buildRecordParams());
            if (FFCodec.startRecord(recorderInfo, listener)) {
                return true;
            }
        }
        // The thread is never started on this path, so the AudioRecord opened by the constructor
        // is released here.
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        return false;
    }

    /**
     * Builds a crop rectangle in raw frame coordinates that matches the output aspect ratio, then
     * a rotation and a scale to the output size. In portrait the raw frame is compared rotated, so
     * inputRatio is height/width. Example: frame 320x180, output 320x180 in portrait gives
     * outputRatio 1.78 > 0.5625, so the crop is 101x180 with rotate 90. The front camera uses
     * rotate 270 and cropX 320-101=219.
     */
    private FFCodec.FilterParams buildRecordParams() {
        FFCodec.FilterParams param = new FFCodec.FilterParams();
        boolean isFaceBack = CameraHelper.isFacingBack(previewView.getCameraId());
        float outputRatio = outputWidth * 1.0f / outputHeight;
        float inputRatio = frameHeight * 1.0f / frameWidth;

        int cropX = 0;
        int cropY = 0;
        int cropWidth;
        int cropHeight;

        int rotate = 0;
        if (!previewView.isLandscape()) {
            if (outputRatio > inputRatio) {
                cropWidth = (int) (1.0f * frameHeight / outputRatio);
                cropHeight = frameHeight;
            } else {
                cropWidth = frameWidth;
                cropHeight = (int) (1.0f * frameWidth * outputRatio);
                cropY = frameHeight - cropHeight;
            }

            rotate = 90;
            if (!isFaceBack) {
                rotate = 270;
                cropX = frameWidth - cropWidth;
            }
        } else {
            // Landscape example: frame 640x480 and output 400x200 give ratio 2.0 > 1.33, so the
            // crop is 640x320 at cropY 480-320=160.
            rotate = 180;
            if (outputRatio > 1.0f * frameWidth / frameHeight) {
                cropWidth = frameWidth;
                cropHeight = (int) (1.0f * frameWidth / outputRatio);
                cropY = frameHeight - cropHeight;
            } else {
                cropHeight = frameHeight;
                cropWidth = (int) (1.0f * frameHeight * outputRatio);
                cropX = frameWidth - cropWidth;
            }
        }

        param.setCrop(cropX, cropY, cropWidth, cropHeight);
        param.setRotate(rotate);
        param.setScale(outputWidth, outputHeight);
        return param;
    }

    /**
     * The timer is built once and reused, so its length is fixed by the maxTime at first use. The
     * extra 1000 ms makes sure a one-second tick falls at or after maxTime.
     */
    private void createTimer() {
        if (timer == null) {
            timer = new CountDownTimer(maxTime + 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    long duration = System.currentTimeMillis() - mStartTime;
                    // Only reports the limit; recording keeps going until someone calls
                    // stopRecording.
                    if (duration >= maxTime && callback != null) {
                        callback.onMaxDurationReached();
                    } else if (callback != null) {
                        callback.onProgress(mStartTime, duration);
                    }
                }

                @Override
                public void onFinish() {

                }
            };
        }
    }

    /**
     * Does nothing unless recording. running is cleared first so the audio loop ends and releases
     * the AudioRecord. recording is cleared before FFCodec.stopRecord so onPreviewFrame stops
     * sending video to the codec.
     */
    public void stopRecording() {
        if (recording) {
            // stop timer
            timer.cancel();
            timer.onFinish();

            previewView.setRecording(false);
            mStopTime = System.currentTimeMillis();
            running = false;
            try {
                // Waits at most one second for the audio loop; a read still blocking past that is
                // not waited for.
                recordThread.join(1000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

            audioThread = null;
            recordThread = null;

            recording = false;
            FFCodec.stopRecord();
            Logger.d(TAG, "stop mIsRecording");

            if (callback != null) {
                callback.onStopped();
            }
        }
    }

    /**
     * Sets the preview aspect ratio from the current output size, so setOutputSize must be called
     * before this to match.
     */
    public void attachPreview(CameraPreviewView videoPreviewView) {
        previewView = videoPreviewView;
        previewView.setCameraListener(this);
        previewView.setAspectRatio(1.0f * outputWidth/outputHeight);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        try {
            // Frames are encoded while recording; landscape frames are turned by the filter params.
            if (recording) {
                FFCodec.encodeVideoFrame(data, data.length, frameWidth, frameHeight, pixelFormat);
            }
        } finally {
            // Runs even if encoding throws: onCameraReady adds only one callback buffer, and
            // without returning it no more frames arrive.
            camera.addCallbackBuffer(data);
        }
    }

    @Override
    public void onAutoFocus(boolean success) {

    }

    /**
     * Runs when the camera is open. It copies the preview size into frameWidth/frameHeight and
     * maps the preview format to pixelFormat.
     */
    @Override
    public void onCameraReady() {
        Camera camera = previewView.getCamera();
        Camera.Parameters parameters = camera.getParameters();
        setFrameSize(previewView.getPreviewWidth(), previewView.getPreviewHeight());
        if (parameters.getPreviewFormat() == ImageFormat.NV21) {
            pixelFormat = 1;
        } else if (parameters.getPreviewFormat() == ImageFormat.YV12) {
            pixelFormat = 2;
        } else {
            pixelFormat = 0;
        }

        camera.setPreviewCallbackWithBuffer(this);
        // One buffer sized from bits per pixel; for NV21 at 320x180, that is 320*180*12/8 = 86400
        // bytes.
        camera.addCallbackBuffer(new byte[frameWidth * frameHeight * ImageFormat.getBitsPerPixel(parameters.getPreviewFormat()) / 8]);
        Logger.d(TAG, "camera image size: " + frameWidth + ", " + frameHeight +
                ", pixel format: %d", parameters.getPreviewFormat());
    }

    @Override
    public void onCameraClosed() {

    }

    @Override
    public void onCameraError() {

    }

    /**
     * Sets the raw camera frame size used for encoding and for the crop math.
     */
    public void setFrameSize(int cameraWidth, int cameraHeight) {
        frameWidth = cameraWidth;
        frameHeight = cameraHeight;
    }

    /**
     * The constructor runs on the caller's thread inside prepare, and run() runs on recordThread.
     */
    class AudioThread implements Runnable {
        int readCount;
        int bufferSize;

        AudioThread() {
            try {
                audioSource = RecordConfig.MIC_SOURCE;
                // Tries mono 16-bit first at the current sample rate, with a buffer no smaller
                // than the platform minimum.
                bufferSize = getBufferSize(AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                        mSampleRate,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        Math.max(bufferSize, AudioRecord.getMinBufferSize(mSampleRate,
                                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)));
            } catch (Exception ex) {
                Log.e(TAG, "init AudioRecord exception: " + ex.getLocalizedMessage());
            }

            // Any failure or bad state in the mono attempt falls back to stereo at 16000 Hz, with
            // a buffer from getBufferSize only.
            if (audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                try {
                    if (audioRecord != null) {
                        audioRecord.release();
                        audioRecord = null;
                    }
                    mSampleRate = 16000;
                    // two channels for the stereo fallback
                    audioSource = 2;
                    bufferSize = getBufferSize(AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
                    audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                            mSampleRate,
                            AudioFormat.CHANNEL_IN_STEREO,
                            AudioFormat.ENCODING_PCM_16BIT,
                            bufferSize);
                } catch (Exception ex) {
                    Log.e(TAG, "init AudioRecord exception: " + ex.getLocalizedMessage());
                }
            }

            // 2 bytes per sample when the microphone works; 0 makes prepare fail.
            if (audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                Log.e(TAG, "cannot init AudioRecord");
                audioEnabled = 0;
            } else {
                audioEnabled = 2;
            }
        }

        /**
         * Allows 1024 samples per channel: mono 16-bit gives 1024*1*2 = 2048 bytes, and stereo
         * 16-bit gives 4096. Other configurations keep a factor of 1.
         */
        private int getBufferSize(int channelConfig, int audioFormat) {
            int size = 1024;

            switch (channelConfig) {
                case AudioFormat.CHANNEL_IN_STEREO:
                    size *= 2;
                    break;
                case AudioFormat.CHANNEL_IN_MONO:
                    size *= 1;
                    break;
            }

            switch (audioFormat) {
                case AudioFormat.ENCODING_PCM_16BIT:
                    size *= 2;
                    break;
                case AudioFormat.ENCODING_PCM_8BIT:
                    size *= 1;
                    break;
            }

            return size;
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            // If the microphone never initialized, the thread ends at once and no audio frames are
            // encoded.
            if (audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                byte[] buffer = new byte[bufferSize];
                Logger.d(TAG, "mAudioRecord.startRecording()");
                audioRecord.startRecording();

                while (running) {
                    readCount = audioRecord.read(buffer, 0, buffer.length);
                    // Zero or negative counts are skipped. running is checked again so a buffer
                    // read after stopRecording is not sent to the codec.
                    if (readCount > 0 && running) {
                        FFCodec.encodeAudioFrame(buffer, readCount);
                    }
                }

                Logger.v(TAG, "AudioThread Finished, release mAudioRecord");
                // The AudioRecord is stopped and released on this thread once the loop ends, so
                // stopRecording never touches it.
                if (audioRecord != null) {
                    audioRecord.stop();
                    audioRecord.release();
                    audioRecord = null;
                    Logger.v(TAG, "mAudioRecord released");
                }
            }
        }
    }
}
