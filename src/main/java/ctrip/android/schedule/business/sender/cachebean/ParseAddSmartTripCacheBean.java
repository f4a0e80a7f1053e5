/*
 * Page data for parsing a booking text: result starts at 0 and parsedMemoModel stays null unless a
 * result of 2 carries a draft.
 */
package ctrip.android.schedule.business.sender.cachebean;

import ctrip.android.schedule.business.generate.model.ParsedMemoInformationModel;
import ctrip.viewdata.PageCacheBean;

/**
 * The answer to a booking text: result 2 with the memo draft that the server read from it, else
 * the result of adding its card.
 */
public class ParseAddSmartTripCacheBean extends PageCacheBean {
    public int result = 0;
    public ParsedMemoInformationModel parsedMemoModel;
}
