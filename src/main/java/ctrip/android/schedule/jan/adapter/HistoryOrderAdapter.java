/*
 * Shows past travel orders. Each order maps to a view type from its business type and sub-type,
 * and each gets a HistoryCardRenderer from HistoryCardFactory that inflates and binds the card.
 * Renderers are cached per order object, so a card's renderer survives scrolling until clear() is
 * called. The adapter registers itself as the listener of every renderer it creates.
 */
package ctrip.android.schedule.jan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ctrip.android.schedule.adapter.MyAdapter;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.android.schedule.jan.history.HistoryCardFactory;
import ctrip.android.schedule.jan.history.HistoryCardHost;
import ctrip.android.schedule.jan.history.HistoryCardListener;
import ctrip.android.schedule.jan.history.HistoryCardRenderer;

import java.util.HashMap;
import java.util.Map;

public class HistoryOrderAdapter extends MyAdapter<TravelOrderInformationModel> implements HistoryCardListener {
	private final Context context;
	private HistoryCardHost host;
	/**
	 * Keyed by the order model itself. Repeated getRowView calls for the same order reuse one
	 * renderer.
	 */
	private final Map<TravelOrderInformationModel, HistoryCardRenderer> rendererCache = new HashMap<TravelOrderInformationModel, HistoryCardRenderer>();
	private LayoutInflater inflater;

	public HistoryOrderAdapter(Context context, HistoryCardHost host) {
		this.context = context;
		this.host = host;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getViewTypeCount() {
		// Must be larger than the highest index returned by indexForType, which is 14.
		return 15;
	}

	@Override
	public int getItemViewType(int position) {
		return indexForType((TravelOrderInformationModel) getItem(position));
	}

	/**
	 * Empties the renderer cache before the items, so cards for removed orders are not kept.
	 */
	@Override
	public void clear() {
		rendererCache.clear();
		super.clear();
	}

	// 按业务类型和子类型映射视图类型，未知类型返回 -1
	private int indexForType(TravelOrderInformationModel order) {
		int index = -1;
		switch (order.businessType) {
			case 1:
			case 2:
				index = 0;
				break;
			case 3:
			case 4:
				index = 1;
				break;
			case 5:
				index = 2;
				break;
			case 7:
				// Example: businessType 7 with subBizType 701 or 702 gives 11; any other sub-type
				// gives 4. Likewise, type 9 with 901 gives 8, and type 20 with 2001 gives 14.
				index = order.subBizType != 701 && order.subBizType != 702 ? 4 : 11;
				break;
			case 9:
				index = order.subBizType == 901 ? 8 : 3;
				break;
			case 15:
				index = 5;
				break;
			case 19:
				index = 7;
				break;
			case 20:
				index = order.subBizType == 2001 ? 14 : 6;
				break;
			case 21:
				// Type 21 gets index 9 only for sub-type 2101; any other sub-type leaves -1.
				if (order.subBizType == 2101) {
					index = 9;
				}
				break;
			case 22:
				index = 10;
				break;
			case 1110:
				index = 12;
				break;
			case 8880:
				index = 13;
				break;
			default:
				break;
		}
		return index;
	}

	@Override
	protected View getRowView(int position, View convertView, ViewGroup parent) {
		TravelOrderInformationModel order = (TravelOrderInformationModel) getItem(position);
		// A renderer is created the first time an order is shown. The adapter becomes its listener
		// and it is cached before binding.
		HistoryCardRenderer renderer = rendererCache.get(order);

		if (renderer == null) {
			renderer = HistoryCardFactory.create(context, order, host);
			renderer.setListener(this);
			rendererCache.put(order, renderer);
		}

		// The renderer decides whether to reuse convertView or inflate a new card.
		return renderer.bindView(convertView, parent);
	}
}
