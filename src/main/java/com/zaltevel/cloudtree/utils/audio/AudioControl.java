/*
 * Plays AudioModel recordings through the shared BaseAudioControl logic, using one lazily created
 * instance for the whole process. A delayed play request is wrapped in an AudioPlayable and passed
 * on with persist set to true, but only when external storage is reported present; otherwise a
 * toast is shown instead. getPlayingAudio reverses the wrapping to return the model that is
 * playing now.
 */
package com.zaltevel.cloudtree.utils.audio;

import android.content.Context;
import android.widget.Toast;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.session.common.media.audioplay.BaseAudioControl;
import com.zaltevel.cloudtree.session.common.storage.StorageUtil;

/**
 * 
 * 音频控制器
 *
 */
public class AudioControl extends BaseAudioControl<AudioModel> {

    private static AudioControl mAudioControl = null;

    public AudioControl(Context context) {
        super(context, true);
    }

    /**
     * The context of the first caller is kept; contexts passed on later calls are ignored.
     */
    public static AudioControl getInstance(Context context) {

        if (mAudioControl == null) {
            synchronized (AudioControl.class) {
                if (mAudioControl == null) {
                    mAudioControl = new AudioControl(context);
                }
            }
        }

        return mAudioControl;
    }

    @Override
    public void startPlayAudioDelay(long playDelayTime, AudioModel t, AudioControlListener audioControlListener, int intUsedTime) {
        // intUsedTime becomes the start position of playback.
        startPlayAudio(t, audioControlListener, intUsedTime, true, playDelayTime);
    }

    private void startPlayAudio(AudioModel record, AudioControlListener audioControlListener, int position, boolean persist, long playDelayTime) {
        if (StorageUtil.isExternalStorageExist()) {
            this.startAudio(new AudioPlayable(record), audioControlListener, position, persist, playDelayTime);
        } else {
            Toast.makeText(mContext, R.string.sdcard_not_exist_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public AudioModel getPlayingAudio() {
        // Returns null when nothing is playing or the current playable is another Playable type.
        if (isPlayingAudio() && AudioPlayable.class.isInstance(currentPlayable)) {
            AudioPlayable recordPlayable = (AudioPlayable) currentPlayable;
            return recordPlayable.getAudiomodel();
        } else {
            return null;
        }
    }
}
