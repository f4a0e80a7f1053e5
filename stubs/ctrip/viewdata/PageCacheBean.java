package ctrip.viewdata;

/**
 * Stand-in for the platform's base of a page's cache bean (the data that a send fills for a page).
 */
public class PageCacheBean {
}
