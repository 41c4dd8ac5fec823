/*
 * Checks the path a login answer takes: Result.parse decides success and keeps the whole JSON
 * text, AssignValueForAttributeUtil.JsonToModel copies the fields of its data object into a User,
 * and AppConfig saves, reloads and deletes that User. The second test checks that a refusal
 * carries the server's message and that an empty string fills nothing.
 */
package com.sydavex.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sydavex.app.AppConfig;
import com.sydavex.bean.Result;
import com.sydavex.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How a server answer becomes the logged-in User (Result.parse, JsonToModel) and the stored copy AppConfig keeps. */
@RunWith(RobolectricTestRunner.class)
public class UserStoreTest {

    /**
     * A success answer with the points count at top level and the user's fields, all strings,
     * inside data.
     */
    private static final String LOGIN = "{\"result\":\"success\",\"msg\":\"\",\"xiaodian_number\":\"5\","
            + "\"data\":{\"id\":\"7\",\"mobile_phone_number\":\"13900000001\",\"password\":\"e3b0\","
            + "\"nick_name\":\"小明\",\"user_portrait_uri\":\"/upload/a.png\",\"sex\":\"1\",\"xiaodian\":\"12\"}}";

    @Test
    public void loginAnswerFillsTheUserAndSurvivesTheStore() throws Exception {
        Result res = Result.parse(LOGIN);
        assertTrue(res.isSucces);
        // data holds the whole answer, not only the inner object, so JsonToModel has to find the
        // user fields inside the nested data object.
        assertEquals(LOGIN, res.data);
        User user = new User();
        AssignValueForAttributeUtil.JsonToModel(res.data, user);
        assertEquals("7", user.getId());
        assertEquals("13900000001", user.getMobile_phone_number());
        assertEquals("e3b0", user.getPassword());
        assertEquals("小明", user.nick_name);
        // xiaodian comes from data (12), not from the top-level xiaodian_number (5).
        assertEquals("12", user.getXiaodian());

        // Round trip through storage: the reloaded copy must keep fields not checked above too,
        // such as the portrait path.
        AppConfig.doSaveUser(RuntimeEnvironment.getApplication(), user);
        User stored = AppConfig.getUser(RuntimeEnvironment.getApplication());
        assertEquals("7", stored.getId());
        assertEquals("/upload/a.png", stored.getUser_portrait_uri());
        AppConfig.doDeleteUser(RuntimeEnvironment.getApplication());
        // After deletion getUser returns null rather than an empty User.
        assertNull(AppConfig.getUser(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void refusedOrEmptyAnswersLeaveTheUserAlone() throws Exception {
        Result res = Result.parse("{\"result\":\"fail\",\"msg\":\"密码错误\"}");
        assertFalse(res.isSucces);
        // The refusal's msg is exposed as messge.
        assertEquals("密码错误", res.messge);
        User user = new User();
        // An empty answer leaves every field at its default, so the id stays null.
        AssignValueForAttributeUtil.JsonToModel("", user);
        assertNull(user.getId());
    }
}
