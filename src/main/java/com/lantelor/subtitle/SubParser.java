package com.lantelor.subtitle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * MicroDVD: "{startFrame}{endFrame}text" lines, frames turned into times with the frame rate;
 * "|" breaks the line.
 */
public class SubParser extends SubtitleParser{
    private static final Pattern LINE=Pattern.compile("^\\{(\\d+)\\}\\{(\\d+)\\}(.*)$");
    private final double frameRate;

    public SubParser(double frameRate){
        this.frameRate=frameRate;
    }

    @Override
    public Subtitle parse(File file) throws IOException{
        List cues=new ArrayList();
        String[] lines=readText(file).split("\r?\n|\r");
        for(int i=0;i<lines.length;i++){
            Matcher m=LINE.matcher(lines[i].trim());
            if(m.matches()){
                cues.add(new Object[]{ms(m.group(1)),ms(m.group(2)),m.group(3).replace("|","\n")});
            }
        }
        return toSubtitle(cues);
    }

    private Long ms(String frame){
        return Long.valueOf((long)(Long.parseLong(frame)*1000/frameRate));
    }
}
