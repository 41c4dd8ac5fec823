/*
 * Shows a personal-center screen: a title bar with a back button above a fragment container, and
 * three bottom radio tabs that swap the fragment in that container. onCreate sets up the title bar
 * first and then the tabs. It adds the account fragment only on a fresh start, since after
 * recreation the fragment manager restores the last one. Each tab click replaces the shown
 * fragment and retitles the bar. The settings tab works only for a logged-in user and otherwise
 * opens the login screen.
 */
package com.sydavex.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sydavex.commons.RedirectUtils;
import com.sydavex.fragment.NullFragment;
import com.sydavex.fragment.SettingFragment;
import com.sydavex.fragment.UserManagerFragment;
import com.sydavex.ui.base.BaseFloatActivity;

/**
 * 个人中心管理画面
 * 
 * 
 */
public class AccoutManage extends BaseFloatActivity {
    // 账户广播Action
    public static final String ACCOUT = "com.sydavex.ACCOUT_RECEIVED_ACTION";
    // LOG标记
    private static final String TAG = AccoutManage.class.getSimpleName();
    // 返回按钮
    private ImageButton btLeft;
    // 右侧按钮
    private ImageButton btRight;
    // 标题
    private TextView tvTitle;
    /**
     * These are static, so every instance of this activity shares them, and each new instance
     * overwrites them when oprationTabs runs.
     */
    private static RadioButton rbAccount; // 账户管理
    private static RadioButton rbMessage; // 我的消息
    private static RadioButton rbSetting;  // 设置

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.own_center);
        // initalView runs before the tabs are wired because the tab listener writes to tvTitle,
        // which is only assigned there.
        initalView();
        oprationTabs();
        if (savedInstanceState == null) { // 重建时FragmentManager已恢复上次显示的Fragment
            UserManagerFragment userManagerFragment = new UserManagerFragment();
            mFragmentManager.beginTransaction().add(R.id.fragment_container, userManagerFragment).commit();
        }
    }

    // 返回按钮事件
    private View.OnClickListener btLeftOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private void initalView() {
        btLeft = (ImageButton) findViewById(R.id.left);
        btRight = (ImageButton) findViewById(R.id.right);
        tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText(R.string.person_center);
        btLeft.setVisibility(View.VISIBLE);
        // Only the back button is used on this screen; the right button is hidden and takes no
        // space.
        btRight.setVisibility(View.GONE);

        btLeft.setImageResource(R.drawable.arrow_back);
        btLeft.setOnClickListener(btLeftOnClick);
    }

    public void oprationTabs() {
        rbAccount = (RadioButton) findViewById(R.id.tabAccoutManage);
        rbMessage = (RadioButton) findViewById(R.id.tabCenterMessage);
        rbSetting = (RadioButton) findViewById(R.id.tabCenterSetting);
        // One shared listener serves all three tabs and tells them apart by view id.
        rbAccount.setOnClickListener(radioListener);
        rbMessage.setOnClickListener(radioListener);
        rbSetting.setOnClickListener(radioListener);
    }

    // 为底部tabs添加事件
    private View.OnClickListener radioListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tabAccoutManage:
                    // replace keeps exactly one fragment in the container. commitAllowingStateLoss
                    // lets the switch go through even after state has been saved, though such a
                    // change may not survive a restore.
                    mFragmentManager.beginTransaction()
                            .replace(R.id.fragment_container, new UserManagerFragment())
                            .commitAllowingStateLoss();
                    tvTitle.setText(R.string.person_center);
                    break;
                case R.id.tabCenterMessage:
                    mFragmentManager.beginTransaction().replace(R.id.fragment_container, new NullFragment())
                            .commitAllowingStateLoss();
                    tvTitle.setText(R.string.center_message);
                    break;
                case R.id.tabCenterSetting:
                    // A logged-out user gets the login screen, and the fragment and title stay as
                    // they were.
                    if (RedirectUtils.isLogin()) {
                        mFragmentManager.beginTransaction()
                                .replace(R.id.fragment_container, new SettingFragment())
                                .commitAllowingStateLoss();
                        tvTitle.setText(R.string.center_setting);
                    }
                    else {
                        nextActivity(Login.class);
                    }
                    break;
            }
        }
    };
}
