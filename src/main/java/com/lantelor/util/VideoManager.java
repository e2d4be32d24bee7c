/*
 * Keeps the app's list of media entries, each stored under a "v_" key in a private
 * SharedPreferences file, and rebuilds that list by walking storage volumes for files with known
 * suffixes. init must run first: it opens the preferences, picks the thumbnail and snapshot
 * directories and creates the single instance that mgr returns, whose constructor reloads the
 * saved entries. scan replaces the in-memory list with the files it finds plus the kept non-local
 * entries, then brings the stored keys in line with that list. load and the find methods read the
 * list, while native calls produce the thumbnail metadata and snapshot pixels that thumbnail and
 * snapshot store.
 */
package com.lantelor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.lantelor.model.Callback;
import com.lantelor.model.Video;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class VideoManager {

    /**
     * Folder name under external storage, or under the app files dir, where thumbnail images are
     * kept; init resolves it into baseDir.
     */
    public static final String cacheDir = ".superplayer";

    /**
     * Folder name for snapshot JPEGs; init resolves it into baseSnapDir.
     */
    public static final String snapshotDir = "superplayer2";

    private static int THUMBNAIL_TYPE_PPM = 1;

    private static int THUMBNAIL_TYPE_JPEG = 2;

    /**
     * Stored preferences carrying a different "version" value are wiped by init.
     */
    private static final int VERSION = 3;

    private static final String VIDEO_PREFERENCE = "video_preference";

    private static File appDir;

    private static String[] defaultAudioSuffix = new String[] {
        "mp3", "mp2", "wma", "ape", "aac", "ac3", "flac",
        "m4a", "amr", "wav", "pcm", "midi", "mid", "mkc", "mpc",
        "cda", "voc", "aif", "caf"
    };

    private static String[] defaultSuffix = new String[]{
        "asf", "264", "3g2", "3gp", "3gp2", "3gpp", "3gpp2", "3p2",
        "bsf", "amv", "flv", "mp4", "mpeg", "mpeg4", "mpg", "mpg2", "mpv", "mpv2", "mtv", "mov", "avi", "rm", "rmvb",
        "smk", "smv", "ts", "vcr", "vp3", "vp6", "vp7", "vp8", "vob",
        "webm", "wm", "xvid", "yuv", "wmv", "mkv", "divx", "f4v", "m2v", "m2ts", "m3u", "mts", "mxf",
        "ogg", "ogm", "wtv"
    };

    /**
     * Suffixes, lowercase and without the dot, that scanFile accepts; filled with the video list
     * here and rebuilt at each scan.
     */
    private static Set videoSuffix = new HashSet();

    private static MessageDigest md5 = null;

    private static VideoManager mgr;

    private static SharedPreferences preferences;

    public static String baseDir = null;

    public static String baseSnapDir = null;

    static {
        videoSuffix.addAll(Arrays.asList(defaultSuffix));

        try {
            // One shared digest instance is used by every md5 call.
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns each byte into two lowercase hex digits, high nibble first; for byte -1 the
     * sign-extended int shifted right by 4 and masked with 0xF gives 15, so the pair is "ff", and
     * 0x3c gives "3c".
     */
    private static String byteHEX(byte[] bytes) {
        char[] digits = new char[16];
        digits[0] = '0';
        digits[1] = '1';
        digits[2] = '2';
        digits[3] = '3';
        digits[4] = '4';
        digits[5] = '5';
        digits[6] = '6';
        digits[7] = '7';
        digits[8] = '8';
        digits[9] = '9';
        digits[10] = 'a';
        digits[11] = 'b';
        digits[12] = 'c';
        digits[13] = 'd';
        digits[14] = 'e';
        digits[15] = 'f';

        StringBuilder builder = new StringBuilder();

        int length = bytes.length;
        for (int i = 0; i < length; i++) {
            byte b = bytes[i];
            char[] pair = new char[2];
            pair[0] = digits[(0xF & b >>> 4)];
            pair[1] = digits[(b & 0xF)];
            builder.append(pair);
        }
        return builder.toString();
    }

    /**
     * Returns the default external storage path first, then each extra mount point read from
     * /proc/mounts; on a read error the paths collected so far are still returned and the reader
     * is closed.
     */
    public static List getStorageDirectories() {
        BufferedReader reader = null;
        List list = new ArrayList();
        String defaultPath = Environment.getExternalStorageDirectory().getPath();
        list.add(defaultPath);

        try {
            reader = new BufferedReader(new FileReader("/proc/mounts"));

            for (String line; (line = reader.readLine()) != null; )  {
                // Only lines mentioning vfat or /mnt are examined; the second space-separated
                // token is the mount point.
                if ((line.contains("vfat") || line.contains("/mnt"))){
                    StringTokenizer tokens = new StringTokenizer(line, " ");

                    tokens .nextToken(); //device
                    String mount = tokens .nextToken(); //mount point

                    // Mounts under the default path are already covered by the first entry, and
                    // only block-device (vold) mounts that are not secure, asec, obb,
                    // device-mapper or tmpfs are kept.
                    if (mount.startsWith(defaultPath)) {
                        continue;
                    }
                    if (line.contains("/dev/block/vold") == false) {
                        continue;
                    }
                    if (line.contains("/mnt/secure")) {
                        continue;
                    }
                    if (line.contains( "/mnt/asec")) {
                        continue;
                    }
                    if (line.contains("/mnt/obb")) {
                        continue;
                    }
                    if (line.contains("/dev/mapper")) {
                        continue;
                    }
                    if (line.contains("tmpfs")) {
                        continue;
                    }
                    list.add(mount) ;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return list;
    }

    /**
     * Returns the text after the last dot, lowercased, so "Clip.MP4" gives "mp4" and "a.tar.gz"
     * gives "gz"; a name without a dot, or null, gives "".
     */
    private static String getSuffix(String filename) {
        if (filename != null && filename.contains(".") ==  true) {
            return filename.substring(filename .lastIndexOf(".") + 1) .toLowerCase();
        }
        return "";
    }

    /**
     * Must be called before mgr() or any instance method, since the constructor and every save
     * read the static preferences.
     */
    public static void init(Context context) {
        appDir = context.getFilesDir();

        preferences = context.getSharedPreferences(VIDEO_PREFERENCE, Context.MODE_PRIVATE);

        // On a version mismatch, or on first run when the stored value defaults to 0, all saved
        // entries are cleared and the last scan time is reset to 0.
        if (preferences.getInt("version", 0) != VERSION) {
            SharedPreferences.Editor editor = preferences.edit();

            editor.clear();
            editor.putInt("version", VERSION);
            editor.commit();

            PropertyManager.mgr().setLastScanTime(0);
        }

        File sdcard = Environment.getExternalStorageDirectory();
        // Uses external storage when it is mounted, otherwise the app's private files directory,
        // for both thumbnail and snapshot folders.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            baseDir = new File(sdcard, cacheDir) .getPath();
            baseSnapDir = new File(sdcard, snapshotDir) .getPath();
        } else {
            baseDir = new File(context.getFilesDir(), cacheDir) .getPath();
            baseSnapDir = new File(context.getFilesDir(), snapshotDir) .getPath();
        }

        mgr = new VideoManager();
    }

    public boolean isScanning() {
        return scanning;
    }

    private native long[] makeThumbnail(int width, int height, long s, String videoFile, String imageFile);

    /**
     * Hashes the string's bytes in the platform default charset and returns 32 hex characters;
     * scanFile uses it on a file path to get a stable id.
     */
    public static String md5(String str) {
        return byteHEX(md5.digest(str.getBytes()));
    }

    public static VideoManager mgr() {
        return mgr;
    }

    /**
     * Deletes depth-first: files first, subfolders recursively, then the now empty directory
     * itself.
     */
    private void rmdir(File dir) {
        File[] fs = dir.listFiles();
        if (fs != null) {
            for (File f : fs) {
                if (f.isFile()) {
                    f.delete();
                }
                else {
                    rmdir(f);
                }
            }
        }
        dir.delete();
    }

    private native int[] snapshot(int width, int height, long s, String videoFile);

    private List allVideo = new ArrayList();

    /**
     * Rebuilds the in-memory list from every stored "v_" value, keeping only those that parse as
     * valid.
     */
    private VideoManager() {
        Collections.synchronizedList(allVideo);

        Map<String, ?> map = preferences.getAll();
        for (String key : map.keySet()) {

            if (key.startsWith("v_")) {
                String value = (String) map.get(key);

                Video v = new Video(value);
                if (v.valid) {
                    allVideo.add(v);
                }
            }
        }
    }

    public void deleteOldDir() {
        // Removes this directory and all its contents from external storage when it exists.
        File manager = new File(Environment.getExternalStorageDirectory(), "superplayer");
        if (manager.exists() && manager.isDirectory()) {
            rmdir(manager);
        }
    }

    /**
     * Removes the stored key and the list entry, and for local entries also deletes the file at
     * uri; a null argument does nothing.
     */
    public synchronized void deleteVideo(Video video) {
        SharedPreferences.Editor editor = preferences.edit();

        if (video != null) {
            editor.remove("v_" + video.id);
            editor.commit();
            allVideo.remove(video);

            if (video.isLocal()) {
                File file = new File(video.uri);
                file.delete();
            }
        }
    }

    /**
     * 查找当前视频
     * @param current 源视频
     * @return 找到的视频, 如果没有找到，返回null
     */
    public synchronized Video findCurrent(Video current) {
        if (current == null) {
            return null;
        }
        // The first entry with the same uri is returned.
        for (Iterator iter = allVideo.iterator(); iter.hasNext();) {
            Video v = (Video) iter.next();
            if (v.uri.equals(current.uri)) {
                return v;
            }
        }
        return null;
    }

    /**
     * 查找当前视频的父目录
     * @param current 源视频
     * @return 找到的视频, 如果没有找到，返回null
     */
    public synchronized Video findParent(Video current) {
        // Top-level entries have no parent to find.
        if (current == null || current.level == 0) {
            return null;
        }
        for (Iterator iter = allVideo.iterator(); iter.hasNext();) {
            Video v = (Video) iter.next();
            // Folder entries created by scanFile have uri set to the directory path, which equals
            // a child's parent value.
            if (v.uri.equals(current.parent)) {
                return v;
            }
        }
        return null;
    }

    public List load(String parent, boolean isLocalAccess) {
        return load(parent, false, isLocalAccess);
    }

    /**
     * 装载视频数据
     * @param parent 为null 或 空， 装载所有目录
     * @param videoonly 只装载视频文件
     */
    public synchronized List load(String parent, boolean videoonly, boolean isLocalAccess) {
        List result = new ArrayList();
        if (parent == null || parent.length() == 0) {
            // Without a parent, only top-level entries are returned: files found directly in a
            // volume root and the folder entries made for deeper files.
            for (Iterator iter = allVideo.iterator(); iter.hasNext();) {
                Video video = (Video) iter.next();
                if (video.level == 0) {
                    if (videoonly) {
                        if (video.isVideo == true && isLocalAccess == video.isLocal()) {
                            result.add(video);
                        }
                    } else if (isLocalAccess == video.isLocal()) {
                        result.add(video);
                    }
                }
            }
        } else {
            // With a parent, only isVideo entries whose parent path equals it are returned, so
            // folder entries never appear in a folder listing.
            for (Iterator iter = allVideo.iterator(); iter.hasNext();) {
                Video video = (Video) iter.next();
                if (video.isVideo) {
                    if (parent.equals(video.parent) &&  isLocalAccess == video.isLocal()) {
                        result.add(video);
                    }
                }
            }
        }

        Collections.sort(result, new VideoComparator(this));

        return result;
    }

    public synchronized void resetTxt() {
        for (Iterator iter = allVideo.iterator(); iter.hasNext();) {
            Video v = (Video) iter.next();

            // Only the in-memory entries change; nothing is written back to preferences here.
            v.clearTxt();
        }
    }

    /**
     * Adds the entry to the list when contains finds no equal one, then persists its toString form
     * under "v_" plus id; entries without an id are ignored.
     */
    public synchronized void saveVideo(Video video) {
        if (video != null && video.id != null) {
            if (!allVideo.contains(video)) {
                allVideo.add(video);
            }

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("v_" + video.id, video.toString());
            editor.commit();
        }
    }

    /**
     * Persists without touching the list; scan relies on this while it holds the lock and is about
     * to swap the list.
     */
    public void saveVideoOnly(Video video) {
        if (video != null && video.id != null) {

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("v_" + video.id, video.toString());
            editor.commit();
        }
    }

    /**
     * 扫描sd卡
     */
    public boolean scan() {
        // Rebuilt at each scan, so removed custom suffixes and "play music" off take effect.
        videoSuffix = new HashSet(Arrays.asList(defaultSuffix));
        videoSuffix.addAll(PropertyManager.mgr().getCustomSuffix());

        if (PropertyManager.mgr().isPlayMusic()) {
            videoSuffix.addAll(Arrays.asList(defaultAudioSuffix));
        }

        List tmpVideo = new ArrayList();
        // The new list is built outside the lock, so load and the find methods keep serving the
        // old list while storage is walked.
        for (Iterator iter = getStorageDirectories().iterator(); iter.hasNext();) {

            File dir = new File((String) iter.next());
            if (dir.exists() && dir.isDirectory() && dir.canRead()) {
                scanFile(dir, tmpVideo, dir, 0);
            }
        }

        synchronized (this) {
            for (Iterator iter = allVideo.iterator(); iter.hasNext();) {
                Video video = (Video) iter.next();

                // Non-local entries cannot be found by a file walk, so they are carried over into
                // the new list.
                if (!video.isLocal()) {
                    tmpVideo.add(video);
                }

                // A stored key is dropped for any old entry that the new list does not contain,
                // that is, a local file no longer found.
                if (!tmpVideo.contains(video)) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.remove("v_" + video.id);
                    editor.commit();
                }
            }

            // Local entries are written only when new or when their toString form differs from the
            // stored entry, avoiding a commit per file.
            for (Iterator iter = tmpVideo.iterator(); iter.hasNext();) {
                Video video = (Video) iter.next();
                if (video.isLocal()) {
                    Video tmp = null;
                    int i = allVideo.indexOf(video);
                    if (i != -1) {
                        tmp = (Video) allVideo.get(i);
                    }
                    if (tmp == null || !video.toString().equals(tmp.toString())) {
                        saveVideoOnly(video);
                    }
                }
            }

            // The old list is replaced whole, so copies taken earlier, as in thumbnail, keep the
            // old entries.
            allVideo = tmpVideo;
        }
        return true;
    }

    /**
     * Adds an entry for each matching file under file, at most one folder level below root
     * counting as level 0 and anything deeper as level 1.
     */
    private void scanFile(final File root, final List tmp, File file, int depth) {
        // The root call passes 0, so the root is listed at depth 1 and recursion happens only
        // while depth is below 6, reaching five folder levels beneath the root.
        depth++;

        File[] files = file.listFiles();
        // Unreadable folders and folders holding more than 2048 entries are skipped entirely.
        if (files == null || files.length > 2048) {
            return;
        }

        for (int i = 0; i < files.length; i++) {
            File f = files[i];

            if (f.isFile()) {
                String suffix = getSuffix(f.getName());
                if (videoSuffix.contains(suffix)) {
                    String id = md5(f.getPath());

                    // Starts from the stored value for this path's id, so fields kept from earlier
                    // scans, such as duration, survive; the fields below are then overwritten.
                    Video video = new Video(preferences.getString("v_" + id, null));
                    video.id = md5(f.getPath());
                    video.name = f.getName();
                    video.uri = f.getPath();
                    video.fileSize = f.length();
                    video.parent = f.getParent();
                    video.isVideo = true;
                    video.thumbnail = video.id;
                    if (file.getPath().equals(root.getPath())) {
                        video.level = 0;
                    } else {
                        video.level = 1;
                    }
                    video.valid = true;

                    if (!tmp.contains(video)) {
                        tmp.add(video);

                        // A file below the root gets a folder entry for its own directory, made
                        // once; its thumbnail is the id of the first file found there.
                        if (video.level != 0) {
                            Video myparent = new Video();
                            myparent.uri = file.getPath();

                            if (!tmp.contains(myparent)) {
                                myparent.id = md5(file.getPath());
                                myparent.name = file.getName();
                                myparent.parent = file.getParent();
                                myparent.isVideo = false;
                                myparent.thumbnail = video.thumbnail;
                                myparent.level = 0;
                                myparent.valid = true;

                                tmp.add(myparent);
                            }
                        }
                    }
                }
            } else {
                // Hidden folders whose names start with a dot are not descended into.
                if (f.getName().startsWith(".")) {
                } else {
                    if (depth < 6) {
                        scanFile(root, tmp, f, depth);
                    }
                }
            }
        }
    }

    public void setScanning(boolean scanning) {
        this.scanning = scanning;
    }

    /**
     * Runs the native snapshot synchronously and reports through cb: the JPEG path on success,
     * null on failure.
     */
    public void snapshot(final String videoFile, final int width, final int height, final long s, final Callback cb) {
        // A System.nanoTime value names each snapshot so repeated calls do not overwrite one
        // another.
        File file = new File(baseSnapDir, String.valueOf(System.nanoTime()) + ".jpg");
        if (file .getParentFile().exists() == false) {
            file .getParentFile().mkdirs();
        }

        Log.i("super", file.getPath());
        int[] result = snapshot(width, height, s, videoFile);

        try {
            // A nonzero first element signals failure; a null result throws inside the try and
            // also ends in onError.
            if (result[0] != 0) {
                cb.onError(null);
            } else {
                // pixel data starts at offset 3, after status, width and height
                Bitmap bitmap = Bitmap.createBitmap(result, 3, result[1], result[1], result[2], Bitmap.Config.ARGB_8888);
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();

                cb.onSuccess(file.getPath());
            }
        } catch (Exception ex) {
            ex.printStackTrace();

            cb.onError(null);
        }
    }

    /**
     * Set only through setScanning; scan itself never changes it.
     */
    private boolean scanning;

    /**
     * Fills in duration and size for video entries, iterating a copy so a concurrent scan can
     * replace the list meanwhile.
     */
    public void thumbnail() {
        List tmp = new ArrayList();
        tmp.addAll(allVideo);

        File cache = new File(baseDir);
        if (cache.exists() == false) {
            cache.mkdirs();
        }

        for (Iterator iter = tmp.iterator(); iter.hasNext();) {
            Video v = (Video) iter.next();
            if (v.isVideo) {
                File thumb = new File(cache, v.id);

                // An entry is skipped only when its thumbnail file exists and its duration is
                // already known.
                if (thumb.exists() && v.duration != 0) {
                } else {
                    long[] result = makeThumbnail(160, 120, 20000000, v.uri, thumb .getPath());
                    // A three-element result holds duration, width and height, which are saved
                    // without changing the list.
                    if (result != null && result.length == 3) {
                        v.duration = result[0];
                        v.width = (int) result[1];
                        v.height = (int) result[2];

                        saveVideoOnly(v);
                    }
                }
            }
        }
    }

}
