/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.media.player.AudioPlayer). The app only
 * declares a field of this type (MainFragmentActivity); its audio goes through the app's own
 * session.common.media.audioplay.BaseAudioControl.
 */
package com.netease.nimlib.sdk.media.player;

public class AudioPlayer {
}
