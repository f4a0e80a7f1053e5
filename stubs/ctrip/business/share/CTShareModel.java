package ctrip.business.share;

import android.graphics.Bitmap;

/**
 * Stand-in for the platform's share content: title, text, thumbnail and page link.
 */
public class CTShareModel {
    private final String title;
    private final String text;
    private final Bitmap image;
    private final String webpageUrl;

    public CTShareModel(String title, String text, Bitmap image, String webpageUrl) {
        this.title = title;
        this.text = text;
        this.image = image;
        this.webpageUrl = webpageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getWebpageUrl() {
        return webpageUrl;
    }
}
