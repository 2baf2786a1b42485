/*
 * Plays one audio file at a time with MediaPlayer. startAudio stops whatever is playing and
 * schedules play on a main-thread handler after a delay. play then creates the player, seeks and
 * starts it. The pending runnable and the player together mark the playing state, so a clip still
 * waiting out its delay already counts as playing. stopAudio is the one teardown path for cancel,
 * completion and errors, and reports onEndPlay to the listener of that start.
 */
package com.zaltevel.cloudtree.session.common.media.audioplay;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * 音频播放控制：一次只播放一个音频
 *
 * @param <T> 子类播放的音频模型
 */
public abstract class BaseAudioControl<T> {

    public interface AudioControlListener {
        /** 开始播放 */
        void onAudioControllerReady(Playable playable);

        /** 播放结束或停止 */
        void onEndPlay(Playable playable);
    }

    protected Context mContext;

    protected Playable currentPlayable;

    private final boolean speaker;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private AudioControlListener listener;
    /**
     * Non-null only between scheduling and the delayed run; stopAudio cancels it.
     */
    private Runnable pending;

    /**
     * @param speaker true plays through the loudspeaker (music stream), false through the earpiece
     */
    public BaseAudioControl(Context context, boolean speaker) {
        this.mContext = context;
        this.speaker = speaker;
    }

    public abstract void startPlayAudioDelay(long playDelayTime, T t, AudioControlListener audioControlListener,
                                             int intUsedTime);

    public abstract T getPlayingAudio();

    /**
     * Stops what is playing, then plays the playable from position (ms) after delayMillis. Asking
     * again for the audio that is playing stops it, unless persist, which plays it again.
     */
    protected void startAudio(final Playable playable, AudioControlListener audioControlListener,
                              final int position, boolean persist, long delayMillis) {
        // Computed before stopAudio, which clears currentPlayable.
        boolean same = isPlayingAudio() && currentPlayable.isAudioEqual(playable);
        stopAudio();
        if (same && !persist) {
            return;
        }
        currentPlayable = playable;
        listener = audioControlListener;
        pending = new Runnable() {
            @Override
            public void run() {
                // Cleared first; from here on, the player field alone marks the playing state.
                pending = null;
                play(playable, position);
            }
        };
        handler.postDelayed(pending, delayMillis);
    }

    private void play(final Playable playable, int position) {
        player = new MediaPlayer();
        player.setAudioStreamType(speaker ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopAudio();
            }
        });
        try {
            player.setDataSource(playable.getPath());
            // prepare is synchronous, so loading runs on the main thread that runs this runnable.
            player.prepare();
            player.seekTo(position);
            player.start();
        } catch (Exception e) {
            // Any failure tears down through stopAudio, so the listener gets onEndPlay without
            // ever getting onAudioControllerReady.
            stopAudio();
            return;
        }
        if (listener != null) {
            listener.onAudioControllerReady(playable);
        }
    }

    public boolean isPlayingAudio() {
        return currentPlayable != null && (pending != null || player != null);
    }

    public void stopAudio() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
        // The listener is cleared right after this call, so each start gets at most one onEndPlay.
        if (currentPlayable != null && listener != null) {
            listener.onEndPlay(currentPlayable);
        }
        currentPlayable = null;
        listener = null;
    }
}
