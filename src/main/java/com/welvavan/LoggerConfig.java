/*
 * Holds one log file's settings as final values. The nested builder gathers them through chained
 * setters, and build copies them once into a new instance, so setter calls made on the builder
 * afterwards do not change a config that is already built. A setter that is never called leaves
 * its field null, and the config passes that null on unchanged.
 */
package com.welvavan;

import android.content.Context;

/**
 * Settings of one log file: the directory and file name, the tag written when the file is opened
 * and the prefix put before every line. Built with {@link Builder}.
 */
public class LoggerConfig {
    private final Context context;
    private final String logDir;
    private final String logName;
    private final String logTag;
    private final String logPrefix;

    /**
     * Private, so instances come only from Builder.build.
     */
    private LoggerConfig(Builder builder) {
        this.context = builder.context;
        this.logDir = builder.logDir;
        this.logName = builder.logName;
        this.logTag = builder.logTag;
        this.logPrefix = builder.logPrefix;
    }

    public Context getContext() {
        return context;
    }

    public String getLogDir() {
        return logDir;
    }

    public String getLogName() {
        return logName;
    }

    public String getLogTag() {
        return logTag;
    }

    public String getLogPrefix() {
        return logPrefix;
    }

    public static class Builder {
        private Context context;
        private String logDir;
        private String logName;
        private String logTag;
        private String logPrefix;

        /**
         * Same as new Builder(); every field starts as null.
         */
        public static Builder create() {
            return new Builder();
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setLogDir(String logDir) {
            this.logDir = logDir;
            return this;
        }

        public Builder setLogName(String logName) {
            this.logName = logName;
            return this;
        }

        public Builder setLogTag(String logTag) {
            this.logTag = logTag;
            return this;
        }

        public Builder setLogPrefix(String logPrefix) {
            this.logPrefix = logPrefix;
            return this;
        }

        /**
         * Nothing is checked here. LoggerManager.open calls new File(getLogDir()), which throws
         * NullPointerException if no directory was set.
         */
        public LoggerConfig build() {
            return new LoggerConfig(this);
        }
    }
}
