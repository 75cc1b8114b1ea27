/*
 * Immutable pair of an SDK init listener and a Context, both fixed once at construction.
 */
package callanix;

import android.content.Context;

import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbSdkInitListener;

public final class SdkInitConfig {
   public final CrackleRtbSdkInitListener initListener;
   public final Context appContext;

   public SdkInitConfig(CrackleRtbSdkInitListener listener, Context context) {
      this.initListener = listener;
      this.appContext = context;
   }
}
