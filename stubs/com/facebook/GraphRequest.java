/*
 * Requests are checked against the saved session rather than sent: the request's token must match
 * the stored one and be unexpired. Unlike the Graph API, DELETE /me/permissions wipes the whole
 * local session, so the app is logged out. Any other path or method gets error 100, and /me
 * answers only id, name, email and link, with the link built from the local user id.
 */
package com.facebook;

/*
 * Stand-in for the Facebook SDK's Graph request (com.facebook.GraphRequest). The Graph API is not
 * part of this build; requests are answered on the main thread from the signed-in session:
 * /me gives the fields asked for (id, name, email with the email permission), /me/friends gives
 * the friends who use the app (none are known here: an empty list), DELETE /me/permissions ends
 * the session. Without a valid token the answer is error 190, as from the Graph API.
 */

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class GraphRequest {
    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod method;
    private final Callback callback;
    private Bundle parameters;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.method = method == null ? HttpMethod.GET : method;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        final GraphRequest[] request = new GraphRequest[1];
        request[0] = new GraphRequest(accessToken, "me", null, HttpMethod.GET,
                response -> callback.onCompleted(response.getError() == null ? request[0].me() : null, response));
        return request[0];
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", null, HttpMethod.GET,
                response -> callback.onCompleted(response.getError() == null ? new JSONArray() : null, response));
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(execute()));
    }

    private GraphResponse execute() {
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (accessToken == null || current == null || !current.getToken().equals(accessToken.getToken()) || current.isExpired()) {
            return new GraphResponse(new FacebookRequestError(190, 463, "Error validating access token."));
        }
        String path = graphPath.replaceAll("^/+|/+$", "");
        if (method == HttpMethod.DELETE && path.equals("me/permissions")) {
            FacebookSdk.session().edit().clear().apply();
            return new GraphResponse(null);
        }
        if (method == HttpMethod.GET && (path.equals("me") || path.equals("me/friends"))) {
            return new GraphResponse(null);
        }
        return new GraphResponse(new FacebookRequestError(100, 0, "Unsupported " + method + " request: " + graphPath));
    }

    private JSONObject me() {
        JSONObject me = new JSONObject();
        try {
            String fields = parameters.getString("fields", "id,name");
            List<String> asked = Arrays.asList(fields.replace(" ", "").split(","));
            me.put("id", accessToken.getUserId());
            if (asked.contains("name")) {
                me.put("name", FacebookSdk.session().getString("name", ""));
            }
            if (asked.contains("email") && accessToken.permissions.contains("email")) {
                me.put("email", FacebookSdk.session().getString("email", ""));
            }
            if (asked.contains("link")) {
                me.put("link", "https://www.facebook.com/app_scoped_user_id/" + accessToken.getUserId() + "/");
            }
        } catch (Exception e) {
            throw new FacebookException(e.toString());
        }
        return me;
    }
}
