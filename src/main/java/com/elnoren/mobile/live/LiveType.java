package com.elnoren.mobile.live;

/**
 * What a player menu belongs to: a running live or a replay.
 */
public enum LiveType {
    PLAY, REPLAY
}
