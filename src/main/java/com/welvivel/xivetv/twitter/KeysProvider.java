package com.welvivel.xivetv.twitter;

/**
 * The Twitter application's consumer key (getKey1) and secret (getKey2).
 */
public interface KeysProvider {
    String getKey1();

    String getKey2();
}
