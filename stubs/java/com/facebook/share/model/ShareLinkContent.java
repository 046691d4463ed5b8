/*
 * Stand-in for the Facebook Android SDK (a sign-in and sharing service): the link a ShareDialog
 * is asked to share. The getters let tests read what ShareDialog recorded.
 */
package com.facebook.share.model;

import android.net.Uri;

/**
 * A link to share, with a title and an image.
 */
public final class ShareLinkContent {

    private final String contentTitle;
    private final Uri imageUrl;
    private final Uri contentUrl;

    private ShareLinkContent(Builder builder) {
        contentTitle = builder.contentTitle;
        imageUrl = builder.imageUrl;
        contentUrl = builder.contentUrl;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public Uri getImageUrl() {
        return imageUrl;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    /**
     * Builds a ShareLinkContent.
     */
    public static final class Builder {

        private String contentTitle;
        private Uri imageUrl;
        private Uri contentUrl;

        public Builder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
