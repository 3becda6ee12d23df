/*
 * Abstract callback that receives a pre-login outcome with its context, and separately a token
 * result.
 */
package sdk.onekey.login;

import android.content.Context;

import model.TokenResult;

public abstract class AuthCallback {
    public abstract void onPreLoginResult(Context context, Boolean isPreLoginResult);
    public abstract void onTokenResult(TokenResult tokenResult);
}
