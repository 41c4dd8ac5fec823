/*
 * Exercises the account screens end to end against the stub server: login validation and links,
 * login with daily points, registration with an SMS code, password reset, automatic re-login of a
 * cached user at start, the settings editors, logout, the about page's update check and cache
 * clearing. The helpers type into views, click while capturing the toast the click raises, wait on
 * the main looper through TestUtil, and take the next activity started on the application.
 * Failures are forced by setting stub.down to a server path and clearing it in a finally block.
 */
package com.sydavex.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.sydavex.TestUtil;
import com.sydavex.api.ApiClient;
import com.sydavex.app.AppConfig;
import com.sydavex.app.AppContext;
import com.sydavex.commons.AssignValueForAttributeUtil;
import com.sydavex.commons.PrefUtils;
import com.sydavex.fragment.SettingFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in, register, reset the password, log in again and the settings, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Prize names the stub server may hand out; a returned prize name must be found in this
     * string.
     */
    static final String SEED_PRIZES = "电影票两张 精品咖啡券";
    AppContext app;

    @Before
    public void setUp() {
        TestUtil.start();
        app = (AppContext) RuntimeEnvironment.getApplication();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clears earlier toasts first, so a null result means the click raised none and an old toast
     * cannot pass the check.
     */
    static String click(Activity a, int id) {
        ShadowToast.reset();
        a.findViewById(id).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * 20 s allows for server round trips; waitToast below allows 15 s.
     */
    static void waitFor(String what, java.util.function.BooleanSupplier done) {
        TestUtil.waitUntil(what, 20000, done);
    }

    static void waitToast(String text) {
        TestUtil.waitUntil("toast " + text, 15000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Each call removes the intent it returns, so repeated calls walk the started activities in
     * order.
     */
    Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    static String name(Intent i) {
        // Strips the package and leaves the simple class name.
        return i.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** The app's own auto-login request, as MainActivity sends it with the cached user. */
    static String reLogin(String phone, String storedPassword) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:9080/sydavex/mobile/user/login").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("mobile_phone_number=" + phone + "&password=" + storedPassword + "&is_encrypted=1").getBytes());
        // \\A matches only at the start of input, so next() returns the whole reply as one token.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void loginChecksTheFormShowsTheRefusalAndLinksToRegisterAndForgotPassword() {
        Login a = open(Login.class, null);
        // Checks run in order, empty phone, invalid phone, empty password, and each click reports
        // only the first that fails.
        assertEquals("请输入手机号码.", click(a, R.id.btn_login));
        type(a, R.id.phone, "1234567");
        assertEquals("您输入的手机号码无效.", click(a, R.id.btn_login));
        type(a, R.id.phone, "13800000001");
        assertEquals("密码为空.", click(a, R.id.btn_login));
        type(a, R.id.password, "wrong");
        // The refusal arrives from the server later, so its toast is waited for instead of taken
        // from click.
        click(a, R.id.btn_login);
        waitToast("手机号码或密码错误");
        // A refused login stores no user and leaves the logged-in flag off.
        assertNull(app.user);
        assertFalse(PrefUtils.getCacheLoginState());
        a = open(Login.class, null);
        a.findViewById(R.id.tv_register).performClick();
        Intent reg = next();
        assertEquals("Register", name(reg));
        // The back button on Register and on ForgotPassword returns by starting Login.
        open(Register.class, reg).findViewById(R.id.left).performClick();
        assertEquals("Login", name(next()));
        a = open(Login.class, null);
        a.findViewById(R.id.tv_forget).performClick();
        Intent forgot = next();
        assertEquals("ForgotPassword", name(forgot));
        open(ForgotPassword.class, forgot).findViewById(R.id.left).performClick();
        assertEquals("Login", name(next()));
    }

    @Test
    public void loginStoresTheUserThenShowsPointsOnceADayAndAPrizeAfter() throws Exception {
        String phone = LoginHelper.newPhone();
        // Registers through the API directly, so only the Login screen is under test.
        assertTrue(ApiClient.register(app, "pw123", phone, "乙", "0").isSucces);
        // Two logins the same day: the first reports the points (5), the second shows a prize
        // instead.
        for (int round = 0; round < 2; round++) {
            Login a = open(Login.class, null);
            type(a, R.id.phone, phone);
            type(a, R.id.password, "pw123");
            click(a, R.id.btn_login);
            // Login finishes itself after success, which marks when the next started activity can
            // be read.
            waitFor("login", a::isFinishing);
            Intent shown = next();
            if (round == 0) {
                assertEquals("DailyActivity", name(shown));
                assertEquals("5", shown.getStringExtra("xiaodian"));
            } else {
                assertEquals("DailyNoActivity", name(shown));
                assertTrue(SEED_PRIZES.contains(shown.getStringExtra("name")));
            }
        }
        assertEquals(phone, app.user.getMobile_phone_number());
        // The in-memory user and the AppConfig copy must be the same account.
        assertEquals(app.user.getId(), AppConfig.getUser(app).getId());
        assertTrue(PrefUtils.getUserInfo().contains(phone));
        assertTrue(PrefUtils.getCacheLoginState());
    }

    @Test
    public void registerWithSmsCodeChecksTheFormInOrderAndLogsIn() {
        Register r = open(Register.class, null);
        // On an empty form register stops at the user name and the code button at the phone.
        assertEquals("用户名为空.", click(r, R.id.register));
        assertEquals("请输入注册手机号码.", click(r, R.id.btn_verification));
        type(r, R.id.phone, "1381234");
        // Seven digits are refused by both buttons, each with its own message.
        assertEquals("请输入正确手机号码.", click(r, R.id.btn_verification));
        assertEquals("您输入的手机号码无效.", click(r, R.id.register));
        String phone = LoginHelper.newPhone();
        type(r, R.id.phone, phone);
        click(r, R.id.btn_verification);
        // The code the server sent ends up in app.validateSMS_Code, which is typed back later.
        waitFor("sms code", () -> app.validateSMS_Code != null);
        assertTrue(app.validateSMS_Code.matches("\\d{6}"));
        // While counting down the button is disabled and its label ends in the seconds unit.
        assertFalse(r.findViewById(R.id.btn_verification).isEnabled());
        assertTrue(text(r, R.id.btn_verification).endsWith("秒"));

        // With phone and code sent, the remaining checks fail one at a time: password,
        // confirmation, nickname, banned word, length, code.
        assertEquals("密码为空.", click(r, R.id.register));
        type(r, R.id.password, "abc123");
        type(r, R.id.password_confirm, "abc124");
        assertEquals("两次输入密码不一致.", click(r, R.id.register));
        type(r, R.id.password_confirm, "abc123");
        assertEquals("昵称为空.", click(r, R.id.register));
        type(r, R.id.et_nickname, "不要赌博");
        assertEquals("敏感词汇.", click(r, R.id.register));
        // Eleven characters, one more than the 10 allowed.
        type(r, R.id.et_nickname, "一二三四五六七八九十一");
        assertEquals("最多不超过10个字符！", click(r, R.id.register));
        type(r, R.id.et_nickname, "小红");
        type(r, R.id.et_verification, "000");
        assertEquals("验证码不正确.", click(r, R.id.register));
        ((android.widget.RadioButton) r.findViewById(R.id.rb_zc_girl)).setChecked(true);
        type(r, R.id.et_verification, app.validateSMS_Code);
        // Fails registration first, then login after a registration that succeeded; either way the
        // screen must stay open with no dialog left showing.
        for (String down : new String[] {"/user/register", "/user/login"}) {
            System.setProperty("stub.down", down);
            try {
                click(r, R.id.register);
                waitToast("网络异常，错误码：500");
            } finally {
                System.clearProperty("stub.down");
            }
            assertFalse(r.isFinishing() || ShadowDialog.getLatestDialog().isShowing());
        }
        type(r, R.id.phone, LoginHelper.newPhone()); // the first phone got registered before its login failed
        click(r, R.id.register);
        waitFor("register and login", r::isFinishing);
        // Success means registered and logged in at once: the screen finishes, the toast says so
        // and the user is stored.
        assertEquals("注册成功，已经自动登录.", ShadowToast.getTextOfLatestToast());
        assertEquals("小红", app.user.getNick_name());
        assertEquals("0", app.user.getSex());
        Intent daily = next();
        assertEquals("DailyActivity", name(daily));
        assertEquals("5", daily.getStringExtra("xiaodian"));
    }

    @Test
    public void smsCodeScreensWatchTheInboxOnceUntilClosed() {
        for (Class<? extends Activity> c : java.util.Arrays.asList(Register.class, ForgotPassword.class)) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(c).setup();
            ShadowContentResolver resolver = shadowOf(screen.get().getContentResolver());
            app.sendBroadcast(new Intent("SMS_SUCCESS")); // onCreate already watches the inbox
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // Exactly one observer even though onCreate registered one before the broadcast.
            assertEquals(1, resolver.getContentObservers(Uri.parse("content://sms/")).size());
            // Destroying the screen must remove its observer.
            screen.destroy();
            assertEquals(0, resolver.getContentObservers(Uri.parse("content://sms/")).size());
        }
    }

    @Test
    public void forgotPasswordResetsItSoOnlyTheNewOneLogsIn() throws Exception {
        String phone = LoginHelper.newPhone();
        ApiClient.register(app, "old111", phone, "丙", "1");
        ForgotPassword f = open(ForgotPassword.class, null);
        assertEquals("请输入您注册的手机号码", click(f, R.id.btn_verification));
        // Two digits fail the phone format check.
        type(f, R.id.text, "99");
        assertEquals("请输入正确的手机号码", click(f, R.id.btn_verification));
        type(f, R.id.text, phone);
        click(f, R.id.btn_verification);
        waitFor("sms code", () -> app.validateSMS_Code != null);

        assertEquals("请输入密码", click(f, R.id.btn_update));
        type(f, R.id.text1, "new222");
        assertEquals("请确认密码", click(f, R.id.btn_update));
        type(f, R.id.text2, "new223");
        assertEquals("您两次输入的密码不一致，请重新输入", click(f, R.id.btn_update));
        // A mismatch empties the first password field, so both are typed again.
        assertEquals("", text(f, R.id.text1));
        type(f, R.id.text1, "new222");
        type(f, R.id.text2, "new222");
        type(f, R.id.et_verification, "1");
        assertEquals("您输入的验证码不正确", click(f, R.id.btn_update));
        type(f, R.id.et_verification, app.validateSMS_Code);
        click(f, R.id.btn_update);
        waitToast("密码修改成功，请重新登录");
        assertTrue(f.isFinishing());
        // Checked straight through the API: the old password is now refused and the new one
        // accepted.
        assertEquals("手机号码或密码错误", ApiClient.login(app, phone, "old111").messge);
        assertTrue(ApiClient.login(app, phone, "new222").isSucces);
    }

    @Test
    public void startReLogsInTheCachedUserAndClearsItWhenRefused() throws Exception {
        // Caches the register answer as the stored user and sets the logged-in flag, the state a
        // previous session leaves behind.
        String cached = ApiClient.register(app, LoginHelper.PASSWORD, LoginHelper.newPhone(), "丁", "1").data;
        PrefUtils.saveUserInfo(cached);
        PrefUtils.putCacheLoginState(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        // next() is polled inside the wait, so any other started activity is taken and skipped
        // until DailyActivity with 5 points appears.
        waitFor("daily points", () -> {
            Intent i = next();
            return i != null && name(i).equals("DailyActivity") && "5".equals(i.getStringExtra("xiaodian"));
        });
        assertTrue(PrefUtils.getCacheLoginState());

        // A wrong stored password makes the re-login fail, which must clear the flag, the user and
        // the cached info.
        PrefUtils.saveUserInfo(cached.replaceAll("\"password\":\"\\w+\"", "\"password\":\"stale\""));
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("refused re-login", () -> !PrefUtils.getCacheLoginState());
        assertNull(app.user);
        assertEquals("", PrefUtils.getUserInfo());
    }

    @Test
    public void settingsEditNicknamePasswordSexAndAvatarOnServerAndCache() throws Exception {
        LoginHelper.loginNewUser();
        Setting s = open(Setting.class, null);
        // Each settings row starts its editor; the editor is built from the intent taken with
        // next().
        s.findViewById(R.id.sbNickname).performClick();
        EditInfo e = open(EditInfo.class, next());
        type(e, R.id.text, "新名字");
        click(e, R.id.update);
        waitFor("nickname", e::isFinishing);
        assertEquals("新名字", app.user.getNick_name());
        assertTrue(PrefUtils.getUserInfo().contains("新名字"));

        s.findViewById(R.id.sbPassword).performClick();
        e = open(EditInfo.class, next());
        // Local checks come in order, old password, new password, confirmation match, before the
        // server judges the old password.
        assertEquals("原始密码不能为空.", click(e, R.id.update));
        type(e, R.id.text2, "bad");
        assertEquals("密码不能为空.", click(e, R.id.update));
        type(e, R.id.text3, "fresh1");
        type(e, R.id.text4, "fresh2");
        assertEquals("两次输入的密码不一致.", click(e, R.id.update));
        type(e, R.id.text4, "fresh1");
        click(e, R.id.update);
        waitToast("原始密码不正确");
        type(e, R.id.text2, LoginHelper.PASSWORD);
        click(e, R.id.update);
        waitFor("password", e::isFinishing);
        // The cached password after the change must be one the login path accepts with
        // is_encrypted=1.
        String stored = AppConfig.getUser(app).getPassword();
        assertTrue(PrefUtils.getUserInfo().contains(stored));
        assertTrue(reLogin(app.user.getMobile_phone_number(), stored).contains("\"result\":\"success\""));

        s.findViewById(R.id.sbSex).performClick();
        EditSex x = open(EditSex.class, next());
        System.setProperty("stub.down", "/user/sex");
        try {
            x.findViewById(R.id.sbSexWoman).performClick();
            waitToast("性别修改失败.");
        } finally {
            System.clearProperty("stub.down");
        }
        // After the failed change the man row still shows its mark, so the old sex stays selected.
        assertEquals(View.VISIBLE, x.findViewById(R.id.sbSexMan).findViewById(R.id.rightImageButton).getVisibility());
        x.findViewById(R.id.sbSexWoman).performClick();
        waitFor("sex", x::isFinishing);
        // Woman is stored as 0, both in memory and in AppConfig.
        assertEquals("0", app.user.getSex());
        assertEquals("0", AppConfig.getUser(app).getSex());

        s.findViewById(R.id.editHead).performClick();
        EditPhoto p = open(EditPhoto.class, next());
        p.findViewById(R.id.btn_album).performClick();
        Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File img = File.createTempFile("face", ".png");
        try (OutputStream out = new FileOutputStream(img)) {
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        // Answers the album pick with a file URI, which starts the upload.
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
        waitFor("upload", p::isFinishing);
        String uri = app.user.getUser_portrait_uri();
        // The path the server returns, under /files/, must be on the user and in the cached info.
        assertTrue(uri, uri.startsWith("/files/"));
        assertTrue(PrefUtils.getUserInfo().contains(uri));
        // The upload must also broadcast changeIcon.success.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "changeIcon.success".equals(i.getAction())));
    }

    @Test
    public void logoutClearsTheUserAndRevokesAThirdPartyLogin() throws Exception {
        LoginHelper.loginNewUser();
        // Marks the user as logged in through a third party (2), so logout also revokes that
        // login, whose toast is awaited below.
        AssignValueForAttributeUtil.JsonToModel("{\"isThirdLogin\":\"2\"}", app.user);
        Setting s = open(Setting.class, null);
        s.findViewById(R.id.btn_logout).performClick();
        assertTrue(s.isFinishing());
        assertNull(app.user);
        assertFalse(PrefUtils.getCacheLoginState());
        assertEquals("", PrefUtils.getUserInfo());
        waitToast("Authorize successed");

        LoginHelper.loginNewUser();
        AccoutManage m = open(AccoutManage.class, null);
        // Idling lets the tab's fragment transaction run before the fragment is looked up.
        m.findViewById(R.id.tabCenterSetting).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(m.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SettingFragment);
        // Exit starts MainActivity with CLEAR_TOP, dropping the screens above it.
        m.findViewById(R.id.exit).performClick();
        assertNull(app.user);
        assertFalse(PrefUtils.getCacheLoginState());
        Intent main = next();
        assertEquals("MainActivity", name(main));
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void aboutShowsVersionChecksForUpdateAndOpensTheTerms() throws Exception {
        About a = open(About.class, null);
        assertEquals("V1.0", text(a, R.id.app_version));
        a.findViewById(R.id.rl).performClick();
        // The update check answers later; its message must carry the release notes, which are also
        // cached and shown by a newly opened About.
        waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(d).getMessage().toString().contains("新增每日口令"));
        assertTrue(PrefUtils.getUpdateMessage().contains("新增每日口令"));
        assertTrue(text(open(About.class, null), R.id.desc).contains("新增每日口令"));
        // 立即更新 downloads the package the update entry names and hands it to the installer
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // peek leaves the intent in place for next() to take below.
        waitFor("download", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = next();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file handed to the installer must match, byte for byte, the package the stub server
        // serves.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/sydavex-2.apk")),
                Files.readAllBytes(Paths.get(install.getData().getPath())));

        // With the installed versionCode raised to 2, the same check must report the app as
        // current.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        a.findViewById(R.id.rl).performClick();
        waitToast("您当前已经是最新版本");

        // Called directly with a null view; it must open HTML5Web titled 服务条款 through the
        // serializable map extra.
        a.BtnService(null);
        Intent web = next();
        assertEquals("HTML5Web", name(web));
        assertEquals("服务条款", ((HashMap<?, ?>) web.getSerializableExtra("map")).get("title"));
    }

    @Test
    public void clearCacheDropsTheShownSize() throws Exception {
        // 4096 bytes of junk in the cache dir make the shown size end in KB.
        try (OutputStream out = new FileOutputStream(new File(app.getCacheDir(), "junk.bin"))) {
            out.write(new byte[4096]);
        }
        MainActivity m = open(MainActivity.class, null);
        m.findViewById(R.id.tabMoreButton).performClick();
        // Idling runs the tab switch before the clear-cache row is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView size = (TextView) m.findViewById(R.id.sbClear).findViewById(R.id.contentTextView);
        assertTrue(size.getText().toString().endsWith("KB"));
        m.findViewById(R.id.sbClear).performClick();
        // Clearing removes the file and the label then shows whatever getTotalCacheSize reports
        // afterwards.
        assertFalse(new File(app.getCacheDir(), "junk.bin").exists());
        assertEquals(com.sydavex.commons.DataCleanManage.getTotalCacheSize(app), size.getText().toString());
    }
}
