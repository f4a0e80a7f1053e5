/*
 * result defaults to 0, the same value as a successful removal.
 */
package ctrip.android.schedule.business.generate;

/**
 * result 0: the card was removed; 1: the user has no such card.
 */
public class DeleteSmartTripResponse {
    public int result = 0;
}
