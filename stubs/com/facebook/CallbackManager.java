/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): where login callbacks are registered. */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // The stand-in's login shows no screen, so no result comes back through here.
                    return false;
                }
            };
        }
    }
}
