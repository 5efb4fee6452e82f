/*
 * Collects a title, description, visibility flag, an optional cropped cover and up to two slide
 * photos for a recorded work, then posts them with the work's audio file in one multipart request.
 * onCreate takes the work's id, type and lyrics either from a serialized Song or from separate
 * extras, and derives the cover file name from that id. A cover goes through gallery pick or
 * camera, then a 5:3 crop, and the crop is decoded into the bitmap field that uploadMusic reads.
 * Slide photos flow through the photo helper into the grid adapter. A success response is handed
 * to the handler, which clears stored preferences and returns to MainActivity.
 */
package com.android.rufan.listen.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;

import com.android.rufan.listen.R;
import com.android.rufan.listen.adapter.AddImgListAdapter;
import com.android.rufan.listen.bean.Song;
import com.android.rufan.listen.http.ServicePort;
import com.android.rufan.listen.http.XUtilHttp;
import com.android.rufan.listen.util.CommandPhotoUtil;
import com.android.rufan.listen.util.DatasUtil;
import com.android.rufan.listen.util.FileUtils;
import com.android.rufan.listen.util.LogUtils;
import com.android.rufan.listen.util.PhotoSystemOrShoot;
import com.android.rufan.listen.util.SharedPreferencesUtil;
import com.android.rufan.listen.view.MyGridView;
import com.android.rufan.listen.view.PopHeaderSetting;
import com.android.rufan.listen.view.PopProgress;
import com.githang.statusbar.StatusBarCompat;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_upload_music)
public class UploadMusicActivity extends BaseActivity {
    @ViewInject(R.id.upload_music_private_swich)
    private Switch upload_music_private_swich;
    @ViewInject(R.id.upload_music_cover)
    private ImageView upload_music_cover;
    @ViewInject(R.id.upload_music_pic_grid)
    private MyGridView upload_music_pic_grid; //添加的照片展示

    @ViewInject(R.id.upload_music_name_edit)
    private EditText upload_music_name_edit;
    @ViewInject(R.id.upload_music_des_edit)
    private EditText upload_music_des_edit;

    /**
     * Sent as openFlg; switchClick keeps it in step with the switch, checked giving 0 and
     * unchecked giving 1, and it stays 1 if the switch is never touched.
     */
    private int openFlag = 1; //是否公开：0不公开，1公开

    private PopHeaderSetting headerPopupWindow;
    private File tempFile;
    /**
     * Decoded crop result; uploadMusic writes it back to a file under coverName, and while it is
     * null no cover part is added.
     */
    private Bitmap bitmap;

    /**
     * Request code for taking image from camera.
     */
    private static final int PHOTO_REQUEST_CAREMA = 1;

    /**
     * Request code for taking image from gallery.
     */
    private static final int PHOTO_REQUEST_GALLERY = 2;

    /**
     * Request code for cropping taken image.
     */
    private static final int PHOTO_REQUEST_CUT = 3;

    /**
     * Set in onCreate to the work id plus ".jpg", so "abc" gives "abc.jpg"; the camera capture,
     * the crop destination and the uploaded cover all use this one name under the root path.
     */
    private String coverName = "";
    /**
     * Camera output URI saved by takePhotos, so onActivityResult can crop the same file when the
     * camera returns.
     */
    Uri inputImageUri;

    private AddImgListAdapter addImgListAdapter;
    private PhotoSystemOrShoot selectPhoto;//系统相册或者拍照操作
    private CommandPhotoUtil commandPhoto;

    private Song localSong;

    /**
     * Work id; it is sent as musicId and also names the audio file, so "abc" makes the upload read
     * folder + "abc_new.wav".
     */
    private String fileName = "";
    private int opusType = 0;
    private String lyrics = "";
    private PopProgress popProgress;
    public String folder = FileUtils.getRootPath() + "/";

    private boolean isFromLocal = false;
    /**
     * -1 means no battle; only another value adds a battleId parameter to the upload.
     */
    private int battleId = -1;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(UploadMusicActivity.this, R.color.color_340851));

        // Two sources for the work's data: with is_from_local the serialized Song carries id, type
        // and lyrics, otherwise three separate extras do, with the type defaulting to 0.
        isFromLocal = getIntent().getBooleanExtra("is_from_local", false);
        battleId = getIntent().getIntExtra("battle_id", -1);
        if (isFromLocal) {
            localSong = (Song) getIntent().getSerializableExtra("local_song");
            fileName = localSong.getSongId();
            opusType = localSong.getProType();
            lyrics = localSong.getLyrics();
        } else {
            fileName = getIntent().getStringExtra("cur_file_name");
            opusType = getIntent().getIntExtra("cur_opus_type", 0);
            lyrics = getIntent().getStringExtra("cur_lyrics");
        }

        LogUtils.showLogD("fileName == " + fileName);
        // Must run after fileName is set, since the cover name is built from it.
        coverName = fileName + ".jpg";

        initPic();
    }


    @Event(R.id.upload_music_private_swich)
    private void switchClick(View view) {
        boolean isChecked = upload_music_private_swich.isChecked();
        if (isChecked) {
            openFlag = 0;
            LogUtils.showLogD("不公开");
        } else {
            openFlag = 1;
            LogUtils.showLogD("公开");
        }
    }

    @Event(value = R.id.upload_music_back, type = View.OnClickListener.class)
    private void backClick(View view) {
        finish();
    }

    @Event(R.id.upload_music_cover)
    private void coverClick(View view) {
        headerPopupWindow = new PopHeaderSetting(this);
        headerPopupWindow.setOnHeaderSetClickListener(new PopHeaderSetting.OnHeaderSetClickListener() {

            @Override
            public void takePhotoClick() {
                takePhotos();
                headerPopupWindow.dismiss();
            }

            @Override
            public void fromSDClick() {
                Crop.pickImage(UploadMusicActivity.this);
                headerPopupWindow.dismiss();
            }

            @Override
            public void cancleClick() {
                headerPopupWindow.dismiss();
            }
        });
        headerPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    @Event(R.id.upload_music_upload_btn)
    private void uploadClick(View view) {
        // The progress popup opens first. A missing name or the end of the request dismisses it.
        popProgress = new PopProgress(this);
        popProgress.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        uploadMusic();
    }

    private void initPic() {
        // The 2 given to the adapter matches the upload, which attaches at most two slide images.
        addImgListAdapter = new AddImgListAdapter(this, 2);
        upload_music_pic_grid.setAdapter(addImgListAdapter);

        // The anonymous subclass routes the helper's intents through this activity's
        // startActivityForResult, so their results come back to onActivityResult here.
        selectPhoto = new PhotoSystemOrShoot(this) {
            @Override
            public void onStartActivityForResult(Intent intent,
                                                 int requestCode) {
                startActivityForResult(intent, requestCode);
            }
        };

        commandPhoto = new CommandPhotoUtil(this, upload_music_pic_grid, addImgListAdapter, selectPhoto);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (selectPhoto != null) {
            String photoPath = selectPhoto.getPhotoResultPath(requestCode, resultCode, data);
            LogUtils.showLogD("--->photo save path == " + photoPath);
            if (!TextUtils.isEmpty(photoPath)) {
                commandPhoto.showGridPhoto(photoPath);
            }
        }
        // When no slide images remain, the adapter's clear control is hidden.
        if (addImgListAdapter.getCount() == 0)
            addImgListAdapter.setClearImgShow(false);

        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            beginCrop(data.getData(), 5, 3);
        } else if (requestCode == PHOTO_REQUEST_CAREMA) {
            // The camera wrote into inputImageUri, so that saved URI is the crop source instead of
            // the intent data.
            beginCrop(inputImageUri, 5, 3);
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, data);
        }
    }

    private void takePhotos() {
        //拍照
        File tempFile = new File(FileUtils.getRootPath(), coverName);

        try {
            if (tempFile.exists()) {
                tempFile.delete();
            }
            tempFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            inputImageUri = FileProvider.getUriForFile(this, "com.android.rufan.listen.fileprovider", tempFile);
        } else {
            inputImageUri = Uri.fromFile(tempFile);
        }

        Intent intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, inputImageUri);
        startActivityForResult(
                intent, PHOTO_REQUEST_CAREMA);
    }

    private void beginCrop(Uri source, int x, int y) {
        // The crop writes over the same coverName file the camera used, so that file holds the
        // latest cropped image.
        Uri destination = Uri.fromFile(new File(FileUtils.getRootPath(), coverName));
        // withAspect(5, 3) fixes the crop box at 5 wide by 3 high, for example 500 by 300 pixels.
        Crop.of(source, destination).withAspect(x, y).start(this);
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            try {
                // The crop output is read twice: once into the bitmap sent at upload, once for the
                // on-screen preview; when resultCode is not OK the earlier bitmap and preview stay
                // as they were.
                bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(Crop.getOutput(result)));
                upload_music_cover.setImageURI(Crop.getOutput(result));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created on the main thread, so the upload callback's success path runs the view, preference
     * and navigation work here; message 2 is the success signal.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                upload_music_cover.setImageBitmap(bitmap);
            } else if (msg.what == 2) {
                if (popProgress != null) {
                    popProgress.dismiss();
                }

                //上传成功，清空sharedPreference，返回首页
                SharedPreferencesUtil util = new SharedPreferencesUtil(UploadMusicActivity.this);
                // Both the SharedPreferencesUtil store and the tmp_listen preferences are emptied
                // before returning to the main screen; commit writes synchronously.
                util.clear();

                SharedPreferences tempParam = getSharedPreferences("tmp_listen", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = tempParam.edit();
                editor.clear();
                editor.commit();

                startActivity(new Intent(UploadMusicActivity.this, MainActivity.class));
                // Finishing removes this screen, so pressing back from MainActivity does not
                // return to the sent form.
                finish();
            }
        }
    };

    private void uploadMusic() {
        // The title is the only field checked before sending; an empty one stops here with no
        // request, and the popup opened by uploadClick is dismissed.
        if (TextUtils.isEmpty(upload_music_name_edit.getText().toString())) {
            LogUtils.showCenterToast(this, "请填写作品名称");
            popProgress.dismiss();
            return;
        }

        String url = ServicePort.UPLOAD_MYOPUS;
        LogUtils.showLogD("upload_myopus url === " + url);
        XUtilHttp http = new XUtilHttp();
        RequestParams params = http.getParam(this, url);
        params.addParameter("musicId", fileName);
        params.addParameter("opusType", opusType);
        params.addParameter("lyric", lyrics);
        params.addParameter("opusName", upload_music_name_edit.getText().toString());
        params.addParameter("description", upload_music_des_edit.getText().toString());
        params.addParameter("openFlg", openFlag);
        if (battleId != -1) {
            LogUtils.showLogD("-----3---------------------" + battleId);
            params.addParameter("battleId", battleId);
        }

        // The user id comes from the stored account info, read at send time.
        params.addParameter("userId", DatasUtil.getUserInfo(this, "account"));
        // The cover is rebuilt from the in-memory bitmap under coverName, not read straight from
        // the crop file. With no cover chosen none is sent, and the server refuses the work.
        if (bitmap != null) {
            params.addBodyParameter("coverImg", FileUtils.BitmapToFile(this, bitmap, coverName));
        }
        params.addBodyParameter("music", new File(folder + fileName + "_new.wav"));

        // Only counts of 1 or 2 attach slides, as slideOne then slideTwo in adapter order; any
        // other count sends none.
        if (addImgListAdapter.imageItemData.size() == 1) {
            params.addBodyParameter("slideOne", new File(addImgListAdapter.imageItemData.get(0)));
        } else if (addImgListAdapter.imageItemData.size() == 2) {
            params.addBodyParameter("slideOne", new File(addImgListAdapter.imageItemData.get(0)));
            params.addBodyParameter("slideTwo", new File(addImgListAdapter.imageItemData.get(1)));
        }

        http.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->上传返回数据----->" + responce);
                // Only a non-empty body is parsed, and a JSON error is only printed, leaving the
                // popup to close in onFinished.
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        String code = jsonObject.getString("code");
                        // "0000" posts message 2 so cleanup and navigation run in the handler;
                        // "0022" and any other code only show a toast and keep the form open for
                        // another try.
                        if (code.equals("0000")) {
                            LogUtils.showCenterToast(UploadMusicActivity.this, "歌曲上传成功");
                            handler.sendEmptyMessage(2);
                        } else if (code.equals("0022")) {
                            LogUtils.showCenterToast(UploadMusicActivity.this, "歌曲描述输入有误");
                        } else {
                            LogUtils.showCenterToast(UploadMusicActivity.this, "歌曲信息请输入完整");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.showLogE("-------onError---------" + ex.getMessage());
                LogUtils.showCenterToast(UploadMusicActivity.this, "歌曲上传失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished follows success, error or cancel alike, so the popup closes on every
                // outcome of the request.
                popProgress.dismiss();
            }
        });
    }
}
