package ctrip.business.share;

import android.graphics.Bitmap;

/**
 * Stand-in for the platform's share content: title, text and page link. The thumbnail it is given
 * is not kept: the chooser shares text only.
 */
public class CTShareModel {
    private final String title;
    private final String text;
    private final String webpageUrl;

    public CTShareModel(String title, String text, Bitmap image, String webpageUrl) {
        this.title = title;
        this.text = text;
        this.webpageUrl = webpageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getWebpageUrl() {
        return webpageUrl;
    }
}
