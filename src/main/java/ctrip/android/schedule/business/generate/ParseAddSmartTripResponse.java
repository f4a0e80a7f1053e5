/*
 * Response of parsing a booking text. result starts at 0, which matches neither outcome, and both
 * models start null, so a reader checks result before touching the card or the memo draft.
 */
package ctrip.android.schedule.business.generate;

import ctrip.android.schedule.business.generate.model.ParsedMemoInformationModel;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;

/**
 * What the server made of a booking text: result 1, the card that it added (its id and the whole
 * card); result 2, no booking but a memo with a time, offered as a draft (parsedMemoModel) and
 * not added.
 */
public class ParseAddSmartTripResponse {
    public int result = 0;
    public long smartTripID = 0;
    public TravelOrderInformationModel travelOrderModel;
    public ParsedMemoInformationModel parsedMemoModel;
}
