package ctrip.business.controller;

/**
 * Stand-in for the platform's session keys.
 */
public enum CacheKeyEnum {
    user_id
}
