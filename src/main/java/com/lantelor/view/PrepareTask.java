package com.lantelor.view;

/**
 * Prepares the player on the session thread and passes the flag to nativePrepare unchanged.
 */
class PrepareTask implements Runnable {
	final VideoSession session;
	final boolean forceFfmepg;

	PrepareTask(VideoSession session, boolean forceFfmepg) {
		this.session = session;
		this.forceFfmepg = forceFfmepg;
	}

	@Override
	public void run() {
		session.nativePrepare(forceFfmepg);
	}
}
