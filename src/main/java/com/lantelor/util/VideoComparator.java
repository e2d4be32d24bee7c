/*
 * Orders Video entries for a listing: those with isVideo set come before the rest, and each group
 * is sorted by String.compareTo on name, so uppercase names come before lowercase ones.
 */
package com.lantelor.util;

import com.lantelor.model.Video;

import java.util.Comparator;

class VideoComparator implements Comparator {

    final VideoManager manager;

    VideoComparator(VideoManager manager) {
        this.manager = manager;
    }

    public int compare(Video a, Video b) {
        if (a.isVideo && !b.isVideo) {
            return -1;
        } else if (!a.isVideo && b.isVideo) {
            return 1;
        } else {
            return a.name.compareTo(b.name);
        }
    }

    public int compare(Object a, Object b) {
        return compare((Video) a, (Video) b);
    }

}
