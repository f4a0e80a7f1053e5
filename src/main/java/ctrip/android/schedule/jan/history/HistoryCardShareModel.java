/*
 * Share payload for history cards: for each share channel except the system "more" sheet it builds
 * a CTShareModel from title and content, and returns null for that sheet; the result callback
 * takes no action.
 */
package ctrip.android.schedule.jan.history;

import ctrip.android.schedule.model.ScheduleShareModel;
import ctrip.business.share.CTShare;
import ctrip.business.share.CTShareModel;

public class HistoryCardShareModel extends ScheduleShareModel{

    public String title;
    public String content;

    @Override
    public CTShareModel getShareModel(CTShare.CTShareType shareType) {
        if (shareType != CTShare.CTShareType.CTShareTypeOSMore) {
            return new CTShareModel(title, content, null, "");
        }
        return null;
    }


    @Override
    public void onShareResultBlock(CTShare.CTShareResult shareResult, CTShare.CTShareType shareType, String errorInfo) {
        if (shareResult == CTShare.CTShareResult.CTShareResultSuccess) {
        }
    }
}
