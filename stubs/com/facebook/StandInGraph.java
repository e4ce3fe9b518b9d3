// Part of the stand-in for the Facebook SDK 3, which is not served here: the in-memory graph that
// answers requests. "me" answers a user named "Test User" for an open session. A POST to "me/feed"
// needs "publish_actions" (else error 200); the post's parameters are kept in the feed and the
// answer is {"id": "<new id>"}. Anything else answers error 100.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class StandInGraph {

    private static final String USER_ID = "100000000000001";
    private static final String USER_NAME = "Test User";

    private static final List<Bundle> sFeed = new ArrayList<Bundle>();
    private static int sLastPostNumber;

    private StandInGraph() {
    }

    /** For tests: the live list of posts made to "me/feed" (their parameters), oldest first. */
    public static synchronized List<Bundle> getFeedPosts() {
        return sFeed;
    }

    static synchronized Response answer(Session session, String graphPath, Bundle parameters,
            HttpMethod method) {
        try {
            if ("me".equals(graphPath) && method == HttpMethod.GET) {
                if (session == null || !session.isOpened()) {
                    return error(2500, "An active access token must be used to query "
                            + "information about the current user.");
                }
                JSONObject user = new JSONObject();
                user.put("id", USER_ID);
                user.put("name", USER_NAME);
                return new Response(new JsonGraphUser(user), null);
            }
            if ("me/feed".equals(graphPath) && method == HttpMethod.POST) {
                if (session == null || !session.getPermissions().contains("publish_actions")) {
                    return error(200, "(#200) The user hasn't authorized the application "
                            + "to perform this action");
                }
                sFeed.add(new Bundle(parameters));
                sLastPostNumber++;
                JSONObject post = new JSONObject();
                post.put("id", USER_ID + "_" + sLastPostNumber);
                return new Response(new JsonGraphObject(post), null);
            }
        } catch (JSONException e) {
            return error(1, e.getMessage());
        }
        return error(100, "Unsupported request: " + method + " " + graphPath);
    }

    private static Response error(int code, String message) {
        return new Response(null, new FacebookRequestError(code, message));
    }

    /** Wraps an answered JSON object. */
    private static class JsonGraphObject implements GraphObject {

        private final JSONObject mJson;

        JsonGraphObject(JSONObject json) {
            mJson = json;
        }

        @Override
        public JSONObject getInnerJSONObject() {
            return mJson;
        }
    }

    /** An answered user; getName reads its "name" field. */
    private static final class JsonGraphUser extends JsonGraphObject implements GraphUser {

        JsonGraphUser(JSONObject json) {
            super(json);
        }

        @Override
        public String getName() {
            return getInnerJSONObject().optString("name", null);
        }
    }
}
