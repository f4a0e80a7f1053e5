package ctrip.android.schedule.business.generate;

/**
 * Asks for the signed-in user's identity authorization state.
 */
public class UserAuthorizedInfoSearchRequest {
}
