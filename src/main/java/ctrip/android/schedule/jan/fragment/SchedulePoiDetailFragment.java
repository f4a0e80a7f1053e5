/*
 * Shows one recommended place in a full-width dialog card: its name, its distance from the current
 * mark, its introduction and a pager of photos with rounded top corners. The card has three
 * buttons: add the place to the trip, navigate to it, or open its detail link. Navigation first
 * shows a progress dialog tagged "location_info_dialog". It then checks the fine-location
 * permission and starts locating; the location listener removes that dialog and either pops the
 * map navigation chooser or shows a toast. Closing by tap, drag-out or cancel reports
 * addAroundPoiMarkCanel(null, null) to the callback, while a successful add reports the new order
 * through addAroundPoiMarkSuccess. poiModel, departDate and markName survive re-creation through
 * the saved state, but the callback does not.
 */
package ctrip.android.schedule.jan.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ctrip.android.asyncimageloader.core.DisplayImageOptions;
import com.ctrip.android.asyncimageloader.core.ImageLoader;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.interfaces.BaseServerInterface;
import ctrip.android.activity.manager.CtripDialogManager;
import ctrip.android.activity.manager.CtripServerManager;
import ctrip.android.activity.model.CtripDialogType;
import ctrip.android.fragment.helper.CtripFragmentExchangeController;
import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTGeoAddress;
import ctrip.android.location.CTLocation;
import ctrip.android.location.CTLocationListener;
import ctrip.android.location.CTLocationManager;
import ctrip.android.schedule.R;
import ctrip.android.schedule.business.generate.model.ImageInfoModel;
import ctrip.android.schedule.business.generate.model.ImageSizeInfoModel;
import ctrip.android.schedule.business.generate.model.RecommendPoiModel;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.android.schedule.business.sender.MyTravelListSender;
import ctrip.android.schedule.business.sender.cachebean.MyTravelListCacheBean;
import ctrip.android.schedule.business.viewmodel.AnalysisTravelViewModel;
import ctrip.android.schedule.constants.CardSubBizType;
import ctrip.android.schedule.jan.map.PoiMarkCallback;
import ctrip.android.schedule.util.CTSPermissionsDispatcher;
import ctrip.android.schedule.util.ScheduleDateUtil;
import ctrip.android.schedule.util.ScheduleUtil;
import ctrip.android.schedule.util.ScheduleWrapperApi;
import ctrip.android.schedule.util.TLog;
import ctrip.android.schedule.widget.CtsOuterVerticalDragView;
import ctrip.base.core.util.CommonUtil;
import ctrip.base.core.util.MapNavigationUtil;
import ctrip.base.core.util.permission.PermissionListener;
import ctrip.base.logical.component.widget.CtripBaseImageView;
import ctrip.base.logical.component.widget.viewpageindicator.CirclePageIndicator;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.sender.SenderResultModel;

import java.util.List;

public class SchedulePoiDetailFragment extends DialogFragment implements View.OnClickListener
{
    /**
     * The constant TAG.
     */
    public static final String TAG = "travel_nearby_card_fragment";
    /**
     * Removes the progress dialog that showProcessDialog adds under the "location_info_dialog"
     * tag. It checks that the activity exists and is not finishing before touching its fragment
     * manager.
     */
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null && !getActivity().isFinishing())
                CtripFragmentExchangeController.removeFragment(getActivity().getSupportFragmentManager(), "location_info_dialog");
        }
    };
    /**
     * Only the address result and the failure result act. A coordinate result does nothing, so
     * navigation waits until the address is resolved.
     */
    private CTLocationListener locationListener = new CTLocationListener() {
        @Override
        public void onCoordinateSuccess(CTCoordinate2D ctCoordinate2D) {
        }

        @Override
        public void onGeoAddressSuccess(CTGeoAddress ctGeoAddress) {
            // The posted work is dropped if the fragment is no longer attached, because
            // runOnUiThreadIfAttached needs a non-null activity.
            runOnUiThreadIfAttached(new Runnable() {
                @Override
                public void run() {
                    // The dialog removal is queued on the main looper, so it runs after this
                    // runnable returns, while openNavigation pops the map chooser straight away.
                    Handler handler = new Handler(getActivity().getMainLooper());
                    handler.post(dismissRunnable);
                    openNavigation(poiModel);
                }
            });
            TLog.e("SchedulePoiDetailFragment onGeoAddressSuccess");
        }

        @Override
        public void onLocationFail(CTLocation.CTLocationFailType ctLocationFailType) {
            runOnUiThreadIfAttached(new Runnable() {
                @Override
                public void run() {
                    Handler handler = new Handler(getActivity().getMainLooper());
                    handler.post(dismissRunnable);

                    // A disabled location service gets its own toast; every other failure type
                    // shares the generic location-failed toast.
                    if (CTLocation.CTLocationFailType.CTLocationFailTypeNotEnabled == ctLocationFailType) {
                        CommonUtil.showToast(getString(R.string.schedule_location_info_NotEnable));
                    } else {
                        CommonUtil.showToast(getString(R.string.dzt_location_failed));
                    }
                }
            });
            TLog.e("SchedulePoiDetailFragment onLocationFail");
        }
    };
    /**
     * The per-instance hash code tags this fragment's permission request, and the permission
     * callbacks ignore results that carry any other code.
     */
    private final int requestCode = this.hashCode();
    private CtsOuterVerticalDragView dragView;
    private ScrollView scrollView;
    /**
     * Set only by the three-argument constructor and never saved in the state bundle. A re-created
     * fragment therefore has a null callback, and every null check below skips the notification.
     */
    private PoiMarkCallback poiCallback;

    private ViewPager viewPager;
    private PoiImageAdapter imageAdapter;
    private TextView nameView, distanceView, introduceView;
    private TextView navigateButton;
    private TextView detailButton;
    private TextView addButton;
    private RecommendPoiModel poiModel;
    private String departDate;
    private CirclePageIndicator pageIndicator;
    private Dialog dialog;
    /**
     * The centre point's name that distances are measured from. It is formatted into the distance
     * label and saved with the state.
     */
    private String markName;

    /**
     * Instantiates a new Schedule poi detail fragment.
     */
    public SchedulePoiDetailFragment()
    {
    }

    /**
     * Instantiates a new Schedule poi detail fragment.
     *
     * @param poiCallback the poi callback
     * @param poiModel    the poi model
     * @param departDate  the depart date
     */
    public SchedulePoiDetailFragment(PoiMarkCallback poiCallback, RecommendPoiModel poiModel, String departDate)
    {
        // poiModel and departDate set here are written to the state bundle in onSaveInstanceState;
        // poiCallback is not.
        this.poiCallback = poiCallback;
        this.poiModel = poiModel;
        this.departDate = departDate;
    }

    /**
     * Gets recommand poi image size.
     *
     * @param context  the context
     * @param infoSize the info size
     */
    public static void getRecommandPOIImageSize(Context context, ImageSizeInfoModel infoSize)
    {
        // Fills infoSize in place rather than returning a value. The width is the screen width
        // minus 20dp of side margins, and the height is that width times a fixed ratio, rounded.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // 左右margin为10
        int imageWidth = dm.widthPixels - (int) (20 * dm.density + 0.5f);
        // Example: on a 1080px-wide screen with density 3, the width is 1080 - 60 = 1020 and the
        // height is (int)(1020 * 0.66785717 + 0.5) = 681.
        int imageHeight = (int) (imageWidth * 0.66785717f + 0.5f);
        infoSize.width = imageWidth;
        infoSize.height = imageHeight;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A card that the system re-creates gets back the place that it showed.
        if (savedInstanceState != null) {
            // These keys must match the ones written in onSaveInstanceState; a first launch has no
            // bundle and keeps the constructor values.
            poiModel = (RecommendPoiModel) savedInstanceState.getSerializable("poi_model");
            departDate = savedInstanceState.getString("depart_date");
            markName = savedInstanceState.getString("mark_name");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putSerializable("poi_model", poiModel);
        outState.putString("depart_date", departDate);
        outState.putString("mark_name", markName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The cast requires the layout's root to be a CtsOuterVerticalDragView, because the
        // drag-to-close listener below is attached to it.
        dragView = (CtsOuterVerticalDragView) inflater.inflate(R.layout.travel_jan_map_poi_detail_fragment, container, false);
        scrollView = (ScrollView) dragView.findViewById(R.id.scrollView);
        viewPager = (ViewPager) dragView.findViewById(R.id.travel_jan_poi_image_viewpage);
        nameView = (TextView) dragView.findViewById(R.id.travel_jan_poi_name);
        addButton = (TextView) dragView.findViewById(R.id.travel_jan_add_poi);
        addButton.setOnClickListener(this);

        distanceView = (TextView) dragView.findViewById(R.id.travel_jan_poi_distance);
        navigateButton = (TextView) dragView.findViewById(R.id.travel_jan_poi_navigate);
        navigateButton.setOnClickListener(this);

        introduceView = (TextView) dragView.findViewById(R.id.travel_jan_poi_introduce);
        detailButton = (TextView) dragView.findViewById(R.id.travel_jan_poi_detail);
        detailButton.setOnClickListener(this);

        // The adapter is created before bindPoi runs, so that setImages has an adapter to fill.
        viewPager.setAdapter((imageAdapter = new PoiImageAdapter()));

        pageIndicator = (CirclePageIndicator) dragView.findViewById(R.id.travel_jan_poi_image_indicator);
        pageIndicator.setViewPager(viewPager);
        // Unselected dots use a lower alpha (0x80) than the selected dot (0xcc), both white, and
        // they are drawn with no stroke.
        pageIndicator.setPageColor(0x80ffffff);
        pageIndicator.setFillColor(0xccffffff);
        pageIndicator.setStrokeWidth(0.0f);

        // Views are bound only once, here. setCurrentMarkName must therefore be called before the
        // view is created, or the distance label is formatted with a null mark name; a null
        // poiModel leaves the views as inflated.
        bindPoi(poiModel);

        // A tap on the root view outside its clickable children closes the card and reports it as
        // a cancel.
        dragView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (poiCallback != null) {
                    poiCallback.addAroundPoiMarkCanel(null, null);
                }
                dismissAllowingStateLoss();
            }
        });
        // 新增竖直方向的下拉关闭view（可以让scrollView有部分空间可以上下滑动）
        dragView.setOnVerticalDragListener(new CtsOuterVerticalDragView.OnVerticalDragListener() {
            @Override
            public void onVerticalDragExit() {
                //通知关闭dialog
                if (poiCallback != null) {
                    poiCallback.addAroundPoiMarkCanel(null, null);
                }
                dismissAllowingStateLoss();
            }

            @Override
            public View obtainSpecialView() {
                return scrollView;
            }

            // Dragging down to close may start only when the scroll view is at its top, so
            // scrolling up inside the content takes priority.
            @Override
            public boolean isReadyForPullStart() {
                //scrollView 还处于顶端
                return scrollView.getScrollY() == 0;
            }

            @Override
            public boolean isReadyForPullEnd() {
                //scrollView 已滚动到底部
                return scrollView.getScrollY() + scrollView.getHeight() >= scrollView.getChildAt(0).getMeasuredHeight();
            }
        });
        return dragView;
    }

    /**
     * Runs r on the UI thread while the fragment is attached; drops it otherwise.
     *
     * @param r the work to run
     */
    private void runOnUiThreadIfAttached(Runnable r) {
        // After detach the activity is null, and the work is silently dropped instead of posted.
        if (getActivity() != null)
            getActivity().runOnUiThread(r);
    }

    /**
     * Gets theme.
     *
     * @return the theme
     */
    @Override
    public int getTheme()
    {
        return R.style.TransparentDialog2;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Widens the dialog window to the full display width. It relies on the dialog field, which
        // onCreateDialog sets before onStart runs.
        WindowManager winManager = getActivity().getWindowManager();
        Display display = winManager.getDefaultDisplay();
        //设置dialog的宽度matchParent
        WindowManager.LayoutParams dialogParam = dialog.getWindow().getAttributes();
        dialogParam.width = display.getWidth();
        dialog.getWindow().setAttributes(dialogParam);

        getDialog().getWindow().setAttributes(dialogParam);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Keeps the created dialog so onStart can adjust its window.
        dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    private void bindPoi(RecommendPoiModel poiModel)
    {
        if(poiModel != null) {
            nameView.setText(poiModel.name);
            // The label is the mark-name format string followed by the formatted distance, for
            // example the prefix plus "1.2km"-style text from formatDistance.
            distanceView.setText(getResources().getString(R.string.travel_jan_poi_distance, markName) + formatDistance(poiModel.distance));
            imageAdapter.setImages(poiModel.imageList);
            // Zero or one image hides the indicator; bindPoi never makes it visible again.
            if(poiModel.imageList == null || poiModel.imageList.size() <= 1)
                pageIndicator.setVisibility(View.GONE);

            introduceView.setText(poiModel.introduce);

            // The detail button is shown only when there is a non-empty detail URL, which guards
            // the detail click in onClick.
            detailButton.setVisibility(View.GONE);
            if(!TextUtils.isEmpty(poiModel.detailUrl))
                detailButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 请求周边信息之前的（中心点）
     *
     * @param markName
     */
    public void setCurrentMarkName(String markName) {
        this.markName = markName;
    }

    /**
     * Treats the input as metres. Text that is not a number is shown raw with the metre format. At
     * 1000 or more, the value is converted to km and rounded to one decimal place: 1234 gives
     * 1.234, then (int)(12.34 + 0.5) = 12, which is shown as "1.2". Values under 1000, such as
     * 999, keep the original string with the metre format.
     */
    private String formatDistance(String distanceStr) {
        Float d ;
        try {
            d = Float.valueOf(distanceStr);
        } catch (NumberFormatException e) {
            return getResources().getString(R.string.travel_jan_poi_distance_m_format, distanceStr);
        }
        //如果距离不少于1km显示以km为单位的值
        float distance = d / 1000 ;
        if (distance >=1) {
            int tenths = (int) ((distance * 10) + 0.5f);
            String kmText = String.valueOf((float) tenths / 10) ;
            return getResources().getString(R.string.travel_jan_poi_distance_km_format,kmText) ;
        }
        return getResources().getString(R.string.travel_jan_poi_distance_m_format, distanceStr);
    }

    @Override
    public void onClick(View v)
    {
        // Dispatches on the ids of the three buttons registered in onCreateView; any other view is
        // ignored.
        int viewId = v.getId();
        if (viewId == R.id.travel_jan_add_poi) {
            //加入点至行程
            addToSchedule();
        } else if (viewId == R.id.travel_jan_poi_navigate) {
            //打开导航
            CtripActionLogUtil.logCode("c_click_navigate_in_detail");
            // The argument is not used along the way; the address callback later navigates to the
            // poiModel field.
            startNavigation(poiModel);
        } else if (viewId == R.id.travel_jan_poi_detail) {
            //打开详情
            CtripActionLogUtil.logCode("c_click_daymap_poi_panel_detail");
            // Reached only when detailUrl is non-empty, since bindPoi hides the button otherwise.
            ScheduleWrapperApi.isJumpByUrl(poiModel.detailUrl);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Back-press or outside-touch cancellation gets the same cancel notification as tap and
        // drag-out, and is then logged.
        super.onCancel(dialog);
        if (poiCallback != null) {
            poiCallback.addAroundPoiMarkCanel(null, null);
        }
        CtripActionLogUtil.logCode("c_touch_close_poi_detail");
    }

    /**
     * The destination coordinates are stored under both the plain and the "_google" keys. The
     * origin is the cached coordinate, passed longitude first and then latitude. The destination
     * label falls back to the unknown-location string when the address is empty.
     */
    private void openNavigation(RecommendPoiModel poiModel) {
        if(poiModel != null) {
            String lat = poiModel.locationInfoModel.latitude;
            String lon = poiModel.locationInfoModel.longitude;
            Bundle bundle = new Bundle();
            bundle.putString("mGeoLatStr", lat);
            bundle.putString("mGeoLongStr", lon);
            bundle.putString("mGeoLatStr_google", lat);
            bundle.putString("mGeoLongStr_google", lon);

            CTCoordinate2D cacheCoordinate = ScheduleUtil.getCacheCoordinate();

            String location = ScheduleUtil.getApp().getString(R.string.travel_unknow_location);
            if (!TextUtils.isEmpty(poiModel.address)) {
                location = poiModel.address;
            }
            int mapType = MapNavigationUtil.NormalNav;
            MapNavigationUtil.getInstance(getActivity()).popMapNavigationDialog("" + cacheCoordinate.longitude, "" + cacheCoordinate.latitude, ScheduleUtil.getApp().getString(R.string.travel_map_location_mine), bundle, location, mapType);
        }
    }

    private void startNavigation(RecommendPoiModel poiModel) {
        // The tag passed here is the one dismissRunnable removes. Arguments: title empty, back key
        // disabled, business-cancelable, not dismissed by touching outside.
        showProcessDialog("", getString(R.string.dzt_loading_location), "location_info_dialog", false, true, false);
        requestLocation();
    }


    private void requestLocation() {
        // The permission outcome drives the rest of the flow. Granted starts locating, and
        // locationListener finishes the flow. Denied removes the progress dialog and shows a
        // permission toast. The error and rationale callbacks do nothing.
        CTSPermissionsDispatcher.checkPermissionsAccessFineLocation(SchedulePoiDetailFragment.this, requestCode, new PermissionListener() {
            @Override
            public void onPermissionsError(int requestCode, int[] grantResult, String mesage, String... permission) {

            }

            @Override
            public void onPermissionsDenied(int requestCode, int[] grantResult, String... permission) {
                if (requestCode == SchedulePoiDetailFragment.this.requestCode) {
                    runOnUiThreadIfAttached(new Runnable() {
                        @Override
                        public void run() {
                            Handler handler = new Handler(getActivity().getMainLooper());
                            handler.post(dismissRunnable);
                            CommonUtil.showToast(getString(R.string.schedule_location_info_PermissionNotEnable));
                        }
                    });
                }
            }

            @Override
            public void onPermissionsGranted(int requestCode, int[] grantResult, String... permission) {
                if (requestCode == SchedulePoiDetailFragment.this.requestCode) {
                    // Results arrive in locationListener, which removes the progress dialog in
                    // both its success and failure paths.
                    CTLocationManager.getInstance(getActivity()).startLocating(locationListener);
                }
            }

            @Override
            public void onShowRequestPermissionRationale(int requestCode, boolean isShow, String... permission) {

            }
        });
    }


    protected void showProcessDialog(String title, String message, String tag, boolean canBack, boolean cancleable, boolean spaceable)
    {
        // The tag is given both to the builder constructor and to setTag, and the progress type
        // makes this a loading dialog with the given message.
        CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.PROGRESS, tag);
        builder.setTag(tag);
        builder.setDialogContext(message);
        builder.setBackable(canBack);
        builder.setSpaceable(spaceable);
        builder.setBussinessCancleable(cancleable);
        CtripDialogExchangeModel model = builder.creat();
        CtripDialogManager.showDialogFragment(getActivity().getSupportFragmentManager(), model, null, null);
    }

    /**
     * 加入到行程中
     */
    private void addToSchedule()
    {
        // Builds the add-card request from the shown place and the trip's depart date. The
        // sub-type is derived from the place's poiType, and the request is sent with the device's
        // local time-zone id.
        CtripActionLogUtil.logCode("c_click_add_to_schedule");
        AnalysisTravelViewModel model = new AnalysisTravelViewModel();
        model.bizType = 9;
        model.subBizType = CardSubBizType.poiType2SubBizType(poiModel.poiType);
        model.departDate = departDate;
        model.PoiID = poiModel.poiId;
        model.itemName = poiModel.name;
        String timezone = ScheduleDateUtil.getLocalTimeZoneID();
        SenderResultModel resultModel = MyTravelListSender.getInstance().sendAddMyTravelCard(timezone, model);

        // The request cannot be cancelled by the user, shows server errors, and covers the screen
        // with a progress text while it is pending.
        CtripBussinessExchangeModel.BussinessSendModelBuilder builder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(resultModel);
        builder
                .setbIsCancleable(false)
                .setbIsShowErrorInfo(true)
                .setJumpFirst(false)
                .setProcessText("添加中")
                .setbShowCover(true)
                .setbShowProcess(true);
        CtripBussinessExchangeModel businessModel = builder.create();

        // The activity is captured when the request is sent, so the failure tip still has a
        // context if the fragment is detached later.
        final Context context = getActivity();
        businessModel.addServerInterface(new BaseServerInterface() {
            @Override
            public void bussinessSuccess(String s, ResponseModel responseModel, boolean b) {
                // Success is judged by the cache bean holding a new card, not by the callback
                // alone. The card is dismissed only while visible, and then the last added order
                // and this place are passed to the callback.
                if (MyTravelListCacheBean.getInstance().insertNewCard != null) {
                    if (SchedulePoiDetailFragment.this.isVisible()) {
                        dismissAllowingStateLoss();
                    }
                    TravelOrderInformationModel travelOrderInformationModel = MyTravelListCacheBean.getInstance().getLastAddSmartTripTravelOrderInformation();

                    if (poiCallback != null) {
                        poiCallback.addAroundPoiMarkSuccess(travelOrderInformationModel, poiModel);
                    }

                } else {
                    //未返回新卡片时提示添加失败
                    CommonUtil.showToast("添加失败，请稍后重试");
                }
            }

            @Override
            public void bussinessStar(SenderResultModel senderResultModel) {

            }

            @Override
            public void bussinessFail(String s, ResponseModel responseModel, boolean b) {
                ScheduleUtil.showAddCardErrorInfoTip(context, responseModel);
            }

            @Override
            public void bussinessCancel(String s, ResponseModel responseModel) {

            }
        });
        // The cast requires the host activity to be a CtripBaseActivityV2.
        CtripServerManager.getTargetNow(businessModel, SchedulePoiDetailFragment.this, (CtripBaseActivityV2) getActivity());
    }

    /**
     * The type Round angle image view.
     */
    static class RoundAngleImageView extends CtripBaseImageView
    {
        /**
         * Corner radii default to 5. Views built in code scale them by density; views built from
         * XML read them as pixel dimensions, with these values as fallbacks.
         */
        private int cornerRadiusX = 5;
        private int cornerRadiusY = 5;

        private Paint cornerPaint;

        private Paint clearPaint;

        /**
         * Instantiates a new Round angle image view.
         *
         * @param context the context
         */
        public RoundAngleImageView(Context context)
        {
            super(context);
            this.initAttributes(context, null);
        }

        /**
         * Instantiates a new Round angle image view.
         *
         * @param context      the context
         * @param attrs        the attrs
         * @param defStyleAttr the def style attr
         */
        public RoundAngleImageView(Context context, AttributeSet attrs, int defStyleAttr)
        {
            super(context, attrs, defStyleAttr);
            this.initAttributes(context, attrs);
        }

        private void initAttributes(Context context, AttributeSet attrs)
        {
            if(attrs != null) {
                TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
                this.cornerRadiusX = t.getDimensionPixelSize(R.styleable.RoundAngleImageView_cornerRadiusX, this.cornerRadiusX);
                this.cornerRadiusY = t.getDimensionPixelSize(R.styleable.RoundAngleImageView_cornerRadiusY, this.cornerRadiusY);
            }else {
                float density = context.getResources().getDisplayMetrics().density;
                // int *= float truncates. With density 2.625, 5 becomes 13 (from 13.125); with
                // density 3 it becomes 15.
                this.cornerRadiusX *= density;
                this.cornerRadiusY *= density;
            }
            this.cornerPaint = new Paint();
            this.cornerPaint.setColor(0xFFFFFFFF);
            this.cornerPaint.setAntiAlias(true);
            // DST_OUT erases the destination wherever this paint draws, so the corner shapes cut
            // transparent areas into the rendered image.
            this.cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

            this.clearPaint = new Paint();
            // A plain paint with no transfer mode copies the finished offscreen bitmap onto the
            // real canvas unchanged.
            this.clearPaint.setXfermode(null);
        }

        @Override
        public void draw(Canvas canvas)
        {
            // Each draw renders the view into a new offscreen ARGB bitmap so the corners can be
            // erased there, then copies it out and recycles it. The alpha channel is needed for
            // the erased corners to stay transparent.
            Bitmap srcBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas srcCanvas = new Canvas(srcBitmap);
            super.draw(srcCanvas);

            /* 描画上方两个角 */
            this.drawTopLeftCorner(srcCanvas);
            this.drawTopRightCorner(srcCanvas);

            canvas.drawBitmap(srcBitmap, 0, 0, this.clearPaint);
            srcBitmap.recycle();
        }

        @Override
        public void setImageResource(int resId)
        {
            // The default icon is centred without enlargement. Other resources keep whatever scale
            // type is currently set.
            if(resId == R.drawable.travel_jian_map_poi_default_icon)
                setScaleType(ScaleType.CENTER_INSIDE);
            super.setImageResource(resId);
        }

        @Override
        public void setImageBitmap(Bitmap bm)
        {
            // Loaded bitmaps always fill the page, cropping any overflow.
            setScaleType(ScaleType.CENTER_CROP);
            super.setImageBitmap(bm);
        }

        private void drawTopLeftCorner(Canvas canvas)
        {
            // Traces the region outside the quarter-circle: from (0, ry) up to the origin, right
            // to (rx, 0), then counter-clockwise along the oval in (0, 0, 2rx, 2ry) from the top
            // (-90°) to the left (180°). Closing the path back to (0, ry) gives the corner sliver
            // that DST_OUT erases.
            Path path = new Path();
            path.moveTo(0, this.cornerRadiusY);
            path.lineTo(0, 0);
            path.lineTo(this.cornerRadiusX, 0);
            path.arcTo(new RectF(0, 0, this.cornerRadiusX * 2, cornerRadiusY * 2), -90, -90);
            path.close();
            canvas.drawPath(path, this.cornerPaint);
        }

        private void drawTopRightCorner(Canvas canvas)
        {
            Path path = new Path();
            // Mirror of the top-left corner: the arc runs clockwise from the top (-90°) to the
            // right side (0°) of the oval touching the right edge, ending at (width, ry).
            path.moveTo(getWidth(), this.cornerRadiusY);
            path.lineTo(getWidth(), 0);
            path.lineTo(getWidth() - this.cornerRadiusX, 0);
            path.arcTo(new RectF(getWidth() - this.cornerRadiusX * 2, 0,
                    getWidth(), this.cornerRadiusY * 2 + 0), -90, 90);
            path.close();
            canvas.drawPath(path, this.cornerPaint);
        }
    }

    /**
     * The type Poi image adapter.
     */
    static class PoiImageAdapter extends PagerAdapter
    {
        /**
         * Uses the shared ImageLoader instance; every page is a new RoundAngleImageView.
         */
        private ImageLoader imageLoader = ImageLoader.getInstance();
        private List<ImageInfoModel> imageInfos;

        /**
         * Sets images.
         *
         * @param imageInfos the image infos
         */
        public void setImages(List<ImageInfoModel> imageInfos)
        {
            this.imageInfos = imageInfos;
            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            // The count is never below 1, so an empty or null list still produces one placeholder
            // page.
            int count = imageInfos != null ? imageInfos.size() : 0;
            return count == 0 ? 1 : count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            RoundAngleImageView imageView = new RoundAngleImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            container.addView(imageView);

            // position is within range here because getCount equals the list size whenever the
            // list is non-empty. The placeholder page gets the default icon as its background
            // rather than as its image.
            if(imageInfos != null && imageInfos.size() > 0) {
                ImageInfoModel imageModel = imageInfos.get(position);
                imageLoader.displayImage(imageModel.imageUrl, imageView, DEFAULT_OPTIONS);
            }else
                imageView.setBackgroundResource(R.drawable.travel_jian_map_poi_default_icon);


            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Removes the view that instantiateItem added; it works because that view itself is
            // the page key checked in isViewFromObject.
            container.removeView((View) object);
        }

        /**
         * Shared by all adapters. It shows the default icon while loading, for an empty URL and on
         * failure, caches in memory and on disk, and decodes as RGB_565, which uses 2 bytes per
         * pixel instead of ARGB_8888's 4.
         */
        private static DisplayImageOptions DEFAULT_OPTIONS = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.travel_jian_map_poi_default_icon).showImageForEmptyUri(R.drawable.travel_jian_map_poi_default_icon)
                .showImageOnFail(R.drawable.travel_jian_map_poi_default_icon).cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }
}
