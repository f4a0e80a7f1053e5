/*
 * Base for what a card shares: a subclass builds the model for each channel, and the share result
 * is ignored unless the subclass overrides the result callback.
 */
package ctrip.android.schedule.model;

import ctrip.business.share.CTShare;
import ctrip.business.share.CTShareModel;

/**
 * What a card shares: it gives the share panel the content for each channel and hears the
 * result.
 */
public abstract class ScheduleShareModel implements CTShare.CTShareDataSourceListener, CTShare.CTShareResultListener {

    @Override
    public abstract CTShareModel getShareModel(CTShare.CTShareType shareType);

    @Override
    public void onShareResultBlock(CTShare.CTShareResult shareResult, CTShare.CTShareType shareType, String errorInfo) {
    }
}
