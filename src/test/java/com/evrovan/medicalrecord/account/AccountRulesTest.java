/*
 * Checks the refusals that the account tasks rely on. It covers password and code logins that must
 * fail, code requests with a bad phone or sent too often, a password under six characters, and
 * binding a phone or WeChat account that already belongs to another account. Most refusals are
 * checked by their toast text through Steps.toast, which resets the shown toasts after each read.
 * Two toasts in a row are therefore asserted in the order they appear. Every test uses fresh phone
 * numbers and the same Steps paths as AccountJobsTest.
 */
package com.evrovan.medicalrecord.account;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.activity.EntryActivity;
import com.evrovan.medicalrecord.testing.Screens;
import com.evrovan.medicalrecord.testing.Stub;
import com.evrovan.medicinelib.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The refusals and rules the account jobs rest on: errnos and their toasts, the countdown, password length. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    /**
     * The login, register and bind screens all share the passWdLoginBtn id for their main button.
     */
    private static void submit(Activity screen) {
        screen.findViewById(R.id.passWdLoginBtn).performClick();
    }

    @Test
    public void passwordLoginRefusesUnknownPhoneAndWrongPassword() throws Exception {
        String phone = Steps.newPhone();
        Steps.register(phone, "yian2016");
        Activity login = Steps.login();
        // Without this switch the login screen stays on the code tab, and the password field would
        // not be the one in use.
        login.findViewById(R.id.top_passwd).performClick();
        // A second new phone, never registered.
        Steps.type(login, R.id.phonenumber, Steps.newPhone());
        Steps.type(login, R.id.loginpassWd, "yian2016");
        submit(login);
        assertEquals("用户未注册", Steps.toast());

        Steps.type(login, R.id.phonenumber, phone);
        Steps.type(login, R.id.loginpassWd, "yian2017");
        submit(login);
        assertEquals("用户密码错误", Steps.toast());
        assertFalse(AppConfig.LOGIN);
        assertFalse(login.isFinishing());
        // Neither refusal started a screen.
        assertNull(Shadows.shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void codeLoginRefusesMissingWrongAndUnregistered() throws Exception {
        String phone = Steps.newPhone();
        Steps.register(phone, "yian2016");
        Activity login = Steps.login();
        Steps.type(login, R.id.phonenumber, phone);
        String code = Steps.requestCode(login, phone);
        submit(login);
        // With no code typed, the test checks only that the button stays unselected; no toast is
        // expected.
        assertFalse("no code typed: the button stays off", login.findViewById(R.id.passWdLoginBtn).isSelected());

        // Any six digits other than the real code will do: "000000", or "111111" if the code
        // happens to be "000000".
        Steps.type(login, R.id.checkpassWd, code.equals("000000") ? "111111" : "000000");
        submit(login);
        assertEquals("验证码错误", Steps.toast());

        String stranger = Steps.newPhone();
        Steps.type(login, R.id.phonenumber, stranger);
        // The server still sends a code to an unregistered phone; the refusal comes at login.
        Steps.type(login, R.id.checkpassWd, Steps.requestCode(login, stranger));
        submit(login);
        assertEquals("用户未注册", Steps.toast());
        assertFalse(AppConfig.LOGIN);
    }

    @Test
    public void codeRequestsAreRefusedForBadPhoneAndTooOften() throws Exception {
        Activity login = Steps.login();
        // "12345" is too short to be a phone number, so the server never gets asked for a code.
        Steps.type(login, R.id.phonenumber, "12345");
        login.findViewById(R.id.newcheckcode).performClick();
        assertEquals("手机号不合法", Steps.toast());

        String phone = Steps.newPhone();
        Steps.type(login, R.id.phonenumber, phone);
        // This first request starts the wait for this phone.
        Steps.requestCode(login, phone);
        login.findViewById(R.id.register).performClick();
        Activity register = Screens.next(login);
        Steps.type(register, R.id.phonenumber, phone);
        register.findViewById(R.id.newcheckcode).performClick();
        // The repeat is refused on a different screen, so the refusal does not depend on the login
        // screen's own countdown.
        assertEquals("操作频繁，请稍后重试", Steps.toast());

        // the login screen's countdown gives the button back after about 60 s (a frame's drift a step)
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(55));
        // At 55 s the login screen is still counting down.
        assertEquals(View.VISIBLE, login.findViewById(R.id.reset_checkcode).getVisibility());
        // Ten more seconds make 65, past the 60 s count, so the button is back and the timer reads
        // "60" again.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, login.findViewById(R.id.newcheckcode).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.reset_checkcode).getVisibility());
        assertEquals("60", ((TextView) login.findViewById(R.id.time)).getText().toString());
    }

    @Test
    public void shortPasswordIsNotSent() throws Exception {
        Activity login = Steps.login();
        login.findViewById(R.id.register).performClick();
        Activity register = Screens.next(login);
        String phone = Steps.newPhone();
        Steps.type(register, R.id.phonenumber, phone);
        Steps.type(register, R.id.checkpassWd, Steps.requestCode(register, phone));
        // Five characters, one short of the six required.
        Steps.type(register, R.id.loginpassWd, "12345");
        submit(register);
        assertEquals("密码长度不足6位", Steps.toast());
        // The server's answer to a login with that password's digest holds errno 11.
        assertTrue(Steps.get("http://medicine.example/sgtcm?op=sf_login_sec&app=ya&uid=" + phone
                + "&auth_sec=" + Steps.secret("12345")).contains("\"errno\":11"));
    }

    @Test
    public void bindingRefusesPhoneAndWechatOfAnotherAccount() throws Exception {
        String phone = Steps.newPhone();
        Steps.register(phone, "yian2016");
        Activity login = Steps.login();
        // The WeChat login creates its own account, separate from the phone account made above; it
        // toasts "授权成功".
        login.findViewById(R.id.wechat_login).performClick();
        Stub.waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
        assertEquals("授权成功", Steps.toast());
        Activity settings = Steps.settings(Screens.next(login));
        TextView title = (TextView) settings.findViewById(R.id.title);
        Stub.waitFor(() -> !"设置".equals(title.getText().toString()));

        settings.findViewById(R.id.bind_phone_container).performClick();
        ShadowActivity.IntentForResult started = Shadows.shadowOf(settings).getNextStartedActivityForResult();
        Activity bind = Screens.open(started.intent);
        // This phone already belongs to the account registered at the top.
        Steps.type(bind, R.id.phonenumber, phone);
        Steps.type(bind, R.id.checkpassWd, Steps.requestCode(bind, phone));
        Steps.type(bind, R.id.loginpassWd, "yian2016");
        submit(bind);
        assertEquals("手机号已经被绑定", Steps.toast());
        // After the refusal, the bind screen stays open.
        assertFalse(bind.isFinishing());

        // the phone's own account may not take this install's WeChat, now another account's
        settings.findViewById(R.id.log).performClick();
        Activity loggedOut = Steps.settings(Screens.next(settings));
        loggedOut.findViewById(R.id.log).performClick();
        Activity again = Screens.next(loggedOut);
        // Logs back in as the phone's own account, on the password tab.
        again.findViewById(R.id.top_passwd).performClick();
        Steps.type(again, R.id.phonenumber, phone);
        Steps.type(again, R.id.loginpassWd, "yian2016");
        submit(again);
        // the bind screen's start is still on record: wait for the main screen the login opens
        Stub.waitFor(() -> Shadows.shadowOf(again).peekNextStartedActivity() != null
                && EntryActivity.class.getName().equals(Shadows.shadowOf(again).peekNextStartedActivity().getComponent().getClassName()));
        Activity own = Steps.settings(Screens.next(again));
        own.findViewById(R.id.bind_wechat_container).performClick();
        // Binding WeChat toasts twice, in this order: authorisation first, then the refusal.
        assertEquals("授权成功", Steps.toast());
        assertEquals("微信号已经被绑定", Steps.toast());
        // The refused WeChat bind leaves the status at "未绑定".
        assertEquals("未绑定", ((TextView) own.findViewById(R.id.bind_wechat_status)).getText().toString());
    }
}
