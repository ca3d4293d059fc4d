/* Stand-in for Google Analytics (outside code that can't be had here): builds hits as parameter maps. */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Each builder fills a string map, with its constructor setting the hit type; build returns a
 * copy, so later setter calls leave built hits unchanged.
 */
public final class HitBuilders {
    private static class Builder<T extends Builder<T>> {
        final Map<String, String> map = new HashMap<>();

        @SuppressWarnings("unchecked")
        public T setCampaignParamsFromUrl(String url) {
            map.put("&cu", url);
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<>(map);
        }
    }

    public static class ScreenViewBuilder extends Builder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            map.put("&t", "screenview");
        }
    }

    public static class EventBuilder extends Builder<EventBuilder> {
        public EventBuilder() {
            map.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            map.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            map.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            map.put("&el", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            map.put("&ev", Long.toString(value));
            return this;
        }
    }
}
