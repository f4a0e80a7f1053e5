package ctrip.android.schedule.business.generate;

/**
 * Asks for the signed-in user's current trip cards.
 */
public class UserTravelListSearchRequest {
}
