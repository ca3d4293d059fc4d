/* Stand-in for Google App Indexing (outside code that can't be had here): records the actions that are in progress. */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public final class AppIndexApi {
    private final List<Action> started = new ArrayList<>();

    AppIndexApi() {
    }

    public synchronized void start(GoogleApiClient client, Action action) {
        started.add(action);
    }

    public synchronized void end(GoogleApiClient client, Action action) {
        for (int i = 0; i < started.size(); i++) {
            Action open = started.get(i);
            if (open.type.equals(action.type) && open.appUri.equals(action.appUri)) {
                started.remove(i);
                return;
            }
        }
    }
}
