// Stand-in for the Facebook SDK 3, which is not served here: a graph request, answered by the
// in-memory StandInGraph instead of a network.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session mSession;
    private final String mGraphPath;
    private final Bundle mParameters;
    private final HttpMethod mHttpMethod;
    private final Callback mCallback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
            Callback callback) {
        mSession = session;
        mGraphPath = graphPath;
        mParameters = parameters == null ? new Bundle() : new Bundle(parameters);
        mHttpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        mCallback = callback;
    }

    /** Ignored: the stand-in graph answers every version alike. */
    public void setVersion(String version) {
    }

    /** The callback gets the user, or null when the answer is an error. */
    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                if (callback != null) {
                    GraphObject object = response.getGraphObject();
                    callback.onCompleted(
                            object instanceof GraphUser ? (GraphUser) object : null, response);
                }
            }
        });
    }

    public RequestAsyncTask executeAsync() {
        RequestAsyncTask task = new RequestAsyncTask(this);
        task.execute();
        return task;
    }

    Response answer() {
        return StandInGraph.answer(mSession, mGraphPath, mParameters, mHttpMethod);
    }

    Callback getCallback() {
        return mCallback;
    }
}
