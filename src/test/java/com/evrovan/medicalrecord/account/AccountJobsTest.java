/*
 * Drives each account task through the real screens under Robolectric, starting from app launch.
 * The tasks are getting an SMS code, registering, logging in by password, code or WeChat,
 * resetting and changing a password, what Settings shows, binding a phone or WeChat, logging out,
 * and Settings' links. Each test takes a phone number from Steps.newPhone, so accounts from
 * earlier tests do not clash. Accounts a test needs beforehand are made with Steps.register,
 * straight against the server. Results are checked three ways: on the screens, in the static
 * AppConfig.LOGIN and AppConfig.UID the app sets, and in the server's own answers fetched with
 * Steps.get or Steps.userInfo. Where a click starts network work, the test passes a condition to
 * Stub.waitFor before reading the activity the click starts.
 */
package com.evrovan.medicalrecord.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.activity.ContactUsActivity;
import com.evrovan.medicalrecord.activity.EntryActivity;
import com.evrovan.medicalrecord.activity.NoteListActivity;
import com.evrovan.medicalrecord.dao.NoteDetailDao;
import com.evrovan.medicalrecord.login.BindPhoneActivity;
import com.evrovan.medicalrecord.login.ForgetPassWdActivity;
import com.evrovan.medicalrecord.login.LoginActivity;
import com.evrovan.medicalrecord.model.NoteDetailItem;
import com.evrovan.medicalrecord.testing.Screens;
import com.evrovan.medicalrecord.testing.Stub;
import com.evrovan.medicinelib.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The account jobs, each from the app's start against the servers' replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /** The code goes to the phone and the button turns into a 60 s countdown. */
    @Test
    public void smsCodeStartsCountdown() throws Exception {
        // Steps.login goes from launch to Settings and through its log row, so this is the login
        // screen, on its default code tab.
        Activity login = Steps.login();
        String phone = Steps.newPhone();
        // The phone goes in before requestCode presses the code button, the same order every test
        // here keeps.
        Steps.type(login, R.id.phonenumber, phone);
        // requestCode hands back the last code the server recorded for this phone; a real SMS code
        // has six characters.
        assertEquals(6, Steps.requestCode(login, phone).length());

        // Moving the main looper on by one second lets one countdown tick run, so the "60" shown
        // at reset becomes "59".
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // While the countdown runs, the get-code button is hidden and the countdown view takes its
        // place.
        assertEquals(View.GONE, login.findViewById(R.id.newcheckcode).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.reset_checkcode).getVisibility());
        assertEquals("59", ((TextView) login.findViewById(R.id.time)).getText().toString());
    }

    /** Settings' "登录", "注册", code and password; the agreement link. */
    @Test
    public void registerLogsInAndReachesMainScreen() throws Exception {
        Activity login = Steps.login();
        login.findViewById(R.id.register).performClick();
        // The register screen is opened from the login screen's register link.
        final Activity register = Screens.next(login);
        // With no field filled, the main button is still grey.
        assertEquals(Steps.GREY, Steps.buttonColour(register));
        String phone = Steps.newPhone();
        Steps.type(register, R.id.phonenumber, phone);
        // This code was requested on the register screen itself, not on the login screen.
        Steps.type(register, R.id.checkpassWd, Steps.requestCode(register, phone));
        Steps.type(register, R.id.loginpassWd, "yian2016");
        // Only once phone, code and password are all filled does the button turn green.
        assertEquals(Steps.GREEN, Steps.buttonColour(register));
        register.findViewById(R.id.passWdLoginBtn).performClick();
        // Registration answers off the main thread, so the test waits until a started activity is
        // recorded before it reads one.
        Stub.waitFor(() -> Shadows.shadowOf(register).peekNextStartedActivity() != null);

        // Registration does not open the main screen directly: it opens LoginActivity, which
        // finishes itself and then starts EntryActivity.
        Activity forward = Screens.next(register);
        assertTrue(forward instanceof LoginActivity);
        assertTrue(forward.isFinishing());
        assertTrue(Screens.next(forward) instanceof EntryActivity);
        assertTrue(AppConfig.LOGIN);
        // A fresh login on the server, with the same digest the app sends (Steps.secret), returns
        // the iuid the app stored as AppConfig.UID, which proves the typed password was
        // registered.
        assertTrue(Steps.get("http://medicine.example/sgtcm?op=sf_login_sec&app=ya&uid=" + phone
                + "&auth_sec=" + Steps.secret("yian2016")).contains("\"iuid\":\"" + AppConfig.UID + "\""));

        // The agreement link is clicked on the register screen, which still exists after the
        // forward.
        register.findViewById(R.id.register_protocal).performClick();
        Activity agreement = Screens.next(register);
        String url = Steps.loadedUrl(agreement);
        // Passing url as the message puts it in the failure report; the trailing "?" requires
        // query parameters to follow.
        assertTrue(url, url.startsWith("http://tcm.example/zhongyibang/yian/agreement.html?"));
        assertTrue(Steps.get(url).contains("用户协议"));
    }

    /** The password tab. */
    @Test
    public void passwordLoginReachesMainScreen() throws Exception {
        String phone = Steps.newPhone();
        // The account is made through the server's ops rather than the register screen; the
        // returned iuid is the expected UID.
        String iuid = Steps.register(phone, "yian2016");
        // loginWithPassword switches to the password tab (top_passwd) before it types.
        Activity entry = Steps.loginWithPassword(phone, "yian2016");
        assertTrue(entry instanceof EntryActivity);
        assertTrue(AppConfig.LOGIN);
        assertEquals(iuid, AppConfig.UID);
    }

    /** The code tab, the login button enabled once phone and code are typed. */
    @Test
    public void codeLoginReachesMainScreen() throws Exception {
        String phone = Steps.newPhone();
        String iuid = Steps.register(phone, "yian2016");
        final Activity login = Steps.login();
        Steps.type(login, R.id.phonenumber, phone);
        String code = Steps.requestCode(login, phone);
        // Before a code is typed, the button is neither selected nor green; both states follow the
        // fields' contents.
        assertFalse(login.findViewById(R.id.passWdLoginBtn).isSelected());
        assertEquals(Steps.GREY, Steps.buttonColour(login));
        Steps.type(login, R.id.checkpassWd, code);
        assertTrue(login.findViewById(R.id.passWdLoginBtn).isSelected());
        assertEquals(Steps.GREEN, Steps.buttonColour(login));
        login.findViewById(R.id.passWdLoginBtn).performClick();
        Stub.waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null);

        // getNextStartedActivity removes the intent from Robolectric's record, unlike the peek
        // used in the wait.
        Intent next = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), next.getComponent().getClassName());
        // Testing the bitmask for a nonzero result shows that FLAG_ACTIVITY_CLEAR_TOP is set,
        // whatever other flags are present.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(login.isFinishing());
        assertEquals(iuid, AppConfig.UID);
    }

    /** "微信登录" through the sign-in service's stand-in. */
    @Test
    public void wechatLoginReachesMainScreen() throws Exception {
        final Activity login = Steps.login();
        // No phone was registered here: the account comes from the WeChat sign-in alone.
        login.findViewById(R.id.wechat_login).performClick();
        Stub.waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
        assertTrue(Screens.next(login) instanceof EntryActivity);
        assertTrue(AppConfig.LOGIN);
        // The server's record for the new UID marks it as a WeChat account.
        assertTrue(Steps.userInfo(AppConfig.UID).contains("\"wechat\":true"));
    }

    /** "忘记密码？" sets a new password with a code and logs in with it. */
    @Test
    public void forgottenPasswordIsReplaced() throws Exception {
        String phone = Steps.newPhone();
        String iuid = Steps.register(phone, "yian2016");
        Activity login = Steps.login();
        login.findViewById(R.id.forgetPasswd).performClick();
        final Activity forget = Screens.next(login);
        // The forgotten-password link opens ForgetPassWdActivity, with an empty phone field to
        // fill.
        assertTrue(forget instanceof ForgetPassWdActivity);
        assertEquals(Steps.GREY, Steps.buttonColour(forget));
        Steps.type(forget, R.id.phonenumber, phone);
        Steps.type(forget, R.id.checkpassWd, Steps.requestCode(forget, phone));
        // "newsecret" has nine characters, above the six-character minimum checked in
        // AccountRulesTest.
        Steps.type(forget, R.id.loginpassWd, "newsecret");
        assertEquals(Steps.GREEN, Steps.buttonColour(forget));
        forget.findViewById(R.id.passWdLoginBtn).performClick();
        Stub.waitFor(() -> Shadows.shadowOf(forget).peekNextStartedActivity() != null);

        // As with registration, the reset goes through a forwarding screen, and that screen starts
        // EntryActivity.
        Activity forward = Screens.next(forget);
        assertTrue(Screens.next(forward) instanceof EntryActivity);
        // The reset keeps the same account: UID is still the iuid from registration.
        assertEquals(iuid, AppConfig.UID);
        // The new password's digest now logs in on the server.
        assertTrue(Steps.get("http://medicine.example/sgtcm?op=sf_login_sec&app=ya&uid=" + phone
                + "&auth_sec=" + Steps.secret("newsecret")).contains("\"code\":\"ok\""));
    }

    /** Settings' password row, with the bound phone fixed. */
    @Test
    public void passwordIsChangedFromSettings() throws Exception {
        String phone = Steps.newPhone();
        Steps.register(phone, "yian2016");
        // settingsAs returns only after Settings' title has moved off "设置", that is, once the
        // account is shown.
        final Activity settings = Steps.settingsAs(phone, "yian2016");
        settings.findViewById(R.id.passwd_container).performClick();
        final Activity change = Screens.next(settings);
        // Changing a password reuses ForgetPassWdActivity; here it shows a different heading and a
        // fixed, filled phone field.
        assertTrue(change instanceof ForgetPassWdActivity);
        assertTrue(Screens.texts(change).contains("重新设置密码"));
        assertFalse(change.findViewById(R.id.phonenumber).isEnabled());
        assertEquals(phone, ((TextView) change.findViewById(R.id.phonenumber)).getText().toString());

        // No phone is typed, so requestCode works from the phone the screen already holds.
        Steps.type(change, R.id.checkpassWd, Steps.requestCode(change, phone));
        Steps.type(change, R.id.loginpassWd, "changed1");
        change.findViewById(R.id.passWdLoginBtn).performClick();
        // Unlike the reset, there is no forward: the screen toasts success and finishes.
        assertEquals("密码修改成功", Steps.toast());
        assertTrue(change.isFinishing());
        assertTrue(Steps.get("http://medicine.example/sgtcm?op=sf_login_sec&app=ya&uid=" + phone
                + "&auth_sec=" + Steps.secret("changed1")).contains("\"code\":\"ok\""));
    }

    /** Nickname, round avatar, bound phone, kept in the user's preferences. */
    @Test
    public void settingsShowsAccount() throws Exception {
        String phone = Steps.newPhone();
        Steps.register(phone, "yian2016");
        final Activity settings = Steps.settingsAs(phone, "yian2016");
        // The phone is 11 characters ("13" plus nine digits), so substring(7) keeps the last four:
        // 13000001234 gives "医生1234".
        String nickname = "医生" + phone.substring(7);
        assertEquals(nickname, ((TextView) settings.findViewById(R.id.title)).getText().toString());
        assertEquals("已绑定", ((TextView) settings.findViewById(R.id.bind_phone_status)).getText().toString());
        assertEquals("未绑定", ((TextView) settings.findViewById(R.id.bind_wechat_status)).getText().toString());
        assertEquals("退出登录", ((TextView) settings.findViewById(R.id.log_content)).getText().toString());
        // The nickname is stored in a preferences file named after the UID.
        assertEquals(nickname, settings.getSharedPreferences(AppConfig.UID, Context.MODE_PRIVATE).getString("nickname", null));

        final ImageView head = (ImageView) settings.findViewById(R.id.head_icon);
        // The wait lasts until the head icon holds a bitmap that was not created from the holder
        // placeholder.
        Stub.waitFor(() -> head.getDrawable() instanceof BitmapDrawable
                && Shadows.shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.holder);
        Bitmap avatar = ((BitmapDrawable) head.getDrawable()).getBitmap();
        // the loader decodes to RGB_565; the round crop draws onto a square ARGB_8888 bitmap
        assertEquals(Bitmap.Config.ARGB_8888, avatar.getConfig());
        // Equal sides show the crop produced a square bitmap.
        assertEquals(avatar.getWidth(), avatar.getHeight());
    }

    /** The note count, and again after a note is deleted. */
    @Test
    public void settingsCountsNotes() throws Exception {
        String phone = Steps.newPhone();
        Steps.register(phone, "yian2016");
        Activity entry = Steps.loginWithPassword(phone, "yian2016");
        // The notes are written directly for the logged-in UID before Settings opens, so its count
        // should show all three.
        NoteDetailDao dao = new NoteDetailDao();
        for (String id : new String[]{"n1", "n2", "n3"}) {
            dao.saveNoteDetail(new NoteDetailItem(id, "book1", 1, 0, 0, 5, 5, "原文", "笔记", System.currentTimeMillis(), NoteDetailItem.UN_SYNC, NoteDetailItem.UN_DELETE, "0", "0"), AppConfig.UID);
        }
        final Activity settings = Steps.settings(entry);
        final TextView num = (TextView) settings.findViewById(R.id.note_num);
        // The count is filled in asynchronously, so the test waits for the text "3篇笔记" rather than
        // asserting it at once.
        Stub.waitFor(() -> "3篇笔记".equals(num.getText().toString()));

        // The delete is asynchronous; the count drops to "2篇笔记" once it lands.
        dao.asyncDeleteNoteDetailById("n2", AppConfig.UID, false);
        Stub.waitFor(() -> "2篇笔记".equals(num.getText().toString()));
    }

    /** Settings without a bound phone: a WeChat account binds a phone, then can log in with it. */
    @Test
    public void phoneIsBound() throws Exception {
        Activity login = Steps.login();
        login.findViewById(R.id.wechat_login).performClick();
        Stub.waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
        // Settings is opened from the main screen that the WeChat login reached.
        final Activity settings = Steps.settings(Screens.next(login));
        final TextView passwdRow = (TextView) settings.findViewById(R.id.passwd_content);
        // For an account with no phone, the password row offers "绑定手机" instead of a password
        // change.
        Stub.waitFor(() -> "绑定手机".equals(passwdRow.getText().toString()));

        settings.findViewById(R.id.bind_phone_container).performClick();
        // The bind screen is started for a result, and the current UID travels in the "bind_uid"
        // extra.
        ShadowActivity.IntentForResult started = Shadows.shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(AppConfig.UID, started.intent.getStringExtra("bind_uid"));
        // Robolectric does not open the recorded screen by itself, so the test opens the intent it
        // recorded.
        final Activity bind = Screens.open(started.intent);
        assertTrue(bind instanceof BindPhoneActivity);
        assertEquals(Steps.GREY, Steps.buttonColour(bind));
        String phone = Steps.newPhone();
        Steps.type(bind, R.id.phonenumber, phone);
        Steps.type(bind, R.id.checkpassWd, Steps.requestCode(bind, phone));
        Steps.type(bind, R.id.loginpassWd, "yian2016");
        assertEquals(Steps.GREEN, Steps.buttonColour(bind));
        bind.findViewById(R.id.passWdLoginBtn).performClick();
        // Binding finishes the screen, with the toast "绑定成功".
        Stub.waitFor(bind::isFinishing);
        assertEquals("绑定成功", Steps.toast());

        // Robolectric does not deliver the result back either, so the bind screen's result code
        // and data are passed to Settings by hand.
        Shadows.shadowOf(settings).receiveResult(started.intent, Shadows.shadowOf(bind).getResultCode(),
                Shadows.shadowOf(bind).getResultIntent());
        assertEquals("已绑定", ((TextView) settings.findViewById(R.id.bind_phone_status)).getText().toString());
        // Once a phone is bound, the password row turns into "修改密码".
        assertEquals("修改密码", passwdRow.getText().toString());
        assertTrue(Steps.userInfo(AppConfig.UID).contains("\"phone\":\"" + phone + "\""));
    }

    /** The WeChat row binds this install's WeChat account; a WeChat login then finds it. */
    @Test
    public void wechatIsBound() throws Exception {
        String phone = Steps.newPhone();
        String iuid = Steps.register(phone, "yian2016");
        // bound at once, before the account's details have come: they still come
        final Activity settings = Steps.settings(Steps.loginWithPassword(phone, "yian2016"));
        final TextView status = (TextView) settings.findViewById(R.id.bind_wechat_status);
        final TextView title = (TextView) settings.findViewById(R.id.title);
        // The WeChat row is pressed while the account's details may still be loading; both waits
        // below must still succeed.
        settings.findViewById(R.id.bind_wechat_container).performClick();
        Stub.waitFor(() -> "已绑定".equals(status.getText().toString()));
        Stub.waitFor(() -> !"设置".equals(title.getText().toString()));
        // The server records WeChat as bound on the phone account's iuid.
        assertTrue(Steps.userInfo(iuid).contains("\"wechat\":true"));

        // The first log click logs out and leads back to the main screen; from there, Settings'
        // log row opens the login screen.
        settings.findViewById(R.id.log).performClick();
        Activity loggedOut = Steps.settings(Screens.next(settings));
        loggedOut.findViewById(R.id.log).performClick();
        final Activity login = Screens.next(loggedOut);
        login.findViewById(R.id.wechat_login).performClick();
        Stub.waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
        // A WeChat login on this install now lands on the phone account registered at the top.
        assertEquals(iuid, AppConfig.UID);
    }

    /** Log out tells the server, and the main screen and Settings show a logged-out user. */
    @Test
    public void logOut() throws Exception {
        String phone = Steps.newPhone();
        final String iuid = Steps.register(phone, "yian2016");
        Activity settings = Steps.settingsAs(phone, "yian2016");
        settings.findViewById(R.id.log).performClick();
        assertFalse(AppConfig.LOGIN);
        // Logging out at once clears LOGIN and sets UID back to MID.
        assertEquals(AppConfig.MID, AppConfig.UID);
        // The server is told as well: once the old iuid's session has ended, its user info carries
        // an "errno".
        Stub.waitFor(() -> Steps.userInfo(iuid).contains("\"errno\""));

        // After logout, the main screen's start is recorded on the application, not on the
        // Settings activity.
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), next.getComponent().getClassName());
        Activity again = Steps.settings(Screens.open(next));
        assertEquals("登录", ((TextView) again.findViewById(R.id.log_content)).getText().toString());
        // When logged out, Settings hides the bind and note rows and shows the holder avatar.
        assertEquals(View.GONE, again.findViewById(R.id.bind_container).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.note_container).getVisibility());
        ImageView head = (ImageView) again.findViewById(R.id.head_icon);
        assertEquals(R.drawable.holder, Shadows.shadowOf(head.getDrawable()).getCreatedFromResId());
    }

    /** About us, contact us, recommend, the notes list and back. */
    @Test
    public void settingsLinks() throws Exception {
        String phone = Steps.newPhone();
        Steps.register(phone, "yian2016");
        Activity settings = Steps.settingsAs(phone, "yian2016");

        settings.findViewById(R.id.me_container).performClick();
        String about = Steps.loadedUrl(Screens.next(settings));
        // The about page's URL carries the app version and a channel parameter.
        assertTrue(about, about.startsWith("http://tcm.example/zhongyibang/yian/aboutus?ver=" + AppConfig.VERSION + "&channel="));
        assertTrue(Steps.get(about).contains("关于我们"));

        settings.findViewById(R.id.share_container).performClick();
        String share = Steps.loadedUrl(Screens.next(settings));
        // The recommend URL carries the current UID.
        assertTrue(share, share.startsWith("http://tcm.example/zhongyibang/yian/recommend?app=ya&os=android&uid=" + AppConfig.UID));
        assertTrue(Steps.get(share).contains("推荐给好友"));

        settings.findViewById(R.id.contact_container).performClick();
        Activity contact = Screens.next(settings);
        assertTrue(contact instanceof ContactUsActivity);
        assertTrue(Screens.texts(contact).contains("联系我们"));
        // The contact screen's back button finishes it.
        contact.findViewById(R.id.back).performClick();
        assertTrue(contact.isFinishing());

        settings.findViewById(R.id.note_container).performClick();
        assertTrue(Screens.next(settings) instanceof NoteListActivity);

        // Settings' own back button finishes Settings.
        settings.findViewById(R.id.back).performClick();
        assertTrue(settings.isFinishing());
    }
}
