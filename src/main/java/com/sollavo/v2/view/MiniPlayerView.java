package com.sollavo.v2.view;

/**
 * The mini player; only the kind of player it stands for is used.
 */
public class MiniPlayerView {

    /**
     * Tells a live-stream player from an on-demand one.
     */
    public enum PlayerType {
        LIVEPLAYER, ONDEMANDPLAYER
    }
}
