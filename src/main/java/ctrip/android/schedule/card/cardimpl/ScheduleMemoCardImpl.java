/*
 * Colours the links, phone numbers and clock times in a memo's text.
 */
package ctrip.android.schedule.card.cardimpl;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The memo card (15). Only its text rendering is used here.
 */
public class ScheduleMemoCardImpl {

    public static class MemoScheduleUtil {
        /** Links, phone numbers and times of day in a memo. */
        private static final Pattern MARKED = Pattern.compile("https?://\\S+|\\+?\\d[\\d -]{6,}\\d|\\d{1,2}[:：]\\d{2}");

        /** The memo with its links, phone numbers and times of day in colour. */
        public static CharSequence renderRegString(String memo) {
            // Null renders as empty text instead of failing.
            SpannableString text = new SpannableString(memo == null ? "" : memo);
            Matcher matcher = MARKED.matcher(text);
            // Matches never overlap: in "Call 010-1234 5678 at 9:30", "010-1234 5678" and "9:30"
            // each get one span of the same fixed colour.
            while (matcher.find()) {
                text.setSpan(new ForegroundColorSpan(0xFF1E88E5), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return text;
        }
    }
}
