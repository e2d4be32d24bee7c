/*
 * Callbacks a player raises for state changes, decoder choice, video size and subtitles;
 * VideoSession implements them and forwards each call to another VideoListener.
 */
package com.lantelor.view;

/**
 * 播放器回调
 */
public interface VideoListener {
	public void onBitmapSubtitle(long startTime, long endTime, int[] buffer, int width, int height);

	public void onTextSubtitle(long startTime, long endTime, String text);

	public void onError();

	public void onFinished();

	/**
	 * type takes VideoSession's DECODER_TYPE values.
	 */
	public void onGetDecoderType(int type);

	public void onIdle();

	public void onPause();

	public void onPlay();

	public void onPrepared();

	public void onSeekFinish();

	public void onSeeking();

	public void onVideoSize(int width, int height);

	public void onAssSubtitleHeader(String sub);

	public void onAssSubtitle(long startTime, long endTime, String sub);
}
