// Stand-in for AndroidX Media3 (androidx.media3:media3-exoplayer / media3-common, AARs): the player, built over Android's MediaPlayer.
package androidx.media3.exoplayer;

import android.content.Context;
import androidx.media3.common.Player;

public interface ExoPlayer extends Player {
    final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public ExoPlayer build() {
            return new MediaPlayerExoPlayer(context);
        }
    }
}
