/*
 * Shows a fixed set of two category images taken from drawable resources, one cell each, recycling
 * cells through a ViewHolder kept in the view tag.
 */
package com.android.rufan.listen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.rufan.listen.R;

public class ImageCategoryAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * The array length sets the cell count, so adding a resource here adds a cell.
	 */
	private int[] imgList = new int[] { R.mipmap.img_sing_icon6, R.mipmap.img_sing_icon8 };

	public ImageCategoryAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return imgList.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position; the resource itself is only reachable through imgList.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_img_category, parent,
					false);
			holder.img_category_img = (ImageView) convertView
					.findViewById(R.id.img_category_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Sets the image as the view's background rather than its source, so it is stretched to
		// the view's bounds.
		holder.img_category_img.setBackgroundResource(imgList[position]);
		return convertView;
	}

	private static class ViewHolder {
		private ImageView img_category_img;
	}

}
