/*
 * Turns a JSON text with a "rows" array into a JokeList holding one Joke per row, copying each
 * field only when the row has it with a non-null value. Any parse failure is rethrown as an
 * AppException built by AppException.json, so a caller gets either a complete list or an
 * exception.
 */
package com.sydavex.bean;

import com.sydavex.app.AppException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 段子列表实体类
 *
 */
public class JokeList {
	
	public final static String TAG = "JokeList";
	
	public int jokeCount;
	public String jokeTotal;
	public List<Joke> jokeList = new ArrayList<Joke>();
	
	/**
	 * 解析段子列表
	 * 
	 * @param jokeArr
	 *            json格式的段子列表
	 * @return 段子实体类 列表
	 * @throws AppException
	 *             自定义异常
	 */
	public static JokeList parse(String jokeArr) throws AppException
	{
		JokeList jl = new JokeList();
		try {
			JSONObject jsonObject =  new JSONObject(jokeArr);
			JSONArray jsonJoke = jsonObject.getJSONArray("rows");
			int len = jsonJoke.length();
			for (int i = 0; i < len; i++)
			{
				Joke joke = new Joke();
				JSONObject jokeJson = jsonJoke.getJSONObject(i);
				// isNull is true both for a missing key and for a JSON null, so such fields keep
				// the Joke's default value instead of throwing.
				if (!jokeJson.isNull("id"))
				{
					joke.setId(jokeJson.getString("id"));
				}
				
				if (!jokeJson.isNull("total"))
				{
					joke.setTotal(jokeJson.getString("total"));
				}
				
				if (!jokeJson.isNull("user_id"))
				{
					joke.setUesrId(jokeJson.getString("user_id"));
				}
				
				if (!jokeJson.isNull("created_time"))
				{
					joke.setCreatedTime(jokeJson.getString("created_time"));
				}
				
				if (!jokeJson.isNull("xiaodian"))
				{
					joke.setXiaodian(jokeJson.getString("xiaodian"));
				}
				
				if (!jokeJson.isNull("type"))
				{
					joke.setType(jokeJson.getString("type"));
				}
				
				if (!jokeJson.isNull("type_name"))
				{
					joke.setTypeName(jokeJson.getString("type_name"));
				}
				
				jl.jokeList.add(joke);
			}
			// jokeCount is set to the number of rows, e.g. 3 for a three-element "rows" array;
			// jokeTotal is not set by this method.
			jl.jokeCount = len;
		} catch (Exception e) {
			throw AppException.json(e);
		}
		return jl;
	}
	
}
