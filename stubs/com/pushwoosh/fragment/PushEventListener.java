/* Stand-in for the Pushwoosh SDK (a push service, not rebuilt here): what the app hears of push registration and messages. */
package com.pushwoosh.fragment;

public interface PushEventListener {
    void doOnUnregisteredError(String error);

    void doOnRegisteredError(String error);

    void doOnRegistered(String registrationId);

    void doOnMessageReceive(String message);

    void doOnUnregistered(String message);
}
