/*
 * Request body; smartTripID names the card to remove and starts at 0.
 */
package ctrip.android.schedule.business.generate;

/**
 * Removes one of the signed-in user's trip cards.
 */
public class DeleteSmartTripRequest {
    public long smartTripID = 0;
}
