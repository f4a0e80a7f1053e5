package ctrip.android.basebusiness.fragment;

/**
 * Stand-in for the newer platform's fragment helper: the older platform's helper
 * (ctrip.android.fragment.helper.CtripFragmentExchangeController) under its newer name.
 */
public class CtripFragmentExchangeController extends ctrip.android.fragment.helper.CtripFragmentExchangeController {
}
