package com.lantelor.subtitle;

import android.text.Html;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SAMI: each SYNC Start (ms) begins a line that lasts until the next SYNC; a SYNC holding only
 * &nbsp; ends the line.
 */
public class SmiParser extends SubtitleParser{
    private static final Pattern SYNC=Pattern.compile("<sync[^>]*start\\s*=\\s*\"?(\\d+)[^>]*>(.*?)(?=<sync|</body|$)",
            Pattern.CASE_INSENSITIVE|Pattern.DOTALL);

    @Override
    public Subtitle parse(File file) throws IOException{
        List cues=new ArrayList();
        Matcher m=SYNC.matcher(readText(file));
        long start=-1;
        String content=null;
        while(m.find()){
            long time=Long.parseLong(m.group(1));
            if(content!=null){
                cues.add(new Object[]{Long.valueOf(start),Long.valueOf(time),content});
            }
            String text=m.group(2).replaceAll("(?i)</?p[^>]*>","").replaceAll("[\r\n]+"," ").trim();
            boolean blank=text.replaceAll("(?i)&nbsp;?|<[^>]*>","").trim().length()==0;
            start=time;
            if(!(text.contains("<")&&text.contains(">"))){
                text=Html.fromHtml(text).toString();
            }
            content=blank?null:text;
        }
        if(content!=null){
            cues.add(new Object[]{Long.valueOf(start),Long.valueOf(Integer.MAX_VALUE),content});
        }
        return toSubtitle(cues);
    }
}
