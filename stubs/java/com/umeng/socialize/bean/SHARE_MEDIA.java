/*
 * Stand-in for umeng's list of platforms (a sign-in and share service, not rebuilt here).
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, WEIXIN, SINA
}
