package model;

/**
 * The answer of a one-key login that AuthCallback.onTokenResult receives (the one-key SDK is a
 * sign-in service with a plain stand-in in stubs/com/chuanglan). Its callers read none of its
 * fields.
 */
public class TokenResult {
}
