// Stand-in for the ExoPlayer r2 API (no decoding): keeps state, reads the source on a thread.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Reads the source's bytes on its own thread instead of decoding them. State, position and end of
 * playback are derived from the byte count and the clock.
 */
public class SimpleExoPlayer implements ExoPlayer {
    private final Handler handler = new Handler(Looper.myLooper());
    private final Set<EventListener> listeners = new CopyOnWriteArraySet<>();
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private float volume = 1f;
    private PlaybackParameters parameters = new PlaybackParameters(1f, 1f);
    private Timeline timeline;
    private long durationMs = C.TIME_UNSET;
    private long positionMs;
    private long positionTimeMs;
    private Load load;
    private boolean loaded;
    private final Runnable endCheck = this::checkEnd;

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Empty body: the listener is dropped and never called, whereas the library's player registers
     * it for audio renderer events.
     */
    public void setAudioDebugListener(AudioRendererEventListener listener) {
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            change(playWhenReady, state);
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    /**
     * Only stored. With no audio output, the volume changes nothing, unlike in the library's
     * player.
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setPlaybackParameters(PlaybackParameters parameters) {
        this.parameters = parameters;
        handler.post(() -> {
            for (EventListener listener : listeners) {
                listener.onPlaybackParametersChanged(parameters);
            }
        });
    }

    public PlaybackParameters getPlaybackParameters() {
        return parameters;
    }

    public Timeline getCurrentTimeline() {
        return timeline;
    }

    public int getCurrentWindowIndex() {
        return 0;
    }

    public long getDuration() {
        return durationMs;
    }

    public long getCurrentPosition() {
        // The position comes from elapsed clock time while ready and playing, not from rendered
        // audio as in the library.
        boolean playing = state == STATE_READY && playWhenReady;
        return playing ? positionMs + SystemClock.elapsedRealtime() - positionTimeMs : positionMs;
    }

    public void seekTo(long positionMs) {
        anchor(positionMs);
        checkEnd();
    }

    private void anchor(long positionMs) {
        this.positionMs = positionMs;
        positionTimeMs = SystemClock.elapsedRealtime();
    }

    public void prepare(MediaSource source, boolean resetPosition, boolean resetState) {
        cancelLoad();
        if (resetPosition) {
            anchor(0);
        }
        timeline = null;
        durationMs = C.TIME_UNSET;
        setState(STATE_BUFFERING);
        load = new Load(source);
        new Thread(load).start();
    }

    public void stop() {
        cancelLoad();
        setState(STATE_IDLE);
    }

    /**
     * Only cancels the read and leaves the state unchanged, whereas the library's release frees
     * the player's renderers and playback thread.
     */
    public void release() {
        cancelLoad();
    }

    private void cancelLoad() {
        loaded = false;
        if (load != null) {
            load.canceled = true;
            try {
                load.dataSource.close();
            } catch (IOException ignored) {
            }
            load = null;
        }
    }

    private void setState(int state) {
        if (this.state != state) {
            change(playWhenReady, state);
        }
    }

    private void change(boolean playWhenReady, int state) {
        anchor(getCurrentPosition());
        this.playWhenReady = playWhenReady;
        this.state = state;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
        checkEnd();
    }

    /** Once the bytes are read: ends when the play position reaches the duration, or at once with no duration. */
    private void checkEnd() {
        handler.removeCallbacks(endCheck);
        if (!loaded || state != STATE_READY) {
            return;
        }
        long left = durationMs == C.TIME_UNSET ? 0 : durationMs - getCurrentPosition();
        if (left <= 0) {
            setState(STATE_ENDED);
        } else if (playWhenReady) {
            handler.postDelayed(endCheck, left);
        }
    }

    /** Reads the source once; results reach the player's looper unless cancelled. */
    private final class Load implements Runnable {
        final MediaSource source;
        final DataSource dataSource;
        volatile boolean canceled;

        Load(MediaSource source) {
            this.source = source;
            dataSource = source.dataSourceFactory.createDataSource();
        }

        @Override
        public void run() {
            DataSpec dataSpec = new DataSpec(source.uri);
            long bytes = 0;
            try {
                long length = dataSource.open(dataSpec);
                byte[] buffer = new byte[16 * 1024];
                for (int n; !canceled && (n = dataSource.read(buffer, 0, buffer.length)) != -1; bytes += n) {
                    if (bytes == 0 && n > 0) {
                        post(() -> {
                            // No decoding: the duration assumes a 128 kbit/s stream.
                            durationMs = length == C.LENGTH_UNSET ? C.TIME_UNSET : length / 16;
                            timeline = new Timeline(length != C.LENGTH_UNSET);
                            for (EventListener listener : listeners) {
                                listener.onTimelineChanged(timeline, null);
                            }
                            setState(STATE_READY);
                        });
                    }
                }
                post(() -> {
                    loaded = true;
                    checkEnd();
                });
            } catch (IOException e) {
                if (!canceled) {
                    source.onLoadError(dataSpec, e);
                    post(() -> {
                        for (EventListener listener : listeners) {
                            listener.onPlayerError(new ExoPlaybackException(e));
                        }
                        setState(STATE_IDLE);
                    });
                }
            } finally {
                try {
                    dataSource.close();
                } catch (IOException ignored) {
                }
            }
        }

        private void post(Runnable action) {
            handler.post(() -> {
                if (load == this) {
                    action.run();
                }
            });
        }
    }
}
