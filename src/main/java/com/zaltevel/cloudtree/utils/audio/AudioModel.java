/*
 * Holds one voice clip's file path and its duration in milliseconds, both fixed at construction.
 */
package com.zaltevel.cloudtree.utils.audio;

/**
 * 一段语音:文件路径与时长(毫秒)。
 */
public class AudioModel {
	private String path;
	private long duration;

	public AudioModel(String path, long duration) {
		this.path = path;
		this.duration = duration;
	}

	public String getPath() {
		return path;
	}

	public long getDuration() {
		return duration;
	}
}
