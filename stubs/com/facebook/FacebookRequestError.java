/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): the error of a failed Graph request. */
package com.facebook;

public final class FacebookRequestError {
    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
