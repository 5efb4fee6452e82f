/*
 * Checks the app's entry paths against the stub server. On a fresh install the launcher screen
 * hands off to phone login, and a correct login stores the account and its key in the "ListenUser"
 * preferences and opens the main screen. A wrong password leaves the login screen open with the
 * server's message, and the about screen shows its version.
 */
package com.android.rufan.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.android.rufan.listen.activity.AboutActivity;
import com.android.rufan.listen.activity.LoginPhoneActivity;
import com.android.rufan.listen.activity.MainActivity;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void newInstallOpensLogIn() {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = start(MainActivity.class);
        // With no stored login the main screen finishes itself at once and starts the login
        // screen.
        assertTrue(main.isFinishing());
        assertEquals(LoginPhoneActivity.class.getName(), waitForNext(main).getComponent().getClassName());
    }

    @Test
    public void logInWithPhoneAndPassword() {
        LoginPhoneActivity login = start(LoginPhoneActivity.class);
        type(login, R.id.login_phone_edit, USER);
        type(login, R.id.login_pwd_edit, "123456");
        click(login, R.id.login_bt);
        assertEquals(MainActivity.class.getName(), waitForNext(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals(USER, context().getSharedPreferences("ListenUser", Context.MODE_PRIVATE).getString("account", ""));
        assertEquals(user(USER).optString("uniqueKey"),
                context().getSharedPreferences("ListenUser", Context.MODE_PRIVATE).getString("uniqueKey", "-"));
        // Once logged in, a fresh main screen stays open instead of redirecting.
        assertFalse(start(MainActivity.class).isFinishing());
    }

    @Test
    public void wrongPasswordIsRefusedWithServersMessage() {
        LoginPhoneActivity login = start(LoginPhoneActivity.class);
        type(login, R.id.login_phone_edit, USER);
        type(login, R.id.login_pwd_edit, "wrong");
        click(login, R.id.login_bt);
        assertEquals("密码错误", waitForToast());
        assertFalse(login.isFinishing());
        // Because the default is false, this also passes when the flag was never written at all.
        assertFalse(context().getSharedPreferences("ListenUser", Context.MODE_PRIVATE).getBoolean("LoginState", false));
    }

    @Test
    public void aboutShowsVersionAndBackCloses() {
        AboutActivity about = start(AboutActivity.class);
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.about_version_text)).getText().toString());
        click(about, R.id.about_back);
        assertTrue(about.isFinishing());
    }
}
