/*
 * Wraps an AudioModel as a Playable, forwarding duration and path to it, so BaseAudioControl can
 * play recordings.
 */
package com.zaltevel.cloudtree.utils.audio;

import com.zaltevel.cloudtree.session.common.media.audioplay.Playable;

public class AudioPlayable implements Playable {
    private AudioModel audiomodel;

    public AudioModel getAudiomodel() {
        return audiomodel;
    }

    public AudioPlayable(AudioModel audiomodel ) {
        this.audiomodel = audiomodel;
    }


    @Override
    public long getDuration() {
        return audiomodel.getDuration();
    }

    @Override
    public String getPath() {

        return audiomodel.getPath();
    }

    @Override
    public boolean isAudioEqual(Playable audio) {
        if (AudioPlayable.class.isInstance(audio)) {
            AudioPlayable audioplay = (AudioPlayable) audio;
            // Two wrappers are equal when their paths match as strings; any other Playable type
            // never matches.
            return audiomodel.getPath().toString().equals(audioplay.getPath().toString());
        } else {
            return false;
        }
    }
}
