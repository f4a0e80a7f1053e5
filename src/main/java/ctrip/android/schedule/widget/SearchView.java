/*
 * Inflates the bar's layout, keeps the from, to, flight-number and date fields, and routes their
 * events. Text changes go to per-field watcher lists, and focus changes record which field is
 * active and hide the calendar. Clicks on back, date and the mode tabs reach the
 * OnSearchTextListener. updateSearchType switches between the route, flight-number and train
 * layouts and moves the focus. setTextByType writes text without waking the watchers, through the
 * settingText flag. The focus helpers pick the field to fill and show or hide the keyboard.
 */
package ctrip.android.schedule.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.schedule.R;

/**
 * The search bar of the flight and train search screens: back, the flight screen's two modes
 * (route: departure and arrival; flight number), and the departure date, which opens the
 * calendar. The focus type is the field being filled; a city picked from a list goes into the
 * departure or arrival field that last had the focus. Text set by the screen does not reach the
 * text listeners, which hear the user's typing.
 */
public class SearchView extends LinearLayout {

    public enum SearchType {
        takeoff, flightNum, train
    }

    public enum FocusType {
        from, to, date, flightNo
    }

    public interface OnSearchTextListener {
        void onFinish();

        void onDateClick();

        void hideCalendar();

        void onTakeoffland();

        void onFlightNo();
    }

    public interface MyTextWatcher {
        void afterTextChanged(String s);
    }

    private final EditText fromText;
    private final EditText toText;
    private final EditText flightNoText;
    private final EditText dateText;
    private final View fromPb;
    private final View toPb;
    private final View flightNoPb;
    private final TextView takeoffTab;
    private final TextView flightNoTab;
    private SearchType searchType = SearchType.takeoff;
    /**
     * The field that last took the focus, date included; the date is recorded by setFocus, since
     * the date field has no focus listener.
     */
    private FocusType focusType = FocusType.from;
    /**
     * Only from or to: a focus on the flight-number or date field leaves it alone, so after from,
     * then to, then date, a picked city still goes into the arrival field.
     */
    private FocusType cityFocusType = FocusType.from;
    private OnSearchTextListener listener;
    /**
     * True only while setTextByType writes a field; the field's watcher runs inside setText, sees
     * the flag and stays silent.
     */
    private boolean settingText;
    private final List<MyTextWatcher> fromWatchers = new ArrayList<MyTextWatcher>();
    private final List<MyTextWatcher> toWatchers = new ArrayList<MyTextWatcher>();
    private final List<MyTextWatcher> flightNoWatchers = new ArrayList<MyTextWatcher>();
    private final List<OnFocusChangeListener> fromFocusListeners = new ArrayList<OnFocusChangeListener>();
    private final List<OnFocusChangeListener> toFocusListeners = new ArrayList<OnFocusChangeListener>();

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The bar itself takes the focus that the date field is given, so that no field takes it.
        setFocusable(true);
        setFocusableInTouchMode(true);
        LayoutInflater.from(context).inflate(R.layout.schedule_search_view_layout, this, true);
        fromText = (EditText) findViewById(R.id.schedule_search_from);
        toText = (EditText) findViewById(R.id.schedule_search_to);
        flightNoText = (EditText) findViewById(R.id.schedule_search_flight_no);
        dateText = (EditText) findViewById(R.id.schedule_search_date);
        fromPb = findViewById(R.id.schedule_search_from_pb);
        toPb = findViewById(R.id.schedule_search_to_pb);
        flightNoPb = findViewById(R.id.schedule_search_flight_no_pb);
        takeoffTab = (TextView) findViewById(R.id.schedule_search_tab_takeoff);
        flightNoTab = (TextView) findViewById(R.id.schedule_search_tab_flight_no);

        watch(fromText, fromWatchers);
        watch(toText, toWatchers);
        watch(flightNoText, flightNoWatchers);
        fromText.setOnFocusChangeListener(focusDispatcher(FocusType.from, fromFocusListeners));
        toText.setOnFocusChangeListener(focusDispatcher(FocusType.to, toFocusListeners));
        // The flight-number field gets its own empty list, so its focus only updates the focus
        // type and hides the calendar.
        flightNoText.setOnFocusChangeListener(focusDispatcher(FocusType.flightNo, new ArrayList<OnFocusChangeListener>()));
        dateText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDateClick();
                }
            }
        });
        findViewById(R.id.schedule_search_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        });
        takeoffTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode changes before the listener runs, so the listener already sees the new
                // type through getSearchType.
                updateSearchType(SearchType.takeoff);
                if (listener != null) {
                    listener.onTakeoffland();
                }
            }
        });
        flightNoTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSearchType(SearchType.flightNum);
                if (listener != null) {
                    listener.onFlightNo();
                }
            }
        });
    }

    private void watch(EditText field, final List<MyTextWatcher> watchers) {
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!settingText) {
                    // Iterates a copy, so a watcher that adds another watcher during the call does
                    // not break the loop.
                    for (MyTextWatcher watcher : new ArrayList<MyTextWatcher>(watchers)) {
                        watcher.afterTextChanged(s.toString());
                    }
                }
            }
        });
    }

    private OnFocusChangeListener focusDispatcher(final FocusType type, final List<OnFocusChangeListener> listeners) {
        return new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only a gained focus is recorded; the added listeners hear both gaining and
                // losing.
                if (hasFocus) {
                    focusType = type;
                    if (type != FocusType.flightNo) {
                        cityFocusType = type;
                    }
                    if (listener != null) {
                        listener.hideCalendar();
                    }
                }
                for (OnFocusChangeListener focusListener : listeners) {
                    focusListener.onFocusChange(v, hasFocus);
                }
            }
        };
    }

    public void setOnSearchTextListener(OnSearchTextListener listener) {
        this.listener = listener;
    }

    /** Shows the fields of the mode: the route or flight-number fields, the modes only on the flight screen. */
    public void updateSearchType(SearchType type) {
        searchType = type;
        boolean flight = type != SearchType.train;
        // INVISIBLE keeps the tabs' space on the train screen, so the rest of the layout does not
        // shift.
        takeoffTab.setVisibility(flight ? VISIBLE : INVISIBLE);
        flightNoTab.setVisibility(flight ? VISIBLE : INVISIBLE);
        takeoffTab.setTextColor(type == SearchType.takeoff ? getResources().getColor(R.color.schedule_way_control) : Color.GRAY);
        flightNoTab.setTextColor(type == SearchType.flightNum ? getResources().getColor(R.color.schedule_way_control) : Color.GRAY);
        findViewById(R.id.schedule_search_city_row).setVisibility(type == SearchType.flightNum ? GONE : VISIBLE);
        findViewById(R.id.schedule_search_flight_no_row).setVisibility(type == SearchType.flightNum ? VISIBLE : GONE);
        fromText.setHint(flight ? R.string.schedule_search_from_city : R.string.schedule_search_from_station);
        toText.setHint(flight ? R.string.schedule_search_to_city : R.string.schedule_search_to_station);
        // Moving the focus to a field runs that field's focus dispatcher, which also hides the
        // calendar.
        setFocus(type == SearchType.flightNum ? flightNoText : fromText);
    }

    public SearchType getSearchType() {
        return searchType;
    }

    /** Puts the text into the departure or arrival field that last had the focus, and says which. */
    public FocusType setTextWhenOnFocus(String text) {
        setTextByType(cityFocusType, text);
        return cityFocusType;
    }

    public void setTextByType(FocusType type, String text) {
        // Only from and to map to a field here; date and flight number write nothing.
        EditText field = type == FocusType.to ? toText : type == FocusType.from ? fromText : null;
        if (field != null) {
            settingText = true;
            field.setText(text);
            // Puts the cursor after the new text.
            field.setSelection(field.length());
            settingText = false;
        }
    }

    public String getTextFrom() {
        return fromText.getText().toString();
    }

    public String getTextTo() {
        return toText.getText().toString();
    }

    public String getTextFlightNo() {
        return flightNoText.getText().toString();
    }

    public String getDate() {
        return dateText.getText().toString();
    }

    public void setDateText(String text) {
        dateText.setText(text);
    }

    /** The typed words of the departure or arrival field being filled, without spaces. */
    public String getInputKeyWords() {
        // Only spaces are removed: "a b " gives "ab".
        return (cityFocusType == FocusType.to ? getTextTo() : getTextFrom()).replace(" ", "");
    }

    public FocusType getFocuseEditTextType() {
        return focusType;
    }

    public EditText getToEditText() {
        return toText;
    }

    public EditText getDateEditText() {
        return dateText;
    }

    /** Moves the focus to the field; the date field takes it without a keyboard. */
    public void setFocus(EditText field) {
        // The bar is focusable, so requestFocus here pulls the focus off whichever field has it;
        // the date field itself never gets it, so focusType is set by hand.
        if (field == dateText) {
            requestFocus();
            focusType = FocusType.date;
            hideInput();
        } else {
            field.requestFocus();
            field.setSelection(field.length());
        }
    }

    /** Focuses the first empty field that a search needs, with the keyboard; false when all are filled. */
    public boolean isNeedfoucusEditTextAndShowSoftInput() {
        // Flight-number mode needs only the flight number, while the route and train modes need
        // from, then to. With from filled and to empty, to gets the focus and the result is true.
        EditText empty = searchType == SearchType.flightNum ? (flightNoText.length() == 0 ? flightNoText : null)
                : fromText.length() == 0 ? fromText : toText.length() == 0 ? toText : null;
        if (empty == null) {
            return false;
        }
        focusWithInput(empty);
        return true;
    }

    public void focusOnLeft() {
        focusWithInput(fromText);
    }

    public void focusOnRight() {
        focusWithInput(toText);
    }

    public void showSoftInputTrain() {
        focusWithInput(fromText);
    }

    /**
     * Focus first, then the keyboard, so the keyboard opens for the field that now has the focus.
     */
    private void focusWithInput(EditText field) {
        setFocus(field);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The bar's window token closes the keyboard whichever field in this window opened it.
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    public void setFromePbVisibility(boolean visible) {
        fromPb.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setToPbVisibility(boolean visible) {
        toPb.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setFlightNoPbVisibility(boolean visible) {
        flightNoPb.setVisibility(visible ? VISIBLE : GONE);
    }

    public void hideProgressBar() {
        // The flight-number indicator is left as it is.
        setFromePbVisibility(false);
        setToPbVisibility(false);
    }

    /**
     * Watchers are only ever added; one added twice is called twice.
     */
    public void addFromTextChangedListener(MyTextWatcher watcher) {
        fromWatchers.add(watcher);
    }

    public void addToTextChangedListener(MyTextWatcher watcher) {
        toWatchers.add(watcher);
    }

    public void addFlightNoTextChangedLIstener(MyTextWatcher watcher) {
        flightNoWatchers.add(watcher);
    }

    /**
     * These hear from and to focus changes after the bar's own bookkeeping.
     */
    public void addFromTextOnFocusChangeListener(OnFocusChangeListener focusListener) {
        fromFocusListeners.add(focusListener);
    }

    public void addToTextOnFocusChangeListener(OnFocusChangeListener focusListener) {
        toFocusListeners.add(focusListener);
    }
}
