package ctrip.android.basebusiness.utils;

/**
 * Stand-in for the newer platform's common helpers: the older platform's CommonUtil (toasts)
 * under its newer name.
 */
public class CommonUtil extends ctrip.base.core.util.CommonUtil {
}
