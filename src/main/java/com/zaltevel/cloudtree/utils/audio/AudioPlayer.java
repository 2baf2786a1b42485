/*
 * Plays one voice clip from a URL or a local path. play starts asynchronous preparation, and the
 * prepared listener then starts playback and a half-second tick that counts down the remaining
 * seconds in the text view. On completion the tick stops, the full length is shown again and the
 * image's frame animation stops. The prepared flag gates pause and stop, so they do nothing before
 * preparation finishes.
 */
package com.zaltevel.cloudtree.utils.audio;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltevel.cloudtree.utils.LogUtil;
import com.zaltevel.cloudtree.utils.WebServiceUtil;

/**
 * 播放一段语音(网络地址或本地文件),播放时在 TextView 中显示剩余秒数,结束时停止 ImageView 的动画。
 */
public class AudioPlayer {
	public MediaPlayer mediaPlayer;
	private String url;
	private TextView tvTime;
	private ImageView imgView;
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * True from onPrepared until stop. isPlaying and pause are only called on the player while it
	 * is true.
	 */
	private boolean prepared;

	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			// Stops rescheduling itself once playback is paused or finished, so pause needs no
			// removeCallbacks.
			if (prepared && mediaPlayer.isPlaying()) {
				// For example, a duration of 5200 ms at position 1000 ms leaves 4200 ms, shown as
				// 5 seconds.
				showSeconds(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition());
				handler.postDelayed(this, 500);
			}
		}
	};

	public AudioPlayer(String url, TextView tvTime, ImageView imgView) {
		this.url = url;
		this.tvTime = tvTime;
		this.imgView = imgView;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Set before start, so the first tick, posted right after, sees a prepared and
				// playing player.
				prepared = true;
				mp.start();
				handler.post(tick);
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				handler.removeCallbacks(tick);
				showSeconds(mp.getDuration());
				stopAnimation();
			}
		});
	}

	public void play() {
		try {
			// Only addresses starting with "http" go through serverUrl; anything else is used as a
			// file path.
			mediaPlayer.setDataSource(url.startsWith("http") ? WebServiceUtil.serverUrl(url) : url);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			// A bad source stops the animation so the icon does not keep running.
			LogUtil.LogE("AudioPlayer", url + " : " + e);
			stopAnimation();
		}
	}

	/** 播放中则暂停,否则继续(播完后从头播放)。调用方点击后总会启动动画,所以暂停时的停止动画排在这次点击之后 */
	public void pause() {
		// Taps before preparation finishes are ignored.
		if (!prepared) {
			return;
		}
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			handler.post(new Runnable() {
				@Override
				public void run() {
					stopAnimation();
				}
			});
		} else {
			mediaPlayer.start();
			handler.post(tick);
		}
	}

	public void stop() {
		handler.removeCallbacks(tick);
		if (prepared) {
			mediaPlayer.stop();
			// Once cleared, later pause calls return early instead of restarting the player.
			prepared = false;
		}
		stopAnimation();
	}

	private void showSeconds(int millis) {
		if (tvTime != null && millis > 0) {
			// Rounds up to whole seconds: 4200 ms shows 5 and 1 ms shows 1. Zero or negative
			// values leave the text as it is.
			tvTime.setText((millis + 999) / 1000 + "\"");
		}
	}

	private void stopAnimation() {
		Drawable drawable = imgView == null ? null : imgView.getDrawable();
		// Resets to the first frame rather than leaving the animation wherever it stopped.
		if (drawable instanceof AnimationDrawable) {
			((AnimationDrawable) drawable).stop();
			((AnimationDrawable) drawable).selectDrawable(0);
		}
	}
}
