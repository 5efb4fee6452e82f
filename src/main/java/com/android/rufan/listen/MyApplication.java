/*
 * Sets up process-wide libraries once, when the app starts. It first initializes xUtils with debug
 * logging off, then initializes Umeng. Last, it registers the WeChat, Sina Weibo and QQ
 * credentials that Umeng's share and login APIs use on later screens.
 */
package com.android.rufan.listen;

import android.app.Application;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

import org.xutils.x;

public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		x.Ext.init(this);
		x.Ext.setDebug(false); // 关闭debug日志
		UMConfigure.init(this, "YOUR_UMENG_APPKEY", "umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
		UMConfigure.setLogEnabled(true);

		//微信 appid appsecret
		PlatformConfig.setWeixin("YOUR_WEIXIN_APPID", "YOUR_WEIXIN_APPSECRET");
		//新浪微博 appkey appsecret
		PlatformConfig.setSinaWeibo("YOUR_SINA_APPKEY", "YOUR_SINA_APPSECRET","http://sns.whalecloud.com/sina2/callback");
		// QQ和Qzone appid appkey
		PlatformConfig.setQQZone("YOUR_QQ_APPID", "YOUR_QQ_APPKEY");
	}

	
}
