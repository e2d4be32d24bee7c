/*
 * Builds the menu of subtitle choices for one video and opens the chosen one. init must run first:
 * it puts a disable entry at index 0, then the session's embedded streams, then matching files
 * beside the video. open closes any embedded stream still open. It then returns null for disable,
 * an EmbedSubtitle after the native open succeeds, or a parsed file.
 */
package com.lantelor.subtitle;

import android.content.Context;

import com.b.a.Strings;
import com.lantelor.view.VideoSession;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SubtitleList {
    private List subtitleInfoList=new ArrayList();
    /**
     * Index of the open entry; -1 after an open fails.
     */
    private int currentIndex=0;
    private VideoSession session;
    private File videoFile;

    public int getCurrentIndex(){
        return currentIndex;
    }

    public String[] getItems(){
        String[] items=new String[subtitleInfoList.size()];
        int i=0;
        for(Iterator iterator=subtitleInfoList.iterator();iterator.hasNext();){
            SubtitleInfo info=(SubtitleInfo)iterator.next();
            items[i]=info.name;
            i++;
        }
        return items;
    }

    public void init(Context context,VideoSession session,File videoFile){
        this.session=session;
        this.videoFile=videoFile;
        currentIndex=0;
        subtitleInfoList.clear();
        SubtitleInfo noneInfo=new SubtitleInfo();
        noneInfo.streamIndex=-1;
        noneInfo.name=context.getString(Strings.disable_subtitle);
        // open compares against this marker to recognise the disable entry.
        noneInfo.uri="###";
        subtitleInfoList.add(noneInfo);
        List embedList=session.nativeGetSubtitleInfo();
        for(Iterator iterator=embedList.iterator();iterator.hasNext();){
            SubtitleInfo info=(SubtitleInfo)iterator.next();
            info.initEmbed();
        }
        subtitleInfoList.addAll(embedList);
        subtitleInfoList.addAll(SubtitleParser.getSubtitleFile(videoFile));
    }

    public boolean isShow(){
        // True when there is any source beyond the disable entry.
        return subtitleInfoList.size()>1;
    }

    public Subtitle open(int index){
        // An out-of-range index falls back to the disable entry.
        if(index<0||index>=subtitleInfoList.size()){
            index=0;
        }
        if(currentIndex>=0&&currentIndex<subtitleInfoList.size()&&((SubtitleInfo)subtitleInfoList.get(currentIndex)).embed){
            session.nativeCloseSubtitle();
        }
        currentIndex=index;
        SubtitleInfo info=(SubtitleInfo)subtitleInfoList.get(index);
        if(info.uri.equals("###")){
            return null;
        }else if(info.embed){
            // A result of 0 means the stream opened; otherwise it is closed again.
            if(session.nativeOpenSubtitle(info.streamIndex)==0){
                return new EmbedSubtitle();
            }else{
                session.nativeCloseSubtitle();
                currentIndex=-1;
                return null;
            }
        }else{
            try{
                // 30 is the frame rate, used only for sub files.
                return SubtitleParser.parseSubtitle(new File(info.uri), 30);
            }catch(IOException e){
                e.printStackTrace();
            }
            currentIndex=-1;
            return null;
        }
    }
}
