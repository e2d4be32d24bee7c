/*
 * Stand-in for VideoManager's natives in the player library (not rebuilt): a thumbnail is a PPM
 * picture of one colour taken from the file, with the file's duration and frame size as the
 * session stand-in gives them; a snapshot is a picture of the asked size.
 */
package superplayer.stub;

import com.lantelor.util.VideoManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

@Implements(VideoManager.class)
public class ShadowVideoManager {

	@Implementation
	protected long[] makeThumbnail(int width, int height, long s, String videoFile, String imageFile) {
		if (!new File(videoFile).isFile()) {
			return null;
		}
		long measure = ShadowVideoSession.measure(videoFile);
		byte[] pixels = new byte[width * height * 3];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = (byte) (measure >> (8 * (i % 3)));
		}
		try {
			OutputStream out = new FileOutputStream(imageFile);
			try {
				out.write(("P6\n" + width + " " + height + "\n255\n").getBytes("US-ASCII"));
				out.write(pixels);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return null;
		}
		return new long[] { ShadowVideoSession.duration(measure), ShadowVideoSession.width(videoFile, measure),
				ShadowVideoSession.height(videoFile, measure) };
	}

	/** {0, width, height, pixels...}, or {1} for a file that is not there. */
	@Implementation
	protected int[] snapshot(int width, int height, long s, String videoFile) {
		if (!new File(videoFile).isFile() || width <= 0 || height <= 0) {
			return new int[] { 1 };
		}
		int[] result = new int[3 + width * height];
		Arrays.fill(result, 0xff000000 | (int) ShadowVideoSession.measure(videoFile) & 0xffffff);
		result[0] = 0;
		result[1] = width;
		result[2] = height;
		return result;
	}
}
