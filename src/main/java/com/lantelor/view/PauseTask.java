/*
 * Pauses the native player when run on the session's handler thread.
 */
package com.lantelor.view;

class PauseTask implements Runnable {
	final VideoSession session;

	PauseTask(VideoSession session) {
		this.session = session;
	}

	@Override
	public void run() {
		session.nativePause();
	}
}
