// Stand-in for Vungle/Liftoff Monetize (com.vungle:vungle-ads, not served): the init callbacks.
package com.vungle.ads;

public interface InitializationListener {
    void onSuccess();
    void onError(VungleError vungleError);
}
