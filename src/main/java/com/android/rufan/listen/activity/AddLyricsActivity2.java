/*
 * Form that uploads a lyric, with a title and a body, under the current account. Submit checks
 * that both fields are filled, then posts them with the stored account as userId to the add-lyric
 * endpoint. On a "0000" code it posts message 1 to a handler that closes the screen. Any other
 * reply, a parse failure or a network error leaves the form open with no message.
 */
package com.android.rufan.listen.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.rufan.listen.R;
import com.android.rufan.listen.http.ServicePort;
import com.android.rufan.listen.http.XUtilHttp;
import com.android.rufan.listen.util.DatasUtil;
import com.android.rufan.listen.util.LogUtils;
import com.githang.statusbar.StatusBarCompat;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_add_lyrics2)
public class AddLyricsActivity2 extends BaseActivity {

    @ViewInject(R.id.add_lyrics2_title_edit)
    private EditText add_lyrics2_title_edit;
    @ViewInject(R.id.add_lyrics2_comment_edit)
    private EditText add_lyrics2_comment_edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this,
                ContextCompat.getColor(this, R.color.color_340851));
    }

    @Event(type = View.OnClickListener.class,value = R.id.add_lyrics2_back)
    private void backClick(View view){
        finish();
    }

    @Event(R.id.add_lyrics2_commits_click)
    private void commitsClick(View view){
        addLyrics();
    }

    private void addLyrics() {
        // Both fields must be non-empty. Otherwise no request is sent and a toast asks for a
        // complete title and lyrics.
        if (!TextUtils.isEmpty(add_lyrics2_title_edit.getText().toString())
                &&!TextUtils.isEmpty(add_lyrics2_comment_edit.getText().toString())){
            String url = ServicePort.ADD_LYRIC;
            XUtilHttp api = new XUtilHttp();
            RequestParams params = api.getParam(this, url);
            params.addParameter("userId",DatasUtil.getUserInfo(this, "account"));
            params.addParameter("title", add_lyrics2_title_edit.getText().toString());
            params.addParameter("comment", add_lyrics2_comment_edit.getText().toString());
            api.post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    String responce = result.toString();
                    LogUtils.showLogD("----->上传歌词返回数据----->" + responce);
                    if (!TextUtils.isEmpty(responce)) {
                        try {
                            JSONObject jsonObject = new JSONObject(responce);
                            // Only the exact code "0000" counts as success, and the reply text is
                            // not shown either way.
                            if (jsonObject.getString("code").equals("0000")) {
                                // The handler was created on the main thread, so finish runs on
                                // the main looper.
                                handler.sendEmptyMessage(1);
                            }
                        } catch (JSONException e) {
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        }else {
            LogUtils.showCenterToast(this,"请输入完整标题和歌词");
        }
    }

    /**
     * Handles only message 1, which closes the form after a successful upload.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1){
                finish();
            }
        }
    };

}
