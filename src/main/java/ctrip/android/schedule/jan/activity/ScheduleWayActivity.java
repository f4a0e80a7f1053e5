/*
 * Shows a directions page for one place: a full-screen header card with greetings, place name,
 * address and a photo, followed by a single list row holding a map image. onCreate reads a
 * serialized WayInformationModel and a type code from the launching Intent's extras. Views are
 * built only on the first window focus, because the page height comes from the visible display
 * frame. initViews adds the header and a one-row adapter to the ScrollLayout and sizes both to
 * contentHeight, then bindData fills the header. The map row loads its image through loadImage,
 * which shows or hides the row's info block depending on the load outcome.
 */
package ctrip.android.schedule.jan.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ctrip.android.asyncimageloader.core.ImageLoader;
import com.ctrip.android.asyncimageloader.core.assist.FailReason;
import com.ctrip.android.asyncimageloader.core.listener.ImageLoadingListener;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.schedule.R;
import ctrip.android.schedule.business.generate.model.WayInformationModel;
import ctrip.android.schedule.card.cardimpl.ScheduleCardHelper;
import ctrip.android.schedule.util.ScheduleUtil;
import ctrip.android.schedule.widget.ScrollLayout;
import ctrip.base.logical.component.controler.CtripAppController;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.util.DeviceInfoUtil;

public class ScheduleWayActivity
        extends CtripBaseActivityV2 {
    /**
     * These view fields stay null until initViews runs on the first window focus.
     */
    ScrollLayout scrollLayout;
    View headerView;
    TextView helloTextView;
    TextView helloCNTextView;
    TextView placeNameView;
    TextView addressView;
    View bottomView;

    ImageView backButton;
    View scrollDownView;
    ImageView pictureView;
    private WayInformationModel wayInformation;
    /**
     * Window height minus the top of the visible frame, e.g. 1920 - 72 = 1848; used as the height
     * of both the header and the map row.
     */
    private int contentHeight;
    /**
     * Read from WHICH_KEY; logMapClick logs for 1 and 2 only, so the default 0 logs nothing.
     */
    private int wayType = 0;

    /**
     * Keeps initViews to one run per created instance, however many focus changes follow.
     */
    private boolean needsInit = true;
    /**
     * Loads the header picture; the map row uses loadImage's listener instead.
     */
    private ImageLoadingListener pictureLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // FIT_XY stretches whatever the view shows to its bounds while the picture loads.
            if (view instanceof ImageView) {
                ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // The return value of the network check is ignored; the placeholder is set regardless.
            ScheduleUtil.isNetworkOkOrShowToast(ScheduleWayActivity.this);
            if (view instanceof ImageView) {
                ((ImageView) view).setImageResource(R.drawable.jan_schedule_image_default_place_holder);
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                // An empty URI or a null bitmap shows the placeholder; a recycled bitmap leaves
                // the view as it is.
                if (!TextUtils.isEmpty(imageUri) && loadedImage != null) {
                    if (!loadedImage.isRecycled()) {
                        imageView.setImageBitmap(loadedImage);
                    }
                } else {
                    imageView.setImageResource(R.drawable.jan_schedule_image_default_place_holder);
                }
            }
        }

        // A cancelled load leaves the view with whatever it last showed.
        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jan_schedule_activity_way);

        // Inherited page code field used by the base activity.
        PageCode = "schedule_card_detail_askway";

        // Set again here so a recreated activity rebuilds its views on its next focus.
        needsInit = true;
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // If the extras hold no info, wayInformation stays null; bindData and the adapter
                // then fill in nothing.
                wayInformation = (WayInformationModel) bundle.getSerializable("DATE_KEY");
                wayType = bundle.getInt("WHICH_KEY", 0);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Views are set up once the window has focus, so the visible display frame is known.
        if (needsInit) {
            initViews();
            // Cleared after initViews so later focus changes, such as returning to the page, do
            // not add a second header.
            needsInit = false;
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The down arrow scrolls to the map row; the back button closes the page.
            if (id == R.id.Schedule_way_SV_content_down) {
                scrollLayout.scrollToDown();
            } else if (id == R.id.Schedule_way_IV_back) {
                finish();
            }
        }
    };

    private void initViews() {
        scrollLayout = (ScrollLayout) findViewById(R.id.Schedule_way_SL);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // rect.top, the top of the visible frame, is taken as the status bar height; it is only
        // reliable once the window is laid out and focused.
        int windowHeight = windowManager.getDefaultDisplay().getHeight();
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int stateBarHeight = rect.top;
        contentHeight = windowHeight - stateBarHeight;

        scrollLayout.setScreenHeight(contentHeight);

        LayoutInflater mInflater = LayoutInflater.from(this);
        // The header's height is set to contentHeight, so it fills exactly one screen above the
        // map row.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.FILL_PARENT, contentHeight);
        headerView = mInflater
                .inflate(R.layout.jan_schedule_activity_way_content, null);
        headerView.setLayoutParams(lp);
        scrollLayout.addHeaderView(headerView);
        // Stores the header's hash code in ScrollLayout's public TAG field.
        scrollLayout.TAG = headerView.hashCode();
        WayInfoAdapter adapter = new WayInfoAdapter();
        scrollLayout.setAdapter(adapter);

        scrollDownView = headerView
                .findViewById(R.id.Schedule_way_SV_content_down);
        pictureView = (ImageView) headerView.findViewById(R.id.Schedule_way_IV_pic);
        helloTextView = (TextView) headerView
                .findViewById(R.id.Schedule_way_TV_content_hello);
        helloCNTextView = (TextView) headerView
                .findViewById(R.id.Schedule_way_TV_content_hello_cn);
        placeNameView = (TextView) headerView
                .findViewById(R.id.Schedule_way_TV_content_place_channel);
        addressView = (TextView) headerView
                .findViewById(R.id.Schedule_way_TV_content_address);
        bottomView = headerView
                .findViewById(R.id.Schedule_way_L_content_bottom);

        backButton = (ImageView) findViewById(R.id.Schedule_way_IV_back);

        scrollDownView.setOnClickListener(onClickListener);
        backButton.setOnClickListener(onClickListener);

        // Runs last because it writes into the views found above.
        bindData();
    }

    private void bindData() {
        // With no info, the header keeps the texts and image from its layout.
        if (wayInformation != null) {
            helloTextView.setText(wayInformation.hello);
            helloCNTextView.setText(wayInformation.helloCN);
            placeNameView.setText(wayInformation.placeName);
            addressView.setText(wayInformation.address);
            // Loads asynchronously; the listener above swaps in the bitmap or the placeholder.
            ImageLoader.getInstance().displayImage(wayInformation.picture, pictureView, pictureLoadingListener);
        }
    }

    /**
     * Does nothing for a null context; the bundle should carry DATE_KEY and WHICH_KEY, the keys
     * onCreate reads.
     */
    public static void start(Context context, Bundle bundle) {
        if (context != null) {
            Intent intent = new Intent(context, ScheduleWayActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * An empty URL shows iconId at once and leaves loadingView untouched. Otherwise iconId is
     * shown on start, on failure, on cancel, and when the bitmap is null or recycled.
     */
    public void loadImage(String urlString,
                          final ImageView imageView, final int iconId,
                          final View loadingView) {
        if (TextUtils.isEmpty(urlString)) {
            imageView.setImageResource(iconId);
        } else {
            ImageLoader.getInstance().displayImage(urlString, imageView,
                    ScheduleUtil.getDefatulDisplayImageOption(),
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            resetImage();
                        }

                        @Override
                        public void onLoadingFailed(String imageUri,
                                                    View view, FailReason failReason) {
                            ScheduleUtil.isNetworkOkOrShowToast(ScheduleWayActivity.this);
                            // The info block is hidden when the map fails to load and shown once
                            // loading completes, if it has a place name and an address.
                            loadingView.setVisibility(View.GONE);
                            resetImage();
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap bitmap) {
                            // Reads wayInformation directly; the adapter calls loadImage only when
                            // it is non-null.
                            if (!TextUtils.isEmpty(wayInformation.placeName)
                                    && !TextUtils.isEmpty(wayInformation.address)) {
                                loadingView.setVisibility(View.VISIBLE);
                            }
                            if (bitmap != null && !bitmap.isRecycled()) {
                                imageView.setImageBitmap(bitmap);
                            } else {
                                resetImage();
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri,
                                                       View view) {
                            resetImage();
                        }

                        private void resetImage() {
                            imageView.setImageResource(iconId);
                        }
                    });
        }
    }

    /**
     * Supplies the single map row shown below the header.
     */
    class WayInfoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Always exactly one row, the map.
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return "";
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater mInflater = LayoutInflater
                        .from(ScheduleWayActivity.this);
                convertView = mInflater.inflate(
                        R.layout.jan_schedule_activity_way_map_item, parent,
                        false);
            }
            // Set on every bind so the map row fills one screen like the header; the row was
            // inflated with the parent, so its layout params are present.
            convertView.getLayoutParams().height = contentHeight;

            // Logs each time the row is bound, including rebinds of a recycled view.
            logMapClick();

            View layoutView = convertView
                    .findViewById(R.id.Schedule_way_LL_map_info);
            TextView placeNameView = (TextView) convertView
                    .findViewById(R.id.Schedule_way_TV_info_place_channel);
            TextView addressView = (TextView) convertView
                    .findViewById(R.id.Schedule_way_TV_info_address);
            ImageView mapView = (ImageView) convertView
                    .findViewById(R.id.Schedule_way_IV_map);

            if (wayInformation != null) {
                // If either text is empty the info block is hidden, and loadImage never shows it
                // again, because its complete callback checks the same two fields.
                if (TextUtils.isEmpty(wayInformation.placeName)
                        || TextUtils.isEmpty(wayInformation.address)) {
                    layoutView.setVisibility(View.GONE);
                } else {
                    placeNameView.setText(wayInformation.placeName);
                    addressView.setText(wayInformation.address);
                }

                int width = CtripAppController.getWindowWidth();
                // Example: a 1080x1920 window at density 3 gives 20dp = 60px, so height = 1860 and
                // width = 1080; makeMapImageUrl takes height before width.
                int height = CtripAppController.getWindowHeight() - DeviceInfoUtil.getPixelFromDip(20.0f);
                String urlString = ScheduleCardHelper.makeMapImageUrl(wayInformation.mapImageUrl, height, width);
                loadImage(urlString,
                        mapView,
                        R.drawable.jan_schedule_way_map_default,
                        layoutView);
            }

            return convertView;
        }

        private void logMapClick() {
            // 1 logs the hotel code and 2 the POI code; any other value logs nothing.
            switch (wayType) {
                case 1:
                    CtripActionLogUtil.logCode("c_hotel_askway_map_click");
                    break;
                case 2:
                    CtripActionLogUtil.logCode("c_poi_askway_map_click");
                    break;
                default:
                    break;
            }
        }
    }
}
