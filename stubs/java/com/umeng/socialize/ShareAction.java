/*
 * Stand-in for umeng's share board (a share service, not rebuilt here): no platform app is
 * installed, so a share starts and then fails.
 */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareAction {
    private SHARE_MEDIA[] list = new SHARE_MEDIA[0];
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.list = list;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void open() {
        if (callback != null && list.length > 0) {
            callback.onStart(list[0]);
            callback.onError(list[0], new IllegalStateException(list[0] + " share is not available"));
        }
    }
}
