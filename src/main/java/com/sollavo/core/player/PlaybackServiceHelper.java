/*
 * Builds explicit intents for PlaybackService and starts the service with each one, so any context
 * can drive playback without a reference to it; the action of every intent sent is stored as the
 * last action.
 */
package com.sollavo.core.player;

import android.content.Context;
import android.content.Intent;

import com.sollavo.core.models.ShowModel;

/**
 * Sends the playback actions to PlaybackService and remembers the last one.
 */
public class PlaybackServiceHelper {
    /**
     * Null until the first action is sent or set.
     */
    private static String lastAction;

    public static void play(Context context, ShowModel show) {
        send(context, new Intent(PlaybackService.ACTION_PLAY).putExtra(PlaybackService.EXTRA_SHOW, show));
    }

    public static void pause(Context context) {
        send(context, new Intent(PlaybackService.ACTION_PAUSE));
    }

    public static void resume(Context context) {
        send(context, new Intent(PlaybackService.ACTION_RESUME));
    }

    /**
     * Without EXTRA_LIVE, the service logs the current show's live flag.
     */
    public static void stop(Context context) {
        send(context, new Intent(PlaybackService.ACTION_STOP));
    }

    public static void stop(Context context, boolean isLive) {
        send(context, new Intent(PlaybackService.ACTION_STOP).putExtra(PlaybackService.EXTRA_LIVE, isLive));
    }

    /**
     * Moves the position by the seconds given; negative seconds go back.
     */
    public static void seek(Context context, int seconds) {
        send(context, new Intent(PlaybackService.ACTION_SEEK).putExtra(PlaybackService.EXTRA_SECONDS, seconds));
    }

    public static void setLastAction(String action) {
        lastAction = action;
    }

    public static String getLastAction() {
        return lastAction;
    }

    private static void send(Context context, Intent intent) {
        setLastAction(intent.getAction());
        // setClass makes the intent explicit; startService creates the service if needed and
        // delivers the intent to onStartCommand.
        context.startService(intent.setClass(context, PlaybackService.class));
    }
}
