package com.zaltevel.cloudtree.utils.audio;

import com.zaltevel.cloudtree.session.common.media.audioplay.Playable;

/**
 * AudioControl 播放状态回调。
 */
public interface AudioControlListener {
	void onAudioControllerReady(Playable playable);

	void onEndPlay(Playable playable);

	void updatePlayingProgress(Playable playable, long curPosition);
}
