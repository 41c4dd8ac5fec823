/*
 * Gives tests a logged-in user: each call registers a new phone number with the stub server, logs
 * in through ApiClient, and stores the result in every place the app reads login state from.
 */
package com.sydavex.ui;

import com.sydavex.TestUtil;
import com.sydavex.api.ApiClient;
import com.sydavex.app.AppConfig;
import com.sydavex.app.AppContext;
import com.sydavex.bean.Result;
import com.sydavex.bean.User;
import com.sydavex.commons.AssignValueForAttributeUtil;
import com.sydavex.commons.PrefUtils;

import org.robolectric.RuntimeEnvironment;

/** For tests that need a logged-in user: registers a fresh user on the stub server and logs it in as the Login screen does. */
public final class LoginHelper {
    public static final String PASSWORD = "secret1";

    private LoginHelper() {}

    /** A phone number no other test has used in this JVM (the server keeps its users). */
    public static String newPhone() {
        // Takes microseconds from nanoTime modulo 10^8 and pads them to eight digits after 139,
        // giving 11 digits; for example 123456789012345 ns gives 123456789012 µs, 56789012 after
        // the modulo, and 13956789012.
        return String.format("139%08d", (System.nanoTime() / 1000) % 100000000L);
    }

    /** Registers a new user (password PASSWORD), logs it in and stores it like Login; returns the login answer. */
    public static Result loginNewUser() throws Exception {
        // Makes sure the stub server is running before ApiClient is called.
        TestUtil.start();
        AppContext ac = (AppContext) RuntimeEnvironment.getApplication();
        String phone = newPhone();
        // The nickname is 测试 plus the phone's last four digits, substring(7) of the 11.
        Result reg = ApiClient.register(ac, PASSWORD, phone, "测试" + phone.substring(7), "1");
        // A failed registration stops the test with the server's message rather than a confusing
        // login error later.
        if (!reg.isSucces) throw new AssertionError(reg.messge);
        return login(phone, PASSWORD);
    }

    /** Logs in through ApiClient.login and stores the user exactly as Login does. */
    public static Result login(String phone, String password) throws Exception {
        AppContext ac = (AppContext) RuntimeEnvironment.getApplication();
        Result res = ApiClient.login(ac, phone, password);
        if (!res.isSucces) throw new AssertionError(res.messge);
        User user = new User();
        // Copies the login reply's JSON fields onto a new User, then saves it on the application
        // object, in AppConfig and in PrefUtils and sets the cached login flag, so screens that
        // check any of these see a logged-in user.
        AssignValueForAttributeUtil.JsonToModel(res.data, user);
        ac.user = user;
        AppConfig.doSaveUser(ac, user);
        PrefUtils.saveUserInfo(res.data);
        PrefUtils.putCacheLoginState(true);
        return res;
    }
}
