/*
 * Builds the set of share platform objects by reflection and fronts a single shared handler for
 * platform lookups. getMPlatformList instantiates each listed class whose name ends with a key of
 * MPlatformHandlImpl.mapHashMap, and getAfterSortList orders that result by sort id, then platform
 * id. The other accessors first call startPlatformHandlThread, which creates and starts the
 * handler on first use, then delegate to it. stopPlatformHandlThread stops the handler but leaves
 * the field set, so later accessor calls keep using the same instance.
 */
package com.evvenia.gup.sharesdk.controller;

import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.utils.ReflectUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

public class MPlatformReflect {
    private static final String TAG = "GiantSDKSocialBase";
    private static final String CLASSTAG = "MPlatformReflect";
    /**
     * Null until the first startPlatformHandlThread call; nothing in this class sets it back to
     * null.
     */
    private static MPlatformHandlImpl mPlatformHandlThread;
    /**
     * 反射渠道类名列表，只实例化在 mapHashMap 中有对应 key 的渠道
     */
    private static ArrayList<MPlatform> getMPlatformList() {
        GiantSDKLog.getInstance().i(TAG, CLASSTAG + ":getMPlatformList()");
        // Candidate classes, in the order they are added before sorting; a name is only
        // instantiated when some map key is its suffix.
        String[] platformClassNames = new String[]{"com.evvenia.gup.sharesdk.wx.MPlatformWX",
                "com.evvenia.gup.sharesdk.wx.MPlatformWXMoments",
                "com.evvenia.gup.sharesdk.qq.MPlatformQQ",
                "com.evvenia.gup.sharesdk.qq.MPlatformQzone",
                "com.evvenia.gup.sharesdk.gp.MPlatformGP",
                "com.evvenia.gup.sharesdk.fb.MPlatformFB",
                "com.evvenia.gup.sharesdk.wb.MPlatformWB",
                "com.evvenia.gup.sharesdk.line.MPlatformLINE",
                "com.evvenia.gup.sharesdk.ins.MPlatformINS",
                "com.evvenia.gup.sharesdk.gamm.MPlatformGamm",
                "com.evvenia.gup.sharesdk.tt.MPlatformTT",
                //wework
                "com.evvenia.gup.sharesdk.wework.MPlatformWW",
                "com.evvenia.gup.sharesdk.douyin.MPlatformDY",
                "com.evvenia.gup.sharesdk.douyin.MPlatformDYMsg",
                "com.evvenia.gup.sharesdk.douyin.MPlatformDYDaily",
                "com.evvenia.gup.sharesdk.taptap.MPlatformTapTap",
                //ALI
                "com.evvenia.gup.sharesdk.ali.MPlatformAli",
                //hykb
                "com.evvenia.gup.sharesdk.hykb.MPlatformHYKB",
                //zt community
                "com.evvenia.gup.sharesdk.ztcommunity.MPlatformZTCommunity",

                "com.evvenia.gup.sharesdk.fanbook.MPlatformFan",
                "com.evvenia.gup.sharesdk.kakao.MPlatformKakao",
                "com.evvenia.gup.sharesdk.gp.MPlatformGPPlay",
                "com.evvenia.gup.sharesdk.discord.MPlatformDiscord",
                "com.evvenia.gup.sharesdk.xhs.MPlatformXHS"



        };
        ArrayList<MPlatform> arrayList = new ArrayList();
        try {
            for (int i = 0; i < platformClassNames.length; i++) {
                String classpath = platformClassNames[i];
                // Every map entry is checked for each name, so a name that two keys both end-match
                // is instantiated twice.
                Iterator iter = MPlatformHandlImpl.mapHashMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    // The match is by suffix, not equality. The key "MPlatformQQ" matches only
                    // "com.evvenia.gup.sharesdk.qq.MPlatformQQ".
                    if (classpath.endsWith((String) entry.getKey())) {
                        try {
                            GiantSDKLog.getInstance().d(TAG,CLASSTAG + ":getMPlatformList -- key" + (String) entry.getKey());
                            // A class that cannot be loaded or constructed is logged and skipped
                            // here, so the remaining names are still tried.
                            arrayList.add(ReflectUtils.reflect(classpath).newInstance().get());
                        } catch (Throwable tw) {
                            GiantSDKLog.getInstance().i(TAG,CLASSTAG + ":getMPlatformList exception" + tw.getMessage());
                        }
                    }
                }
            }
        } catch (Throwable tw) {
            // Reached for failures outside a single instantiation, such as a null map; the list
            // built so far is returned, which is empty if the first lookup failed.
            GiantSDKLog.getInstance().i(TAG,CLASSTAG + ":getMPlatformList -- exception" + tw.getMessage());
        }
        return arrayList;
    }


    public static ArrayList<MPlatform> getAfterSortList() {
        GiantSDKLog.getInstance().i(TAG,CLASSTAG + ":getAfterSortList()");
        // Each call reflects new instances, so two calls return distinct objects.
        ArrayList<MPlatform> arrayList = getMPlatformList();
        sortList(arrayList);
        return arrayList;
    }

    /**
     * 对所有支持的渠道根据sortId进行排序，sortId相同时按platformId排序
     */
    public static void sortList(ArrayList<MPlatform> arrayList) {
        GiantSDKLog.getInstance().i(TAG,CLASSTAG + ":sortList()");
        if (arrayList == null) {
            GiantSDKLog.getInstance().i(TAG,CLASSTAG + ":sortList -- arrayList null");
            return;
        }
        Collections.sort(arrayList, new Comparator<MPlatform>() {
            @Override
            public int compare(MPlatform item1, MPlatform item2) {
                int id1, id2;
                // Sort id decides first; platform id breaks ties. E.g. sort ids 2 and 1 put the
                // second item first; equal sort ids with platform ids 7 and 2 put the id-2 item
                // first.
                if (item1.getSortId() != item2.getSortId()) {
                    id1 = item1.getSortId();
                    id2 = item2.getSortId();
                } else {
                    id1 = item1.getPlatformId();
                    id2 = item2.getPlatformId();
                }
                return id1 - id2;
            }
        });
    }

    /**
     * 获得指定渠道对象
     */
    public static MPlatform getMPlatform(String platformClassName) {
        // Lazily creates the handler, so this works without an explicit start call.
        startPlatformHandlThread();
        return mPlatformHandlThread.getMPlatform(platformClassName);
    }

    /**
     * 读取指定渠道数据
     */
    public static String getPlatformData(String name, String platformClassName) {
        startPlatformHandlThread();
        return mPlatformHandlThread.loadLocalHashData(name, platformClassName);
    }


    /**
     * 获得渠道列表
     */
    public static MPlatform[] getPlatformList() {
        GiantSDKLog.getInstance().i(TAG,CLASSTAG + ":getPlatformList()");
        startPlatformHandlThread();
        return mPlatformHandlThread.getMPlatformArray();
    }


    /**
     * 开始渠道处理线程
     */
    public static void startPlatformHandlThread() {
        // The field is assigned only after startThread returns, so later calls skip creation once
        // a start has completed.
        if (mPlatformHandlThread == null) {
            MPlatformHandlImpl impl = new MPlatformHandlImpl();
            impl.startThread();
            mPlatformHandlThread = impl;
        }
    }

    /**
     * 停止线程
     */
    public static void stopPlatformHandlThread() {
        // Does nothing when the handler was never started.
        if (mPlatformHandlThread == null) {
            return;
        }
        mPlatformHandlThread.stopThread();
    }
}
