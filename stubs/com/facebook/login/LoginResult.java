/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): a completed login. */
package com.facebook.login;

public final class LoginResult {
    LoginResult() {
    }
}
