/*
 * Drives an ad loader class, found by name at run time, through reflection. The constructor looks
 * up the class and its five methods once. Each wrapper then invokes one of them, only when the
 * loader object was created, so if the class is absent every call does nothing. Any failure is
 * printed and swallowed.
 */
package com.lantelor.util;

import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;

public class AdLoader {
    Object customAdLoader;
    /**
     * Looked up once in the constructor and reused by each call.
     */
    Method loadAdMethod;
    Method destroyAdMethod;
    Method getAdViewMethod;
    Method enableMethod;
    Method disableMethod;

    public AdLoader(View vg){
        try{
            Class loaderClass = Class.forName("com.lantelor.ad.SmartAdLoader");
            // The view is cast to ViewGroup for the loader's constructor; a view that isn't one
            // throws here and leaves the loader null.
            customAdLoader = loaderClass.getConstructor(ViewGroup.class)
                    .newInstance((ViewGroup)vg);
            loadAdMethod=customAdLoader.getClass().getMethod("loadAd");
            destroyAdMethod = customAdLoader.getClass().getMethod(
                    "destroyAd");
            getAdViewMethod = customAdLoader.getClass().getMethod("getAdView");
            enableMethod = customAdLoader.getClass().getMethod("enable");
            disableMethod = customAdLoader.getClass().getMethod("disable");
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void destroyAd(){
        if (customAdLoader != null) {
            try {
                destroyAdMethod.invoke(customAdLoader);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void disable(){
        if (customAdLoader != null) {
            try {
                disableMethod.invoke(customAdLoader);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void enable(){
        if (customAdLoader != null) {
            try {
                enableMethod.invoke(customAdLoader);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public View getAdView(){
        if (customAdLoader != null) {
            try {
                // Null when there is no loader or the call fails.
                return (View) getAdViewMethod.invoke(customAdLoader);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void loadAd(){
        if(customAdLoader!=null){
            try{
                loadAdMethod.invoke(customAdLoader);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

}
