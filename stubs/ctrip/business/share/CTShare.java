package ctrip.business.share;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Stand-in for the platform's share panel. Its channels each have a bit in the type mask; the
 * device has none of the platform's share apps, so every channel goes through Android's share
 * chooser (ACTION_SEND text). The panel takes the first channel of the mask, in the order below,
 * for which the data source gives content, hands its title, text and link to the chooser and
 * reports the result for that channel. With no content for any channel it reports a failure.
 */
public class CTShare {
    public static final int ALL_TYPES = 0xFFFF;

    public enum CTShareType {
        CTShareTypeWeixinFriend(1), CTShareTypeWeixinCircle(2), CTShareTypeSinaWeibo(4), CTShareTypeQQ(8),
        CTShareTypeQQZone(16), CTShareTypeSMS(32), CTShareTypeEmail(64), CTShareTypeCopy(128),
        CTShareTypeOSMore(256);

        private final int value;

        CTShareType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum CTShareResult {
        CTShareResultSuccess, CTShareResultFail
    }

    public interface CTShareDataSourceListener {
        CTShareModel getShareModel(CTShareType shareType);
    }

    public interface CTShareResultListener {
        void onShareResultBlock(CTShareResult shareResult, CTShareType shareType, String errorInfo);
    }

    private final Context context;
    private final String businessCode;

    public CTShare(Context context, String businessCode) {
        this.context = context;
        this.businessCode = businessCode;
    }

    public void doCustomShare(CTShareDataSourceListener dataSource, CTShareResultListener resultListener) {
        doCustomShare(dataSource, resultListener, ALL_TYPES);
    }

    public void doCustomShare(CTShareDataSourceListener dataSource, CTShareResultListener resultListener, int shareTypes) {
        for (CTShareType type : CTShareType.values()) {
            CTShareModel model = (shareTypes & type.getValue()) != 0 ? dataSource.getShareModel(type) : null;
            if (model != null) {
                String text = model.getText() != null ? model.getText() : "";
                String url = model.getWebpageUrl();
                if (!TextUtils.isEmpty(url) && !text.contains(url)) {
                    text = text + " " + url;
                }
                Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_SUBJECT, model.getTitle())
                        .putExtra(Intent.EXTRA_TEXT, text);
                Intent chooser = Intent.createChooser(send, model.getTitle());
                if (!(context instanceof android.app.Activity)) {
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(chooser);
                if (resultListener != null) {
                    resultListener.onShareResultBlock(CTShareResult.CTShareResultSuccess, type, "");
                }
                return;
            }
        }
        if (resultListener != null) {
            resultListener.onShareResultBlock(CTShareResult.CTShareResultFail, null, "nothing to share for " + businessCode);
        }
    }
}
