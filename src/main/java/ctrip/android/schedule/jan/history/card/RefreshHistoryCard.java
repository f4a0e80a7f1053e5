/*
 * Renders the refresh row of the history list, whose state comes from orderModel.subBizType.
 * Subtype 1110 spins the icon with a refreshing title, 1111 stops it with a just-refreshed title,
 * and 1112 swaps the refresh button for an error view. fillData rebuilds the rotation on each bind
 * through setupRotation before choosing a state. A tap on either the button or the error view
 * starts the spin and asks the host to refresh through host.onRefresh(). startRefresh and
 * stopRefresh are the public controls over the spinner.
 */
package ctrip.android.schedule.jan.history.card;

import android.content.Context;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import ctrip.android.schedule.R;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.android.schedule.jan.history.HistoryCardHost;
import ctrip.android.schedule.jan.history.HistoryCardRenderer;
import ctrip.android.view.svg.SVGImageView;
import ctrip.base.logical.util.CtripActionLogUtil;

public class RefreshHistoryCard extends HistoryCardRenderer {

    /**
     * Static, so every instance's rotation shares one LinearInterpolator, which keeps the turn at
     * constant speed.
     */
    final static Interpolator linearInterpolator = new LinearInterpolator();
    RefreshViewHolder viewHolder;
    /**
     * Identity matrix applied to the spinner; resetMatrix resets it and applies it again whenever
     * the spin stops.
     */
    private Matrix imageMatrix;
    private Animation rotateAnimation;

    public RefreshHistoryCard(Context context, TravelOrderInformationModel orderModel, HistoryCardHost cardHost) {
        super(context, orderModel, cardHost);
    }

    @Override
    protected View createView(View cached, ViewGroup parent) {
        View view;
        if (cached == null) {
            setNewView(true);
            view = inflater.inflate(R.layout.history_card_refresh, parent, false);
        } else {
            setNewView(false);
            view = cached;
        }
        return view;
    }

    @Override
    protected void initViews(View view) {
        RefreshViewHolder holder = new RefreshViewHolder();
        holder.refreshButton = view.findViewById(R.id.refresh_trans);
        holder.spinnerIcon = (SVGImageView) view.findViewById(R.id.spinning_icon);
        holder.titleText = (TextView) view.findViewById(R.id.refresh_title);
        holder.errorView = view.findViewById(R.id.error_to_retry);

        holder.retryIcon = (ImageView) view.findViewById(R.id.retry_icon);
        holder.retryText = (TextView) view.findViewById(R.id.retry_text);
        view.setTag(holder);
    }

    @Override
    protected void fillData(View view) {

        viewHolder = (RefreshViewHolder) view.getTag();
        // Recreated on every bind and left stopped, so a reused view starts from a still icon
        // before the state below decides whether it spins.
        setupRotation();
        // Any subBizType other than these three leaves both views' visibility and the title as the
        // previous binding left them.
        if (orderModel.subBizType == 1110) {
            viewHolder.refreshButton.setVisibility(View.VISIBLE);
            viewHolder.errorView.setVisibility(View.GONE);
            startRefresh();
            viewHolder.titleText.setText(view.getResources().getString(R.string.schedule_history_refreshing));
        } else if (orderModel.subBizType == 1111) {
            viewHolder.refreshButton.setVisibility(View.VISIBLE);
            viewHolder.errorView.setVisibility(View.GONE);
            stopRefresh();
            viewHolder.titleText.setText(view.getResources().getString(R.string.schedule_history_just_refresh));
        } else if (orderModel.subBizType == 1112) {
            viewHolder.refreshButton.setVisibility(View.GONE);
            viewHolder.errorView.setVisibility(View.VISIBLE);
        }

        // The retry icon and text are set on every bind, whatever the state.
        viewHolder.retryIcon.setImageResource(R.drawable.schedule_icon_refresh_retry);
        viewHolder.retryText.setText(R.string.schedule_history_refresh_retry);

    }

    private void setupRotation() {
        imageMatrix = new Matrix();
        viewHolder.spinnerIcon.setImageMatrix(imageMatrix);

        // The icon pivots on its own center. 720 degrees over 1200 ms is two full turns, 600 ms
        // each. Because it is a whole number of turns, the RESTART repeat shows no visible jump.
        rotateAnimation = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(linearInterpolator);
        rotateAnimation.setDuration(1200);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        // Ends with stopRefresh, so the new animation is built but not running.
        stopRefresh();
    }

    @Override
    protected void bindListeners(View view) {
        viewHolder.refreshButton.setOnClickListener(this);
        viewHolder.errorView.setOnClickListener(this);
    }

    @Override
    protected void onCardClick(View view) {
        int id = view.getId();
        // The spinner starts before host.onRefresh() is called, so it is already turning when the
        // refresh is requested.
        if (id == R.id.refresh_trans || id == R.id.error_to_retry) {
            startRefresh();
            CtripActionLogUtil.logCode("c_history_fresh_click");
            host.onRefresh();
        }
    }

    /**
     * Depends on setupRotation having run, since it starts the animation built there.
     */
    public final void startRefresh() {
        viewHolder.spinnerIcon.startAnimation(rotateAnimation);
    }

    public void stopRefresh() {
        viewHolder.spinnerIcon.clearAnimation();
        resetMatrix();
    }

    /**
     * imageMatrix stays null until setupRotation first runs, so this check lets stopRefresh run
     * before that.
     */
    private void resetMatrix() {
        if (imageMatrix != null) {
            imageMatrix.reset();
            viewHolder.spinnerIcon.setImageMatrix(imageMatrix);
        }
    }


    class RefreshViewHolder {
        View refreshButton;
        SVGImageView spinnerIcon;
        TextView titleText;
        View errorView;
        ImageView retryIcon;
        TextView retryText;
    }
}
