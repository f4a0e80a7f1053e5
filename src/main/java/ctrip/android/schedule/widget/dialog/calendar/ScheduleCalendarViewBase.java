/*
 * Subclasses the fragment-package ScheduleCalendarViewBase unchanged and adds a factory.
 */
package ctrip.android.schedule.widget.dialog.calendar;

import android.os.Bundle;

/**
 * The date picker, where the newer version keeps it: the module's picker
 * (ctrip.android.schedule.fragment.ScheduleCalendarViewBase).
 */
public class ScheduleCalendarViewBase extends ctrip.android.schedule.fragment.ScheduleCalendarViewBase {

    public static ScheduleCalendarViewBase newInstance(Bundle args) {
        ScheduleCalendarViewBase fragment = new ScheduleCalendarViewBase();
        // A null argument becomes an empty Bundle, so the fragment always has arguments to read.
        fragment.setArguments(args != null ? args : new Bundle());
        return fragment;
    }
}
