package com.syranix.pensamentododia.app;

import android.content.SharedPreferences;
import android.util.Log;

import com.syranix.pensamentododia.Constants;
import com.syranix.pensamentododia.model.UserProfile;
import com.syranix.pensamentododia.model.webapi.LoginRequest;
import com.syranix.pensamentododia.model.webapi.LoginResponse;
import com.syranix.pensamentododia.model.webapi.RefreshTokenRequest;
import com.syranix.pensamentododia.model.webapi.RefreshTokenResponse;
import com.syranix.pensamentododia.model.webapi.UserProfileRequest;
import com.syranix.pensamentododia.model.webapi.UserProfileResponse;
import com.syranix.pensamentododia.webapi.WebApiHelper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The app's own user session, kept in the application preferences so it survives a restart.
 * <ul>
 * <li>opened: a refresh token and a user profile are stored;</li>
 * <li>active: opened, and the access token has not expired yet.</li>
 * </ul>
 * Tokens come from /oauth (password grant on open, refresh_token grant on restore). Every callback
 * runs on the main thread.
 */
public class UserSession {

    private static final String TAG = "UserSession";

    private static final String KEY_ACCESS_TOKEN = "PDD_SESSION_ACCESS_TOKEN";
    private static final String KEY_REFRESH_TOKEN = "PDD_SESSION_REFRESH_TOKEN";
    private static final String KEY_EXPIRES_AT = "PDD_SESSION_EXPIRES_AT"; // ms since epoch
    private static final String KEY_USER_ID = "PDD_SESSION_USER_ID";
    private static final String KEY_USER_NICK = "PDD_SESSION_USER_NICK";
    private static final String KEY_USER_PICTURE_URL = "PDD_SESSION_USER_PICTURE_URL";

    /**
     * Result of openSession and restoreSession. failure receives the retrofit error as it is
     * (RetrofitError is a RuntimeException).
     */
    public static interface UserSessionOpenCallback {
        void failure(RuntimeException e);

        void success(UserProfile user);
    }

    private SharedPreferences getPreferences() {
        return StandAloneApp.getInstance().getPreferences();
    }

    private WebApiHelper getWebApi() {
        return WebApiHelper.getInstance(StandAloneApp.getContext());
    }

    public boolean isOpened() {
        SharedPreferences prefs = getPreferences();
        return !isEmpty(prefs.getString(KEY_REFRESH_TOKEN, null))
                && !isEmpty(prefs.getString(KEY_USER_ID, null));
    }

    public boolean isActive() {
        return isOpened() && !isEmpty(getAccessToken());
    }

    /**
     * The stored profile, or null when no session is opened.
     */
    public UserProfile getUser() {
        if (!isOpened()) {
            return null;
        }
        SharedPreferences prefs = getPreferences();
        UserProfile user = new UserProfile();
        user.id = prefs.getString(KEY_USER_ID, UserProfile.NO_ID);
        user.nick = prefs.getString(KEY_USER_NICK, "");
        user.pictureUrl = prefs.getString(KEY_USER_PICTURE_URL, "");
        return user;
    }

    /**
     * The id of the logged user, or UserProfile.NO_ID when no session is opened.
     */
    public String getUserId() {
        if (!isOpened()) {
            return UserProfile.NO_ID;
        }
        return getPreferences().getString(KEY_USER_ID, UserProfile.NO_ID);
    }

    /**
     * The stored access token while it has not expired, else null. WebApiHelper sends it as the
     * bearer token.
     */
    public String getAccessToken() {
        boolean expired = System.currentTimeMillis() >= getPreferences().getLong(KEY_EXPIRES_AT, 0L);
        return expired ? null : getPreferences().getString(KEY_ACCESS_TOKEN, null);
    }

    /**
     * Logs in with the provider credentials (loginType names the provider, userId and password are
     * the provider's user id and token), stores the tokens, then reads and stores the profile.
     * A session opened before is replaced. On a failure nothing of the new session is kept.
     */
    public void openSession(final String loginType, final String userId, final String password,
                            final UserSessionOpenCallback cb) {
        closeSession();

        LoginRequest loginRequest = new LoginRequest(LoginRequest.GRANT_TYPE_PASSWORD,
                Constants.API_CLIENT_ID, userId, password, loginType);
        getWebApi().requestLogin(TAG, loginRequest, new Callback<LoginResponse>() {
            @Override
            public void failure(RetrofitError error) {
                Log.w(TAG, "openSession, login failed: " + error.getMessage());
                closeSession();
                cb.failure(error);
            }

            @Override
            public void success(LoginResponse data, Response response) {
                // The access token must be stored before the profile request, which needs it.
                storeTokens(data.getAccess_token(), data.getRefresh_token(), data.getExpires_in());
                requestProfile(data.getUser_id(), cb);
            }
        });
    }

    private void requestProfile(final String appUserId, final UserSessionOpenCallback cb) {
        getWebApi().requestUserProfile(TAG, new UserProfileRequest(appUserId),
                new Callback<UserProfileResponse>() {
                    @Override
                    public void failure(RetrofitError error) {
                        Log.w(TAG, "openSession, profile failed: " + error.getMessage());
                        closeSession();
                        cb.failure(error);
                    }

                    @Override
                    public void success(UserProfileResponse data, Response response) {
                        UserProfile user = new UserProfile();
                        user.id = data.getId();
                        user.nick = data.getNick();
                        user.pictureUrl = data.getPictureUrl();
                        storeUser(user);
                        cb.success(user);
                    }
                });
    }

    /**
     * Gets a new access token with the stored refresh token. When that fails the session is
     * closed, so the user can log in again.
     */
    public void restoreSession(final UserSessionOpenCallback cb) {
        String refreshToken = getPreferences().getString(KEY_REFRESH_TOKEN, null);
        RefreshTokenRequest refreshRequest =
                new RefreshTokenRequest("refresh_token", Constants.API_CLIENT_ID, refreshToken);
        getWebApi().requestRefreshToken(TAG, refreshRequest, new Callback<RefreshTokenResponse>() {
            @Override
            public void failure(RetrofitError error) {
                Log.w(TAG, "restoreSession failed: " + error.getMessage());
                closeSession();
                cb.failure(error);
            }

            @Override
            public void success(RefreshTokenResponse data, Response response) {
                storeTokens(data.getAccess_token(), data.getRefresh_token(), data.getExpires_in());
                cb.success(getUser());
            }
        });
    }

    /**
     * Forgets tokens and profile. Afterwards the session is neither opened nor active.
     */
    public void closeSession() {
        getPreferences().edit()
                .remove(KEY_ACCESS_TOKEN)
                .remove(KEY_REFRESH_TOKEN)
                .remove(KEY_EXPIRES_AT)
                .remove(KEY_USER_ID)
                .remove(KEY_USER_NICK)
                .remove(KEY_USER_PICTURE_URL)
                .commit();
    }

    /**
     * expiresInSeconds counts from now; the expiry is stored as a local time in ms.
     */
    private void storeTokens(String accessToken, String refreshToken, long expiresInSeconds) {
        long expiresAt = System.currentTimeMillis() + expiresInSeconds * 1000L;
        getPreferences().edit()
                .putString(KEY_ACCESS_TOKEN, accessToken)
                .putString(KEY_REFRESH_TOKEN, refreshToken)
                .putLong(KEY_EXPIRES_AT, expiresAt)
                .commit();
    }

    private void storeUser(UserProfile user) {
        getPreferences().edit()
                .putString(KEY_USER_ID, user.id)
                .putString(KEY_USER_NICK, user.nick)
                .putString(KEY_USER_PICTURE_URL, user.pictureUrl)
                .commit();
    }

    private static boolean isEmpty(String value) {
        return value == null || value.equals("");
    }
}
