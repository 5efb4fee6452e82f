/*
 * Shows a user profile passed in by the launching intent, lets each field be changed through
 * pickers, popups or a separate edit screen, and posts the full set to the server. onCreate queues
 * a message that starts a background thread; that thread parses a province/city/area JSON asset
 * into three index-aligned lists, and the region pickers refuse to open until the handler marks
 * the parse as done. Edited values live in plain fields that updateUserInfo reads, so every picker
 * and result callback must write the field as well as its label. A new avatar comes from the
 * camera or the gallery, goes through a 4:3 crop, and is kept as a bitmap that is uploaded with
 * the save request. A server code of "0000" closes the screen.
 */
package com.android.rufan.listen.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.rufan.listen.R;
import com.android.rufan.listen.bean.JsonBean;
import com.android.rufan.listen.bean.UserInfo;
import com.android.rufan.listen.http.ServicePort;
import com.android.rufan.listen.http.XUtilHttp;
import com.android.rufan.listen.util.FileUtils;
import com.android.rufan.listen.util.GetJsonDataUtil;
import com.android.rufan.listen.util.LogUtils;
import com.android.rufan.listen.util.Util;
import com.android.rufan.listen.view.GlideCircleTransform;
import com.android.rufan.listen.view.PopHeaderSetting;
import com.android.rufan.listen.view.PopSexSetting;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.soundcloud.android.crop.Crop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Views marked with ViewInject and methods marked with Event are bound by xUtils against the
 * layout named here, so each id used below must exist in that layout.
 */
@ContentView(R.layout.activity_change_info)
public class ChangeInfoActivity extends BaseActivity {

    @ViewInject(R.id.change_info_username_text)
    private TextView change_info_username_text;
    @ViewInject(R.id.change_info_sex_text)
    private TextView change_info_sex_text;
    @ViewInject(R.id.change_info_birth_text)
    private TextView change_info_birth_text;
    @ViewInject(R.id.change_info_height_text)
    private TextView change_info_height_text;
    @ViewInject(R.id.change_info_job_text)
    private TextView change_info_job_text;
    @ViewInject(R.id.change_info_edu_text)
    private TextView change_info_edu_text;
    @ViewInject(R.id.change_info_hometown_text)
    private TextView change_info_hometown_text;
    @ViewInject(R.id.change_info_live_text)
    private TextView change_info_live_text;
    @ViewInject(R.id.change_info_signature_text)
    private TextView change_info_signature_text;
    @ViewInject(R.id.change_info_head_bt)
    private ImageView change_info_head_bt;
    private PopHeaderSetting headerPopupWindow;
    /**
     * Request code for the camera intent, matched in onActivityResult. Gallery picks and crops
     * arrive under the crop library's own request codes instead.
     */
    private static final int PHOTO_REQUEST_CAREMA = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 相册
    private static final int PHOTO_REQUEST_CUT = 3;// 裁剪
    /**
     * Set by takePhotos before the camera starts. The camera result is handled without reading its
     * intent data, so this field is what hands the captured file to the crop step.
     */
    Uri inputImageUri;
    /**
     * The same name in the same root path is used for the camera target, the crop destination and
     * the upload file.
     */
    private static final String PHOTO_FILE_NAME = "header.jpg";
    /**
     * One Intent to SetEditActivity is reused for the name, job and signature fields. Its "key"
     * extra is overwritten before each launch to say which field is being edited.
     */
    private Intent mIntent;
    /**
     * Holds the last launched code. onActivityResult shadows it with its own parameter and never
     * reads this field.
     */
    private int requestCode;
    PopSexSetting popSexSetting;
    private ArrayList<String> eduItems = new ArrayList<>();
    private ArrayList<String> heightItems = new ArrayList<>();
    /**
     * options1Items[i] is a province, options2Items[i] holds that province's city names, and
     * options3Items[i][c] holds the areas of city c. The three lists share indexes and must be
     * filled together for the three-level picker to line up.
     */
    private ArrayList<JsonBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    /**
     * Created at most once by MSG_LOAD_DATA, so repeated load messages never start a second parse.
     */
    private Thread thread;
    private static final int MSG_LOAD_DATA = 0x0001;
    private static final int MSG_LOAD_SUCCESS = 0x0002;
    private static final int MSG_LOAD_FAILED = 0x0003;
    /**
     * Set only on the main thread when MSG_LOAD_SUCCESS arrives. It gates the hometown and
     * residence pickers that read the region lists.
     */
    private boolean isLoaded = false;
    private UserInfo userInfo;
    /**
     * The editable values start as copies of userInfo in onCreate, are changed by the pickers and
     * result callbacks, and are sent as-is by updateUserInfo.
     */
    private String height = "";
    private String birthDay = "";
    private String eduStr = "";//教育程度
    private String homeTown = "";
    private String profession = "";
    private String address = "";
    private String autograph = "";//签名
    /**
     * Set when a crop result comes back OK. The avatar is uploaded only when this flag is set and
     * bitmap is non-null.
     */
    private boolean isHaveHeader = false;
    /**
     * 1 is shown as 男 and any other value as 女. The sex popup only ever writes 1 or 2.
     */
    private int sex = 1;
    private String userName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_340851));
        // The message is queued on the main looper, so the parse thread starts only after onCreate
        // returns. isLoaded stays false until that thread posts MSG_LOAD_SUCCESS.
        mHandler.sendEmptyMessage(MSG_LOAD_DATA);

        initData();
        mIntent = new Intent(this, SetEditActivity.class);

        // The "user_info" extra is required. Without it, this yields null and the next line throws
        // a NullPointerException.
        userInfo = (UserInfo) getIntent().getSerializableExtra("user_info");
        userName = userInfo.getName();
        sex = userInfo.getSex();
        // Concatenating with an empty string turns the height into text, e.g. 170 becomes "170",
        // matching the strings the height picker produces.
        height = userInfo.getHeight() + "";
        birthDay = userInfo.getBirthday();
        eduStr = userInfo.getEducation();
        homeTown = userInfo.getNativePlace();
        profession = userInfo.getProfession();
        address = userInfo.getAddress();
        autograph = userInfo.getAutograph();

        change_info_username_text.setText(userInfo.getName());
        if (userInfo.getSex() == 1) {
            change_info_sex_text.setText("男");
        } else {
            change_info_sex_text.setText("女");
        }
        change_info_birth_text.setText(userInfo.getBirthday());
        change_info_height_text.setText(userInfo.getHeight() + "");
        change_info_job_text.setText(userInfo.getProfession());
        change_info_edu_text.setText(userInfo.getEducation());
        change_info_hometown_text.setText(userInfo.getNativePlace());
        change_info_live_text.setText(userInfo.getAddress());
        change_info_signature_text.setText(userInfo.getAutograph());

        // A null or empty image path shows the default icon. Otherwise the path is appended to a
        // fixed media host, drawn as a circle, and falls back to the default icon on load error.
        if (!TextUtils.isEmpty(userInfo.getImgUrl())) {
            Glide.with(ChangeInfoActivity.this).load("http://media.example" + userInfo.getImgUrl())
                    .error(R.mipmap.icon_head)
                    .transform(new GlideCircleTransform(ChangeInfoActivity.this)).into(change_info_head_bt);
        } else {
            change_info_head_bt.setImageResource(R.mipmap.icon_head);
        }
    }

    /**
     * Builds the height picker's 50 entries, "150" through "199". The education labels are added
     * in the order the picker shows them.
     */
    private void initData() {
        for (int i = 150; i < 200; i++) {
            heightItems.add(i + "");
        }
        eduItems.add("高中及以下");
        eduItems.add("大专");
        eduItems.add("本科");
        eduItems.add("硕士");
        eduItems.add("博士");
    }

    /**
     * Leaves without saving. Edits held in the fields are lost because only updateUserInfo sends
     * them.
     */
    @Event(value = R.id.change_info_back_ly, type = View.OnClickListener.class)
    private void backClick(View view) {
        finish();
    }

    /**
     * Only starts the request. The screen stays open unless the server answers with code "0000".
     */
    @Event(R.id.change_info_save_text)
    private void nextClick(View view) {
        updateUserInfo();
    }

    /**
     * A new popup is built on every click. Each choice dismisses it after starting its intent, if
     * any.
     */
    @Event(R.id.change_info_head_ly)
    private void headClick(View view) {
        headerPopupWindow = new PopHeaderSetting(this);
        headerPopupWindow.setOnHeaderSetClickListener(new PopHeaderSetting.OnHeaderSetClickListener() {
            @Override
            public void takePhotoClick() {
                takePhotos();
                headerPopupWindow.dismiss();
            }

            @Override
            public void fromSDClick() {
                // Launches a gallery picker whose result comes back under Crop.REQUEST_PICK and is
                // then cropped.
                Crop.pickImage(ChangeInfoActivity.this);
                headerPopupWindow.dismiss();
            }

            @Override
            public void cancleClick() {
                headerPopupWindow.dismiss();
            }
        });
        headerPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    @Event(R.id.change_info_birth_ly)
    private void birthClick(View view) {
        // 时间选择器
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date, View v) {
                // The date text format comes from Util.DateTOString. The same string is shown and
                // later sent as "birthday".
                birthDay = Util.DateTOString(date);
                change_info_birth_text.setText(birthDay);
            }
        }).setSubmitColor(Color.parseColor("#5C3E7E")).setCancelColor(Color.parseColor("#5C3E7E"))
                .setTextColorCenter(Color.WHITE).setTextColorOut(Color.parseColor("#A395B2"))
                .setDividerColor(Color.parseColor("#4E3661")).setTitleBgColor(Color.parseColor("#1D0D3A"))
                .setBgColor(Color.parseColor("#2B1B47"))
                .build();
        pvTime.show();
    }

    @Event(R.id.change_info_hometown_ly)
    private void homeTownClick(View view) {
        // Before MSG_LOAD_SUCCESS has arrived, only a toast is shown and no picker opens.
        if (isLoaded) {
            showPickerView();
        } else {
            Toast.makeText(ChangeInfoActivity.this, "Please waiting until the data is parsed", Toast.LENGTH_SHORT).show();
        }

    }

    @Event(R.id.change_info_user_name)
    private void userNameClick(View view) {
        // The edit screen's result is accepted only if it returns result code 555 for this
        // request.
        requestCode = 55;
        mIntent.putExtra("key", 55);
        startActivityForResult(mIntent, requestCode);
    }

    @Event(R.id.change_info_sex_ly)
    private void sexClick(View view) {
        popSexSetting = new PopSexSetting(ChangeInfoActivity.this);
        popSexSetting.setOnSexSetClickListener(new PopSexSetting.OnSexSetClickListener() {
            @Override
            public void sexClick(int which) {
                // Choice 1 stores 1, and any other choice stores 2. The popup is dismissed in both
                // branches.
                if (which == 1) {
                    sex = 1;
                    change_info_sex_text.setText("男");
                    popSexSetting.dismiss();
                } else {
                    sex = 2;
                    change_info_sex_text.setText("女");
                    popSexSetting.dismiss();
                }
            }
        });
        popSexSetting.showAtLocation(view, Gravity.BOTTOM, 0, 0);


    }

    @Event(R.id.change_info_height_ly)
    private void heightClick(View view) {
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                height = heightItems.get(options1);
                change_info_height_text.setText(height);
            }
        }).setTitleText("身高选择(cm)")
                .setTitleColor(Color.parseColor("#5C3E7E"))
                .setSubmitColor(Color.parseColor("#5C3E7E")).setCancelColor(Color.parseColor("#5C3E7E"))
                .setTextColorCenter(Color.WHITE).setTextColorOut(Color.parseColor("#A395B2"))
                .setDividerColor(Color.parseColor("#4E3661")).setTitleBgColor(Color.parseColor("#1D0D3A"))
                .setBgColor(Color.parseColor("#2B1B47"))
                .build();
        pvOptions.setPicker(heightItems);//一级选择器
        pvOptions.show();
    }

    @Event(R.id.change_info_edu_ly)
    private void eduClick(View view) {
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                eduStr = eduItems.get(options1);
                change_info_edu_text.setText(eduStr);
            }
        }).setTitleText("学历选择")
                .setTitleColor(Color.parseColor("#5C3E7E"))
                .setSubmitColor(Color.parseColor("#5C3E7E")).setCancelColor(Color.parseColor("#5C3E7E"))
                .setTextColorCenter(Color.WHITE).setTextColorOut(Color.parseColor("#A395B2"))
                .setDividerColor(Color.parseColor("#4E3661")).setTitleBgColor(Color.parseColor("#1D0D3A"))
                .setBgColor(Color.parseColor("#2B1B47"))
                .build();
        pvOptions.setPicker(eduItems);//一级选择器
        pvOptions.show();
    }

    private void showPickerView() {// 弹出选择器
        // Joins the three selected levels as "province-city-area". When a city had no areas, the
        // third level is the empty placeholder added while parsing, so the text ends in "-", e.g.
        // "A-B-".
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                homeTown = options1Items.get(options1).getPickerViewText()
                        + "-" + options2Items.get(options1).get(options2)
                        + "-" + options3Items.get(options1).get(options2).get(options3);
                change_info_hometown_text.setText(homeTown);
            }
        }).setTitleText("城市选择")
                .setTitleColor(Color.parseColor("#5C3E7E"))
                .setSubmitColor(Color.parseColor("#5C3E7E")).setCancelColor(Color.parseColor("#5C3E7E"))
                .setTextColorCenter(Color.WHITE).setTextColorOut(Color.parseColor("#A395B2"))
                .setDividerColor(Color.parseColor("#4E3661")).setTitleBgColor(Color.parseColor("#1D0D3A"))
                .setBgColor(Color.parseColor("#2B1B47"))
                .build();
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }

    /**
     * Runs on the background thread started by mHandler. It replaces options1Items but appends to
     * options2Items and options3Items, which is consistent only because the thread is created
     * once.
     */
    private void initJsonData() {//解析数据

        // Reads the whole asset file into one string before any parsing.
        String JsonData = new GetJsonDataUtil().getJson(this, "province.json");//获取assets目录下的json文件数据

        // If parsing fails partway, this holds only the provinces parsed before the failure. In
        // that case MSG_LOAD_FAILED is posted, yet the code still continues and posts
        // MSG_LOAD_SUCCESS at the end.
        ArrayList<JsonBean> jsonBean = parseData(JsonData);//用Gson 转成实体

        /**
         * 添加省份数据
         *
         * 注意：如果是添加的JavaBean实体，则实体类需要实现 IPickerViewData 接口，
         * PickerView会通过getPickerViewText方法获取字符串显示出来。
         */
        options1Items = jsonBean;

        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）

            // Each city adds one name at level two and one area list at level three, keeping the
            // city index the same in both.
            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {//遍历该省份的所有城市
                String CityName = jsonBean.get(i).getCityList().get(c).getName();
                CityList.add(CityName);//添加城市

                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表

                //如果无地区数据，添加空字符串，防止数据为null 导致三个选项长度不匹配造成崩溃
                if (jsonBean.get(i).getCityList().get(c).getArea() == null
                        || jsonBean.get(i).getCityList().get(c).getArea().size() == 0) {
                    City_AreaList.add("");
                } else {
                    City_AreaList.addAll(jsonBean.get(i).getCityList().get(c).getArea());
                }
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }
            /**
             * 添加城市数据
             */
            options2Items.add(CityList);

            /**
             * 添加地区数据
             */
            options3Items.add(Province_AreaList);
        }

        // Posted only after all three lists are filled, so the pickers that check isLoaded see
        // complete data.
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);

    }

    /**
     * Each array element is turned back into a JSON string and mapped to a JsonBean by Gson. Any
     * exception, including a non-object element, stops the loop and keeps the entries already
     * added, e.g. a failure at element 3 returns elements 0 to 2.
     */
    public ArrayList<JsonBean> parseData(String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(MSG_LOAD_FAILED);
        }
        return detail;
    }

    private void takePhotos() {
        // Deletes and recreates an empty target file. A creation failure is only logged, and the
        // camera is still launched.
        File tempFile = new File(FileUtils.getRootPath(), PHOTO_FILE_NAME);
        try {
            if(tempFile.exists()){
                tempFile.delete();
            }
            tempFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= 24) {
            inputImageUri = FileProvider.getUriForFile(
                    this,
                    "com.android.rufan.listen.fileprovider",
                    tempFile);
        } else {
            inputImageUri = Uri.fromFile(tempFile);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//启动相机的Action
        intent.putExtra(MediaStore.EXTRA_OUTPUT, inputImageUri);
        startActivityForResult(intent, PHOTO_REQUEST_CAREMA);// startActivity(intent)只是进行了跳转，不会返回结果，需要用startActivityForResult并传一个值
    }


    /**
     * The destination is always a file URI in the root path under PHOTO_FILE_NAME. The crop screen
     * returns under Crop.REQUEST_CROP, which onActivityResult routes to handleCrop.
     */
    private void beginCrop(Uri source, int aspectX, int aspectY) {

        //    得到uri路径
        Uri destination = Uri.fromFile(new File(FileUtils.getRootPath(), PHOTO_FILE_NAME));
        //     裁剪图片意图
        Crop.of(source, destination).withAspect(aspectX, aspectY).start(this);
    }

    /**
     * The decoded crop result, kept so updateUserInfo can write it to a file for upload. It keeps
     * its earlier value, possibly null, if a later decode fails.
     */
    private Bitmap bitmap;
    // 显示裁剪完成的照片
    private void handleCrop(int resultCode, Intent result) {

        if (resultCode == RESULT_OK) {
            try {
                isHaveHeader=true;
                bitmap = BitmapFactory.decodeStream(this.getContentResolver()
                        .openInputStream(Crop.getOutput(result)));
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);
                byte[] bytes = baos.toByteArray();
                Glide.with(this).load(bytes)
                        .transform(new GlideCircleTransform(ChangeInfoActivity.this))
                        .into(change_info_head_bt);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A gallery pick is cropped only when it returned OK with data, a photo only when the
        // camera returned OK.
        if (requestCode == Crop.REQUEST_PICK) {//从相册取一张照片
            if (resultCode == RESULT_OK && data != null) {
                beginCrop(data.getData(), 4, 3);
            }
        } else if (requestCode == PHOTO_REQUEST_CAREMA && resultCode == RESULT_OK) {//拍照完成后的回调
            beginCrop(inputImageUri, 4, 3);
        } else if (requestCode == 11 && resultCode == 111) {//职业改变
            profession = data.getStringExtra("content");
            change_info_job_text.setText(profession);
        } else if (requestCode == 22 && resultCode == 222) {
            address = data.getStringExtra("content");
            change_info_live_text.setText(address);
        } else if (requestCode == 33 && resultCode == 333) {
            autograph = data.getStringExtra("content");
            //签名改变
            change_info_signature_text.setText(autograph);
        } else if (requestCode == 55 && resultCode == 555) {
            userName = data.getStringExtra("content");
            change_info_username_text.setText(userName);
        }else if(requestCode==Crop.REQUEST_CROP){
            handleCrop(resultCode, data);
        }
    }

    @Event(R.id.change_info_jobs_ly)
    private void jobClick(View view) {
        // Reuses the shared edit intent with key 11, answered by result code 111.
        requestCode = 11;
        mIntent.putExtra("key", 11);
        startActivityForResult(mIntent, requestCode);
    }

    @Event(R.id.change_info_live_ly)
    private void liveClick(View view) {
        // Waits for the province lists as the hometown picker does.
        if (!isLoaded) {
            Toast.makeText(ChangeInfoActivity.this, "Please waiting until the data is parsed", Toast.LENGTH_SHORT).show();
            return;
        }
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                address = options1Items.get(options1).getPickerViewText()
                        + "-" + options2Items.get(options1).get(options2)
                        + "-" + options3Items.get(options1).get(options2).get(options3);
                change_info_live_text.setText(address);
            }
        }).setTitleText("城市选择")
                .setTitleColor(Color.parseColor("#5C3E7E"))
                .setSubmitColor(Color.parseColor("#5C3E7E")).setCancelColor(Color.parseColor("#5C3E7E"))
                .setTextColorCenter(Color.WHITE).setTextColorOut(Color.parseColor("#A395B2"))
                .setDividerColor(Color.parseColor("#4E3661")).setTitleBgColor(Color.parseColor("#1D0D3A"))
                .setBgColor(Color.parseColor("#2B1B47"))
                .build();
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }

    @Event(R.id.change_info_signature_ly)
    private void signatureClick(View view) {
        // Reuses the shared edit intent with key 33, answered by result code 333.
        requestCode = 33;
        mIntent.putExtra("key", 33);
        startActivityForResult(mIntent, requestCode);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    // Guards against starting a second parse if MSG_LOAD_DATA is ever sent again.
                    if (thread == null) {//如果已创建就不再重新创建子线程了

                        thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // 子线程中解析省市区数据
                                initJsonData();
                            }
                        });
                        thread.start();
                    }
                    break;

                case MSG_LOAD_SUCCESS:
                    isLoaded = true;
                    break;

                case MSG_LOAD_FAILED:
                    // Shows a toast only. isLoaded is not changed here.
                    Toast.makeText(ChangeInfoActivity.this, "Parse Failed", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Sends every field, changed or not, along with the user id taken from the original userInfo.
     */
    private void updateUserInfo() {
        String url = ServicePort.UPDATE_USER_INFO;
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(ChangeInfoActivity.this, url);
        params.addParameter("userId", userInfo.getUserId());
        params.addParameter("nickname", userName);
        params.addParameter("sex", sex);
        params.addParameter("birthday", birthDay);
        params.addParameter("height", height);
        params.addParameter("profession", profession);
        params.addParameter("education", eduStr);
        params.addParameter("native_place", homeTown);
        params.addParameter("address", address);
        params.addParameter("autograph", autograph);
        // Writes the bitmap to a file under PHOTO_FILE_NAME and attaches it as the "userLogoImg"
        // body part only when a crop succeeded.
        if(isHaveHeader&&bitmap!=null){
            File file = FileUtils.BitmapToFile(this,bitmap, PHOTO_FILE_NAME);
            params.addBodyParameter("userLogoImg",file);
        }

        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->修改信息返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        // A "0000" code is the only path that closes the screen, by posting
                        // message 2 to handler.
                        if (jsonObject.getString("code").equals("0000")) {//修改信息成功
                            handler.sendEmptyMessage(2);
                        } else {//修改信息失败
                            // The toast text is the numeric code followed by msg, e.g. code 1001
                            // with msg "x" shows "1001x". If code is not numeric, getInt throws,
                            // and the JSONException catch shows nothing.
                            LogUtils.showCenterToast(ChangeInfoActivity.this, jsonObject.getInt("code") + jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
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
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // 显示当前头像
                isHaveHeader = true;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 60, baos);
                byte[] bytes = baos.toByteArray();
                Glide.with(ChangeInfoActivity.this).load(bytes)
                        .transform(new GlideCircleTransform(ChangeInfoActivity.this))
                        .into(change_info_head_bt);
            } else if (msg.what == 2) {
                //修改信息成功
                finish();
            }
        }
    };
}
