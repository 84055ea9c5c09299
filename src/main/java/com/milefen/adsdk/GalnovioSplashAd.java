/*
 * Wraps a splash adapter obtained from the adapter manager for the activity, and forwards show and
 * destory to it. A helper can also build an adapter by class name through reflection.
 */
package com.milefen.adsdk;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.milefen.adsdk.adapter.GalnovioAdapterManager;
import com.milefen.adsdk.adapter.GalnovioSplashAdapter;
import com.milefen.gaming.utils.Logger;

import java.lang.reflect.Constructor;

public class GalnovioSplashAd {
    private static Logger slogger = new Logger("GalnovioSDK");
    GalnovioSplashAdapter adapter;
    String mPlacementId;
    Context mContext;

    public GalnovioSplashAd(Activity activity, ViewGroup container, String placementId, GalnovioSplashAdListener adListener) {
        mContext = activity;
        // mContext must be assigned before this call, because createAdapter reads it.
        adapter = createAdapter(activity,container,placementId,adListener);
        slogger.infoLog("create splash adapter: "+adapter);
    }

    public void destory() {
        adapter.destory();
    }


    private GalnovioSplashAdapter createAdapter(Activity activity, ViewGroup container, String placementId, GalnovioSplashAdListener adListener) {

        return GalnovioAdapterManager.getInstance(mContext).createSplashAdapter(activity,container,placementId,adListener);
    }

    private static GalnovioSplashAdapter tryCreateObj(String className ,Activity activity, ViewGroup container, String placementId, GalnovioSplashAdListener adListener) {

        GalnovioSplashAdapter obj = null;

        try {


            // A null className becomes the text "null" here, so the lookup fails and the catch
            // returns null.
            Class cl = Class.forName("" + className);

            //利用反射获取 (Activity, ViewGroup, String, GalnovioSplashAdListener) 构造器
            Constructor<?> cst = cl.getConstructor((Class<?>[]) new Class[]{Activity.class,ViewGroup.class,String.class,GalnovioSplashAdListener.class});

            //创建实例，并传入参数
            obj = (GalnovioSplashAdapter) cst.newInstance(new Object[]{activity,container,placementId,adListener});

            return obj;


        } catch (Exception e) {

            e.printStackTrace();
        }

        return obj;
    }
    public void show(){
        adapter.show();
    }
}
