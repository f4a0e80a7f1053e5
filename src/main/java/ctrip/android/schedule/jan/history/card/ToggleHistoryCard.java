/*
 * Renders a history row that shows one of two fixed child views, chosen by subBizType, and has no
 * tap handling of its own. initViews keeps both children in a ToggleCardHolder on the view's tag,
 * and fillData reads that tag back to set their visibility.
 */
package ctrip.android.schedule.jan.history.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import ctrip.android.schedule.R;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.android.schedule.jan.history.HistoryCardHost;
import ctrip.android.schedule.jan.history.HistoryCardRenderer;

public class ToggleHistoryCard extends HistoryCardRenderer {
    public ToggleHistoryCard(Context context, TravelOrderInformationModel orderModel, HistoryCardHost host) {
        super(context, orderModel, host);
    }

    @Override
    protected View createView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            setNewView(true);
            convertView = inflater.inflate(R.layout.c_sch_card_history_toggle, parent, false);
        } else {
            setNewView(false);
        }
        return convertView;
    }

    @Override
    protected void initViews(View itemView) {
        // The holder lives only on the tag. fillData reads it into a local, so this renderer keeps
        // no view state in a field.
        ToggleCardHolder holder = new ToggleCardHolder();
        holder.firstView = itemView.findViewById(R.id.sch_captial_item_tc);
        holder.secondView = itemView.findViewById(R.id.sch_captial_item_hk);

        itemView.setTag(holder);
    }

    @Override
    protected void fillData(View itemView) {
        ToggleCardHolder holder = (ToggleCardHolder) itemView.getTag();
        // Code 8880 shows only the first view and 8882 only the second. Any other value hides
        // both, so at most one is ever visible.
        if (orderModel.subBizType == 8880) {
            holder.firstView.setVisibility(View.VISIBLE);
            holder.secondView.setVisibility(View.GONE);
        } else if (orderModel.subBizType == 8882) {
            holder.firstView.setVisibility(View.GONE);
            holder.secondView.setVisibility(View.VISIBLE) ;
        } else {
            holder.firstView.setVisibility(View.GONE);
            holder.secondView.setVisibility(View.GONE) ;
        }
    }

    /**
     * No listeners are attached here, and onCardClick ignores every view.
     */
    @Override
    protected void bindListeners(View itemView) {

    }

    @Override
    protected void onCardClick(View v) {

    }

    private class ToggleCardHolder {
        View firstView;
        View secondView;
    }
}
