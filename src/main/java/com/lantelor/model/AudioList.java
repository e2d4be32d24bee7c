package com.lantelor.model;

import com.lantelor.view.VideoSession;

import java.util.ArrayList;
import java.util.List;

/**
 * The audio tracks of the playing file, as the player library lists them.
 */
public class AudioList {

	/**
	 * One track, as nativeGetAudioInfo returns it.
	 */
	public static class AudioInfo {
		public int streamIndex;
		public String language = "";
	}

	private List audioInfoList = new ArrayList();
	private VideoSession session;

	public void init(VideoSession session) {
		this.session = session;
		audioInfoList.clear();
		List list = session.nativeGetAudioInfo();
		if (list != null) {
			audioInfoList.addAll(list);
		}
	}

	public String[] getItems() {
		String[] items = new String[audioInfoList.size()];
		for (int i = 0; i < items.length; i++) {
			AudioInfo info = (AudioInfo) audioInfoList.get(i);
			items[i] = "#" + info.streamIndex + " " + info.language;
		}
		return items;
	}

	/**
	 * The position of the playing track in the list, or -1.
	 */
	public int getCurrentIndex() {
		int stream = session.getAudioStreamIndex();
		for (int i = 0; i < audioInfoList.size(); i++) {
			if (((AudioInfo) audioInfoList.get(i)).streamIndex == stream) {
				return i;
			}
		}
		return -1;
	}

	public int getStream(int index) {
		return ((AudioInfo) audioInfoList.get(index)).streamIndex;
	}
}
