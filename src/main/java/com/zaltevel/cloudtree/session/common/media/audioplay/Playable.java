/*
 * Interface for an audio clip: its length, file path and a test for whether another clip is the
 * same audio.
 */
package com.zaltevel.cloudtree.session.common.media.audioplay;

/**
 * 可播放的音频
 */
public interface Playable {

    /** 时长，毫秒 */
    long getDuration();

    String getPath();

    boolean isAudioEqual(Playable audio);
}
