package ctrip.android.schedule.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ctrip.android.asyncimageloader.core.ImageLoader;

import com.ctrip.android.asyncimageloader.core.DisplayImageOptions;

import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTLocationManager;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.core.util.CommonUtil;
import ctrip.business.viewmodel.ResponseModel;

public class ScheduleUtil {
    private static final DisplayImageOptions DEFAULT_DISPLAY_IMAGE_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisc(true).build();

    /**
     * Whether the network is up; when it is not, says so in a toast.
     */
    public static boolean isNetworkOkOrShowToast(Context context) {
        boolean connected = ScheduleWrapperApi.isNetworkConnected();
        if (!connected) {
            CommonUtil.showToast("当前未连接网络");
        }
        return connected;
    }

    public static DisplayImageOptions getDefatulDisplayImageOption() {
        return DEFAULT_DISPLAY_IMAGE_OPTIONS;
    }

    /**
     * The last coordinate that the location service got; (0, 0) before any fix.
     */
    public static CTCoordinate2D getCacheCoordinate() {
        CTCoordinate2D coordinate = CTLocationManager.getCachedCoordinate();
        return coordinate != null ? coordinate : new CTCoordinate2D();
    }

    /**
     * Whether the two strings are a latitude and a longitude in range, other than (0, 0).
     */
    public static boolean isLegalLocation(String latitude, String longitude) {
        if (latitude == null || longitude == null) {
            return false;
        }
        try {
            double lat = Double.parseDouble(latitude);
            double lon = Double.parseDouble(longitude);
            return Math.abs(lat) <= 90 && Math.abs(lon) <= 180 && (lat != 0 || lon != 0);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Says why an add-card request failed. */
    public static void showAddCardErrorInfoTip(Context context, ResponseModel responseModel) {
        String error = responseModel != null ? responseModel.getErrorInfo() : null;
        CommonUtil.showToast(TextUtils.isEmpty(error) ? "添加失败，请稍后重试" : error);
    }

    /** Shows the placeholder, then the image once loaded; a failed load keeps the placeholder. */
    public static void loadImage(String url, ImageView imageView, Bitmap placeholder) {
        imageView.setImageBitmap(placeholder);
        ImageLoader.getInstance().displayImage(url, imageView, DEFAULT_DISPLAY_IMAGE_OPTIONS);
    }

    /** A placeholder of the given size: the default picture centred on light grey. */
    public static Bitmap creatDefaultBitmap(Context context, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFEEEEEE);
        android.graphics.drawable.Drawable icon = context.getResources().getDrawable(ctrip.android.schedule.R.drawable.jan_schedule_image_default_place_holder);
        int size = Math.min(Math.min(width, height) / 2, Math.max(icon.getIntrinsicWidth(), 1));
        icon.setBounds((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2);
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The image as the image loader keeps it in memory; null when it has not been loaded. */
    public static Bitmap getBitmapFromCache(String url) {
        return TextUtils.isEmpty(url) ? null : ImageLoader.getInstance().getCachedBitmap(url);
    }

    /** A share thumbnail: the image scaled to fit 120 x 120; null for none. */
    public static Bitmap fitBitmapToShare(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(1f, 120f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    public static android.app.Application getApp() {
        return CtripBaseApplication.getInstance();
    }

    /** What a navigation to the card's place needs: "CAN" says whether the card has a place to go to. */
    public static android.os.Bundle getJumpMapParameter(TravelOrderInformationModel model) {
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putBoolean("CAN", isLegalLocation(model.locationInfoModel.latitude, model.locationInfoModel.longitude));
        return bundle;
    }
}
