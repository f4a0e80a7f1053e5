/*
 * Renders a memo entry in the history list: the depart date in the order's time zone and the memo
 * text turned into display text by ScheduleMemoCardImpl.MemoScheduleUtil.renderRegString, with the
 * share icon hidden. initViews stores a MemoViewHolder as the view's tag, fillData reads it into
 * viewHolder, and bindListeners relies on that field, so they must run in that order.
 */
package ctrip.android.schedule.jan.history.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import ctrip.android.schedule.R;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.android.schedule.card.cardimpl.ScheduleMemoCardImpl;
import ctrip.android.schedule.jan.history.HistoryCardHost;
import ctrip.android.schedule.jan.history.HistoryCardRenderer;
import ctrip.android.schedule.util.ScheduleDateUtil;
import ctrip.android.view.svg.SVGImageView;

public class MemoHistoryCard extends HistoryCardRenderer {

    boolean expanded = true;
    boolean bound = true;
    MemoViewHolder viewHolder;

    public MemoHistoryCard(Context context, TravelOrderInformationModel orderModel, HistoryCardHost cardHost) {
        super(context, orderModel, cardHost);
    }

    @Override
    protected View createView(View cached, ViewGroup parent) {
        View view;
        if (cached == null) {
            setNewView(true);
            view = inflater.inflate(R.layout.history_card_memo, parent, false);
        } else {
            setNewView(false);
            view = cached;
        }
        return view;
    }

    @Override
    protected void initViews(View view) {
        MemoViewHolder holder = new MemoViewHolder();
        holder.iconView = (SVGImageView) view.findViewById(R.id.history_card_leading_icon);
        holder.dateText = (TextView) view.findViewById(R.id.history_card_date);
        holder.shareIcon = (SVGImageView) view.findViewById(R.id.history_card_share_btn);
        holder.memoText = (TextView) view.findViewById(R.id.history_memo_desc);
        holder.editIcon = (SVGImageView) view.findViewById(R.id.memo_edit);
        holder.contentContainer = (FrameLayout) view.findViewById(R.id.history_card_content);
        view.setTag(holder);
    }

    @Override
    protected void fillData(View view) {
        // The holder comes from the tag set in initViews; the later steps here and bindListeners
        // use this field.
        viewHolder = (MemoViewHolder) view.getTag();
        bound = true;
        viewHolder.iconView.setSvgSrc(R.raw.icon_history_card_memo, context);
        String date = ScheduleDateUtil.getDateFromData(ScheduleDateUtil.makeTimeZone(orderModel.departTimeZone), orderModel.departDate);
        viewHolder.dateText.setText(date);
        // Hidden on every bind, so a reused view never shows the share icon.
        viewHolder.shareIcon.setVisibility(View.GONE);

        String memo = orderModel.memo;

        // The raw memo string is not set directly; renderRegString produces the text that is
        // shown.
        viewHolder.memoText.setText(ScheduleMemoCardImpl.MemoScheduleUtil.renderRegString(memo));

    }

    @Override
    protected void bindListeners(View view) {

        viewHolder.shareIcon.setOnClickListener(this);
        view.setOnLongClickListener(this);
    }

    @Override
    protected void onCardClick(View view) {

    }

    /**
     * Widget cache for one memo card view, kept as the view's tag by initViews.
     */
    class MemoViewHolder {
        SVGImageView iconView;
        TextView dateText;
        SVGImageView shareIcon;

        TextView memoText;
        SVGImageView editIcon;
        FrameLayout contentContainer;
    }
}
