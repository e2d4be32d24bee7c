package com.lantelor.subtitle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SubRip: numbered cues, a "00:01:02,500 --> 00:01:04,000" line, then text lines until a blank
 * line.
 */
public class SrtParser extends SubtitleParser{
    private static final Pattern TIMES=Pattern.compile("(\\d+):(\\d+):(\\d+)[,.](\\d+)\\s*-->\\s*(\\d+):(\\d+):(\\d+)[,.](\\d+)");

    @Override
    public Subtitle parse(File file) throws IOException{
        List cues=new ArrayList();
        String[] lines=readText(file).split("\r?\n|\r");
        for(int i=0;i<lines.length;i++){
            Matcher m=TIMES.matcher(lines[i]);
            if(!m.find()){
                continue;
            }
            StringBuilder text=new StringBuilder();
            while(i+1<lines.length&&lines[i+1].trim().length()>0){
                if(text.length()>0){
                    text.append("\n");
                }
                text.append(lines[++i].trim());
            }
            String content=text.toString();
            if(content.contains("<")&&content.contains(">")){
                content=content.replace("\n","<br>");
            }
            cues.add(new Object[]{time(m,1),time(m,5),content});
        }
        return toSubtitle(cues);
    }

    private static Long time(Matcher m,int group){
        return Long.valueOf(((Long.parseLong(m.group(group))*60+Long.parseLong(m.group(group+1)))*60
                +Long.parseLong(m.group(group+2)))*1000+Long.parseLong(m.group(group+3)));
    }
}
