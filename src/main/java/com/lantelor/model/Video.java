package com.lantelor.model;

import com.lantelor.util.FileUtil;
import com.lantelor.util.TimeUtil;
import com.lantelor.util.VideoManager;

import org.json.JSONObject;

import java.io.File;

/**
 * A video, an audio file or a folder of the list, or a network stream. Two entries are the same
 * when their uri is. Times are in the player library's unit, microseconds.
 */
public class Video {
	public String id;
	public String name;
	public String uri;
	public String parent;
	public String thumbnail;
	public long fileSize;
	public long duration;
	public long pos;
	public int width;
	public int height;
	public int level;
	public int forceSubtitleIndex = -1;
	public int forceAudioStream = -1;
	public boolean isVideo;
	public boolean valid;
	public boolean forceUseSW;
	public boolean audioSwitch;

	private String durationTxt;
	private String fileSizeTxt;

	public Video() {
	}

	/**
	 * Reads back what toString() stored; a null or unreadable string gives an entry that is not
	 * valid.
	 */
	public Video(String stored) {
		if (stored == null) {
			return;
		}
		try {
			JSONObject json = new JSONObject(stored);
			id = json.optString("id", null);
			name = json.optString("name", null);
			uri = json.optString("uri", null);
			parent = json.optString("parent", null);
			thumbnail = json.optString("thumbnail", null);
			fileSize = json.optLong("fileSize");
			duration = json.optLong("duration");
			pos = json.optLong("pos");
			width = json.optInt("width");
			height = json.optInt("height");
			level = json.optInt("level");
			isVideo = json.optBoolean("isVideo");
			valid = uri != null && json.optBoolean("valid");
		} catch (Exception e) {
			e.printStackTrace();
			valid = false;
		}
	}

	public static Video fromUri(String uri) {
		Video video = new Video();
		video.id = VideoManager.md5(uri);
		String path = uri.endsWith("/") ? uri.substring(0, uri.length() - 1) : uri;
		video.name = path.substring(path.lastIndexOf('/') + 1);
		video.uri = uri;
		video.parent = video.isLocal() ? new File(uri).getParent() : null;
		video.thumbnail = video.id;
		video.isVideo = true;
		video.valid = true;
		video.level = 0;
		return video;
	}

	public boolean isLocal() {
		return uri != null && (uri.startsWith("/") || uri.startsWith("file://"));
	}

	/**
	 * A local file must exist; a stream is taken as there.
	 */
	public boolean isExist() {
		if (!isLocal()) {
			return true;
		}
		return new File(uri.startsWith("file://") ? uri.substring(7) : uri).exists();
	}

	public String getDurationTxt() {
		if (durationTxt == null) {
			durationTxt = TimeUtil.formatTime(duration / 1000000);
		}
		return durationTxt;
	}

	public String getFileSizeTxt() {
		if (fileSizeTxt == null) {
			fileSizeTxt = FileUtil.formatFileSize(fileSize);
		}
		return fileSizeTxt;
	}

	public void clearTxt() {
		durationTxt = null;
		fileSizeTxt = null;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Video)) {
			return false;
		}
		String other = ((Video) o).uri;
		return uri == null ? other == null : uri.equals(other);
	}

	@Override
	public int hashCode() {
		return uri == null ? 0 : uri.hashCode();
	}

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("name", name);
			json.put("uri", uri);
			json.put("parent", parent);
			json.put("thumbnail", thumbnail);
			json.put("fileSize", fileSize);
			json.put("duration", duration);
			json.put("pos", pos);
			json.put("width", width);
			json.put("height", height);
			json.put("level", level);
			json.put("isVideo", isVideo);
			json.put("valid", valid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
