/*
 * Returns the string under key when the text's "result" field is "success"; on any other result,
 * or on a JSON error such as a missing key, it returns an empty string.
 */
package com.sydavex.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBase {
	public static String getJsonValue(String jsonString,String key){
		String keyValue = "";
		 JSONObject jsonObject;  
		 try {  
			 jsonObject = new JSONObject(jsonString);  
			 String result = jsonObject.getString("result");
			 if(result.equals("success"))
		     keyValue = jsonObject.getString(key); 
		 } catch (JSONException e) {  
		    e.printStackTrace();  
		 } 
		 return keyValue;
	}
}
