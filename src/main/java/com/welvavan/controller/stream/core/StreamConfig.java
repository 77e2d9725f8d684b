/*
 * Holds the download engine's settings in final fields that are copied once from a Builder, so a
 * built config does not change when that builder is later changed or built again. Each Builder
 * setter returns the builder for chaining, and build takes a snapshot of the current values.
 * Fields never set keep the Builder's defaults: a buffer of 8192 bytes and one thread. The client,
 * recorder, reader and activity name stay null, and the icon stays 0. Callers must check those
 * before use.
 */
package com.welvavan.controller.stream.core;

import com.welvavan.controller.stream.reader.StreamReader;
import com.welvavan.controller.stream.recorder.StreamRecorder;
import com.welvavan.http.StreamHttpClient;

/**
 * Settings of the download engine, made with {@link Builder} and handed to StreamManager.init.
 */
public class StreamConfig {

    private final int bufferSize;
    private final int threadCount;
    private final StreamHttpClient httpClient;
    private final StreamRecorder recorder;
    private final StreamReader reader;
    private final int notificationIcon;
    private final String notificationActivity;

    private StreamConfig(Builder builder) {
        bufferSize = builder.bufferSize;
        threadCount = builder.threadCount;
        httpClient = builder.httpClient;
        recorder = builder.recorder;
        reader = builder.reader;
        notificationIcon = builder.notificationIcon;
        notificationActivity = builder.notificationActivity;
    }

    /**
     * Bytes read from the network at a time.
     */
    public int getBufferSize() {
        return bufferSize;
    }

    /**
     * How many orders download at the same time.
     */
    public int getThreadCount() {
        return threadCount;
    }

    public StreamHttpClient getHttpClient() {
        return httpClient;
    }

    public StreamRecorder getRecorder() {
        return recorder;
    }

    public StreamReader getReader() {
        return reader;
    }

    /**
     * Icon of the download notification.
     */
    public int getNotificationIcon() {
        return notificationIcon;
    }

    /**
     * Class name of the activity a tap on the download notification opens.
     */
    public String getNotificationActivity() {
        return notificationActivity;
    }

    public static class Builder {
        /**
         * Default of 8192 bytes per network read, kept when setBufferSize is never called.
         */
        private int bufferSize = 8192;
        /**
         * Default of one thread, so with an unchanged builder one order downloads at a time.
         */
        private int threadCount = 1;
        private StreamHttpClient httpClient;
        private StreamRecorder recorder;
        private StreamReader reader;
        private int notificationIcon;
        private String notificationActivity;

        /**
         * Same as new Builder(); each call gives a fresh builder holding the defaults.
         */
        public static Builder builder() {
            return new Builder();
        }

        public Builder setBufferSize(int bufferSize) {
            this.bufferSize = bufferSize;
            return this;
        }

        public Builder setThreadCount(int threadCount) {
            this.threadCount = threadCount;
            return this;
        }

        public Builder setHttpClient(StreamHttpClient httpClient) {
            this.httpClient = httpClient;
            return this;
        }

        public Builder setRecorder(StreamRecorder recorder) {
            this.recorder = recorder;
            return this;
        }

        public Builder setReader(StreamReader reader) {
            this.reader = reader;
            return this;
        }

        /**
         * Icon and activity class name are set in the same call, so both notification values
         * always come from one place.
         */
        public Builder setNotification(int icon, String activityClassName) {
            this.notificationIcon = icon;
            this.notificationActivity = activityClassName;
            return this;
        }

        /**
         * Each call makes a new config from the builder's current values, so one builder can
         * produce several configs that differ.
         */
        public StreamConfig build() {
            return new StreamConfig(this);
        }
    }
}
