/*
 * One selectable subtitle source, either an embedded stream or an external file, identified by its
 * uri.
 */
package com.lantelor.subtitle;

public class SubtitleInfo {
    public int streamIndex=-1;
    public boolean embed;
    public String name;
    public String language="";
    public String uri;

    /**
     * Equal only when this uri is non-null and matches the other's.
     */
    public boolean equals(Object arg){
        if(!(arg instanceof SubtitleInfo)||uri==null){
            return false;
        }else{
            return uri.equals(((SubtitleInfo)arg).uri);
        }
    }

    public void initEmbed(){
        embed=true;
        name="#"+streamIndex+" "+language;
        uri=name;
    }
}
