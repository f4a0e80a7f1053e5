/*
 * Response of the authorization lookup; all three flags start false and authUrl starts empty, so
 * an unfilled response reads as closed, uncertified and unauthorized.
 */
package ctrip.android.schedule.business.generate;

/**
 * The user's identity authorization state: whether the feature is open for them, whether their
 * identity is certified and whether they have authorized; authUrl is the page where they do it.
 */
public class UserAuthorizedInfoSearchResponse {
    public boolean authFeatureOpen = false;
    public boolean certified = false;
    public boolean authorized = false;
    public String authUrl = "";
}
