/*
 * Defines the player operations PlaybackService drives, with subclasses doing the actual playback;
 * this base holds the current State and a single listener and reports every transition through
 * setState.
 */
package com.sollavo.core.player;

import android.content.Context;

import com.sollavo.core.utils.Logger;

/**
 * Base of the players: keeps the state and tells a listener when it changes.
 */
public abstract class PlayerWrapper {

    public enum State {
        IDLE, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETE, ERROR, REDIRECT
    }

    public interface StateListener {
        void onStateChanged(State state);
    }

    protected Context _context;
    /**
     * Starts as IDLE.
     */
    protected State _currentState = State.IDLE;
    protected boolean internetGone;
    /**
     * Only one listener at a time: setting another replaces it, and null stops notifications.
     */
    private StateListener _stateListener;

    public PlayerWrapper(Context context) {
        _context = context;
    }

    public void setStateListener(StateListener listener) {
        _stateListener = listener;
    }

    public void setState(State state) {
        setState(state, null);
    }

    public void setState(State state, String reason) {
        // Logs the transition before applying it, for example "Player state PREPARING ->
        // PREPARED", with ": " and the reason appended when one is given.
        Logger.logD("Player state " + _currentState + " -> " + state + (reason != null ? ": " + reason : ""));
        _currentState = state;
        // The listener is called on the thread that called setState, after the new state is
        // stored, so getState inside the callback already returns it.
        if (_stateListener != null) {
            _stateListener.onStateChanged(state);
        }
    }

    public State getState() {
        return _currentState;
    }

    public abstract void setDataSource(String url);

    public abstract String getDataSource();

    public abstract void prepareAsync();

    public abstract void prepareAsync(boolean autoStart);

    public abstract void setPlayingSpeed(float speed, float pitch);

    public abstract int rewinds(float seconds);

    public abstract void changePlayedUrl(String streamUrl);

    public abstract boolean isPlaying();

    public abstract void seekTo(int millis);

    public abstract boolean isSeekEnabled();

    public abstract void pause();

    public abstract void start();

    public abstract void forcedStop();

    public abstract void setInternetLost(boolean isInternetLost);

    public abstract void stop();

    public abstract void reset();

    public abstract void release();

    public abstract void setPosition(int position);

    public abstract int getPosition();

    public abstract int getDuration();

    public abstract void setVolume(float volume, boolean isCurrentIsHigher);

    public abstract float getVolume();

    public abstract void bufferingOnLooseConnection();

    public abstract void connectionBack();
}
