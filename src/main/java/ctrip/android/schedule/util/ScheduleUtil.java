/*
 * Static helpers for the schedule cards built around a few shared pieces: image loading through
 * the async ImageLoader with one cached DisplayImageOptions, placeholder and share bitmaps,
 * location checks, passenger text, navigation to the host's home screen through Bus, and a stored
 * first-show flag. The passenger methods build on each other: makePassengerList feeds both the
 * join methods and the width-fitting getPassengerStr. No state is kept beyond the options
 * constant.
 */
package ctrip.android.schedule.util;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ctrip.android.asyncimageloader.core.DisplayImageOptions;
import com.ctrip.android.asyncimageloader.core.ImageLoader;
import com.ctrip.android.asyncimageloader.core.assist.FailReason;
import com.ctrip.android.asyncimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTLocationManager;
import ctrip.android.schedule.business.generate.model.CouponSummaryInformationModel;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.base.core.util.CommonUtil;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.bus.Bus;
import ctrip.business.viewmodel.ResponseModel;

public class ScheduleUtil {
    /**
     * Caches in memory and on disk. It is shared by every loadImage overload except the one taking
     * a placeholder resource, which builds its own memory-only options.
     */
    private static final DisplayImageOptions DEFAULT_DISPLAY_IMAGE_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisc(true).build();

    /**
     * Whether the network is up; when it is not, says so in a toast.
     */
    public static boolean isNetworkOkOrShowToast(Context context) {
        // The toast appears only on failure, so a caller can simply return when this is false.
        boolean connected = ScheduleWrapperApi.isNetworkConnected();
        if (!connected) {
            CommonUtil.showToast("当前未连接网络");
        }
        return connected;
    }

    public static DisplayImageOptions getDefatulDisplayImageOption() {
        return DEFAULT_DISPLAY_IMAGE_OPTIONS;
    }

    /** Says why an add-card request failed. */
    public static void showAddCardErrorInfoTip(Context context, ResponseModel responseModel) {
        // A null response and an empty error text both fall back to the generic message.
        String error = responseModel != null ? responseModel.getErrorInfo() : null;
        CommonUtil.showToast(TextUtils.isEmpty(error) ? "添加失败，请稍后重试" : error);
    }

    /** Shows the placeholder, then the image once loaded; a failed load keeps the placeholder. */
    public static void loadImage(String url, ImageView imageView, Bitmap placeholder) {
        // The placeholder is set first, so the view never shows its previous image while the new
        // one loads.
        imageView.setImageBitmap(placeholder);
        ImageLoader.getInstance().displayImage(url, imageView, DEFAULT_DISPLAY_IMAGE_OPTIONS);
    }

    /** A placeholder of the given size: the default picture centred on light grey. */
    public static Bitmap creatDefaultBitmap(Context context, int width, int height) {
        // Sizes below 1 are raised to 1 because Bitmap.createBitmap rejects zero sizes.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFEEEEEE);
        android.graphics.drawable.Drawable icon = context.getResources().getDrawable(ctrip.android.schedule.R.drawable.jan_schedule_image_default_place_holder);
        // The icon is half the shorter side at most. For example, at 200 x 100 with a 64 px icon,
        // size is min(50, 64) = 50, giving bounds (75, 25, 125, 75).
        int size = Math.min(Math.min(width, height) / 2, Math.max(icon.getIntrinsicWidth(), 1));
        icon.setBounds((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2);
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The image as the image loader keeps it in memory; null when it has not been loaded. */
    public static Bitmap getBitmapFromCache(String url) {
        // Reads only the memory cache and never starts a download; an empty url returns null
        // straight away.
        return TextUtils.isEmpty(url) ? null : ImageLoader.getInstance().getCachedBitmap(url);
    }

    /** A share thumbnail: the image scaled to fit 120 x 120; null for none. */
    public static Bitmap fitBitmapToShare(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The scale is capped at 1, so small images are not enlarged. For example, 300 x 150 gives
        // a scale of 0.4 and a 120 x 60 result. For 1000 x 2, the height rounds to 0 and is raised
        // to 1.
        float scale = Math.min(1f, 120f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * The last coordinate that the location service got; (0, 0) before any fix.
     */
    public static CTCoordinate2D getCacheCoordinate() {
        CTCoordinate2D coordinate = CTLocationManager.getCachedCoordinate();
        // Never returns null, so callers can read the coordinate without a check.
        return coordinate != null ? coordinate : new CTCoordinate2D();
    }

    /**
     * Whether the two strings are a latitude and a longitude in range, other than (0, 0).
     */
    public static boolean isLegalLocation(String latitude, String longitude) {
        // Unparsable text gives false, and so does "NaN" because it fails the range test. For
        // example, ("0", "0") and ("91", "10") are both false.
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

    public static Application getApp() {
        return CtripBaseApplication.getInstance();
    }

    public static int dip2px(Context context, int dip) {
        // Adds 0.5 and truncates. For example, 3 dip at density 1.5 gives 4.5 + 0.5, which is 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Whether the card comes from an order (sourceType 1) rather than from another source. */
    public static boolean isOrderCard(TravelOrderInformationModel model) {
        return model.sourceType == 1;
    }

    /** Whether a train card is a leg of a flight order (5/502), whose detail is the flight order's. */
    public static boolean isTrainFlight(TravelOrderInformationModel model) {
        return model.businessType == 5 && model.subBizType == 502;
    }

    /** Shows the text, or hides the view when there is none. */
    public static void setGoneIfTextNone(TextView view, String text) {
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        // Visibility and text are both set on every call, so a reused view never keeps stale text.
        view.setText(text);
    }

    /** The text with each token replaced by the value; "" for no text. */
    public static String replace(String src, String token, String value) {
        // A null value removes every token. The token itself must not be null, because
        // String.replace throws on it.
        return src == null ? "" : src.replace(token, value == null ? "" : value);
    }

    /** A card's passengers: its names split at commas or "、". */
    public static ArrayList<String> makePassengerList(String names) {
        ArrayList<String> list = new ArrayList<String>();
        if (!TextUtils.isEmpty(names)) {
            // Splits at ASCII commas, full-width commas and "、". Names are trimmed and blank
            // pieces are dropped, so "A, B,," gives [A, B].
            for (String name : names.split("[,，、]")) {
                if (name.trim().length() > 0) {
                    list.add(name.trim());
                }
            }
        }
        return list;
    }

    /** Every name on one line. */
    public static String makePassengerUnlimit(List<String> names) {
        // An empty list gives an empty string.
        return TextUtils.join("、", names);
    }

    /** Every name, one a line. */
    public static String makeAllPassenger(List<String> names) {
        return TextUtils.join("\n", names);
    }

    /**
     * Normalises any mix of separators to "、".
     */
    public static String getPassengerStr(String names) {
        return makePassengerUnlimit(makePassengerList(names));
    }

    /**
     * The passengers and the seat as the view can show them in width pixels: every name, or as
     * many as fit followed by "等N人" (N passengers in all).
     */
    public static String getPassengerStr(String names, String seat, TextView view, int width) {
        List<String> list = makePassengerList(names);
        String seatText = TextUtils.isEmpty(seat) ? "" : " " + seat;
        String text = makePassengerUnlimit(list) + seatText;
        // Drops one name at a time until the text fits. For example, with names "A,B,C" and seat
        // "1A": "A、B、C 1A", then "A、B等3人 1A", then "A等3人 1A". The loop stops at one name even if
        // the text is still too wide.
        for (int count = list.size() - 1; count > 0 && view.getPaint().measureText(text) > width; count--) {
            text = makePassengerUnlimit(list.subList(0, count)) + "等" + list.size() + "人" + seatText;
        }
        // trim removes the leading space of the seat text when there are no names.
        return list.isEmpty() && seatText.length() == 0 ? "" : text.trim();
    }

    /**
     * For each started load, either loadSuccess or loadFail is called.
     */
    public interface LoadImageCallBack {
        void startLoad(String url);

        void loadSuccess(String url, Bitmap bitmap);

        void loadFail(String url);
    }

    /** Loads the image into the view, telling the callback how it goes (null bitmap for no url). */
    public static void loadImage(String url, ImageView imageView, final LoadImageCallBack callBack) {
        // callBack is called without a null check, so it must not be null. Unlike the other
        // overloads, no placeholder is set here.
        ImageLoader.getInstance().displayImage(url, imageView, DEFAULT_DISPLAY_IMAGE_OPTIONS, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                callBack.startLoad(imageUri);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                callBack.loadFail(imageUri);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                callBack.loadSuccess(imageUri, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                // A cancelled load is reported as a failure.
                callBack.loadFail(imageUri);
            }
        });
    }

    public static int dip2px(Context context, float dip) {
        // Uses Math.round instead of the int overload's add-and-truncate. For example, 2.5 dip at
        // density 1.5 gives 3.75, which rounds to 4.
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }

    /** Shows the image in the view once loaded. */
    public static void loadImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, DEFAULT_DISPLAY_IMAGE_OPTIONS);
    }

    /** Opens the schedule's card list: the host's home screen, over the screens above it. */
    public static void jumpScheduleCardList(Activity activity) {
        // The home activity's class comes from the bus job. FLAG_ACTIVITY_CLEAR_TOP finishes the
        // screens above an existing instance of it.
        Intent intent = new Intent(activity, (Class) Bus.callData(activity, "publicproduct/GET_HOME_CLASSNAME", new Object[0]));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /** Shows the placeholder resource, then the image once loaded; a failed load keeps the placeholder. */
    public static void loadImage(String url, ImageView imageView, int placeholderRes) {
        imageView.setImageResource(placeholderRes);
        // These options are built on each call and cache only in memory, not on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(placeholderRes)
                .showImageForEmptyUri(placeholderRes).showImageOnFail(placeholderRes).cacheInMemory(true).build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    /**
     * The host's schedule list (its home screen), brought to the front.
     */
    public static void jumpScheduleCardList(Context context) {
        Intent intent = new Intent(context, (Class<?>) Bus.callData(context, "publicproduct/GET_HOME_CLASSNAME"));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * A ticket's coupon state: "领券" while the coupon is still to be given, "已领券" once given;
     * hidden when the ticket has no coupon.
     */
    public static void configCouponStatus(TextView textView, CouponSummaryInformationModel coupon) {
        // A tokenId of 0 counts as no coupon.
        if (coupon == null || coupon.couponArgumentsModel == null || coupon.couponArgumentsModel.tokenId == 0) {
            textView.setVisibility(View.GONE);
            return;
        }
        textView.setVisibility(View.VISIBLE);
        textView.setText(coupon.shouldGiveCoupon ? "领券" : "已领券");
    }

    /**
     * Whether the coupon-give explanation is still to be shown; true once per installation.
     */
    public static boolean isPromotionFirstShow(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("schedule_promotion", Context.MODE_PRIVATE);
        // The flag is flipped by the read itself, so only the first call ever returns true.
        // apply() writes in the background.
        boolean first = preferences.getBoolean("promotion_first_show", true);
        if (first) {
            preferences.edit().putBoolean("promotion_first_show", false).apply();
        }
        return first;
    }

    /** What a navigation to the card's place needs: "CAN" says whether the card has a place to go to. */
    public static android.os.Bundle getJumpMapParameter(TravelOrderInformationModel model) {
        android.os.Bundle bundle = new android.os.Bundle();
        // locationInfoModel must be non-null.
        bundle.putBoolean("CAN", isLegalLocation(model.locationInfoModel.latitude, model.locationInfoModel.longitude));
        return bundle;
    }

    /** The text on the clipboard (its first item as text), or null when it holds none. */
    public static String getTextFromClipboard(Activity activity) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard != null ? clipboard.getPrimaryClip() : null;
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        // coerceToText also turns a URI or intent item into text.
        CharSequence text = clip.getItemAt(0).coerceToText(activity);
        return text != null ? text.toString() : null;
    }}
