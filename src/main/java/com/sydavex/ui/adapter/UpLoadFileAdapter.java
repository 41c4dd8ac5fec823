/*
 * Shows the files attached to a question as tiles of one media type at a time: photos, videos or
 * voice recordings. Each tile's delete, play or add action is forwarded, with the media type and
 * position, to one of two hosts. If isAct is true, the host is the AddAskActivity; otherwise it is
 * the LawyerAskFragment tagged "ask" in a NewAskActivity. replaceAllWithType swaps the content and
 * type together and refreshes the list.
 */
package com.sydavex.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydavex.bean.ImageFiles;
import com.sydavex.ui.AddAskActivity;
import com.sydavex.ui.NewAskActivity;
import com.sydavex.ui.R;
import com.sydavex.ui.fragment.LawyerAskFragment;

import java.util.ArrayList;
import java.util.List;

public class UpLoadFileAdapter extends BaseAdapter {
    private AddAskActivity askActivity = null;
	private LawyerAskFragment askFragment = null;
	private Context context;
	private List data;
	private int type;
	private boolean isAct;
	private static final int PHOTO = 0;
	private static final int VIDEO = 1;
	private static final int VOICE = 2;

	/**
	 * 
	 * @param context
	 * @param type
	 *            0:照片 1：视频 2：语音
	 * @param data
	 *            文件数组
	 */
	public UpLoadFileAdapter(Context context, int type,boolean isAct, List<?> data) {
		this.context = context;
		// The list is copied, so later changes to the caller's list do not show here until
		// replaceAllWithType is called; a null list becomes an empty one.
		this.data = data == null ? new ArrayList() : new ArrayList(data);
		this.type = type;
		this.isAct = isAct;
	}

	/**
	 * This form leaves type at 0, so the adapter shows photos plus an add tile, and leaves isAct
	 * false, so clicks go to the fragment host.
	 */
	public UpLoadFileAdapter(Context context, List<?> data) {
		this.context = context;
		this.data = data == null ? new ArrayList() : new ArrayList(data);
	}

	@Override
	public int getCount() {
		// Photo mode adds one extra position for the add tile. With 2 photos the count is 3:
		// positions 0 and 1 show photos and position 2 is the add tile.
		return type == PHOTO ? data.size() + 1 : data.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The host is looked up from the parent's context on every call, so the click handlers
		// created below reach the host that owns the list at bind time.
		if (isAct) {
			askActivity = (AddAskActivity) parent.getContext();			
		}else{
			askFragment = (LawyerAskFragment)((NewAskActivity) parent.getContext()).getSupportFragmentManager().findFragmentByTag("ask");								
		}
		//获取照片
		if (type == PHOTO) {
			// A new row is inflated on every call and convertView is never reused, so no listener
			// or image from another position carries over.
			convertView = View.inflate(context, R.layout.item_upload_file, null);
			ImageView iv_content = (ImageView) convertView.findViewById(R.id.iv_content);
			ImageButton ibtn_del = (ImageButton) convertView.findViewById(R.id.ibtn_del);
			if (type == PHOTO) {
				// 添加文件选项
				if (position != data.size()) {
					final ImageFiles imgs = (ImageFiles) data.get(position);
					iv_content.setImageBitmap(imgs.getBitmap());
					// 图片可以删除
					ibtn_del.setVisibility(View.VISIBLE);
					// 删除按钮事件
					ibtn_del.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (isAct) {
								askActivity.deleteFile(PHOTO, position);									
							}else{
								askFragment.deleteFile(PHOTO, position);
							}
						}
					});
				} else {
					// 照片不可以显示删除按钮
					ibtn_del.setVisibility(View.GONE);
					// 修改不可以删除的照片选项
					iv_content.setBackgroundResource(R.drawable.image_add);
					// Clearing the bitmap lets the add-tile background show through.
					iv_content.setImageBitmap(null);
					// 添加点击的事件
					iv_content.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (isAct) {
								askActivity.takePhoto();								
							}else{
								askFragment.takePhoto();
							}
						}
					});
				}
			}
		} else if (type == VOICE) {
			// 加载语音显示框
			convertView = View.inflate(context, R.layout.item_upload_voice, null);
			// 当前选择播放的语音
			final ImageFiles imgs = (ImageFiles) data.get(position);
			ImageView iv_content = (ImageView) convertView.findViewById(R.id.iv_content);
			TextView time = (TextView) convertView.findViewById(R.id.record_time);
			ImageButton ibtn_del = (ImageButton) convertView.findViewById(R.id.ibtn_del);
			iv_content.setImageBitmap(imgs.getBitmap());
			time.setText(imgs.getTime());
			ibtn_del.setVisibility(View.VISIBLE);

			// 给图片添加点击事件
			iv_content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (isAct) {
						askActivity.playVoice();							
					}else{
						askFragment.playVoice();							
					}
				}
			});

			// 删除语音事件
			ibtn_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (isAct) {
						askActivity.deleteFile(VOICE, position);							
					}else{
						askFragment.deleteFile(VOICE, position);							
					}
				}
			});

		} else if (type == VIDEO) {
			convertView = View.inflate(context, R.layout.item_upload_file, null);
			final ImageFiles imgs = (ImageFiles) data.get(position);
			ImageView iv_content = (ImageView) convertView.findViewById(R.id.iv_content);
			ImageButton ibtn_del = (ImageButton) convertView.findViewById(R.id.ibtn_del);
			iv_content.setImageBitmap(imgs.getBitmap());
			ibtn_del.setVisibility(View.VISIBLE);
			// 删除视频事件
			ibtn_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (isAct) {
						askActivity.deleteFile(VIDEO, position);							
					}else{
						askFragment.deleteFile(VIDEO, position);							
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Replaces the content and the type in one step, so getCount and getView switch mode in the
	 * same refresh. getView casts every non-add element to ImageFiles.
	 */
	public void replaceAllWithType(List elem, int type) {
		this.type = type;
		data.clear();
		data.addAll(elem);
		this.notifyDataSetChanged();
	}
}
