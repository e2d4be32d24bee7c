/*
 * Keeps an ordered list of videos and a current entry, and moves through the list on request,
 * reporting each outcome to a Listener instead of returning it. The constructor calls init, which
 * loads the listing of a local file's folder (or starts from just the given uri), points current
 * at the entry before the start video, and calls next so the start video is reported. next and
 * previous check external storage, then walk the list from the current entry's index, dropping
 * local entries whose file is missing. Current is held by reference, and its index is looked up
 * with indexOf on each step.
 */
package com.lantelor.view;

import android.os.Environment;

import com.lantelor.model.Video;
import com.lantelor.util.VideoManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 播放列表
 */
public class PlayList {

	/**
	 * 播放列表操作接口
	 */
	public interface Listener {
		/**
		 * Called with the video that has just become current.
		 */
		public void onFind(Video video);

		/**
		 * Called for a local entry whose file no longer exists; the entry has already been removed
		 * from the list.
		 */
		public void onError(Video video);

		/**
		 * Called when there is no entry to move to, or when the start video's folder does not
		 * exist.
		 */
		public void onNotFound();

		/**
		 * Called in place of any search when external storage is neither mounted nor mounted
		 * read-only.
		 */
		public void onStorageError();
	}

	/**
	 * May stay set to an entry after that entry is removed; its index is then -1, so the next step
	 * starts at entry 0.
	 */
	private Video currentVideo;
	private List videoList = new ArrayList(16);
	/**
	 * When true, stepping past the last entry wraps to the first.
	 */
	private boolean loop = false;
	private String initUri;

	public PlayList(String video, boolean loop, Listener listener) {
		this.initUri = video;
		this.loop = loop;

		init(listener);
	}

	/**
	 * 寻找下一个
	 * 
	 * @param listener
	 * @param removeCurrent
	 *            为 true 时从播放列表中移除当前视频
	 */
	private void findNext(Listener listener, boolean removeCurrent) {
		// With removeCurrent, the old current is dropped only after the search, so its index still
		// anchors the step. If the search wraps back onto it, it is removed at that point and the
		// search repeats from entry 0.
		Video failedVideo = null;
		if (removeCurrent) {
			failedVideo = currentVideo;
		}

		for (;;) {
			Video tmp = getNextVideo(loop);
			// Example: with loop on, list [A] and current A failed, the step wraps to A, A is
			// removed, and the retry finds the list empty and reports onNotFound.
			if (failedVideo != null && failedVideo == tmp) {
				videoList.remove(failedVideo);
				failedVideo = null;
			} else {
				if (tmp == null) {
					listener.onNotFound();
				} else {
					if (tmp.isLocal()) {
						File file = new File(tmp.uri);
						if (file.exists()) {
							currentVideo = tmp;
							listener.onFind(currentVideo);
							break;
						} else {
							// Current stays put while the missing entry is removed, so the retry
							// lands on the entry that followed it: with [A, B, C], current A and B
							// missing, the result is C.
							videoList.remove(tmp);
							listener.onError(tmp);
							continue;
						}
					} else {
						// Remote uris are accepted without any check.
						currentVideo = tmp;
						listener.onFind(currentVideo);
					}
				}
				break;
			}
		}

		// Removed after current has moved, so indexOf on the new current still resolves.
		if (failedVideo != null) {
			videoList.remove(failedVideo);
		}
	}

	/**
	 * 寻找上一个
	 * 
	 * @param listener
	 */
	private void findPrevious(Listener listener) {
		// Steps back one entry, removing and reporting missing local files until an existing one
		// is found. From the first entry, or with no current, it lands on entry 0, which may be
		// the current video itself.
		for (;;) {
			Video tmp = getPreviousVideo();
			if (tmp == null) {
				listener.onNotFound();
				break;
			} else {
				if (tmp.isLocal()) {
					File file = new File(tmp.uri);
					if (file.exists()) {
						currentVideo = tmp;
						listener.onFind(currentVideo);
						break;
					} else {
						videoList.remove(tmp);
						listener.onError(tmp);
					}
				} else {
					currentVideo = tmp;
					listener.onFind(currentVideo);
					break;
				}
			}
		}
	}

	/**
	 * Returns -1 when there is no current video or it is no longer in the list, which makes the
	 * next step land on entry 0.
	 */
	private int getCurrentIndex() {
		int ret = -1;

		if (currentVideo != null) {
			ret = videoList.indexOf(currentVideo);
		}

		if (ret >= videoList.size()) {
			ret = 0;
		}

		return ret;
	}

	/**
	 * Example with 3 entries and current at index 2: the step gives 3, which wraps to 0 when loop
	 * is true and otherwise yields null.
	 */
	private Video getNextVideo(boolean loop) {
		if (videoList.size() == 0) {
			return null;
		}

		int index = getCurrentIndex() + 1;
		if (index >= videoList.size() && loop) {
			index = 0;
		}
		if (index < videoList.size()) {
			return (Video) videoList.get(index);
		}

		return null;
	}

	private Video getPreviousVideo() {
		if (videoList.size() == 0) {
			return null;
		}

		int index = getCurrentIndex() - 1;
		if (index < 0) {
			index = 0;
		}

		return (Video) videoList.get(index);
	}

	/**
	 * 初始化播放列表<br>
	 * <br>
	 * 如果视频所在目录存在,将目录下的视频作为播放列表<br>
	 * <br>
	 * 
	 * 没加载之前播放列表为空，设置初始的视频文件并加入播放列表
	 * 
	 * @param listener
	 */
	private void init(Listener listener) {
		if (!storageAvailable()) {
			listener.onStorageError();
			return;
		}

		Video video = Video.fromUri(initUri);
		// Only a local start video pulls in its folder's listing; a remote one starts a list
		// holding just itself.
		if (video.isLocal()) {
			File file = new File(initUri);
			File parent = file.getParentFile();
			if (!parent.exists()) {
				listener.onNotFound();
				return;
			} else {
				videoList = VideoManager.mgr().load(parent.getPath(), true);

				// 根据文件路径设置视频信息
				video.uri = initUri;
				video.name = file.getName();
				video.isVideo = true;
			}
		}

		// 当前视频在列表中的位置
		int index = videoList.indexOf(video);
		// Example: if the start video is found at index 3, entry 2 becomes current and next()
		// returns entry 3. At index 0, current stays null, getCurrentIndex gives -1, and next()
		// returns entry 0.
		if (index != -1) {
			// 指向前一个, 以便 next() 定位到当前视频
			int nextIndex = index - 1;
			if (nextIndex >= 0) {
				currentVideo = (Video) videoList.get(nextIndex);
			}
		} else {
			// 将当前视频加入播放列表
			videoList.add(video);
			// A file not listed in its directory, or any remote uri, is appended; the entry before it
			// becomes current (none when the list was empty), so next() lands on it.
			currentVideo = videoList.size() > 1 ? (Video) videoList.get(videoList.size() - 2) : null;
		}

		// Runs the first search inside the constructor, so listener callbacks arrive before
		// construction returns.
		next(listener, false);
	}

	private boolean isValid(Video video) {
		if (video.isLocal()) {
			return new File(video.uri).exists();
		}

		return true;
	}

	private boolean storageAvailable() {
		boolean ret = false;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			ret = true;
		}

		return ret;
	}

	/**
	 * 获得当前视频
	 * 
	 * @return
	 */
	public Video current() {
		return currentVideo;
	}

	/**
	 * 是否有下一个视频
	 * 
	 * @return
	 */
	public boolean hasNext() {
		// With no current video the index is -1, so any non-empty list has a next entry.
		boolean ret = false;
		if (loop) {
			ret = videoList.size() > 0;
		} else {
			ret = getCurrentIndex() < (videoList.size() - 1);
		}

		return ret;
	}

	/**
	 * 是否有上一个视频
	 * 
	 * @return
	 */
	public boolean hasPrevious() {
		// True only when the current entry sits after index 0.
		return (getCurrentIndex() > 0);
	}

	public void next(Listener listener, boolean removeCurrent) {
		// Storage is rechecked on every step, so an unmounted card reports onStorageError instead
		// of searching.
		if (!storageAvailable()) {
			listener.onStorageError();
			return;
		}

		findNext(listener, removeCurrent);
	}

	public void previous(Listener listener) {
		if (!storageAvailable()) {
			listener.onStorageError();
			return;
		}

		findPrevious(listener);
	}

	// 保存当前视频
	public void saveCurrent() {
		// Persists the current video through VideoManager; does nothing when none is set.
		if (currentVideo != null) {
			VideoManager.mgr().saveVideo(currentVideo);
		}
	}
}
