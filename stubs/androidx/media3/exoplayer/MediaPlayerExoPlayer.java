// Stand-in for AndroidX Media3 (androidx.media3:media3-exoplayer / media3-common, AARs): ExoPlayer's work done by android.media.MediaPlayer.
package androidx.media3.exoplayer;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class MediaPlayerExoPlayer implements ExoPlayer {
    private final Context context;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private MediaItem mediaItem;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean prepared;
    private float volume = 1f;

    MediaPlayerExoPlayer(Context context) {
        this.context = context;
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    @Override
    public void prepare() {
        if (mediaItem == null || mediaPlayer != null) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        setState(STATE_BUFFERING);
        try {
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());
            player.setOnPreparedListener(mp -> {
                prepared = true;
                mp.setVolume(volume, volume);
                setState(STATE_READY);
                if (playWhenReady) {
                    mp.start();
                    notifyPlaying(true);
                }
            });
            player.setOnCompletionListener(mp -> {
                notifyPlaying(false);
                setState(STATE_ENDED);
            });
            player.setOnErrorListener((mp, what, extra) -> {
                fail(new PlaybackException("MediaPlayer error " + what + "/" + extra, null,
                        PlaybackException.ERROR_CODE_DECODING_FAILED));
                return true;
            });
            player.setDataSource(context, mediaItem.uri);
            player.prepareAsync();
        } catch (Exception e) {
            fail(new PlaybackException(e.getMessage(), e, PlaybackException.ERROR_CODE_IO_UNSPECIFIED));
        }
    }

    @Override
    public void play() {
        playWhenReady = true;
        if (prepared && mediaPlayer != null && !mediaPlayer.isPlaying() && state != STATE_ENDED) {
            mediaPlayer.start();
            notifyPlaying(true);
        }
    }

    @Override
    public void pause() {
        playWhenReady = false;
        if (prepared && mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            notifyPlaying(false);
        }
    }

    @Override
    public void stop() {
        playWhenReady = false;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
        }
        prepared = false;
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        listeners.clear();
    }

    @Override
    public boolean isPlaying() {
        return prepared && mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public long getDuration() {
        return prepared && mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return prepared && mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void setVolume(float volume) {
        this.volume = Math.max(0f, Math.min(1f, volume));
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(this.volume, this.volume);
        }
    }

    @Override
    public float getVolume() {
        return volume;
    }

    private void setState(int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        for (Listener listener : listeners) {
            listener.onPlaybackStateChanged(newState);
        }
    }

    private void notifyPlaying(boolean playing) {
        for (Listener listener : listeners) {
            listener.onIsPlayingChanged(playing);
        }
    }

    private void fail(PlaybackException error) {
        prepared = false;
        handler.post(() -> {
            setState(STATE_IDLE);
            for (Listener listener : listeners) {
                listener.onPlayerError(error);
            }
        });
    }
}
