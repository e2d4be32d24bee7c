/*
 * Performs the native seek on the session thread, with isSeeking set so getPosition reports the
 * target meanwhile.
 */
package com.lantelor.view;

class SeekTask implements Runnable {
	final long time;
	final VideoSession session;

	SeekTask(VideoSession session, long time) {
		this.session = session;
		this.time = time;
	}

	@Override
	public void run() {
		session.isSeeking = true;
		session.nativeSeekTo(time);
		session.isSeeking = false;
	}
}
