/*
 * Static helpers for files. They copy bundled assets into app storage, build paths and download
 * addresses for the native library, detect a text file's charset, read suffixes, format sizes,
 * hash a video path into a thumbnail name, and decode binary PPM images into Bitmaps. The only
 * shared state is static: a decimal format, one MD5 digest, and a soft-reference cache of decoded
 * images keyed by file name.
 */
package com.lantelor.util;

import org.mozilla.universalchardet.UniversalDetector;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileUtil {
    private static DecimalFormat df = new DecimalFormat("0.#");
    /**
     * Created once; stays null if getInstance throws, and digest resets it after each use.
     */
    private static MessageDigest md5 = null;
    static {
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes each byte as two lowercase hex digits, high nibble first. The byte is widened to int
     * before the shift, and the mask keeps only the nibble, so -1 (0xff) gives "ff" and 0x3a gives
     * "3a".
     */
    private static String byteHEX(byte[] bytes) {
        char[] digits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a',
                'b', 'c', 'd', 'e', 'f' };
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            char[] pair = new char[2];
            pair[0] = digits[(b >>> 4) & 0x0f];
            pair[1] = digits[b & 0x0f];
            sb.append(pair);
        }
        return sb.toString();
    }

    public static void copyFFMPEGFromAsset(Context ctx) throws IOException {
        AssetManager am = ctx.getAssets();
        InputStream is = null;
        OutputStream os = null;
        try {
            is = am.open("libffmpeg.mp3");
            // Writes to the path getFFMPEGFile gives for version 5, creating the directories it
            // needs.
            File file = getFFMPEGFile(ctx, 5);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            os = new FileOutputStream(file);

            int len = -1;
            byte[] b = new byte[1024 * 10];
            while ((len = is.read(b)) != -1) {
                os.write(b, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // a copy cut short leaves no library behind
            if (os != null) {
                getFFMPEGFile(ctx, 5).delete();
            }
        } finally {
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.flush();
                os.close();
            }
        }
    }

    public static void copyVideoFromAsset(Context ctx) throws IOException {
        AssetManager am = ctx.getAssets();
        InputStream is = null;
        OutputStream os = null;
        try {
            is = am.open("test.mp3");
            File file = new File(ctx.getFilesDir(), "test1.flv");
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            os = new FileOutputStream(file);

            int len = -1;
            byte[] b = new byte[1024 * 10];
            while ((len = is.read(b)) != -1) {
                os.write(b, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.flush();
                os.close();
            }
        }
    }

    public static String detectEncode(File file) {
        String encode = "utf-8";
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            UniversalDetector uDetector = new UniversalDetector(null);
            byte[] buf = new byte[4096];
            int len;
            // Feeds 4096-byte chunks until the detector has decided or the file ends.
            while ((len = is.read(buf)) > 0 && !uDetector.isDone()) {
                uDetector.handleData(buf, 0, len);
            }
            uDetector.dataEnd();
            // No verdict, or any error on the way, leaves "utf-8".
            encode = uDetector.getDetectedCharset();
            if (encode == null) {
                encode = "utf-8";
            }
            uDetector.reset();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return encode;
    }

    public static String formatFileSize(long size) {
        // Converts bytes to binary megabytes with at most one decimal: 1572864 gives "1.5MB" and
        // 1048576 gives "1MB", since the pattern drops a zero decimal.
        float megabytes = size / (1024.0f * 1024.0f);
        return df.format(megabytes) + "MB";
    }

    public static File getFFMPEGFile(Context ctx, int version) {
        // The path is <files dir>/<LIB_VERSION>/<version>/libffmpeg.so; getFFMPEGFileTmp adds
        // ".tmp" to the same path.
        File file = new File(ctx.getFilesDir(), LibUtil.LIB_VERSION + "/" + version
                + "/libffmpeg.so");
        return file;
    }

    public static File getFFMPEGFileTmp(Context ctx, int version) {
        File file = new File(ctx.getFilesDir(), LibUtil.LIB_VERSION + "/" + version
                + "/libffmpeg.so.tmp");
        return file;
    }

    public static String getFFMPEGUrl(int version, boolean isGoogle) {
        // Two download hosts share the path <LIB_VERSION>/libffmpeg.so.<version>; the flag picks
        // which one.
        if (!isGoogle) {
            return "http://codec.app.example/" + LibUtil.LIB_VERSION + "/libffmpeg.so." + version;
        } else {
            return "http://203.0.113.10/" + LibUtil.LIB_VERSION + "/libffmpeg.so." + version;
        }
    }

    public static String getLibPath(Context ctx, String libName) {
        // For "ffmpeg" this gives <data dir>/lib/libffmpeg.so.
        File file = new File(ctx.getApplicationInfo().dataDir, "lib/lib"
                + libName + ".so");
        return file.getPath();
    }

    public static List getLibs(Context ctx) {
        // Collects entry names, not paths, from the data directory and then its lib subdirectory
        // into one list.
        List list = new ArrayList();
        File libFiles = new File(ctx.getApplicationInfo().dataDir);
        if (libFiles.exists() && libFiles.isDirectory()) {
            Collections.addAll(list, libFiles.list());
        }
        libFiles = new File(ctx.getApplicationInfo().dataDir, "lib");
        if (libFiles.exists() && libFiles.isDirectory()) {
            Collections.addAll(list, libFiles.list());
        }
        return list;
    }

    public static String getSuffix(File file) {
        return getSuffix(file.getName());
    }

    public static String getSuffix(String filename) {
        // Null, or a name without a dot, gives "".
        if (filename == null || !filename.contains(".")) {
            return "";
        } else {
            // Takes the text after the last dot, trimmed and lowercased: "Movie.EN.SRT " gives
            // "srt", "a.tar.gz" gives "gz" and "name." gives "".
            return filename.substring(filename.lastIndexOf(".") + 1).trim()
                    .toLowerCase();
        }
    }

    public static boolean isFileSupport(String fileName, List supportList) {
        String suffix = getSuffix(fileName);
        return supportList.contains(suffix);
    }

    /**
     * Any failure while decoding gives null.
     */
    public static Bitmap readBitmapFromPPM(String fileName) {
        Bitmap bm = null;
        try {
            bm = readBitmapFromPPMInternal(fileName);
        } catch (Exception e) {
        }
        return bm;
    }

    /**
     * Values are SoftReferences to decoded Bitmaps, so memory pressure can clear an image and the
     * next read decodes the file again; the keys stay in the map.
     */
    private static Map imageBuffer = new HashMap(50);

    /**
     * Decodes a binary PPM with three bytes per pixel into a Bitmap, or returns the cached one for
     * this file name.
     */
    public static Bitmap readBitmapFromPPMInternal(String fileName)
            throws IOException {
        Bitmap bm;
        SoftReference buffer = (SoftReference) imageBuffer.get(fileName);
        if (buffer == null || buffer.get() == null) {
            File file = new File(fileName);
            InputStream in = new BufferedInputStream(new FileInputStream(file));
            try {
                int ch;
                // a file cut off before the end of its header ends in an EOFException, not a hang
                while ((ch = in.read()) != 0x0a) {
                    if (ch == -1) throw new EOFException(fileName);
                }
                // The header is three lines. The first is skipped, the second is read into 30
                // bytes and must be "width height" with one space, and the third is skipped; no
                // comment lines are expected.
                byte[] b = new byte[30];
                int len = 0;
                while ((ch = in.read()) != 0x0a) {
                    b[len++] = (byte) ch;
                }
                while ((ch = in.read()) != 0x0a) {
                    if (ch == -1) throw new EOFException(fileName);
                }
                String dimension = new String(b, 0, len);
                String[] dims = dimension.split(" ");
                int width = Integer.parseInt(dims[0]);
                int height = Integer.parseInt(dims[1]);
                // Holds one ARGB int per pixel. Pixel data beyond width times height ends in an
                // ArrayIndexOutOfBoundsException, which readBitmapFromPPM turns into null.
                int[] colors = new int[width * height];
                int currentColor = 0;
                byte[] tempBuffer = new byte[1024 * 8];
                int read;
                int currentRead = 0;
                while ((read = in.read(tempBuffer, currentRead, tempBuffer.length
                        - currentRead)) > 0) {
                    currentRead += read;
                    // With 8192 bytes read, 2730 pixels are converted, and the 2 leftover bytes
                    // wait for the next read, which fills in after them.
                    int remain = currentRead % 3;
                    int readColor = currentRead / 3;

                    for (int i = 0; i < readColor; i++) {
                        // Shifts bind before the masks, and the masks strip the sign bits a byte
                        // keeps when widened: a red byte 0xC8 shifts to 0xFFC80000 and masks to
                        // 0x00C80000. Alpha is always full.
                        colors[currentColor++] = 0xff000000
                                | tempBuffer[i * 3] << 16 & 0x00ff0000
                                | tempBuffer[i * 3 + 1] << 8 & 0x0000ff00
                                | tempBuffer[i * 3 + 2] & 0x000000ff;
                    }
                    // keep the incomplete pixel bytes at the start of the buffer
                    if (remain > 0) {
                        System.arraycopy(tempBuffer, currentRead - remain,
                                tempBuffer, 0, remain);
                    }
                    currentRead = remain;
                }
                bm = Bitmap.createBitmap(colors, width, height,
                        Bitmap.Config.ARGB_8888);
            } finally {
                in.close();
            }
            buffer = new SoftReference(bm);
            imageBuffer.put(fileName, buffer);
        } else {
            bm = (Bitmap) buffer.get();
        }
        return bm;
    }

    public static String thumbnailFileName(String videoPath) {
        // getBytes uses the platform default charset; the result is 32 hex characters.
        return byteHEX(md5.digest(videoPath.getBytes()));
    }
}
