package com.connectsdk.core;

/*
 * Stand-in for the Connect SDK (no registry serves it): only the members the app calls. Discovery
 * lists one stand-in TV, which records what it is told to play, pause and seek.
 */
public class MediaInfo {
    public final String url, mimeType;
    public String title, description, icon;

    public MediaInfo(String url, String mimeType) {
        this.url = url;
        this.mimeType = mimeType;
    }

    public static class Builder {
        private final MediaInfo info;

        public Builder(String url, String mimeType) {
            info = new MediaInfo(url, mimeType);
        }

        public Builder setTitle(String title) {
            info.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            info.description = description;
            return this;
        }

        public Builder setIcon(String icon) {
            info.icon = icon;
            return this;
        }

        public MediaInfo build() {
            return info;
        }
    }
}
