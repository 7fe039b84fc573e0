/*
 * Wraps the Facebook SDK session for a native game: login, logout, user and friend queries, link
 * sharing, app request dialogs and install publishing. Static fields hold the activity, the
 * callback and the last user id; the first getFacebookToolInstance call sets the activity and
 * callback, so it has to run before other methods that use them. Results from async requests and
 * from SessionStatusCallback go out through FacebookCallback, while logout completion goes to
 * native code through ZergNativeHelp. The mIsLoginOut flag connects Logout with the status
 * callback so a close caused by logout is reported as logout rather than as a general state
 * change. activityResult must be forwarded from the activity so the session can finish a login.
 */
package com.facebook.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.Vector;

import org.syvitia.zerg.ZergNativeHelp;
import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookTool {
	private static final String FACEBOOK_APPID 		= "YOUR_FACEBOOK_APP_ID";

	//singleton model
	private static FacebookTool mfacebookTool = null;
	private static volatile Activity mstaticContext = null;
	private static FacebookCallback mfacebookCallback = null;
	private static String mStrUserId = "";
	
	//facebook Callback Object
	private Session.StatusCallback mstatusCallback = new SessionStatusCallback();
	private boolean mIsBind = false;
	private boolean mIsLoginOut = false;

	/**
	 * Only the first call stores context and callback; later calls keep the first values. Returns
	 * true when the session holds a cached token (CREATED_TOKEN_LOADED); a newly created session
	 * with a cached token is also opened for read without UI, and its state arrives later through
	 * mstatusCallback. False means the user has to log in through loginFacebook.
	 */
	public boolean getFacebookToolInstance(Activity context, FacebookCallback facebookCallback) {

		if(mfacebookTool == null){
			mstaticContext = context;
			mfacebookTool = new FacebookTool();
			mfacebookCallback = facebookCallback;
		}
		Session session = Session.getActiveSession();
		if (session == null ) {
			session = new Session(mstaticContext);
			Session.setActiveSession(session);
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				Session.OpenRequest openRequest = new Session.OpenRequest(mstaticContext);
				openRequest.setCallback(mstatusCallback);
				session.openForRead(openRequest);
				return true;
			}else {
				return false;
			}
		}else {
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				return true;
			}else {
				return false;
			}
		}
	}
	
	public String GetAccessKey()
	{
		Session session = Session.getActiveSession();
		
		if (session != null )
		{
			return session.getAccessToken();
		}else 
		{
			// An empty string means there is no active session.
			return "";
		}
	}
	
	public boolean isBindLogin() {
		return mIsBind;
	}
	
	public String getStrUserId() {
		return mStrUserId;
	}
	
	// Facebook Login
	public void loginFacebook(boolean bFlag) {
		// Cleared so the status callback forwards the coming login states to FacebookCallback
		// instead of treating them as a logout.
		mIsLoginOut = false;
		// Stored only so isBindLogin can report it.
		mIsBind = bFlag;

		Session session = Session.getActiveSession();
		// A session that is neither opened nor closed can be opened in place; otherwise
		// openActiveSession builds a new active session, and true allows the login UI.
		if (!session.isOpened() && !session.isClosed()) {
			Session.OpenRequest openRequest = new Session.OpenRequest(mstaticContext);
			openRequest.setCallback(mstatusCallback);
			session.openForRead(openRequest);
		} else {
			Session.openActiveSession(mstaticContext, true, mstatusCallback);								
		}
	}

	// Facebook Logout
	public void Logout() {
		Session session = Session.getActiveSession();

		if(!session.isClosed())
		{
			// A session that was never opened has nothing to close, so native code is told at once
			// that logout finished.
			if (!session.isOpened()) {
				ZergNativeHelp.nativeLoginOutReturn();
			}
			else {
				// Set before closing so SessionStatusCallback recognises the resulting close as a
				// logout.
				mIsLoginOut = true;
				session.closeAndClearTokenInformation();
			}					
		}
		else {
			//if session is closed, notify native side that logout is done.
			ZergNativeHelp.nativeLoginOutReturn();
		}
	}
	
	// get Facebook User Info
	public void getFacebookUserInfo(){

		if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {

			Request request = Request.newMeRequest( Session.getActiveSession(),
					new Request.GraphUserCallback() {
				@Override
				public void onCompleted(GraphUser user, Response response) {
					// Responses from a session that has since been replaced are dropped. The user
					// id is cached for getStrUserId only when user is non-null, yet the callback
					// still receives a null user.
					if(response.getRequest().getSession() == Session.getActiveSession() && mfacebookCallback != null) {
						if(user != null) {
							mStrUserId = user.getId();
						}
						mfacebookCallback.graphUserCallback(user, response);
					}
				}
			});
			request.executeAsync();
		}
	}
	
	//get friends list
	public void getfriends() {

		if(Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
			
			Request userFriendRequest = new Request( 
					Session.getActiveSession(), 
					"me/friends", 
					null, 
					HttpMethod.GET, 
					new Request.Callback()
					{
						public void onCompleted(Response response)
						{
							GraphObject graphObject = response.getGraphObject();
							// A response without a graph object, such as an error, ends here and
							// the callback is never invoked.
							if (graphObject == null)
								return;
							JSONObject json = graphObject.getInnerJSONObject();

							if(mfacebookCallback != null) {
								JSONArray friendArray = json.optJSONArray("data");
								if (null != friendArray)
									mfacebookCallback.getFriendListCallback(friendArray.toString());
							}
						}
					}
					);
			userFriendRequest.executeAsync();
		}
	}
	
	public void shareGameApp(String link, String name) {
		FacebookDialog.ShareDialogBuilder mshareDialogBuilder = new FacebookDialog.ShareDialogBuilder(mstaticContext)
		.setLink(link)
		.setName(name);
		
		// When the share dialog cannot be presented, nothing is shown or reported to the caller.
		if (mshareDialogBuilder.canPresent()) {
			mshareDialogBuilder.build().present();
		}
	}

	public void sendFilteredChallenge(final Vector<String> vectFilterFriends, final String strMsg) {
		final Session topSession = Session.getActiveSession();
		Request friendDevicesGraphPathRequest = Request.newGraphPathRequest(topSession, "me/friends", new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				FacebookRequestError error = response.getError();
				// Responses that arrive after the active session changed are ignored.
				if (error == null && topSession == Session.getActiveSession() && response != null) {
					final JSONArray dataArray = (JSONArray) response.getGraphObject().getProperty("data");
					// An empty friend list opens no dialog.
					if (dataArray.length() > 0) {
						ArrayList<String> filteredFriendIDs = new ArrayList<String>();
						for (int i = 0; i < dataArray.length(); ++i) {
							JSONObject currentUser = dataArray.optJSONObject(i);
							if(currentUser != null) {
								boolean bFiltered = false;
								String strId = currentUser.optString("id");
								// Case-insensitive linear scan, so the cost is friends times
								// filter entries.
								for (int j = 0; j < vectFilterFriends.size(); j++) {
									if (strId.equalsIgnoreCase(vectFilterFriends.get(j))) {
										bFiltered = true;
										break;
									}
								}
								if (!bFiltered) {
									filteredFriendIDs.add(currentUser.optString("id"));
								}
							}
						}
						Bundle params = new Bundle();
						params.putString("message", strMsg);
						// Friends not in the filter become comma-joined suggestions; for example
						// friends 1, 2, 3 with filter {"2"} give "1,3".
						params.putString("suggestions", TextUtils.join(",", filteredFriendIDs.toArray(new String[filteredFriendIDs.size()])));

						showDialogWithoutNotificationBar("apprequests", params);
					}
				}
			}
		});
		Bundle extraParamsBundle = new Bundle();
		// Limits the friend objects returned to their name and devices fields.
		extraParamsBundle.putString("fields", "name,devices");
		friendDevicesGraphPathRequest.setParameters(extraParamsBundle);
		Request.executeBatchAsync(friendDevicesGraphPathRequest);
	}
	
	public void facebookResume() {
		
	}
	
	public void activityResult(int requestCode, int resultCode, Intent data) {
		Session.getActiveSession().onActivityResult(mstaticContext, requestCode, resultCode, data);
	}
	
	public void publishInstallAsync() {
		Settings.publishInstallAsync(mstaticContext.getApplicationContext(), FACEBOOK_APPID);
	}

	
	private void showDialogWithoutNotificationBar(String action,Bundle params)
	{
		WebDialog dialog = (new WebDialog.Builder(mstaticContext, Session.getActiveSession(), action, params))
    		.setOnCompleteListener(new WebDialog.OnCompleteListener() {

        		@Override
        		public void onComplete(Bundle values, FacebookException error) {
        			// When the request completes, call back to native to notify of the
        			// request IDs so the app can lookup details if necessary.
        			if ((error == null || error instanceof FacebookOperationCanceledException) && values != null) {
        				String strRequestId = (String) values.getCharSequence("request");

        				//collect the recipient ids of the request
        				Vector<String> vectString = new Vector<String>();
        				// Recipient ids come back as keys to[0], to[1] and so on; the first 200
        				// keys are checked, and missing or empty ones are skipped without ending
        				// the scan.
        				for(int i = 0 ; i < 200 ; i++){
        					String strKey = "to[" + i + "]";
        					String strValue = values.getString(strKey);
        					if(strValue != null && !strValue.equalsIgnoreCase("")){
        						vectString.add(strValue);
        					}
        				}
        				
        				mfacebookCallback.sendRequestCallback(vectString, strRequestId);
        			}
        			
        		}

    		}).build();

		Window dialog_window = dialog.getWindow();
		// The fullscreen flag hides the status bar while the dialog is open.
		dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.show();
    }
    
	
	private class SessionStatusCallback implements Session.StatusCallback {

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (mfacebookCallback != null) {
				// The flag is cleared on the first callback after Logout; native code is notified
				// only when that state is closed, and any other state arriving then is not
				// forwarded.
				if (mIsLoginOut) {
					mIsLoginOut = false;
					if (session.isClosed()) {
						ZergNativeHelp.nativeLoginOutReturn();
					}
				} else {
					mfacebookCallback.SessionStatusCallback(session, state, exception);
				}
			}
		}

	}
	
}
