/*
 * Plays a video ad element. It builds a player on the UI thread, loads the media through a
 * repository callback, and passes player events to an optional VideoMeasurer and to the event
 * object from p(). c() starts the flow: it checks the source, picks a player key and requests the
 * media, and b_2 then applies the delivered URI to the player held in j. Most control calls are
 * posted to the UI thread and do nothing while j is null, and v() ends the cycle by releasing the
 * player and clearing j.
 */
package io.bidmachine.rendering.internal.adform.video;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import io.bidmachine.rendering.internal.adform.c_2;
import io.bidmachine.rendering.internal.adform.video.player.d_2;
import io.bidmachine.rendering.internal.l_2;
import io.bidmachine.rendering.internal.m_2;
import io.bidmachine.rendering.internal.o_2;
import io.bidmachine.rendering.internal.s_2;
import io.bidmachine.rendering.measurer.Measurer;
import io.bidmachine.rendering.measurer.VideoMeasurer;
import io.bidmachine.rendering.model.AdElementParams;
import io.bidmachine.rendering.model.Error;
import io.bidmachine.rendering.model.MediaSource;
import io.bidmachine.rendering.utils.UiUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class a_2 extends io.bidmachine.rendering.internal.adform.a_2 implements o_2 {

    /**
     * Null before creation succeeds and again after x() releases the player, so readers check it
     * first.
     */
    io.bidmachine.rendering.internal.adform.video.player.b_2 j;
    /**
     * Optional, so each use is guarded by a null check.
     */
    private final VideoMeasurer i;

    /**
     * Listener attached to each new player. Most callbacks inform the measurer when there is one,
     * then notify the event object from p() or r().
     */
    public class a_3 implements d_2 {

        // Guards against reporting completion more than once
        private final AtomicBoolean a = new AtomicBoolean(false);

        @Override
        public void b(io.bidmachine.rendering.internal.adform.video.player.b_2 player) {
            // Runs a() on every call, so shown is reported again each time this callback fires,
            // and always before resume.
            a();
            if (i != null) {
                i.onMediaResumed();
            }
            p().b();
        }

        @Override
        public void c(io.bidmachine.rendering.internal.adform.video.player.b_2 player) {
            if (i != null) {
                i.onMediaPaused();
            }
            p().h();
        }

        @Override
        public void i(io.bidmachine.rendering.internal.adform.video.player.b_2 player) {
            // Only the first completion gets past this check, and any later call, including the
            // one made after a player error, returns here.
            if (!a.compareAndSet(false, true)) {
                return;
            }
            if (i != null) {
                i.onMediaCompleted();
            }
            p().a();
        }

        @Override
        public void h(io.bidmachine.rendering.internal.adform.video.player.b_2 player) {
            if (i != null) {
                i.onMediaMidpoint();
            }
            p().j();
        }

        @Override
        public void g(io.bidmachine.rendering.internal.adform.video.player.b_2 player) {
            if (i != null) {
                i.onMediaStarted(player.g(), player.getVolume());
            }
            p().m();
        }

        @Override
        public void e(io.bidmachine.rendering.internal.adform.video.player.b_2 player) {
            if (i != null) {
                i.onMediaThirdQuartile();
            }
            p().d();
        }

        @Override
        public void a(io.bidmachine.rendering.internal.adform.video.player.b_2 player) {
            if (i != null) {
                i.onMediaFirstQuartile();
            }
            p().l();
        }

        @Override
        public void d(io.bidmachine.rendering.internal.adform.video.player.b_2 player) {
            if (i != null) {
                i.onMediaSkipped();
            }
            p().e();
        }

        /**
         * Goes through the outer a(error), which ends in r().c. The other error callback below
         * uses the outer b(error) and r().a instead.
         */
        @Override
        public void b(io.bidmachine.rendering.internal.adform.video.player.b_2 player, Error error) {
            a_2.this.a(error);
        }

        @Override
        public void a(io.bidmachine.rendering.internal.adform.video.player.b_2 player, Error error) {
            a_2.this.b(error);
            // Forces the completion path after the error, and that path is skipped if completion
            // was already reported.
            i(player);
        }

        @Override
        public void a(io.bidmachine.rendering.internal.adform.video.player.b_2 player, long timeMs) {
            p().a(player.g(), timeMs);
        }

        /**
         * True calls f() on the event object and false calls c(); the measurer is not told.
         */
        @Override
        public void a(io.bidmachine.rendering.internal.adform.video.player.b_2 player, boolean isMuted) {
            io.bidmachine.rendering.internal.event.a_2 events = p();
            if (isMuted) {
                events.f();
            } else {
                events.c();
            }
        }

        /**
         * Volume changes reach only the measurer, not the event object.
         */
        @Override
        public void a(io.bidmachine.rendering.internal.adform.video.player.b_2 player, float volume) {
            if (i != null) {
                i.onMediaVolumeChanged(volume);
            }
        }

        @Override
        public void f(io.bidmachine.rendering.internal.adform.video.player.b_2 player) {
            if (i != null) {
                i.onViewReady(player.o());
            }
            r().b(a_2.this);
        }

        public void a() {
            if (i != null) {
                i.onShown();
            }
            r().a(a_2.this);
        }
    }

    public a_2(Context context,
               io.bidmachine.rendering.internal.repository.a_2 repository,
               AdElementParams params,
               c_2 callback,
               io.bidmachine.rendering.internal.event.a_2 events,
               VideoMeasurer measurer) {
        super(context, repository, params, callback, events);
        this.i = measurer;
    }

    /**
     * Both error helpers notify the measurer first and differ only in the r() method they call: c
     * here and a in b(error).
     */
    private void a(Error error) {
        Measurer measurer = this.i;
        if (measurer != null) {
            measurer.onError(error);
        }
        r().c(this, error);
    }

    private void b(Error error) {
        Measurer measurer = this.i;
        if (measurer != null) {
            measurer.onError(error);
        }
        r().a(this, error);
    }

    @Override
    public void u() {
        super.u();
        Measurer measurer = this.i;
        if (measurer != null) {
            measurer.onClicked();
        }
    }

    @Override
    public void c() {
        String source = i().getSource();
        // With a null or empty source, for example "", the error path runs and neither a player
        // nor a media request is created.
        if (TextUtils.isEmpty(source)) {
            a(new Error("Source is null or empty"));
            return;
        }
        MediaSource mediaSource = MediaSource.fromUrl(source);
        // Stream delivery always uses the key "exo". Any other type uses the custom param
        // "player", which may be null.
        String playerKey = mediaSource.getDeliveryType() == MediaSource.DeliveryType.STREAM
                ? "exo"
                : i().getCustomParam("player");
        // Player creation is posted to the UI thread while the media request is issued at once.
        // When the URI arrives, b_2 applies it only if a player is held by then.
        UiUtils.onUiThread(() -> b(playerKey));
        t().a(s(), mediaSource, new b_2());
    }

    private void b(String playerKey) {
        try {
            j = io.bidmachine.rendering.internal.adform.video.player.c_2.a(s(), playerKey);
            // The listener is attached before the measurer sees the view, so events from this
            // player reach a_3.
            j.a(new a_3());
            Measurer measurer = this.i;
            if (measurer != null) {
                measurer.onViewCreated(j.o());
            }
        } catch (Throwable th) {
            // Any Throwable from creating or setting up the player becomes an error through the
            // outer a(error).
            m_2.b(th);
            a(Error.create(th));
        }
    }

    @Override
    public View k() {
        io.bidmachine.rendering.internal.adform.video.player.b_2 player = this.j;
        return player != null ? player.o() : null;
    }

    @Override
    public void a(ViewGroup parent) {
        // Posted to the UI thread. Only the measurer is informed, and only when both it and a
        // player exist.
        UiUtils.onUiThread((l_2) () -> b(parent));
    }

    private void b(ViewGroup parent) {
        Measurer measurer = this.i;
        if (measurer != null) {
            io.bidmachine.rendering.internal.adform.video.player.b_2 player = this.j;
            if (player != null) {
                measurer.onViewAddedToContainer(player.o(), parent);
            }
        }
    }

    /**
     * With a measurer, w is handed to measurer.destroy as the step to run afterwards; without one,
     * release starts at once.
     */
    @Override
    public void v() {
        Measurer measurer = this.i;
        if (measurer != null) {
            measurer.destroy((l_2) this::w);
        } else {
            w();
        }
    }

    public void w() {
        UiUtils.onUiThread((l_2) this::x);
    }

    @Override
    public void b() {
        f();
    }

    /**
     * Like d, f, j and l, this posts to the UI thread and does nothing if no player is held when
     * the posted task runs.
     */
    @Override
    public void e() {
        UiUtils.onUiThread((l_2) this::A);
    }

    private void A() {
        io.bidmachine.rendering.internal.adform.video.player.b_2 player = this.j;
        if (player != null) {
            player.play();
        }
    }

    @Override
    public void d() {
        UiUtils.onUiThread((l_2) this::z);
    }

    private void z() {
        io.bidmachine.rendering.internal.adform.video.player.b_2 player = this.j;
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void f() {
        UiUtils.onUiThread((l_2) this::B);
    }

    private void B() {
        s_2 player = this.j;
        if (player != null) {
            player.f();
        }
    }

    @Override
    public void j() {
        UiUtils.onUiThread((l_2) this::C);
    }

    private void C() {
        o_2 player = this.j;
        if (player != null) {
            player.j();
        }
    }

    @Override
    public void l() {
        UiUtils.onUiThread((l_2) this::y);
    }

    private void y() {
        o_2 player = this.j;
        if (player != null) {
            player.l();
        }
    }

    private void x() {
        io.bidmachine.rendering.internal.adform.video.player.b_2 player = this.j;
        if (player != null) {
            player.a();
            // Clearing j after release turns any later posted control call into a no-op.
            this.j = null;
        }
    }

    /**
     * Receives the result of the media request started in c().
     */
    public class b_2 implements io.bidmachine.rendering.internal.repository.c_2 {

        @Override
        public void onSuccess(Object value) {
            // The value is cast to Uri, so a value of any other type throws ClassCastException
            // here.
            b((Uri) value);
        }

        @Override
        public void onError(Error error) {
            // Failures take the same error path as an empty source.
            a_2.this.a(error);
        }

        public void b(Uri value) {
            // Applying the URI moves to the UI thread, where the player is also created and
            // controlled.
            UiUtils.onUiThread(() -> a(value));
        }

        private void a(Uri uri) {
            try {
                io.bidmachine.rendering.internal.adform.video.player.b_2 player = j;
                if (player != null) {
                    // The URI is set before prepare, and any Throwable from either step becomes an
                    // error through the outer a(error).
                    player.a(uri);
                    j.prepare();
                }
            } catch (Throwable th) {
                m_2.b(th);
                a_2.this.a(Error.create(th));
            }
        }
    }
}
