package ctrip.business.server;

import org.json.JSONObject;

import ctrip.android.schedule.business.generate.UserAuthorizedInfoSearchRequest;
import ctrip.android.schedule.business.generate.UserAuthorizedInfoSearchResponse;

/**
 * Part of the backend stand-in: each user's identity authorization state, from the server's own
 * data (auth.json: whether the feature is open, the authorization page, and per user whether the
 * identity is certified and authorized; a user not listed has done neither).
 */
public class UserAuthService {
    private final JSONObject data;

    UserAuthService(JSONObject data) {
        this.data = data;
    }

    public UserAuthorizedInfoSearchResponse handle(String userId, UserAuthorizedInfoSearchRequest request) {
        JSONObject user = data.optJSONObject("users").optJSONObject(userId);
        UserAuthorizedInfoSearchResponse response = new UserAuthorizedInfoSearchResponse();
        response.authFeatureOpen = data.optBoolean("authFeatureOpen");
        response.authUrl = data.optString("authUrl");
        response.certified = user != null && user.optBoolean("certified");
        response.authorized = user != null && user.optBoolean("authorized");
        return response;
    }
}
