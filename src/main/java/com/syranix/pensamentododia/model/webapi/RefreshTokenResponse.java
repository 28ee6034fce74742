package com.syranix.pensamentododia.model.webapi;

/**
 * Token response of the refresh_token grant at /oauth: the same shape as LoginResponse, since both
 * come from the same path.
 */
public class RefreshTokenResponse extends LoginResponse {
}
