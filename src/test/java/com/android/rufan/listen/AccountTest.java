/*
 * Robolectric tests that drive the app's account screens the way a user would: sign-up, password
 * recovery and change, log-out, phone binding, linked accounts, viewing and editing the profile,
 * changing the avatar, and the help and settings screens. Each test starts an activity, types and
 * taps, then follows each intent it starts into the next screen by starting that screen with the
 * same intent. It checks the toasts, the view texts, the records the stub server holds, and the
 * session keys in the "ListenUser" preferences. The helpers at the end space taps apart, catch
 * toasts, and work popups and picker dialogs. The static lastTap value is shared by every tap in
 * every test.
 */
package com.android.rufan.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.rufan.listen.activity.AccountSettingActivity;
import com.android.rufan.listen.activity.BindPhoneActivity;
import com.android.rufan.listen.activity.ChangeInfoActivity;
import com.android.rufan.listen.activity.ChangePwdActivity;
import com.android.rufan.listen.activity.FindPwdActivity;
import com.android.rufan.listen.activity.GetVerifyActivity;
import com.android.rufan.listen.activity.HelpActivity;
import com.android.rufan.listen.activity.LoginPhoneActivity;
import com.android.rufan.listen.activity.MainActivity;
import com.android.rufan.listen.activity.MyInfoActivity;
import com.android.rufan.listen.activity.SetEditActivity;
import com.android.rufan.listen.activity.SetInfoActivity;
import com.android.rufan.listen.activity.SetNameActivity;
import com.android.rufan.listen.activity.SetPwdActivity;
import com.android.rufan.listen.activity.SettingActivity;
import com.android.rufan.listen.util.DatasUtil;
import com.soundcloud.android.crop.CropImageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Leans on members inherited from AppTestBase (start, type, click, waitForNext, waitForToast,
 * waitUntil, loginAs, context, server and USER). Only how they are used here is relied on.
 */
public class AccountTest extends AppTestBase {

    // ---- jobs ----

    @Test
    public void registerFromLogInAndLandOnHomeLoggedIn() throws Exception {
        String phone = "13900000001";
        LoginPhoneActivity login = start(LoginPhoneActivity.class);
        tap(login, R.id.login_register_bt);
        SetPwdActivity setPwd = follow(login, SetPwdActivity.class);
        // The same password screen serves sign-up and recovery, and the button label tells them
        // apart. Here it reads the sign-up label; the recovery test expects a different one.
        assertEquals("下一步", text(setPwd, R.id.set_pwd_next_bt));
        type(setPwd, R.id.set_pwd_one_edit, "secret1");
        type(setPwd, R.id.set_pwd_two_edit, "secret1");
        tap(setPwd, R.id.set_pwd_next_bt);
        SetNameActivity setName = follow(setPwd, SetNameActivity.class);
        type(setName, R.id.set_name_edit, "Nina");
        tap(setName, R.id.set_name_woman_bt);
        tap(setName, R.id.set_name_next_bt);
        SetInfoActivity setInfo = follow(setName, SetInfoActivity.class);
        type(setInfo, R.id.set_info_phone_edit, phone);
        // Asking for a code makes the stub server store one for this phone, so code(phone) on the
        // next line can read it back.
        assertEquals("短信已发送", toastOf(setInfo, R.id.set_info_get_verify_bt));
        type(setInfo, R.id.set_info_verify_edit, code(phone));
        tap(setInfo, R.id.set_info_ok_bt);

        // The last step of sign-up both opens the main screen and closes itself, so a failed
        // sign-up would fail here before any server check.
        assertEquals(MainActivity.class.getName(), waitForNext(setInfo).getComponent().getClassName());
        assertTrue(setInfo.isFinishing());
        JSONObject user = server.find("users", "phone", phone);
        assertEquals("Nina", user.getString("nickname"));
        // Sex 2 comes from tapping the woman button; the man button is selected by default, as
        // registrationStepsCheckTheirFields shows.
        assertEquals(2, user.getInt("sex"));
        assertEquals("secret1", user.getString("password"));
        // The session is written to prefs: the account under "account" and the server's uniqueKey
        // under "uniqueKey".
        assertEquals(phone, prefs().getString("account", ""));
        assertEquals(user.getString("uniqueKey"), prefs().getString("uniqueKey", ""));
        // The main screen stays open only when a session exists; logOutFromSettings shows it
        // closes itself after log-out.
        assertFalse(start(MainActivity.class).isFinishing());
    }

    @Test
    public void recoverForgottenPasswordThenLogInWithIt() throws Exception {
        String phone = "13800000031";
        LoginPhoneActivity login = start(LoginPhoneActivity.class);
        tap(login, R.id.login_find_pwd_bt);
        FindPwdActivity find = follow(login, FindPwdActivity.class);
        type(find, R.id.find_pwd_phone_edit, phone);
        assertEquals("验证码已发送到手机", toastOf(find, R.id.find_pwd_next_btn));
        GetVerifyActivity verify = follow(find, GetVerifyActivity.class);
        assertEquals(phone, text(verify, R.id.get_verify_phone_text));
        type(verify, R.id.get_verify_edit, code(phone));
        tap(verify, R.id.get_verify_next_btn);
        SetPwdActivity setPwd = follow(verify, SetPwdActivity.class);
        // Once the code is checked, the verify screen closes, so Back from the password screen
        // cannot return to it.
        assertTrue(verify.isFinishing());
        assertEquals("完成", text(setPwd, R.id.set_pwd_next_bt));
        type(setPwd, R.id.set_pwd_one_edit, "found31");
        type(setPwd, R.id.set_pwd_two_edit, "found31");
        tap(setPwd, R.id.set_pwd_next_bt);
        assertEquals(MainActivity.class.getName(), waitForNext(setPwd).getComponent().getClassName());
        assertEquals("found31", user(phone).getString("password"));
        assertEquals(phone, prefs().getString("account", ""));
        assertTrue(prefs().getBoolean("LoginState", false));

        // Wipes the session so that logIn has to go through the login screen with the recovered
        // password.
        DatasUtil.cleanUserData(context());
        logIn(phone, "found31");
    }

    @Test
    public void logOutFromSettings() throws Exception {
        loginAs(USER);
        SettingActivity setting = start(SettingActivity.class);
        tap(setting, R.id.setting_logout_bt);
        assertEquals(LoginPhoneActivity.class.getName(), waitForNext(setting).getComponent().getClassName());
        assertTrue(setting.isFinishing());
        for (String key : new String[]{"account", "uniqueKey", "LoginState", "phoneNumber"}) {
            assertFalse(key, prefs().contains(key));
        }
        assertTrue(start(MainActivity.class).isFinishing());
    }

    @Test
    public void changePasswordThenLogInWithIt() throws Exception {
        String phone = "13800000032";
        loginAs(phone);
        SettingActivity setting = start(SettingActivity.class);
        tap(setting, R.id.setting_click1);
        AccountSettingActivity account = follow(setting, AccountSettingActivity.class);
        tap(account, R.id.account_setting_change_pwd_click);
        ChangePwdActivity change = follow(account, ChangePwdActivity.class);
        type(change, R.id.change_pwd_old_edit, "123456");
        type(change, R.id.change_pwd_new_edit, "changed32");
        type(change, R.id.change_pwd_new_again_edit, "changed32");
        tap(change, R.id.modify_ok_btn);
        // The change-password screen opens no next screen to wait on, so the test polls the server
        // record until the new password lands.
        waitUntil(() -> user(phone).optString("password").equals("changed32"));

        // The settings activity started above is still live, so its log-out row can be tapped
        // after the other screens.
        tap(setting, R.id.setting_logout_bt);
        follow(setting, LoginPhoneActivity.class);
        logIn(phone, "changed32");
    }

    @Test
    public void bindPhoneThenAccountSettingsShowIt() throws Exception {
        String phone = "13900000002";
        loginWithoutPhone("wx0002");
        AccountSettingActivity account = start(AccountSettingActivity.class);
        // Linked-account names load from the server after the screen opens, so the test waits
        // until one appears before reading the phone row.
        waitUntil(() -> text(account, R.id.account_setting_weibo_text).equals("Weibo fan"));
        assertEquals("未绑定", text(account, R.id.account_setting_phone_text));
        tap(account, R.id.account_setting_click1);
        BindPhoneActivity bind = follow(account, BindPhoneActivity.class);
        type(bind, R.id.bind_phone_num_edit, phone);
        assertEquals("短信已发送", toastOf(bind, R.id.bind_phone_get_verify_bt));
        // After a code is sent, the button label turns into a countdown ending in "s"; waiting for
        // it shows the send completed.
        waitUntil(() -> text(bind, R.id.bind_phone_get_verify_bt).endsWith("s"));
        type(bind, R.id.bind_phone_verify_edit, code(phone));
        tap(bind, R.id.bind_phone_bt);
        waitUntil(bind::isFinishing);
        assertEquals(phone, user("wx0002").getString("phone"));
        assertEquals(phone, prefs().getString("phoneNumber", ""));

        // A fresh account screen must show the bound number, which proves the change persisted and
        // is not just held by the old screen.
        AccountSettingActivity again = start(AccountSettingActivity.class);
        waitUntil(() -> text(again, R.id.account_setting_phone_text).equals(phone));
    }

    @Test
    public void linkedAccountsShownAndSignInServiceLeavesScreenUsable() throws Exception {
        loginWithoutPhone("wx0001");
        AccountSettingActivity account = start(AccountSettingActivity.class);
        waitUntil(() -> text(account, R.id.account_setting_weixin_text).equals("微信用户"));
        assertEquals("wx0001", text(account, R.id.account_setting_text));
        assertEquals("未绑定", text(account, R.id.account_setting_phone_text));
        assertEquals("未绑定", text(account, R.id.account_setting_qq_text));
        assertEquals("未绑定", text(account, R.id.account_setting_weibo_text));

        // Clears earlier logs so the count below covers only these three taps.
        ShadowLog.clear();
        tap(account, R.id.account_setting_click2);
        tap(account, R.id.account_setting_click3);
        tap(account, R.id.account_setting_click4);
        // Under test, each of the three link rows reports an authorization failure to the log and
        // nothing more. The rows keep their text and the screen stays open and usable.
        assertEquals(3, logs("onError: 授权失败").size());
        assertEquals("未绑定", text(account, R.id.account_setting_qq_text));
        assertEquals("微信用户", text(account, R.id.account_setting_weixin_text));
        assertFalse(account.isFinishing());
        tap(account, R.id.account_setting_change_pwd_click);
        follow(account, ChangePwdActivity.class);
        tap(account, R.id.account_setting_back);
        assertTrue(account.isFinishing());
    }

    @Test
    public void viewMyProfile() throws Exception {
        String id = "13800000033";
        loginAs(id);
        MyInfoActivity info = start(MyInfoActivity.class);
        waitUntil(() -> text(info, R.id.my_info_text1).equals(id));
        // The age shown is the current year minus the stored birth year, 1990; in 2025 that gives
        // 35. The months are not compared.
        int age = Calendar.getInstance().get(Calendar.YEAR) - 1990;
        assertEquals(age + "岁（狮子座）", text(info, R.id.my_info_text2));
        assertEquals("168", text(info, R.id.my_info_text3));
        assertEquals("大专", text(info, R.id.my_info_text4));
        assertEquals("四川省-成都市-青羊区", text(info, R.id.my_info_text5));
        assertEquals("广东省-深圳市-福田区", text(info, R.id.my_info_text6));
        assertEquals("dancer", text(info, R.id.my_info_text7));
        assertEquals("Dance and sing", text(info, R.id.my_info_text8));
    }

    @Test
    public void editMyProfileThroughEditorsAndPickers() throws Exception {
        String id = "13800000034";
        ChangeInfoActivity change = openProfileEditor(id);
        assertEquals("Tom", text(change, R.id.change_info_username_text));
        editText(change, R.id.change_info_user_name, "Tommy");
        editText(change, R.id.change_info_jobs_ly, "chef");
        editText(change, R.id.change_info_signature_ly, "Cook and sing");

        tap(change, R.id.change_info_sex_ly);
        // The sex row opens a popup window, and clicking its woman button sets the row text at
        // once.
        assertTrue(popup().findViewById(R.id.woman_bt).performClick());
        assertEquals("女", text(change, R.id.change_info_sex_text));

        tap(change, R.id.change_info_birth_ly);
        // MAY is month index 4 in Calendar, yet the row shows 05 below, so the dialog's month is
        // shifted by one when formatted.
        views(picker(), DatePicker.class).get(0).updateDate(2001, Calendar.MAY, 20);
        confirm();
        assertEquals("2001-05-20", text(change, R.id.change_info_birth_text));

        tap(change, R.id.change_info_height_ly);
        // Wheel value 30 on the height picker is saved as height "180", as the server check below
        // asserts.
        choose(30);
        tap(change, R.id.change_info_edu_ly);
        // Wheel value 3 on the education picker is saved as the education asserted after saving.
        choose(3);
        // The provinces are read on a worker thread; until then the home-town row only asks to wait.
        waitUntil(() -> {
            // Resets the dialog record before each tap, so a picker left from an earlier row is
            // not taken for the home-town dialog.
            ShadowDialog.reset();
            tap(change, R.id.change_info_hometown_ly);
            return ShadowDialog.getLatestDialog() != null;
        });
        // The three values set the province, city and district wheels in that order. Here they
        // give the home-town text asserted a few lines down.
        choose(2, 1, 2);
        tap(change, R.id.change_info_live_ly);
        // The same three-wheel picker fills the place-of-living row; values 1, 1, 2 give the
        // address checked after saving.
        choose(1, 1, 2);
        assertEquals("浙江省-宁波市-鄞州区", text(change, R.id.change_info_hometown_text));

        // Nothing is sent to the server until save is tapped; the editor closes once the server
        // has accepted the changes.
        tap(change, R.id.change_info_save_text);
        waitUntil(change::isFinishing);
        JSONObject user = user(id);
        assertEquals("Tommy", user.getString("nickname"));
        assertEquals(2, user.getInt("sex"));
        assertEquals("2001-05-20", user.getString("birthday"));
        assertEquals("180", user.getString("height"));
        assertEquals("硕士", user.getString("education"));
        assertEquals("浙江省-宁波市-鄞州区", user.getString("nativePlace"));
        assertEquals("广东省-深圳市-南山区", user.getString("address"));
        assertEquals("chef", user.getString("profession"));
        assertEquals("Cook and sing", user.getString("autograph"));

        MyInfoActivity info = start(MyInfoActivity.class);
        waitUntil(() -> text(info, R.id.my_info_text3).equals("180"));
        // The new birthday, 20 May 2001, gives the other star-sign label, and the age is now
        // counted from 2001.
        assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 2001) + "岁（金牛座）", text(info, R.id.my_info_text2));
        assertEquals("硕士", text(info, R.id.my_info_text4));
        assertEquals("浙江省-宁波市-鄞州区", text(info, R.id.my_info_text5));
        assertEquals("广东省-深圳市-南山区", text(info, R.id.my_info_text6));
        assertEquals("chef", text(info, R.id.my_info_text7));
        assertEquals("Cook and sing", text(info, R.id.my_info_text8));
    }

    @Test
    public void changeAvatarFromGalleryUploadsTheCroppedPicture() throws Exception {
        String id = "13800000031";
        ChangeInfoActivity change = openProfileEditor(id);
        tap(change, R.id.change_info_head_ly);
        assertTrue(popup().findViewById(R.id.take_photos_bt).performClick());
        ShadowActivity.IntentForResult camera = shadowOf(change).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Feeds back a cancelled camera result to the editor, as if the user closed the camera.
        shadowOf(change).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        // A cancelled camera starts no crop: the latest screen opened is still this one.
        assertNotEquals(CropImageActivity.class.getName(),
                shadowOf(change).peekNextStartedActivityForResult().intent.getComponent().getClassName());

        tap(change, R.id.change_info_head_ly);
        assertTrue(popup().findViewById(R.id.getpic_from_sd).performClick());
        ShadowActivity.IntentForResult pick = shadowOf(change).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File picture = File.createTempFile("picked", ".png");
        // Copies a stub picture to a temp file so the gallery result points to a real, readable
        // file.
        Files.copy(new File("stubs/server/media/avatar2.png").toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(change).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // A picked picture does not go straight to upload; the editor first starts the crop screen
        // for it.
        ShadowActivity.IntentForResult crop = shadowOf(change).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop screen is never run, so the test writes the picture itself to the output URI
        // the editor asked for, creating the folders first.
        new File(output.getPath()).getParentFile().mkdirs();
        Files.copy(picture.toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(change).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));

        tap(change, R.id.change_info_save_text);
        waitUntil(change::isFinishing);
        // The saved logo path must point under /uploads/, and the file the stub server stored
        // there must be non-empty.
        String logoPath = user(id).getString("logoPath");
        assertTrue(logoPath, logoPath.startsWith("/uploads/"));
        assertTrue(new File(server.uploads, logoPath.substring("/uploads/".length())).length() > 0);
    }

    @Test
    public void helpListsItsQuestionsAndCommitCloses() {
        HelpActivity help = start(HelpActivity.class);
        ListView list = help.findViewById(R.id.help_hot_listview);
        // The hot-question list holds eight rows, and the first row's text is checked by building
        // its view through the adapter.
        assertEquals(8, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("找好友在哪里？", ((TextView) row.findViewById(R.id.item_hot_question_text)).getText().toString());
        type(help, R.id.help_edit_view, "找不到设置");
        // Committing a question closes the help screen; no server result is checked.
        tap(help, R.id.help_commit_btn);
        assertTrue(help.isFinishing());
    }

    @Test
    public void settingsClearEmptiesLocalRecordsAndOtherRowsLeadOn() {
        // Seeds one local record and one history cover so the clear row has something to remove.
        DatasUtil.addLocalData(context(), 30, "1", "", "/sdcard/Listen/1.wav", "", "2024-01-01", "1", "song");
        DatasUtil.addHistorySongBgData(context(), "1", "/media/cover1.png", "2024-01-01", "song");
        SettingActivity setting = start(SettingActivity.class);
        assertEquals("清理成功", toastOf(setting, R.id.setting_click2));
        // After clearing, both stores read back as empty strings.
        assertEquals("", DatasUtil.getLocalJson(context()));
        assertEquals("", DatasUtil.getHistorySongBgJson(context()));

        assertEquals("功能暂未开放", toastOf(setting, R.id.setting_click3));
        assertEquals("功能暂未开放", toastOf(setting, R.id.setting_click4));
        tap(setting, R.id.setting_click5);
        follow(setting, HelpActivity.class);
        tap(setting, R.id.setting_click6);
        // The about screen is matched by its class name as a string.
        assertEquals("com.android.rufan.listen.activity.AboutActivity", waitForNext(setting).getComponent().getClassName());
    }

    // ---- rules, toasts and the server's refusals ----

    @Test
    public void registrationStepsCheckTheirFields() {
        SetPwdActivity setPwd = start(SetPwdActivity.class);
        assertEquals("请输入完整密码", toastOf(setPwd, R.id.set_pwd_next_bt));
        type(setPwd, R.id.set_pwd_one_edit, "abc123");
        type(setPwd, R.id.set_pwd_two_edit, "abc124");
        assertEquals("两次密码输入不一致", toastOf(setPwd, R.id.set_pwd_next_bt));
        // A null next intent shows that the failed check kept the user on this step.
        assertNull(shadowOf(setPwd).getNextStartedActivity());

        SetNameActivity setName = start(SetNameActivity.class);
        assertTrue(setName.findViewById(R.id.set_name_man_bt).isSelected());
        assertEquals("昵称不能为空", toastOf(setName, R.id.set_name_next_bt));
        assertNull(shadowOf(setName).getNextStartedActivity());

        // Starts the last sign-up step straight away, with the extras earlier steps would pass;
        // see registration().
        SetInfoActivity setInfo = start(SetInfoActivity.class, registration("Eve"));
        assertEquals("请输入手机号", toastOf(setInfo, R.id.set_info_get_verify_bt));
        assertEquals("请输入手机号和验证码", toastOf(setInfo, R.id.set_info_ok_bt));
    }

    @Test
    public void registrationRefusesATakenPhoneAndAWrongCode() throws Exception {
        SetInfoActivity setInfo = start(SetInfoActivity.class, registration("Eve"));
        type(setInfo, R.id.set_info_phone_edit, USER);
        assertEquals("短信已发送", toastOf(setInfo, R.id.set_info_get_verify_bt));
        type(setInfo, R.id.set_info_verify_edit, code(USER));
        // Error toasts show the server's code followed by its message, so this one carries the
        // taken-number refusal.
        assertEquals("1004该手机号已注册", toastOf(setInfo, R.id.set_info_ok_bt));

        String phone = "13900000003";
        type(setInfo, R.id.set_info_phone_edit, phone);
        assertEquals("短信已发送", toastOf(setInfo, R.id.set_info_get_verify_bt));
        type(setInfo, R.id.set_info_verify_edit, wrong(code(phone)));
        assertEquals("1003验证码错误", toastOf(setInfo, R.id.set_info_ok_bt));
        // Neither refusal creates a user or a session.
        assertNull(server.find("users", "phone", phone));
        assertFalse(setInfo.isFinishing());
        assertFalse(prefs().getBoolean("LoginState", false));
    }

    @Test
    public void recoveryChecksPhoneAndCodeAndServerRefuses() throws Exception {
        FindPwdActivity find = start(FindPwdActivity.class);
        // With no phone typed, the screen refuses locally before any request is made.
        assertEquals("请输入正确手机号吗", toastOf(find, R.id.find_pwd_next_btn));
        type(find, R.id.find_pwd_phone_edit, "13911112222");
        // A well-formed number that no user has is refused by the server, and no verify screen
        // opens.
        assertEquals("1001该手机号未注册", toastOf(find, R.id.find_pwd_next_btn));
        assertNull(shadowOf(find).getNextStartedActivity());

        GetVerifyActivity verify = start(GetVerifyActivity.class,
                new Intent(context(), GetVerifyActivity.class).putExtra("tmp_phone", "13800000031"));
        assertEquals("请输入验证码", toastOf(verify, R.id.get_verify_next_btn));
        // The letter makes sure this code never matches the one stored for the phone.
        type(verify, R.id.get_verify_edit, "000000x");
        assertEquals("1003验证码错误", toastOf(verify, R.id.get_verify_next_btn));
        assertNull(shadowOf(verify).getNextStartedActivity());

        // A new password needs a checked code first.
        String password = user(USER).getString("password");
        SetPwdActivity setPwd = start(SetPwdActivity.class,
                new Intent(context(), SetPwdActivity.class).putExtra("tmp_phone", USER));
        type(setPwd, R.id.set_pwd_one_edit, "hijack");
        type(setPwd, R.id.set_pwd_two_edit, "hijack");
        // The server refuses to set a password for a phone whose code has not been checked. The
        // stored password and the session stay as they were.
        assertEquals("1003请先验证手机号", toastOf(setPwd, R.id.set_pwd_next_bt));
        assertEquals(password, user(USER).getString("password"));
        assertFalse(prefs().getBoolean("LoginState", false));
    }

    @Test
    public void changePasswordChecksFieldsAndServerRefusesWrongOldOne() throws Exception {
        String phone = "13800000033";
        loginAs(phone);
        String password = user(phone).getString("password");
        ChangePwdActivity change = start(ChangePwdActivity.class);
        assertEquals("请输入完整信息", toastOf(change, R.id.modify_ok_btn));
        type(change, R.id.change_pwd_old_edit, "123456");
        type(change, R.id.change_pwd_new_edit, "abc");
        type(change, R.id.change_pwd_new_again_edit, "abd");
        assertEquals("新密码输入不一致", toastOf(change, R.id.modify_ok_btn));

        // Clears the log so the check below reads only this request's response line.
        ShadowLog.clear();
        type(change, R.id.change_pwd_old_edit, "not-mine");
        // Only the old password is now wrong; both new fields read "abc", so the local check
        // passes and the request reaches the server.
        type(change, R.id.change_pwd_new_again_edit, "abc");
        assertEquals("1002原密码错误", toastOf(change, R.id.modify_ok_btn));
        waitUntil(() -> !logs("----->修改密码返回数据").isEmpty());
        // The raw server response, logged under the "Listen" tag, must carry code 1002.
        assertTrue(logs("----->修改密码返回数据").get(0).contains("\"code\":\"1002\""));
        assertEquals(password, user(phone).getString("password"));
        assertFalse(change.isFinishing());
        tap(change, R.id.change_pwd_back);
        assertTrue(change.isFinishing());
    }

    @Test
    public void bindPhoneChecksFieldsAndRefusesATakenNumberOrWrongCode() throws Exception {
        loginWithoutPhone("wx0001");
        BindPhoneActivity bind = start(BindPhoneActivity.class);
        assertEquals("请输入手机号", toastOf(bind, R.id.bind_phone_get_verify_bt));
        assertEquals("请输入手机号和验证码", toastOf(bind, R.id.bind_phone_bt));

        type(bind, R.id.bind_phone_num_edit, USER);
        assertEquals("短信已发送", toastOf(bind, R.id.bind_phone_get_verify_bt));
        type(bind, R.id.bind_phone_verify_edit, wrong(code(USER)));
        assertEquals("1003验证码错误", toastOf(bind, R.id.bind_phone_bt));
        type(bind, R.id.bind_phone_verify_edit, code(USER));
        // A correct code for a number another user holds is still refused, and the record's phone
        // stays empty.
        assertEquals("1004该手机号已被绑定", toastOf(bind, R.id.bind_phone_bt));
        assertFalse(bind.isFinishing());
        assertEquals("", user("wx0001").getString("phone"));

        loginAs(USER);
        AccountSettingActivity account = start(AccountSettingActivity.class);
        // With a phone already in the session, the bind row only shows a toast and opens no
        // screen.
        assertEquals("手机号已绑定", toastOf(account, R.id.account_setting_click1));
        assertNull(shadowOf(account).getNextStartedActivity());
    }

    // ---- helpers ----

    private static long lastTap;

    /** Taps as a person does: xUtils drops a tap that comes within 300 ms of the one before. */
    private static void tap(Activity activity, int id) {
        // Keeps at least 350 ms between taps, a 50 ms margin. If the last tap was at 1000 and now
        // is 1100, the wait is 250 ms.
        long wait = lastTap + 350 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                // Turns an interrupted sleep into a runtime failure, so the tap is never made
                // early.
                throw new RuntimeException(e);
            }
        }
        click(activity, id);
        // Stamped after the click returns, so any time the click itself takes adds to the gap
        // before the next tap.
        lastTap = System.currentTimeMillis();
    }

    private SharedPreferences prefs() {
        // The session store that the tests check and change: account, uniqueKey, LoginState and
        // phoneNumber.
        return context().getSharedPreferences("ListenUser", Context.MODE_PRIVATE);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the screen the activity opens next, checks which it is, and opens it. */
    private <T extends Activity> T follow(Activity from, Class<T> type) {
        // Blocks until the activity starts another one and returns that intent.
        Intent next = waitForNext(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Starting the screen with the very same intent carries over every extra the first screen
        // put in.
        return start(type, next);
    }

    /** Clicks the view and waits for the toast it brings. */
    private String toastOf(Activity activity, int id) {
        // Clears earlier toasts so the one returned is raised by this tap.
        ShadowToast.reset();
        tap(activity, id);
        return waitForToast();
    }

    /** The code the server "sent" to the phone. */
    private String code(String phone) throws Exception {
        // Fails with an exception if no code was ever requested for this phone, because find then
        // returns null.
        return server.find("codes", "phone", phone).getString("code");
    }

    private static String wrong(String code) {
        // Always returns a six-digit code that differs from the given one: 111111, unless that is
        // the real code, then 222222.
        return code.equals("111111") ? "222222" : "111111";
    }

    private List<String> logs(String prefix) {
        List<String> found = new ArrayList<>();
        // Reads only the "Listen" tag and keeps the messages in logged order that start with the
        // prefix.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Listen")) {
            if (item.msg.startsWith(prefix)) {
                found.add(item.msg);
            }
        }
        return found;
    }

    private Intent registration(String nickname) {
        // The extras the sign-up info screen reads from earlier steps: a password, a nickname and
        // sex 1.
        return new Intent(context(), SetInfoActivity.class).putExtra("edit_password", "pw")
                .putExtra("edit_nickname", nickname).putExtra("edit_sex", 1);
    }

    private void logIn(String phone, String password) {
        LoginPhoneActivity login = start(LoginPhoneActivity.class);
        type(login, R.id.login_phone_edit, phone);
        type(login, R.id.login_pwd_edit, password);
        tap(login, R.id.login_bt);
        // Succeeds only if the login screen opens the main screen, which proves the server
        // accepted the pair.
        assertEquals(MainActivity.class.getName(), waitForNext(login).getComponent().getClassName());
    }

    /** A user who signed up elsewhere than with a phone: no phone number in the session. */
    private void loginWithoutPhone(String userId) throws Exception {
        loginAs(userId);
        // Uses commit, which writes at once, so the next screen started already sees no phone
        // number.
        prefs().edit().remove("phoneNumber").commit();
    }

    private ChangeInfoActivity openProfileEditor(String id) throws Exception {
        loginAs(id);
        MyInfoActivity info = start(MyInfoActivity.class);
        // Waits until the profile has loaded, so the editor opens with the stored values.
        waitUntil(() -> text(info, R.id.my_info_text1).equals(id));
        tap(info, R.id.my_info_edit);
        return follow(info, ChangeInfoActivity.class);
    }

    /** Taps a profile row that opens the text editor, types the value there and brings it back. */
    private void editText(ChangeInfoActivity change, int row, String value) {
        tap(change, row);
        // The row starts the editor for a result; its intent is reused so the editor gets the same
        // extras.
        ShadowActivity.IntentForResult request = shadowOf(change).getNextStartedActivityForResult();
        SetEditActivity edit = start(SetEditActivity.class, request.intent);
        type(edit, R.id.set_edit_content_edit, value);
        tap(edit, R.id.set_edit_ok_btn);
        assertTrue(edit.isFinishing());
        // Hands the editor's result code and data back to the profile screen as if the editor had
        // returned normally.
        shadowOf(change).receiveResult(request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    /** The content of the popup window on screen. */
    private static View popup() {
        // Takes the latest popup window shown in the app and fails if it is no longer showing.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        return window.getContentView();
    }

    private static View picker() {
        // The latest dialog must still be showing; its decor view is searched for wheels and
        // buttons.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    /** Turns the wheels of the picker on screen to these rows and confirms. */
    private static void choose(int... rows) {
        // The wheels come in depth-first view order, and rows[i] sets the i-th wheel. Wheels
        // beyond the values given are left as they are.
        List<NumberPicker> wheels = views(picker(), NumberPicker.class);
        for (int i = 0; i < rows.length; i++) {
            wheels.get(i).setValue(rows[i]);
        }
        confirm();
    }

    private static void confirm() {
        // Buttons extend TextView, so this search finds a labelled confirm button too. The first
        // match is clicked.
        for (TextView button : views(picker(), TextView.class)) {
            if (button.getText().toString().equals("确定")) {
                assertTrue(button.performClick());
                return;
            }
        }
        throw new AssertionError("no confirm button");
    }

    /**
     * Collects the matching views in pre-order: the root first, then each child's subtree in child
     * order.
     */
    private static <V extends View> List<V> views(View root, Class<V> type) {
        List<V> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
