/*
 * Posts to the current user's feed and reads the user's name through the Facebook SDK's active
 * session. publishFeed first stores its six arguments in mPendingPublishParameters. If the session
 * lacks publish permission, it sets pendingPublishReauthorization and requests that permission.
 * Otherwise it sends a POST to me/feed asynchronously and shows a toast based on the response. The
 * constructor registers this object with a StatusCallbackReceiver, and call replays the stored
 * post when that receiver forwards an OPENED_TOKEN_UPDATED state.
 */
package com.fentavio.app.mensagensparacelular.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.fentavio.app.mensagensparacelular.R;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;

public class FacebookManager implements Session.StatusCallback {

		/**
		 * The only permission posting needs; isSubsetOf checks it against the session's granted
		 * permissions.
		 */
		private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
		/**
		 * Set when this class starts a permission request; call clears it before replaying, so a
		 * later token update does not post again unless a new request set it.
		 */
		private boolean pendingPublishReauthorization = false;
		/**
		 * Arguments of the last publishFeed call made with a session, in parameter order: message,
		 * name, caption, description, link, picture.
		 */
		private String[] mPendingPublishParameters = new String[6];
		private Activity mActivity;

		public FacebookManager(Activity activity, StatusCallbackReceiver statusCallbackReceiver) {
			mActivity = activity;
			// Registering here is what lets call see the token update that follows a permission
			// request.
			statusCallbackReceiver.addStatusCallback(this);
		}

		@Override
	    public void call(Session session, SessionState state, Exception exception) {
	        // Every other state, and any token update while no request from this class is pending,
	        // is ignored.
	        if (pendingPublishReauthorization && 
	                state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
	            pendingPublishReauthorization = false;
	            // The replay goes through publishFeed again, so permissions are checked once more
	            // before posting.
	            publishFeed(mPendingPublishParameters[0], mPendingPublishParameters[1], 
	            		mPendingPublishParameters[2], mPendingPublishParameters[3], mPendingPublishParameters[4], 
	            		mPendingPublishParameters[5]);
	        }
	    }

		public void publishFeed(String message, String name, String caption, String description, 
				String link, String picture) {
		    // With no active session the method does nothing: no post, no toast and no stored
		    // arguments.
		    Session session = Session.getActiveSession();

		    if (session != null){
		    	
		    	// Stored before the permission check so call can resend exactly this post after
		    	// reauthorization.
		    	mPendingPublishParameters[0] = message;
		    	mPendingPublishParameters[1] = name;
		    	mPendingPublishParameters[2] = caption;
		    	mPendingPublishParameters[3] = description;
		    	mPendingPublishParameters[4] = link;
		    	mPendingPublishParameters[5] = picture;

		        // Check for publish permissions    
		        List<String> permissions = session.getPermissions();
		        // If any entry of PERMISSIONS is missing, ask for it and stop here; the post is
		        // sent later from call.
		        if (!isSubsetOf(PERMISSIONS, permissions)) {
		            pendingPublishReauthorization = true;
		            Session.NewPermissionsRequest newPermissionsRequest = new Session
		                    .NewPermissionsRequest(mActivity, PERMISSIONS);
		        session.requestNewPublishPermissions(newPermissionsRequest);
		            return;
		        }

		        // Only non-null arguments become fields, so a call with every argument null except
		        // message sends a post with just "message".
		        Bundle postParams = new Bundle();
		        if(name != null)
		        	postParams.putString("name", name);
		        if(caption != null)
		        	postParams.putString("caption", caption);
		        if(description != null)
		        	postParams.putString("description", description);
		        if(link != null)
		        	postParams.putString("link", link);
		        if(picture != null)
		        	postParams.putString("picture", picture);
		        if(message != null)
		        	postParams.putString("message", message);

		        Request.Callback callback= new Request.Callback() {
		            @Override
		            public void onCompleted(Response response) {
		                FacebookRequestError error = response.getError();
		                if (error != null) {
		                	// Code 200 starts a new permission request with the pending flag set,
		                	// so the stored post is resent after the token update; any other error
		                	// only shows a failure toast. Both cases are logged.
		                	if(error.getErrorCode() == 200) {
		                		requestPostPermission(Session.getActiveSession());
		                	} else {
			                    Toast.makeText(mActivity.getApplicationContext(),
			                         R.string.erro_ao_publicar_no_facebook_,
			                         Toast.LENGTH_SHORT).show();
		                	}
		                    Log.i("FacebookManager", "Posting error " + error.getErrorMessage());
		                } else {
		                	try {
		                		// The new post's "id" decides the toast; a missing key throws
		                		// JSONException, which is only logged and shows no toast.
		                		String postId = response.getGraphObject().getInnerJSONObject().getString("id");
			                    if(postId != null && !postId.equals(""))
			                    	Toast.makeText(mActivity.getApplicationContext(),
			                            R.string.publicado_no_facebook_com_sucesso_, 
			                            Toast.LENGTH_LONG).show();
			                    else {
			                    	Toast.makeText(mActivity.getApplicationContext(),
			                                R.string.erro_ao_publicar_no_facebook_,
			                                Toast.LENGTH_SHORT).show();
			                    	Log.i("FacebookManager", "Posting error: The postId is invalid.");
			                    }
		                	} catch (JSONException e) {
		                		Log.i("FacebookManager", "JSON error " + e.getMessage());
		                	}
		                }
		            }
		        };

		        // The callback above runs when this request completes; the API version is set
		        // explicitly before the task starts.
		        Request request = new Request(session, "me/feed", postParams, 
		                              HttpMethod.POST, callback);

		        request.setVersion("v1.0");
		        RequestAsyncTask task = new RequestAsyncTask(request);
		        task.execute();
		    }
		}
		
		/**
		 * Does the same as the permission branch in publishFeed, using whichever session is active
		 * when the response arrives.
		 */
		private void requestPostPermission(Session session) {
            pendingPublishReauthorization = true;
            Session.NewPermissionsRequest newPermissionsRequest = new Session
                    .NewPermissionsRequest(mActivity, PERMISSIONS);
            session.requestNewPublishPermissions(newPermissionsRequest);
		}

		/**
		 * Returns true when every element of subset is found in superset by equals; an empty
		 * subset gives true.
		 */
		private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		    for (String string : subset) {
		        if (!superset.contains(string)) {
		            return false;
		        }
		    }
		    return true;
		}
		
		public interface OnNameReceived { public void onNameReceive(String name); }
		/**
		 * Asks for /me on the session that is active now. The name reaches the callback only if
		 * that same session is still active on reply and a user was returned; otherwise, including
		 * on error, the callback is never called.
		 */
		public void requestName(final OnNameReceived callback) {
			final Session session = Session.getActiveSession();
		    Request request = Request.newMeRequest(session,
		        new Request.GraphUserCallback() {
		      @Override
		      public void onCompleted(GraphUser user, Response response) {
		        if (session == Session.getActiveSession()) {
		          if (user != null) {
		        	  callback.onNameReceive(user.getName());
		          }
		        }
		        response.getError();
		      }
		    });  
		    request.executeAsync();
		}
	}
