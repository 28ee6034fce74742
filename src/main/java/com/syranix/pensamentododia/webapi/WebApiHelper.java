package com.syranix.pensamentododia.webapi;

import android.content.Context;

import com.syranix.pensamentododia.Constants;
import com.syranix.pensamentododia.app.StandAloneApp;
import com.syranix.pensamentododia.interfaces.ApiSyranixService;
import com.syranix.pensamentododia.model.webapi.CommentAddRequest;
import com.syranix.pensamentododia.model.webapi.CommentAddResponse;
import com.syranix.pensamentododia.model.webapi.CommentsListRequest;
import com.syranix.pensamentododia.model.webapi.CommentsListResponse;
import com.syranix.pensamentododia.model.webapi.LoginRequest;
import com.syranix.pensamentododia.model.webapi.LoginResponse;
import com.syranix.pensamentododia.model.webapi.RefreshTokenRequest;
import com.syranix.pensamentododia.model.webapi.RefreshTokenResponse;
import com.syranix.pensamentododia.model.webapi.SuggestionAddRequest;
import com.syranix.pensamentododia.model.webapi.SuggestionAddResponse;
import com.syranix.pensamentododia.model.webapi.UserProfileRequest;
import com.syranix.pensamentododia.model.webapi.UserProfileResponse;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

/**
 * Single entry point to the web API. The retrofit client is built once, against
 * Constants.URL_WEB_API with the default Gson converter. Each request method passes the caller's
 * tag (sent as the Referer header), the body and the callback straight to ApiSyranixService.
 * Callbacks arrive on the main thread (retrofit's Android callback executor).
 */
public class WebApiHelper {

    private static WebApiHelper myWebApiHelper = null;

    private final ApiSyranixService mService;

    /**
     * Callers may pass an activity. The client needs no context, so none is kept and no activity
     * is held past its life by this singleton.
     */
    public static synchronized WebApiHelper getInstance(Context context) {
        if (myWebApiHelper == null) {
            myWebApiHelper = new WebApiHelper();
        }
        return myWebApiHelper;
    }

    private WebApiHelper() {
        // The token is read on every request, so a session opened, refreshed or closed later is
        // picked up without rebuilding the client. ApiSyranixService has no Authorization
        // parameter, so this is the only place the header can be added.
        RequestInterceptor authInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                String accessToken = StandAloneApp.getUserSession().getAccessToken();
                if (accessToken != null && !accessToken.equals("")) {
                    request.addHeader("Authorization", Constants.API_PRE_TOKEN + accessToken);
                }
            }
        };

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(Constants.URL_WEB_API)
                .setRequestInterceptor(authInterceptor)
                .build();
        mService = restAdapter.create(ApiSyranixService.class);
    }

    public void requestLogin(String tag, LoginRequest request, Callback<LoginResponse> cb) {
        mService.requestLogin(tag, request, cb);
    }

    public void requestRefreshToken(String tag, RefreshTokenRequest request, Callback<RefreshTokenResponse> cb) {
        mService.requestRefreshToken(tag, request, cb);
    }

    public void requestUserProfile(String tag, UserProfileRequest request, Callback<UserProfileResponse> cb) {
        mService.requestUserProfile(tag, request, cb);
    }

    public void requestCommentAdd(String tag, CommentAddRequest request, Callback<CommentAddResponse> cb) {
        mService.requestCommentAdd(tag, request, cb);
    }

    public void requestCommentsList(String tag, CommentsListRequest request, Callback<CommentsListResponse> cb) {
        mService.requestCommentsList(tag, request, cb);
    }

    public void requestSuggestionAdd(String tag, SuggestionAddRequest request, Callback<SuggestionAddResponse> cb) {
        mService.requestSuggestionAdd(tag, request, cb);
    }
}
