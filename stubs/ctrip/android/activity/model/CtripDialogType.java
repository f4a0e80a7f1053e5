package ctrip.android.activity.model;

/**
 * Stand-in for the platform's dialog kinds: a progress wait, a question with two buttons, a
 * notice with one.
 */
public enum CtripDialogType {
    PROGRESS, EXCUTE, SINGLE
}
