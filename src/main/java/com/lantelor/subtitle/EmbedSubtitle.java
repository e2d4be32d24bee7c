package com.lantelor.subtitle;

/**
 * A subtitle track of the playing file: the player library sends its lines while playing. An ASS
 * track's header names the event fields, so that each event keeps only its text.
 */
public class EmbedSubtitle extends Subtitle{
    private String[] format;

    public synchronized void initAssHeader(String header){
        boolean events=false;
        String[] lines=header.split("\r?\n|\r");
        for(int i=0;i<lines.length;i++){
            String line=lines[i].trim();
            if(line.startsWith("[")){
                events=line.equalsIgnoreCase("[Events]");
            }else if(events&&line.startsWith("Format:")){
                format=AssParser.format(line);
            }
        }
    }

    @Override
    public synchronized void addLine(Line line){
        if(format!=null&&!line.isBitmap&&line.line!=null){
            String[] fields=AssParser.fields(line.line,format);
            if(fields!=null){
                line=new Line(AssParser.text(fields[fields.length-1]),line.begin,line.end,line.preLine);
            }
        }
        super.addLine(line);
    }
}
