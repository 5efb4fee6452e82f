package com.android.rufan.listen.http;

import android.content.Context;
import android.os.Handler;

import com.android.rufan.listen.util.DatasUtil;
import com.android.rufan.listen.util.FileUtils;

import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/**
 * The one way the screens talk to the server: a POST whose reply comes back as text on the UI
 * thread, and a download into the path the caller sets.
 */
public class XUtilHttp {

    /**
     * Parameters for one call; every call carries the log-in key that the server handed out.
     */
    public RequestParams getParam(Context context, String url) {
        RequestParams params = new RequestParams(url);
        params.addParameter("uniqueKey", DatasUtil.getUserInfo(context, "uniqueKey"));
        return params;
    }

    public Callback.Cancelable post(RequestParams params, Callback.CommonCallback<String> callback) {
        for (KeyValue kv : params.getBodyParams()) {
            if (kv.value instanceof File) {
                params.setMultipart(true);
            }
        }
        return x.http().post(params, callback);
    }

    public Callback.Cancelable downLoadFile(RequestParams params, Callback.ProgressCallback<File> callback) {
        return x.http().get(params, callback);
    }

    /**
     * The singing screens sing over the accompaniment at <root>/<musicId>.mp3: fetches it unless
     * an earlier download left it there, then sends the handler the message `what`.
     */
    public void downLoadMusic(final Context context, final String musicId, String url, final int what, final Handler handler) {
        String path = FileUtils.getRootPath() + "/" + musicId + ".mp3";
        if (new File(path).exists()) {
            handler.sendEmptyMessage(what);
            return;
        }
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(path);
        downLoadFile(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                DatasUtil.setMusicIdDown(context, musicId, true);
                handler.sendEmptyMessage(what);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
            }
        });
    }
}
