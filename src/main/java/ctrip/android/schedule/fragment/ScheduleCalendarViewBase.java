/*
 * Keeps the picking state in first, second and monthOffset, rebuilds the day grid from them with
 * showMonth after every change, and reports a complete pick in pressOk. dayOf normalizes every
 * date to midnight in the default zone, so equals, before and after compare whole days. key turns
 * these dates into yyyyMMdd strings, which also index the trip counts read once from
 * MyTravelListCacheBean. The setters should be called before the fragment is shown, since the
 * first grid already uses promptMsg. The picker leaves through dismissSelfAnim, which removes the
 * fragment before telling its listener.
 */
package ctrip.android.schedule.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.GridLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import ctrip.android.schedule.R;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.android.schedule.business.sender.cachebean.MyTravelListCacheBean;
import ctrip.android.schedule.util.AnimHelper;
import ctrip.android.schedule.util.ScheduleDateUtil;
import ctrip.base.core.util.CommonUtil;

/**
 * The date picker that slides up over a screen: one month at a time, from today's month on for a
 * year; days before today can't be picked. It picks one day, or with NEED_DOUBLE_DATE a first and
 * a last day (check-in and check-out). OK hands the first day and the number of days to the last
 * one (0 for a single day) to OnCalendarSelectListener; with a day missing it shows PromptMsg's
 * toast instead. The line above the days is PromptMsg's prompt for the days picked so far.
 * Arguments: NEED_CALCU_TRIP marks the days that have trips of the user's trip list (a blue mark
 * with NEED_SHOW_BULE_POINT, else grey), ARRIVE_CITY names the place picked for, CHECK_IN_DATE /
 * CHECK_OUT_DATE (Calendar) are picked at the start.
 */
public class ScheduleCalendarViewBase extends Fragment {
    /**
     * Months reachable from today's month, as offsets 0 to 11.
     */
    private static final int MONTHS = 12;

    public interface OnCalendarSelectListener {
        void onCalendarSelected(Calendar calendar, int days);
    }

    public interface PromptMsg {
        String getPrompt(Calendar first, Calendar second);

        String getToast(Calendar first, Calendar second);
    }

    public interface CancelListener {
        void onCancel();
    }

    /**
     * oDoubleSelect fires when a tap sets the last day, and onSingleSelect fires when a tap starts
     * a new pick.
     */
    public interface AfterSelectedListener {
        void oDoubleSelect();

        void onSingleSelect();
    }

    private OnCalendarSelectListener selectListener;
    private PromptMsg promptMsg;
    private CancelListener cancelListener;
    private AfterSelectedListener afterSelectedListener;
    /**
     * True by default: OK closes the picker right after the listener runs.
     */
    private boolean pressOkAutoCancel = true;
    private boolean doubleDate;
    /**
     * Once set it is never cleared, so the slide-out runs only once.
     */
    private boolean dismissing;
    /**
     * Both are midnight calendars from dayOf; second stays null in single mode and after a new
     * first day is picked.
     */
    private Calendar first;
    private Calendar second;
    private Calendar today;
    /**
     * Months from today's month to the one shown, kept within 0 to MONTHS - 1 by showMonth.
     */
    private int monthOffset;
    /**
     * Trip counts keyed by yyyyMMdd, filled once by countTrips.
     */
    private final Map<String, Integer> tripDays = new HashMap<String, Integer>();
    private int tripMarkColor;

    private View maskView;
    private View panelView;
    private TextView promptView;
    private TextView monthTitle;
    private GridLayout dayGrid;

    public static ScheduleCalendarViewBase newInstance(Bundle args) {
        ScheduleCalendarViewBase fragment = new ScheduleCalendarViewBase();
        // A null bundle becomes an empty one, so onCreateView reads the defaults.
        fragment.setArguments(args != null ? args : new Bundle());
        return fragment;
    }

    /** Adds the picker to the container; it slides up when shown. */
    public static void showFragmentAnim(FragmentManager fm, Fragment fragment, String tag, int containerId) {
        // Only adds the fragment; the slide-up runs in onCreateView. commitAllowingStateLoss lets
        // this run after state is saved, at the cost of the add being lost on restore.
        fm.beginTransaction().add(containerId, fragment, tag).commitAllowingStateLoss();
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        this.selectListener = listener;
    }

    public void setPromptMSg(PromptMsg promptMsg) {
        this.promptMsg = promptMsg;
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setAfterSelectedListener(AfterSelectedListener afterSelectedListener) {
        this.afterSelectedListener = afterSelectedListener;
    }

    /** Whether OK closes the picker (default) or leaves it to the caller. */
    public void setPressOkAutoCancel(boolean pressOkAutoCancel) {
        this.pressOkAutoCancel = pressOkAutoCancel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        doubleDate = args.getBoolean("NEED_DOUBLE_DATE", false);
        // today is normalized, so day comparisons ignore the time of day.
        today = dayOf(Calendar.getInstance());
        // Past or non-Calendar start days are dropped, and a check-out counts only in double mode
        // with a kept check-in.
        first = pickable(args.getSerializable("CHECK_IN_DATE"));
        second = doubleDate && first != null ? pickable(args.getSerializable("CHECK_OUT_DATE")) : null;
        // A check-out on or before the check-in is dropped, so a set second is always after first.
        if (second != null && !second.after(first)) {
            second = null;
        }
        if (first != null) {
            // Opens on the check-in's month: a check-in in March of next year seen in November
            // gives 1*12 + 2 - 10 = 4, and anything beyond 11 months is clamped by showMonth.
            monthOffset = (first.get(Calendar.YEAR) - today.get(Calendar.YEAR)) * 12
                    + first.get(Calendar.MONTH) - today.get(Calendar.MONTH);
        }
        if (args.getBoolean("NEED_CALCU_TRIP", false)) {
            // Counted before the grid is first built, so the marks show on the first display.
            countTrips();
        }
        tripMarkColor = args.getBoolean("NEED_SHOW_BULE_POINT", false) ? 0xFF1E88E5 : 0xFF999999;

        View view = inflater.inflate(R.layout.schedule_calendar_view_layout, container, false);
        maskView = view.findViewById(R.id.calendar_mask);
        panelView = view.findViewById(R.id.calendar_panel);
        promptView = (TextView) view.findViewById(R.id.calendar_prompt);
        monthTitle = (TextView) view.findViewById(R.id.calendar_month_title);
        dayGrid = (GridLayout) view.findViewById(R.id.calendar_day_grid);
        TextView cityView = (TextView) view.findViewById(R.id.calendar_city);
        String city = args.getString("ARRIVE_CITY");
        cityView.setVisibility(TextUtils.isEmpty(city) ? View.GONE : View.VISIBLE);
        cityView.setText(city);

        // Mask taps and the cancel button both tell cancelListener and then slide out; OK does not
        // tell it.
        View.OnClickListener cancel = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
                dismissSelfAnim();
            }
        };
        maskView.setOnClickListener(cancel);
        view.findViewById(R.id.calendar_cancel).setOnClickListener(cancel);
        view.findViewById(R.id.calendar_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressOk();
            }
        });
        view.findViewById(R.id.calendar_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showMonth clamps, so prev at the first month and next at the last just redraw
                // the same month.
                showMonth(monthOffset - 1);
            }
        });
        view.findViewById(R.id.calendar_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonth(monthOffset + 1);
            }
        });
        panelView.setClickable(true);
        showMonth(monthOffset);
        AnimHelper.showAnim(maskView, panelView);
        return view;
    }

    private void pressOk() {
        // With a day missing only the toast is shown; nothing is reported and the picker stays.
        if (first == null || (doubleDate && second == null)) {
            String toast = promptMsg != null ? promptMsg.getToast(first, second) : "";
            if (!TextUtils.isEmpty(toast)) {
                CommonUtil.showToast(toast);
            }
            return;
        }
        // The gap comes from ScheduleDateUtil.getDateDelta on the two yyyyMMdd keys, and a single
        // day reports 0.
        int days = second != null ? (int) ScheduleDateUtil.getDateDelta(key(first), key(second)) : 0;
        if (selectListener != null) {
            // A clone is handed out, so the listener cannot change the picker's own first day.
            selectListener.onCalendarSelected((Calendar) first.clone(), days);
        }
        if (pressOkAutoCancel) {
            dismissSelfAnim();
        }
    }

    private void pickDay(Calendar day) {
        // In double mode a later day after a lone first day becomes the last day, and any other
        // tap starts over. With first on the 5th, tapping the 3rd makes it first, then the 8th
        // becomes second, then the 10th starts over as first.
        if (doubleDate && first != null && second == null && day.after(first)) {
            second = day;
            if (afterSelectedListener != null) {
                afterSelectedListener.oDoubleSelect();
            }
        } else {
            first = day;
            second = null;
            if (afterSelectedListener != null) {
                afterSelectedListener.onSingleSelect();
            }
        }
        // Redraws the month shown, so the marks and the prompt follow the pick.
        showMonth(monthOffset);
    }

    private void showMonth(int offset) {
        // Clamps to 0..11: an offset of -1 shows today's month and 12 shows month 11.
        monthOffset = Math.max(0, Math.min(MONTHS - 1, offset));
        Calendar month = (Calendar) today.clone();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, monthOffset);
        monthTitle.setText(ScheduleDateUtil.getDateFromCalendar(month, "yyyy年M月"));
        promptView.setText(promptMsg != null ? promptMsg.getPrompt(first, second) : "");

        dayGrid.removeAllViews();
        // The grid starts on Sunday: a month starting on Wednesday (DAY_OF_WEEK 4) gets 3 blank
        // cells before day 1.
        int blanks = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Seven cells fill the screen width, and each cell is at least three quarters as high as
        // it is wide.
        int cellWidth = getResources().getDisplayMetrics().widthPixels / 7;
        for (int i = 0; i < blanks + days; i++) {
            TextView cell = new TextView(getActivity());
            cell.setGravity(Gravity.CENTER);
            cell.setMinHeight(cellWidth * 3 / 4);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = cellWidth;
            cell.setLayoutParams(params);
            dayGrid.addView(cell);
            // Blank cells get no text or click listener.
            if (i >= blanks) {
                Calendar day = (Calendar) month.clone();
                day.set(Calendar.DAY_OF_MONTH, i - blanks + 1);
                bindDay(cell, day);
            }
        }
    }

    private void bindDay(TextView cell, final Calendar day) {
        cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
        // Days before today are greyed and get no listener, so they cannot be picked; today itself
        // can.
        if (day.before(today)) {
            cell.setTextColor(0xFFCCCCCC);
            return;
        }
        // equals matches because both sides are midnight calendars built the same way in the
        // default zone.
        boolean picked = day.equals(first) || day.equals(second);
        // Days strictly between first and second get the range shade.
        boolean between = first != null && second != null && day.after(first) && day.before(second);
        cell.setTextColor(picked ? Color.WHITE : 0xFF222222);
        cell.setBackgroundColor(picked ? 0xFF1E88E5 : between ? 0xFFD6E9FB : Color.TRANSPARENT);
        Integer trips = tripDays.get(key(day));
        if (trips != null) {
            cell.setText(cell.getText() + "\n" + getString(R.string.schedule_calendar_trips, trips));
            // Picked days keep their white text on the picked background instead of taking the
            // trip color.
            if (!picked) {
                cell.setTextColor(tripMarkColor);
            }
        }
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDay(day);
            }
        });
    }

    private void countTrips() {
        for (TravelOrderInformationModel card : MyTravelListCacheBean.getInstance().getTravelCardList()) {
            // The first 8 characters of departDate are taken as the yyyyMMdd key; null or shorter
            // dates are skipped, and several cards on one day add up.
            if (card.departDate != null && card.departDate.length() >= 8) {
                String day = card.departDate.substring(0, 8);
                Integer count = tripDays.get(day);
                tripDays.put(day, count == null ? 1 : count + 1);
            }
        }
    }

    private Calendar pickable(Serializable value) {
        if (!(value instanceof Calendar)) {
            return null;
        }
        Calendar day = dayOf((Calendar) value);
        // before is strict, so today is kept and only earlier days give null.
        return day.before(today) ? null : day;
    }

    private static Calendar dayOf(Calendar time) {
        Calendar day = Calendar.getInstance();
        // clear zeroes every field first, so the result is midnight with no leftover milliseconds.
        day.clear();
        day.set(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
        return day;
    }

    private static String key(Calendar day) {
        return ScheduleDateUtil.getDateFromCalendar(day, "yyyyMMdd");
    }

    /** Takes the picker away at once. */
    public void dismissSelf() {
        // Removes the picker at once, with no animation and without setting dismissing.
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            fm.beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    public void dismissSelfAnim() {
        dismissSelfAnim(null);
    }

    /**
     * The picker slides down and is taken away, then the listener hears the end. A call while it
     * is already leaving is ignored.
     */
    public void dismissSelfAnim(final Animation.AnimationListener listener) {
        // No view means the picker was never shown or is already gone.
        if (dismissing || getView() == null) {
            return;
        }
        dismissing = true;
        AnimHelper.dismissSelfAnim(maskView, panelView, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                FragmentManager fm = getFragmentManager();
                if (fm != null) {
                    // commitNow removes the fragment before the listener runs, so the caller's
                    // callback sees the picker already gone.
                    fm.beginTransaction().remove(ScheduleCalendarViewBase.this).commitNowAllowingStateLoss();
                }
                if (listener != null) {
                    // Only the end is forwarded; start and repeat are not passed on.
                    listener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
}
