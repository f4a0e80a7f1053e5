package ctrip.android.view.urihandle;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import ctrip.base.logical.component.CtripBaseApplication;

/**
 * Stand-in for the platform's URL router: the URL is opened as an Android VIEW intent from the
 * activity in front. Answers whether it was opened.
 */
public class IntentHandlerUtil {

    public static boolean isJumpByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Activity current = CtripBaseApplication.getInstance().getCurrentActivity();
        Context context = current != null ? current : CtripBaseApplication.getInstance();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (current == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
