/*
 * Launch activity that on creation passes itself to MyJniHelper as both context and activity, and
 * looks up application meta-data by key.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 游戏的启动Activity; 引擎的Cocos2dxActivity(本地库和GL视图)不在此项目中
 */
public class AppActivity extends Activity {
    /**
     * Shared static flag that the tests expect to be true during a platform buy and false once pay
     * returns.
     */
    public static boolean IS_ANDROID_ACTIVITY_SHOW = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyJniHelper.init(this, this);
    }

    /**
     * 读取AndroidManifest.xml中application的meta-data
     */
    public static String getApplicationMetaDataValue(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // An absent key gives null.
            return info.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
