/*
 * Hands a surface and the session's handle to the native player on the session thread; skipped
 * once the session is destroyed.
 */
package com.lantelor.view;

import android.view.Surface;

class SurfaceTask implements Runnable {
	final VideoSession session;
	final Surface surface;

	SurfaceTask(VideoSession session, Surface surface) {
		this.session = session;
		this.surface = surface;
	}

	@Override
	public void run() {
		if (!session.isDestroy) {
			session.nativeSetSurface(session.pSuperPlayer, surface);
		}
	}
}
