/*
 * Immutable settings for logging: the application context, the log directory relative path, the
 * full log prefix, the crash log name and the name of the previous run's log. They are assembled
 * through Builder.create(), chained setters and build(). Each setter rejects null through
 * Preconditions.checkNotNull. build itself requires no setter to have been called, so any field
 * never set stays null in the resulting config.
 */
package com.welvavan;

import android.app.Application;
import android.content.Context;

import com.welvavan.framework.base.utils.Preconditions;

public class LogConfig {

    // 日志目录的相对路径
    private final String relativeLogDir;
    // 完整log前缀
    private final String logPrefix;
    // 崩溃日志的名称
    private final String crashLogName;
    // 保存上一次运行日志文件的名称
    private final String oldLogName;
    private final Context appContext;

    private LogConfig(Context appContext, String relativeLogDir, String logPrefix,
                      String crashLogName, String oldLogName) {
        this.appContext = appContext;
        this.relativeLogDir = relativeLogDir;
        this.logPrefix = logPrefix;
        this.crashLogName = crashLogName;
        this.oldLogName = oldLogName;
    }


    public Context getAppContext() {
        return appContext;
    }

    public String getRelativeLogDir() {
        return relativeLogDir;
    }

    public String getLogPrefix() {
        return logPrefix;
    }

    public String getCrashLogName() {
        return crashLogName;
    }

    public String getOldLogName() {
        return oldLogName;
    }


    public static class Builder {
        private Context appContext;
        private String relativeLogDir;
        private String logPrefix;
        private String crashLogName;
        private String oldLogName;

        /**
         * Accepts only an Application, so the stored context is application-wide rather than tied
         * to one activity.
         */
        public Builder setAppContext(Application app) {
            Preconditions.checkNotNull(app);
            this.appContext = app;
            return this;
        }


        public Builder setRelativeLogDir(String relativeLogDir) {
            Preconditions.checkNotNull(relativeLogDir);
            this.relativeLogDir = relativeLogDir;
            return this;
        }


        public Builder setLogPrefix(String logPrefix) {
            Preconditions.checkNotNull(logPrefix);
            this.logPrefix = logPrefix;
            return this;
        }


        public Builder setCrashLogName(String crashLogName) {
            Preconditions.checkNotNull(crashLogName);
            this.crashLogName = crashLogName;
            return this;
        }


        public Builder setOldLogName(String oldLogName) {
            Preconditions.checkNotNull(oldLogName);
            this.oldLogName = oldLogName;
            return this;
        }

        /**
         * Copies the builder's current values into a new config; later setter calls on the same
         * builder do not change configs already built.
         */
        public LogConfig build() {
            return new LogConfig(appContext, relativeLogDir, logPrefix, crashLogName, oldLogName);
        }

        /**
         * Equivalent to new Builder(), with every field starting as null.
         */
        public static Builder create() {
            return new Builder();
        }
    }

}
