// Stand-in for the BidMachine SDK (io.bidmachine:ads, not served): the init callback.
package io.bidmachine;

public interface InitializationCallback {
    void onInitialized();
}
