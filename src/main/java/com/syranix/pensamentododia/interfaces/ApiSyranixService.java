/*
 * Describes a Retrofit REST interface whose six calls each POST a request object as the body and
 * report the outcome asynchronously. Retrofit builds the implementation, and each void method
 * hands the parsed response, or the failure, to the Callback given as its last argument. Every
 * call also takes an origin string that is sent as the Referer header. The login and token-refresh
 * calls share the /oauth path and differ only in body and response types, so on the wire only the
 * body's contents tell them apart.
 */
package com.syranix.pensamentododia.interfaces;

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
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;

public interface ApiSyranixService {
    @POST("/oauth")
    void requestLogin(@Header("Referer") String origin, @Body LoginRequest request, Callback<LoginResponse> cb);

    @POST("/oauth")
    void requestRefreshToken(@Header("Referer") String origin, @Body RefreshTokenRequest request, Callback<RefreshTokenResponse> cb);

    @POST("/v2/user/profile")
    void requestUserProfile(@Header("Referer") String origin, @Body UserProfileRequest request, Callback<UserProfileResponse> cb);

    @POST("/v2/comments/add")
    void requestCommentAdd(@Header("Referer") String origin, @Body CommentAddRequest request, Callback<CommentAddResponse> cb);

    @POST("/v2/comments/list")
    void requestCommentsList(@Header("Referer") String origin, @Body CommentsListRequest request, Callback<CommentsListResponse> cb);

    @POST("/v2/collection/suggest")
    void requestSuggestionAdd(@Header("Referer") String origin, @Body SuggestionAddRequest request, Callback<SuggestionAddResponse> cb);
}
