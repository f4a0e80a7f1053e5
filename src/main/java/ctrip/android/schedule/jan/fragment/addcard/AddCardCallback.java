/*
 * Declares a single no-argument callback, onConfirm, for a confirm action.
 */
package ctrip.android.schedule.jan.fragment.addcard;

public interface AddCardCallback {
	/**
	 * 确认
	 */
	public void onConfirm();
}
