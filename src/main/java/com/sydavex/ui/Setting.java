/*
 * Account settings screen. setupView binds the title bar and the setting rows, and setListener
 * routes every click to onClick. onResume refreshes the nickname, avatar and sex from
 * appContext.user each time the screen is shown, so changes made in EditInfo, EditPhoto or EditSex
 * appear on return. A changeIcon.success broadcast reloads the avatar after clearing the image
 * cache. Logout clears the account from appContext, AppConfig and PrefUtils, revokes third-party
 * authorisation for a user who logged in that way, then closes the screen, and onActivityResult
 * forwards results to UMShareAPI.
 */
package com.sydavex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.sydavex.app.AppConfig;
import com.sydavex.app.AppContext;
import com.sydavex.commons.ImageLoaderUtils;
import com.sydavex.commons.PrefUtils;
import com.sydavex.commons.UIHelper;
import com.sydavex.ui.base.BaseTitleActivity;
import com.sydavex.widget.SettingButton;

import java.util.HashMap;
import java.util.Map;

public class Setting extends BaseTitleActivity implements OnClickListener {
    public static final String TAG = "Setting";
    static Handler handler = new Handler();
    private RelativeLayout editHead;
    private SettingButton sbNickname, sbSex, sbPassword;
    private Button btn_logout;
    private ImageView photo;
    private AppContext appContext;
    private UMShareAPI mShareAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting);
        super.onCreate(savedInstanceState);
        appContext = (AppContext) getApplication();
        mShareAPI = UMShareAPI.get(this);
        initBoardCastReceiver();
    }

    private void initBoardCastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("changeIcon.success");
        registerReceiver(myReceiver, myIntentFilter);
    }

    /**
     * The loader cache is cleared first so the new avatar is fetched rather than served from
     * cache, and the relative portrait path is prefixed with the server base.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ImageLoaderUtils.clearCache();
            ImageLoaderUtils.loaderImage(
                    photo,
                    "http://api.example:9080/sydavex"
                            + Setting.this.appContext.user.getUser_portrait_uri());
        }
    };

    @Override
    public void setupView() {
        btLeft = (ImageButton) findViewById(R.id.left);
        btLeft.setVisibility(View.VISIBLE);
        btLeft.setImageResource(R.drawable.ico_back);
        TextView tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText(getResources().getString(R.string.more_setting));
        editHead = (RelativeLayout) findViewById(R.id.editHead);
        photo = (ImageView) findViewById(R.id.photo);
        sbNickname = (SettingButton) findViewById(R.id.sbNickname);
        sbSex = (SettingButton) findViewById(R.id.sbSex);
        sbPassword = (SettingButton) findViewById(R.id.sbPassword);
        btn_logout = (Button) findViewById(R.id.btn_logout);
    }

    @Override
    public void setListener() {
        super.setListener();
        btLeft.setOnClickListener(this);
        editHead.setOnClickListener(this);
        sbNickname.setOnClickListener(this);
        sbSex.setOnClickListener(this);
        sbPassword.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
    }

    @Override
    public void fillData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left:
                finish();
                break;
            case R.id.editHead:
                nextActivity(EditPhoto.class, true);
                break;
            case R.id.sbNickname:
                // The current nickname is passed as the editor's starting text; the password
                // editor starts empty.
                switchToEditInfo("修改昵称", "", appContext.user.getNick_name(),
                        EditType.EDIT_NAME);
                break;
            case R.id.sbSex:
                nextActivity(EditSex.class, true);
                break;
            case R.id.sbPassword:
                switchToEditInfo("修改密码", "", "", EditType.EDIT_PASSWORD);
                break;
            case R.id.btn_logout:
                logout();
                break;
        }
    }

    /**
     * isThirdLogin holds a number string, where 2 maps to QQ, 3 to WEIXIN and 1 to SINA; any other
     * number revokes nothing, and a non-numeric string makes parseInt throw NumberFormatException.
     */
    private void logout() {
        appContext.logout();
        SHARE_MEDIA platform = null;
        if(appContext.user.getIsThirdLogin() !=null){
            if(Integer.parseInt(appContext.user.getIsThirdLogin()) == 2){
                platform = SHARE_MEDIA.QQ;
            }else if(Integer.parseInt(appContext.user.getIsThirdLogin()) == 3) {
                platform = SHARE_MEDIA.WEIXIN;
            }else if(Integer.parseInt(appContext.user.getIsThirdLogin()) == 1) {
                platform = SHARE_MEDIA.SINA;
            }
            if(platform != null){
                // Revocation reports back only through umAuthListener's toasts, and logout goes on
                // without waiting for it.
                mShareAPI.deleteOauth(this, platform, umAuthListener);
            }
        }

        // Local state is cleared whether or not a platform was revoked: the saved user, the cached
        // user info, both login flags, then the in-memory user.
        AppConfig.doDeleteUser(appContext);// 清除保存的用户登录信息
        PrefUtils.saveUserInfo("");
        PrefUtils.putCacheLoginState(false);
        PrefUtils.putThreeLoginState(false);
        appContext.user = null;
        finish();
    }



    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            UIHelper.showToast(Setting.this, "Authorize successed");
        }
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            UIHelper.showToast(Setting.this, "Authorize fail");
        }
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            UIHelper.showToast(Setting.this, "Authorize cancel");
        }
    };

    /**
     * Packs the editor's title, message, starting text and EditType into one map, which reaches
     * EditInfo under the key "map".
     */
    private void switchToEditInfo(String title, String msg, String text, EditType operation) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("title", title);
        map.put("msg", msg);
        map.put("text", text);
        map.put("operation", operation);
        nextActivity(EditInfo.class, true, "map", map);
    }

    /**
     * Tells EditInfo which field is being edited; this screen only sends EDIT_NAME and
     * EDIT_PASSWORD.
     */
    public enum EditType {
        EDIT_EMAIL, EDIT_PHONE, EDIT_PASSWORD, EDIT_NAME
    }


    @Override
    protected void onResume() {
        super.onResume();
        // With no logged-in user, the rows keep whatever they showed before.
        if (appContext.user != null) {
            if(!TextUtils.isEmpty(appContext.user.getNick_name())){
                sbNickname.setContentText(appContext.user.getNick_name());
            }else{
                sbNickname.setContentText(appContext.user.getMobile_phone_number());    //如果昵称为空，则显示电话号码
            }
            if(appContext.user.getUser_portrait_uri().contains("http://") || appContext.user.getUser_portrait_uri().contains("https://")){
                ImageLoaderUtils.loaderImage(photo, appContext.user.getUser_portrait_uri());
            }else{
                ImageLoaderUtils.loaderImage(photo, "http://api.example:9080/sydavex" + appContext.user.getUser_portrait_uri());
            }

            // Any sex value other than "1" displays as female, matching Register's "1" for male
            // and "0" for female.
            if (appContext.user.getSex().equals("1")) {
                sbSex.setContentText("男");
            } else {
                sbSex.setContentText("女");
            }
        }
    }

    @Override
    protected void onDestroy() {

        // Pairs with the registration in initBoardCastReceiver and runs before super.onDestroy.
        unregisterReceiver(myReceiver);
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }
}
