/*
 * Runs the native prepare on the session's thread, passing forceFfmpeg straight to nativePrepare.
 */
package com.lantelor.view;

class PrepareTask implements Runnable {
	final VideoSession session;
	final boolean forceFfmpeg;

	PrepareTask(VideoSession session, boolean forceFfmpeg) {
		this.session = session;
		this.forceFfmpeg = forceFfmpeg;
	}

	@Override
	public void run() {
		session.nativePrepare(forceFfmpeg);
	}
}
