/*
 * Builds the share payload for each channel from one set of card fields. Only the body varies:
 * SMS, copy and the system's share sheet get shareContent, and every other channel gets content.
 * Title, bitmap and url are passed unchanged to every channel.
 */
package ctrip.android.schedule.card;

import android.graphics.Bitmap;

import ctrip.android.schedule.model.ScheduleShareModel;
import ctrip.business.share.CTShare;
import ctrip.business.share.CTShareModel;

/**
 * A card's share: title, short content, page url and thumbnail; the text channels (SMS, copy,
 * the system's share) get shareContent, which carries the url in the text.
 */
public class CardShareModel extends ScheduleShareModel {
    public String shareContent = "";
    public String title = "";
    public String content = "";
    public String url = "";
    /**
     * May stay null when the card has no thumbnail; it is passed on as is.
     */
    public Bitmap bitmap;

    @Override
    public CTShareModel getShareModel(CTShare.CTShareType shareType) {
        if (shareType == CTShare.CTShareType.CTShareTypeSMS || shareType == CTShare.CTShareType.CTShareTypeCopy
                || shareType == CTShare.CTShareType.CTShareTypeOSMore) {
            return new CTShareModel(title, shareContent, bitmap, url);
        }
        return new CTShareModel(title, content, bitmap, url);
    }
}
