/*
 * Holds one request for ResourceManager.submit and is filled by its Builder, whose setters write
 * straight into the fields that submit reads. When ringInfo is set, submit takes the ring path and
 * ignores the game fields and check flags; otherwise it runs the game path, where each flag turns
 * one check on.
 */
package com.welvavan.resource;

import com.welvavan.module.GameInfo;
import com.welvavan.module.UpgradeDbInfo;
import com.welvavan.module.area.ring.RingInfo;

import java.util.List;
import java.util.Map;

/**
 * A request to download (or pause, resume, hand over the file of) a game, with the checks made
 * before a download starts; or to download a ring, with whom to tell of a failure.
 */
public class ResourceRequest {

    GameInfo gameInfo;
    /**
     * The check flags default to false, and submit skips any check whose flag is left unset.
     */
    boolean checkNetwork;
    boolean checkSpace;
    boolean checkPlugin;
    boolean checkWifi;
    /**
     * This check acts only when relativeMap holds more than one record under the game's packname.
     */
    boolean checkMultiVersion;
    boolean checkCompatibility;
    /** Upgrade records by package name: several for one package make a version choice. */
    Map<String, List<UpgradeDbInfo>> relativeMap;
    /**
     * A game request needs one: submit calls it without a null test when the file is ready or
     * storage permission is missing, even with every check off.
     */
    ResourceCallback callback;
    RingInfo ringInfo;
    /**
     * This is used only on the ring path. When it is null, a failed ring download reports to no
     * one.
     */
    ResourceErrorListener errorListener;

    public static class Builder {
        /**
         * The Builder wraps a single request, and build returns that same object rather than a
         * copy, so setters called after build still change it.
         */
        private final ResourceRequest request = new ResourceRequest();

        public static Builder create() {
            return new Builder();
        }

        public Builder setGameInfo(GameInfo info) {
            request.gameInfo = info;
            return this;
        }

        public Builder setCheckNetwork(boolean check) {
            request.checkNetwork = check;
            return this;
        }

        public Builder setCheckSpace(boolean check) {
            request.checkSpace = check;
            return this;
        }

        public Builder setCheckPlugin(boolean check) {
            request.checkPlugin = check;
            return this;
        }

        public Builder setCheckWifi(boolean check) {
            request.checkWifi = check;
            return this;
        }

        public Builder setCheckMultiVersion(boolean check) {
            request.checkMultiVersion = check;
            return this;
        }

        public Builder setCheckCompatibility(boolean check) {
            request.checkCompatibility = check;
            return this;
        }

        public Builder setRelativeMap(Map<String, List<UpgradeDbInfo>> relativeMap) {
            request.relativeMap = relativeMap;
            return this;
        }

        public Builder setCallback(ResourceCallback callback) {
            request.callback = callback;
            return this;
        }

        public Builder setRingInfo(RingInfo info) {
            request.ringInfo = info;
            return this;
        }

        public Builder setErrorListener(ResourceErrorListener listener) {
            request.errorListener = listener;
            return this;
        }

        public ResourceRequest build() {
            return request;
        }
    }
}
