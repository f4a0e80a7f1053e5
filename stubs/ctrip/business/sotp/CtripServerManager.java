package ctrip.business.sotp;

/**
 * Stand-in for the newer platform's transport: the older platform's transport
 * (ctrip.android.activity.manager.CtripServerManager) under its newer name; its exchange models
 * (CtripBussinessExchangeModel of this package) are the older ones.
 */
public class CtripServerManager extends ctrip.android.activity.manager.CtripServerManager {
}
