package ctrip.android.schedule.base;

import ctrip.android.fragment.CtripServiceFragment;

/**
 * The module's fragment base of the newer version: the platform's fragment base.
 */
public class ScheduleBaseFragment extends CtripServiceFragment {
}
