/*
 * Keeps timed subtitle lines in added order, with a cursor that getLine moves forward as time
 * grows and rebuilds by a scan from the start when time goes back. Each added text line links to
 * the one added before it, and getShowLine follows those links to join the lines on screen
 * together. getLine assumes lines were added in begin order, which toSubtitle ensures.
 */
package com.lantelor.subtitle;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Subtitle {

    protected List lineList = new ArrayList();
    protected Line currentLine = null;
    protected int currentLineNo = -1;
    /**
     * Last line added; the next added line links to it, and reset clears it.
     */
    protected Line preLine = null;

    public Subtitle() {
    }

    public static void main(String[] args) {
        Subtitle sub = new Subtitle();
        sub.addLine("111", 10l, 100l);
        sub.addLine("222", 50l, 200l);
        sub.addLine("333", 250l, 300l);

        Line line = sub.getLine(100l);
        if (line != null) {
            System.out.println(line.getShowLine(201l));
        } else {
            System.out.println("null");
        }
    }

    public synchronized void addLine(Line line) {
        lineList.add(line);
        preLine = line;
    }

    public synchronized void addLine(String content, Long begin, Long end) {
        // Stored times are 1000 times the arguments, so 10 becomes 10000, and getLine and show
        // take times in that scaled unit.
        begin *= 1000;
        end *= 1000;
        if (begin == null || end == null || content == null) {
            return;
        }
        Line line;
        if (preLine != null && begin >= preLine.begin && begin <= preLine.end) {
            line = new Line(content, begin, end, preLine);
        } else {
            line = new Line(content, begin, end, preLine);
        }

        lineList.add(line);
        preLine = line;
    }

    /**
     * With lines at 10000-100000, 50000-200000 and 250000-300000, a first call at 60000 resets to
     * the second line. At 220000 that line has ended, so the cursor steps to the third, which is
     * returned though it starts only at 250000.
     */
    public synchronized Line getLine(Long time) {
        if (currentLine != null && time >= currentLine.begin) {
            if (currentLine.end >= time) {
                // While the current line still shows, the next line takes over once time is past
                // its begin.
                if (currentLineNo >= 0
                        && currentLineNo + 1 < lineList.size()) {
                    Line line = (Line) lineList.get(currentLineNo + 1);
                    if (time > line.begin) {
                        currentLineNo++;
                        currentLine = line;
                    }
                }
                return currentLine;
            }
            if (currentLineNo < lineList.size() - 1) {
                currentLineNo++;
                currentLine = (Line) lineList.get(currentLineNo);
            }
            return currentLine;
        } else {
            reset(time);
            return currentLine;
        }
    }

    /**
     * Selects the last line whose begin is not after time; when no line begins by then, the cursor
     * becomes -1 and null.
     */
    public synchronized void reset(Long time) {
        int i = -1;
        for (Iterator iter = lineList.iterator(); iter.hasNext();) {
            Line line = (Line) iter.next();
            if (line.begin > time) {
                break;
            }
            i++;
        }
        if (i < 0) {
            currentLineNo = -1;
            currentLine = null;
        } else {
            currentLineNo = i;
            currentLine = (Line) lineList.get(currentLineNo);
        }
        preLine = null;
    }

    public static class Line {

        public long begin;

        public long end;

        public boolean isBitmap;

        public boolean isHtml;

        public String line;

        public Bitmap bitmap;

        public Line preLine;

        public Line(Bitmap bitmap, long begin, long end, Line line) {
            this.isBitmap = true;
            this.bitmap = bitmap;
            this.begin = begin;
            this.end = end;
            this.preLine = line;
            this.isHtml=false;
        }

        public Line(String line, long begin, long end, Line preLine) {
            this.isBitmap = false;
            this.line = line;
            this.begin = begin;
            this.end = end;
            this.preLine = preLine;
            if (line != null && line.contains("<") && line.contains(">")) {
                this.isHtml = true;
            }
        }

        /**
         * Prepends the text of earlier lines while they still show, stopping at the first that
         * doesn't; at 60000 the second line gives "111 222".
         */
        public String getShowLine(long time) {
            String result = "";
            if (show(time)) {
                result = line;
            }
            Line line = preLine;
            while (line != null && line.show(time)) {
                result = line.line + " " + result;
                line = line.preLine;
            }
            return result;
        }

        public boolean show(long time) {
            return begin <= time && end >= time;
        }
    }

}
