// Stand-in for the umeng social SDK's platform list.
package com.umeng.socialize.bean;

/**
 * This stub has only three platforms; the umeng SDK's enum has many more, such as QZONE and
 * WEIXIN_CIRCLE.
 */
public enum SHARE_MEDIA {
    QQ, WEIXIN, SINA
}
