package com.welvivel.xivetv.twitter;

/**
 * The app's Twitter consumer key and secret, as TwitterActivity spells them out.
 */
public class DefaultKeysProvider implements KeysProvider {
    @Override
    public String getKey1() {
        return "YOUR_TWITTER_CONSUMER_KEY";
    }

    @Override
    public String getKey2() {
        return "YOUR_TWITTER_CONSUMER_SECRET";
    }
}
