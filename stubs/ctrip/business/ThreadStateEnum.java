package ctrip.business;

/**
 * Stand-in for the platform's states that a send can be set to.
 */
public enum ThreadStateEnum {
    cancel
}
