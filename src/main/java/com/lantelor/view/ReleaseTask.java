/*
 * On the session thread and under its lock, runs once: quits that thread's looper, resets the
 * native player, zeroes the handle and marks the session destroyed.
 */
package com.lantelor.view;

class ReleaseTask implements Runnable {
	final VideoSession session;

	ReleaseTask(VideoSession session) {
		this.session = session;
	}

	@Override
	public void run() {
		synchronized (session.lock) {
			if (!session.isDestroy) {
				if (session.handler != null) {
					session.handler.getLooper().quit();
				}
				session.nativeReset();
				session.pSuperPlayer = 0;
				session.isDestroy = true;
			}
		}
	}
}
