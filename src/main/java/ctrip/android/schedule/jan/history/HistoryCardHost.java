/*
 * Abstract callbacks a history card uses on its host: refresh, delete one order's card, and supply
 * the activity whose fragment manager shows dialogs.
 */
package ctrip.android.schedule.jan.history;

import android.support.v4.app.FragmentActivity;

import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;

public abstract class HistoryCardHost implements HistoryCardListener {

	public abstract void onRefresh();
	
	public abstract void deleteCard(TravelOrderInformationModel model);

	public abstract FragmentActivity getActivity();
}
