// Stand-in for RongCloud's RongIM: no chat cloud; connect answers at once from the token,
// and the chat screens are only logged (android.util.Log, tag "RongIM").
package io.rong.imkit;

import java.util.List;

import android.content.Context;
import android.util.Log;

import io.rong.imlib.RongIMClient;

public class RongIM {

	public static final String TAG = "RongIM";

	private static final RongIM INSTANCE = new RongIM();
	private static GetFriendsProvider sFriendsProvider;

	/** Supplies the friend list for the conversation screens. */
	public interface GetFriendsProvider {
		List<RongIMClient.UserInfo> getFriends();
	}

	private RongIM() {
	}

	/** Does nothing. */
	public static void init(Context context) {
	}

	/** Calls back at once: onSuccess(token) for a non-empty token, otherwise onError(TOKEN_INCORRECT). */
	public static void connect(String token, RongIMClient.ConnectCallback callback) {
		if (token != null && token.length() > 0) {
			callback.onSuccess(token);
		} else {
			callback.onError(RongIMClient.ConnectCallback.ErrorCode.TOKEN_INCORRECT);
		}
	}

	public static RongIM getInstance() {
		return INSTANCE;
	}

	public static void setGetFriendsProvider(GetFriendsProvider provider) {
		sFriendsProvider = provider;
	}

	/** Only logs "startPrivateChat <targetUserId> <title>". */
	public void startPrivateChat(Context context, String targetUserId, String title) {
		Log.i(TAG, "startPrivateChat " + targetUserId + " " + title);
	}

	/** Only logs "startConversationList". */
	public void startConversationList(Context context) {
		Log.i(TAG, "startConversationList");
	}
}
