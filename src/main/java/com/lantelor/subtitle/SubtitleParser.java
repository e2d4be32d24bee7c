/*
 * Finds subtitle files that belong to a video and turns one into a Subtitle, choosing a parser
 * from the file suffix. Subclasses implement parse. readText gives them the decoded file text, and
 * toSubtitle sorts their cues and feeds them to Subtitle.addLine.
 */
package com.lantelor.subtitle;

import com.lantelor.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public abstract class SubtitleParser {
    /**
     * Suffixes getSubtitleFile accepts; parseSubtitle has a parser for each.
     */
    static List subtitleSuffix;
    static {
        subtitleSuffix=new ArrayList();
        subtitleSuffix.add("srt");
        subtitleSuffix.add("ass");
        subtitleSuffix.add("smi");
        subtitleSuffix.add("sub");
    }

    /**
     * Lists external subtitle files next to the video as SubtitleInfo entries whose uri is the
     * file path.
     */
    public static List getSubtitleFile(final File videoFile){
        List list=new ArrayList();
        String fileName=videoFile.getName();
        final String baseName;
        if(fileName.contains(".")){
            // The base name is the name up to its last dot, lowercased. "Movie.mkv" gives "movie",
            // which matches "movie.srt" and "Movie.en.ass" but not "movies.srt".
            baseName=fileName.substring(0, fileName.lastIndexOf(".")).toLowerCase();
        }else{
            baseName=fileName.toLowerCase();
        }
        File[] files=videoFile.getParentFile().listFiles(new FilenameFilter(){
            @Override
            public boolean accept(File dir,String name){
                return name.toLowerCase().startsWith(baseName+".")&&subtitleSuffix.contains(FileUtil.getSuffix(name));
            }
        });
        // listFiles returns null when the directory can't be read, which leaves the list empty.
        if(files!=null){
            for(int i=0;i<files.length;i++){
                File file=files[i];
                SubtitleInfo info=new SubtitleInfo();
                info.embed=false;
                info.streamIndex=-1;
                info.name=file.getName();
                info.uri=file.getPath();
                list.add(info);
            }
        }
        return list;
    }

    public static void main(String[] args) throws IOException{
        long startTime=Calendar.getInstance().getTimeInMillis();
        Subtitle subtitle=SubtitleParser.parseSubtitle(new File("f:/subtitle/test.smi"),
                25);
        // Times 3600 lookups, one every 500 units up to 1800000.
        for(long i=0;i<1800000;i+=500){
            subtitle.getLine(i);
        }
        long endTime=Calendar.getInstance().getTimeInMillis();
        System.out.println("time:"+(endTime-startTime));
    }

    /**
     * A missing file or an unknown suffix gives null; frameRate reaches only the sub parser.
     */
    public static Subtitle parseSubtitle(File file,double frameRate) throws IOException{
        Subtitle subtitle=null;
        if(file.exists()){
            String suffix=FileUtil.getSuffix(file);
            if("srt".equals(suffix)){
                subtitle=new SrtParser().parse(file);
            }else if("ass".equals(suffix)){
                subtitle=new AssParser().parse(file);
            }else if("smi".equals(suffix)){
                subtitle=new SmiParser().parse(file);
            }else if("sub".equals(suffix)){
                subtitle=new SubParser(frameRate).parse(file);
            }
        }
        return subtitle;
    }

    public abstract Subtitle parse(File file) throws IOException;

    /**
     * The file's text in the encoding FileUtil.detectEncode finds, without a byte order mark.
     */
    static String readText(File file) throws IOException{
        Charset charset;
        try{
            // A charset name the platform doesn't support makes forName throw, and UTF-8 is used
            // instead.
            charset=Charset.forName(FileUtil.detectEncode(file));
        }catch(Exception e){
            charset=Charset.forName("utf-8");
        }
        StringBuilder builder=new StringBuilder();
        BufferedReader reader=new BufferedReader(new InputStreamReader(new FileInputStream(file),charset));
        try{
            char[] buf=new char[4096];
            int len;
            while((len=reader.read(buf))>0){
                builder.append(buf,0,len);
            }
        }finally{
            reader.close();
        }
        // Decoding keeps a leading byte order mark as U+FEFF, so it is dropped here.
        if(builder.length()>0&&builder.charAt(0)=='\uFEFF'){
            builder.deleteCharAt(0);
        }
        return builder.toString();
    }

    /**
     * A Subtitle of the cues, each {begin ms, end ms, text}, added in time order.
     */
    static Subtitle toSubtitle(List cues){
        // Sorts by begin; the sort is stable, so cues with equal begins keep their order. Lines
        // must go in by begin because each line's preLine and getLine's forward cursor rely on it.
        Collections.sort(cues,new Comparator(){
            @Override
            public int compare(Object a,Object b){
                return ((Long)((Object[])a)[0]).compareTo((Long)((Object[])b)[0]);
            }
        });
        Subtitle subtitle=new Subtitle();
        for(Iterator iterator=cues.iterator();iterator.hasNext();){
            Object[] cue=(Object[])iterator.next();
            subtitle.addLine((String)cue[2],(Long)cue[0],(Long)cue[1]);
        }
        return subtitle;
    }
}
