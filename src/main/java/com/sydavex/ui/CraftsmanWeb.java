/*
 * A web page whose address puts the logged-in user's id between two fixed URL parts, so
 * appContext.user must be set before it opens.
 */
package com.sydavex.ui;

import com.sydavex.bean.URLs;

/**
 * 达人（手艺人）商城页：以当前用户登录
 */
public class CraftsmanWeb extends Web {

	@Override
	protected void readPage() {
		title = getString(R.string.craftsman_title);
		url = URLs.CRAFTS_MAN_BEFORE + appContext.user.getId() + URLs.CRAFTS_MAN_BEHIND;
	}
}
