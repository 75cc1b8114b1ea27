// Stand-in for the RenlaRix ad SDK (not served on Maven Central): the targeting data the app hands the SDK, kept for its ad requests.
package com.renlarix.sdk;

import java.util.HashMap;
import java.util.Map;

public final class RenlaRixTargetingData {
    private static final Map<String, String> extendedUserIds = new HashMap<>();

    private RenlaRixTargetingData() {}

    /** One user id per source (e.g. "uidapi.com"); a null id removes it. */
    public static synchronized void setExtendedUserId(String source, String id) {
        if (id == null) extendedUserIds.remove(source); else extendedUserIds.put(source, id);
    }

    public static synchronized String getExtendedUserId(String source) {
        return extendedUserIds.get(source);
    }
}
