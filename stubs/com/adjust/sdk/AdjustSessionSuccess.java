// Stand-in for the Adjust SDK (com.adjust.sdk:adjust-android, an AAR): a tracked session.
package com.adjust.sdk;

public class AdjustSessionSuccess {
    public String message;
    public String timestamp;
    public String adid;
}
