/*
 * Builds a GiftCardList from a JSON object's rows array, creating one GiftCard per entry. It
 * copies id, sku_name, user_id, created_time and url only when each key is present and not null.
 * No result field is checked. Any failure is rethrown as an AppException built by
 * AppException.json, so no partial list is returned.
 */
package com.sydavex.bean;

import com.sydavex.app.AppException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftCardList {

	public static final String TAG = "GiftCardList";
	public int giftCount;
	public List<GiftCard> giftList = new ArrayList<GiftCard>();

	public static GiftCardList parse(String jsonData) throws AppException {
		int len = 0;
		GiftCardList giftList = new GiftCardList();
		try {
			JSONObject jsonObj = new JSONObject(jsonData);
			JSONArray jsonGift = jsonObj.getJSONArray("rows");
			len = jsonGift.length();			
			for (int i = 0; i < len; i++) {
				GiftCard gift = new GiftCard();
				JSONObject giftJson = jsonGift.getJSONObject(i);
				if (!giftJson.isNull("id")) {
					gift.setId(giftJson.getString("id"));
				}

				if (!giftJson.isNull("sku_name")) {
					gift.setSkuName(giftJson.getString("sku_name"));
				}

				if (!giftJson.isNull("user_id")) {
					gift.setUesrId(giftJson.getString("user_id"));
				}

				if (!giftJson.isNull("created_time")) {
					gift.setCreateTime(giftJson.getString("created_time"));
				}

				if (!giftJson.isNull("url")) {
					gift.setUrl(giftJson.getString("url"));
				}

				giftList.giftList.add(gift);

			}
			// Set only after the loop ends, so giftCount equals the number of entries in rows.
			giftList.giftCount = len;
		} catch (Exception e) {
			throw AppException.json(e);
		}

		return giftList;
	}
}
