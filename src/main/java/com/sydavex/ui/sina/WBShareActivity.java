package com.sydavex.ui.sina;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * 微博获取回调地址关键activity
 */
public class WBShareActivity extends WBShareCallBackActivity {
}
