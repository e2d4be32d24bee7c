/*
 * Part of the device stand-in: Robolectric's AudioManager keeps volumes but does not step them, so
 * a volume key or drag would change nothing. Here a step moves the stream's volume by one, within
 * its range, as a phone does.
 */
package superplayer.stub;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

@Implements(AudioManager.class)
public class ShadowPhoneAudio extends ShadowAudioManager {

	@Implementation
	protected void adjustStreamVolume(int streamType, int direction, int flags) {
		int volume = getStreamVolume(streamType) + direction;
		setStreamVolume(streamType, Math.max(getStreamMinVolume(streamType), Math.min(getStreamMaxVolume(streamType), volume)), flags);
	}
}
