// Stand-in for RongCloud's RongIMClient: only the nested types this app names (no chat cloud behind it).
package io.rong.imlib;

public class RongIMClient {

	private RongIMClient() {
	}

	/** Result of RongIM.connect. */
	public abstract static class ConnectCallback {

		/** Nested here so callers can name it unqualified inside their ConnectCallback subclass. */
		public enum ErrorCode {
			TOKEN_INCORRECT, UNKNOWN
		}

		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);
	}

	/** A chat user as returned by RongIM.GetFriendsProvider. */
	public static class UserInfo {
		private final String userId;
		private final String name;
		private final String portraitUri;

		public UserInfo(String userId, String name, String portraitUri) {
			this.userId = userId;
			this.name = name;
			this.portraitUri = portraitUri;
		}

		public String getUserId() {
			return userId;
		}

		public String getName() {
			return name;
		}

		public String getPortraitUri() {
			return portraitUri;
		}
	}
}
