package com.android.rufan.listen.http;

import android.content.Context;

import com.android.rufan.listen.util.DatasUtil;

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
}
