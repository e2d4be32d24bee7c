/*
 * Starts native playback when run on the session's handler thread.
 */
package com.lantelor.view;

class PlayTask implements Runnable {
	final VideoSession session;

	PlayTask(VideoSession session) {
		this.session = session;
	}

	@Override
	public void run() {
		session.nativePlay();
	}
}
