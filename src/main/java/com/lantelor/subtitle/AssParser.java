package com.lantelor.subtitle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Advanced SubStation Alpha: the [Events] Format line names the fields; Dialogue lines give
 * "H:MM:SS.cc" times, and the Text field, the last, keeps its commas.
 */
public class AssParser extends SubtitleParser{

    @Override
    public Subtitle parse(File file) throws IOException{
        List cues=new ArrayList();
        String[] format=null;
        boolean events=false;
        String[] lines=readText(file).split("\r?\n|\r");
        for(int i=0;i<lines.length;i++){
            String line=lines[i].trim();
            if(line.startsWith("[")){
                events=line.equalsIgnoreCase("[Events]");
            }else if(events&&line.startsWith("Format:")){
                format=format(line);
            }else if(events&&format!=null&&line.startsWith("Dialogue:")){
                String[] fields=fields(line,format);
                int start=indexOf(format,"Start");
                int end=indexOf(format,"End");
                if(fields!=null&&start>=0&&end>=0){
                    try{
                        cues.add(new Object[]{time(fields[start]),time(fields[end]),text(fields[fields.length-1])});
                    }catch(NumberFormatException|ArrayIndexOutOfBoundsException e){
                        // a time that can't be read: the line is skipped
                    }
                }
            }
        }
        return toSubtitle(cues);
    }

    /**
     * The field names of a "Format: Layer, Start, End, ..., Text" line.
     */
    static String[] format(String line){
        String[] names=line.substring(line.indexOf(':')+1).split(",");
        for(int i=0;i<names.length;i++){
            names[i]=names[i].trim();
        }
        return names;
    }

    /**
     * An event line split into the format's fields, the last taking the rest of the line; null
     * when it has fewer.
     */
    static String[] fields(String line,String[] format){
        if(line.startsWith("Dialogue:")){
            line=line.substring("Dialogue:".length());
        }
        String[] fields=line.split(",",format.length);
        return fields.length<format.length?null:fields;
    }

    static int indexOf(String[] format,String name){
        for(int i=0;i<format.length;i++){
            if(format[i].equalsIgnoreCase(name)){
                return i;
            }
        }
        return -1;
    }

    /**
     * The Text field without override codes such as {\b1}; \N and \n break the line, \h is a
     * space.
     */
    static String text(String text){
        return text.replaceAll("\\{[^}]*\\}","").replace("\\N","\n").replace("\\n","\n").replace("\\h"," ").trim();
    }

    private static Long time(String s){
        String[] parts=s.trim().split("[:.]");
        long ms=((Long.parseLong(parts[0])*60+Long.parseLong(parts[1]))*60+Long.parseLong(parts[2]))*1000;
        if(parts.length>3){
            ms+=Long.parseLong((parts[3]+"00").substring(0,3));
        }
        return Long.valueOf(ms);
    }
}
