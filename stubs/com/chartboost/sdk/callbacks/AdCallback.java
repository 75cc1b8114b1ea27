// Stand-in for the Chartboost SDK (com.chartboost:chartboost-sdk, not served): the callbacks every ad format reports.
package com.chartboost.sdk.callbacks;

import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.CacheEvent;
import com.chartboost.sdk.events.ClickError;
import com.chartboost.sdk.events.ClickEvent;
import com.chartboost.sdk.events.ImpressionEvent;
import com.chartboost.sdk.events.ShowError;
import com.chartboost.sdk.events.ShowEvent;

public interface AdCallback {
    void onAdLoaded(CacheEvent cacheEvent, CacheError cacheError);
    void onAdRequestedToShow(ShowEvent showEvent);
    void onAdShown(ShowEvent showEvent, ShowError showError);
    void onAdClicked(ClickEvent clickEvent, ClickError clickError);
    void onImpressionRecorded(ImpressionEvent impressionEvent);
}
