/*
 * Binds Joke entries to item_joke rows, reusing four TextViews per row through a JokeHolder kept
 * in the view's tag; each row shows the created time, the type name, the xiaodian value and the
 * total, in that order.
 */
package com.sydavex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydavex.bean.Joke;
import com.sydavex.ui.R;
import com.sydavex.ui.base.BaseActivity;

import java.util.ArrayList;

public class JokeAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	/**
	 * Held by reference, so the row count and items follow the caller's list as it is at each
	 * call.
	 */
	private ArrayList<Joke> data;

	public JokeAdapter(BaseActivity context, ArrayList<Joke> data) {
		mInflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Joke getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is returned as the id, so ids move when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JokeHolder holder;
		// Views are looked up only on a fresh inflate; a recycled row reuses the holder stored in
		// its tag.
		if (convertView == null) {
			holder = new JokeHolder();
			convertView = mInflater.inflate(R.layout.item_joke, parent, false);
			holder.jokeBusinessTime = ((TextView) convertView
					.findViewById(R.id.jokeBusinessTime));
			holder.jokeBusinessAct = ((TextView) convertView
					.findViewById(R.id.jokeBusinessAct));
			holder.jokeBusinessAmount = ((TextView) convertView
					.findViewById(R.id.jokeBusinessAmount));
			holder.jokeBusinessBalance = ((TextView) convertView
					.findViewById(R.id.jokeBusinessBalance));
			convertView.setTag(holder);
		} else {
			holder = (JokeHolder) convertView.getTag();
		}
		Joke joke = getItem(position);
		holder.jokeBusinessTime.setText(joke.getCreatedTime());
		holder.jokeBusinessAct.setText(joke.getTypeName());
		// xiaodian goes to the amount view and total to the balance view.
		holder.jokeBusinessAmount.setText(joke.getXiaodian());
		holder.jokeBusinessBalance.setText(joke.getTotal());

		return convertView;
	}

	static class JokeHolder {
		private TextView jokeBusinessTime;
		private TextView jokeBusinessAct;
		private TextView jokeBusinessAmount;
		private TextView jokeBusinessBalance;
	}
}
