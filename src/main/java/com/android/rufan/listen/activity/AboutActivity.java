/*
 * Shows the about screen. It tints the status bar, draws the app logo with rounded corners and
 * prints the installed version name after a "V". The image and text views come from xUtils
 * @ViewInject and are used only after super.onCreate. The back button closes the screen.
 */
package com.android.rufan.listen.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.util.SystemMsgUtil;
import com.android.rufan.listen.view.GlideRoundTransform;
import com.bumptech.glide.Glide;
import com.githang.statusbar.StatusBarCompat;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_about)
public class AboutActivity extends BaseActivity{

    @ViewInject(R.id.about_logo_img)
    private ImageView about_logo_img;
    @ViewInject(R.id.about_version_text)
    private TextView about_version_text;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this,
                ContextCompat.getColor(this, R.color.color_340851));
        // Glide loads the bundled mipmap asynchronously and applies GlideRoundTransform with
        // radius argument 8 before binding the result to the ImageView.
        Glide.with(this)
                .load(R.mipmap.logo)
                .transform(new GlideRoundTransform(this, 8))
                .into(about_logo_img);

        about_version_text.setText("V"+SystemMsgUtil.getVersionName(this));
    }

    @Event(type = View.OnClickListener.class,value = R.id.about_back)
    private void backClick(View view){
        finish();
    }
}
