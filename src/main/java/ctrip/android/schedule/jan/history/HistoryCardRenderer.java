/*
 * Base class for one history-list card: it holds the order model and host, binds a possibly
 * recycled row view, and routes clicks and long clicks. bindView runs a fixed template: createView
 * returns the row and sets newView, initViews runs only for a new row, and fillData and
 * bindListeners run on every bind. Clicks are debounced before they reach the subclass's
 * onCardClick. A long click opens a delete confirmation whose confirm action calls
 * host.deleteCard. Helpers let subclasses open the share sheet and a calendar picker.
 */
package ctrip.android.schedule.jan.history;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ctrip.android.schedule.R;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.android.schedule.card.ScheduleCardUtil;
import ctrip.android.schedule.card.cardimpl.CarCardHelper;
import ctrip.android.schedule.fragment.ScheduleBaseDialogFragment;
import ctrip.android.schedule.fragment.ScheduleCalendarViewBase;
import ctrip.android.schedule.util.CheckFastClick;
import ctrip.android.schedule.util.ScheduleFragmentManager;
import ctrip.business.share.CTShare;

public abstract class HistoryCardRenderer implements View.OnClickListener, View.OnLongClickListener {
    protected final Context context;
    protected HistoryCardListener listener;
    protected HistoryCardHost host;
    /**
     * Static and shared by every renderer, it is created once from the application context, so it
     * holds no activity.
     */
    protected static LayoutInflater inflater;
    protected View rootView = null;
    protected TravelOrderInformationModel orderModel = null;

    protected HistoryCardRenderer(Context context , TravelOrderInformationModel model, HistoryCardHost host){
        this.context = context;
        orderModel = model;
        this.host = host;
        // Only the first construction sets the inflater; contexts passed to later instances are
        // not used for it.
        if(inflater == null)
            inflater = LayoutInflater.from(context.getApplicationContext());
    }

    public void setListener(HistoryCardListener listener){
        this.listener = listener;
    }

    /**
     * Final so the order stays fixed: BusHistoryCard, for instance, stores its view holder as the
     * view's tag in initViews and reads it back in fillData, so a recycled row must skip initViews
     * and keep its tag.
     */
    public final View bindView(View convertView, ViewGroup parent){
        rootView = createView(convertView, parent);
        // Relies on createView having set newView during this same call; the field's default of
        // true only covers a subclass that never sets it.
        if(isNewView())
            initViews(rootView);
        fillData(rootView);
        bindListeners(rootView);
        return rootView;
    }

    /**
     * 当创建视图时， 是否有控件被重用， 如果有， 说明不需要重新设置控件关联，否则，控件关联需要重新进行设置
     */
    private boolean newView = true;

    protected boolean isNewView(){
        return newView;
    }

    protected void setNewView(boolean newView) {
        this.newView = newView;
    }

    protected abstract View createView(View convertView, ViewGroup parent);

    protected abstract void initViews(View view);

    /**
     * 填充数据
     */
    protected abstract void fillData(View view);


    /**
     * 绑定监听器
     */
    protected abstract void bindListeners(View view);

    protected abstract void onCardClick(View v);

    @Override
    public void onClick(View v) {
        // Taps that CheckFastClick reports as a fast double click are dropped, so a quick second
        // tap does not run an action twice.
        if(!CheckFastClick.isFastDoubleClickGlobal()){
            onCardClick(v);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        confirmDelete(orderModel);
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }

    /**
     * Callers may pass one object as both data source and result listener, as BusHistoryCard does
     * with its share model.
     */
    protected void shareCard(CTShare.CTShareDataSourceListener dataSourceListener, CTShare.CTShareResultListener shareResultListener){
        CTShare shareInstance = new CTShare(context, "schedule_share_card");
        shareInstance.doCustomShare(dataSourceListener,shareResultListener,163);
    }

    protected ScheduleCalendarViewBase showCalendar(Bundle bundle, ScheduleCalendarViewBase.OnCalendarSelectListener mListener){
        ScheduleCalendarViewBase fragment = ScheduleCalendarViewBase.newInstance(bundle);
        fragment.setOnCalendarSelectListener(mListener);
        // Requires the context to be a FragmentActivity and the page to hold
        // history_calendar_container; any failure is swallowed, yet the fragment is still returned
        // so callers can configure it.
        try{
            ScheduleCalendarViewBase.showFragmentAnim(((FragmentActivity)context).getSupportFragmentManager(), fragment, "ScheduleCalendarViewBase", R.id.history_calendar_container);
        }catch (Exception e) {
        }
        return fragment;
    }

    public void confirmDelete(final TravelOrderInformationModel model) {
        String cardText = getCardTitle(model);
        String[] cardStrs = new String[]{"删除"};
        ScheduleCardUtil.DeleteCardCallback deleteCallback = new ScheduleCardUtil.DeleteCardCallback(){
            @Override
            public void delete() {
                host.deleteCard(model);
            }
        };
        // The dialog receives getCardTitle's text and a single option, the delete entry.
        ScheduleBaseDialogFragment dialog = ScheduleCardUtil.getInstance().makeDeleteDialog(context,deleteCallback,cardText, cardStrs);
        // Exceptions while showing, such as a null activity from the host, are swallowed, so the
        // dialog may silently not appear.
        try{
            ScheduleFragmentManager.showFragment(host.getActivity().getSupportFragmentManager(), dialog, "DELETE_LISTVIEW_TAG");
        }catch (Exception e){
        }
    }

    /**
     * Starts from itemName and overrides it by businessType: 7 builds a car product name, and type
     * 9 with subtype 901 formats the depart city into a string resource. Other type-9 subtypes
     * read the scenic spot product name, which needs those nested models to be non-null. Types 15,
     * 21 and 22 use the memo string, the hotel name and the share string.
     */
    private String getCardTitle(TravelOrderInformationModel model){
        String title = model.itemName;
        if(model.businessType == 7){
            title = CarCardHelper.makeProductName(context, model);
        } else if(model.businessType == 9){
            if(901 == model.subBizType){
                title = context.getResources().getString(R.string.jan_schedule_viewspot_base, model.departCityName);
            } else title = model.ticketTripInfoModel.scenicSpotInfoModel.productName;
        } else if(model.businessType == 15){
            title = context.getString(R.string.jan_schedule_memo);
        } else if(model.businessType == 21){
            title = model.customizedHotelInfoModel.hotelName;
        }else if(model.businessType == 22){
            title = context.getString(R.string.jan_schedule_share_history);
        }

        return title;
    }
}
