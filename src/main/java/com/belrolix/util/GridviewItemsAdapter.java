/*
 * Feeds a grid whose cells each show a label and an icon taken from two parallel arrays at the
 * same position. It inflates the given layout resource and fills the text and image views found by
 * the given ids.
 */
package com.belrolix.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class GridviewItemsAdapter extends BaseAdapter {

	private int LayoutCell;
	private int TextCell;
	private int ImageCell;
	private Context context;
	private String[] labels;
	private Integer[] icons;
	
	public GridviewItemsAdapter(Context cont,
			int layout,
			int image_cell,
			int text_cell,
			Integer[] iconos,
			String[] etiquetas) {
		
		LayoutCell = layout;
		TextCell = text_cell;
		ImageCell = image_cell;
		labels = etiquetas;
		icons = iconos;
		this.context = cont;
		
		if (labels.length > 0 && icons.length > 0){
		}
	}

	@Override
	public int getCount() {
		// The count follows labels only, so icons must hold at least as many entries, or getView
		// throws ArrayIndexOutOfBoundsException.
		return labels.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = convertView;
		
		// A recycled cell is reused as it is; both its views are set again below, so old contents
		// are always replaced.
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			cell = li.inflate(this.LayoutCell, null);
		}
		
		TextView tv = (TextView)cell.findViewById(TextCell);
		tv.setText(labels[position]);
		
		ImageView iv = (ImageView)cell.findViewById(ImageCell);
		iv.setImageResource(icons[position]);
		
		return cell;
	}
	
}
