/*
 * Looks up the views of one message group row once, when the row is inflated, and stores itself as
 * the row's tag. A recycled row can then reuse those lookups through getTag. The adapter refills
 * these fields on every bind and sets isText to record whether the row shows a text message.
 */
package com.gardavex.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardavex.R;

public class GroupViewHolder {
	ImageView iv_img;
	TextView tv_device;
	TextView tv_time;
	TextView tv_context;
	ImageButton bt_share;
	ImageButton bt_forward;
	TextView tv_process;
	ImageButton bt_check;
	ImageButton bt_start;
	public boolean isText;

	public GroupViewHolder(View v) {
		iv_img = (ImageView) v.findViewById(R.id.msgitem_img);
		tv_device = (TextView) v.findViewById(R.id.msgitem_device);
		tv_time = (TextView) v.findViewById(R.id.msgitem_time);
		tv_context = (TextView) v.findViewById(R.id.msgitem_content);
		bt_share = (ImageButton) v.findViewById(R.id.msgitem_share);
		bt_forward = (ImageButton) v.findViewById(R.id.msgitem_forward);
		tv_process = (TextView) v.findViewById(R.id.msgitem_process);
		bt_check = (ImageButton) v.findViewById(R.id.msgitem_check);
		bt_start = (ImageButton) v.findViewById(R.id.msgitem_start);
		v.setTag(this);
	}
}
