package ctrip.base.logical.component.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Stand-in for the platform's web view: a WebView with JavaScript on and local files (the
 * app's assets) readable by its pages.
 */
public class CtripWebView extends WebView {

    public CtripWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
    }
}
