/*
 * Builds the rows of a string menu list, using the ArrayAdapter layout for each label and then
 * colouring the row and picking its icon by position. The selected index lives in mSelected;
 * setSelected changes it and redraws the visible rows so only the row at that index carries the
 * selected colours.
 */
package com.ixmeno.wifipassgen.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmeno.wifipassgen.R;

public class MenuAdapter extends ArrayAdapter<String>
{
	private int mColorBg, mColorBgSelected, mColorText, mColorTextSelected;
	/**
	 * Starts at 0, so the first row is highlighted until setSelected is called.
	 */
	private int mSelected = 0;

	public MenuAdapter(Context context, int resource, int textViewResourceId, String[] objects)
	{
		super(context, resource, textViewResourceId, objects);
		
		// The colours are resolved once here and reused for every row.
		Resources res = context.getResources();
		mColorBg = res.getColor(R.color.menu_item_bg);
		mColorBgSelected = res.getColor(R.color.menu_item_bg_selected);
		mColorText = res.getColor(R.color.menu_item_text);
		mColorTextSelected = res.getColor(R.color.menu_item_text_selected);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// super.getView inflates or reuses the row and puts the item string into the text view id
		// passed to the constructor.
		View rootView = super.getView(position, convertView, parent);
		View vRoot = rootView.findViewById(R.id.root);
		TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_menu_item);
		if(position == mSelected)
		{
			vRoot.setBackgroundColor(mColorBgSelected);
			tvTitle.setTextColor(mColorTextSelected);
		}
		else
		{
			vRoot.setBackgroundColor(mColorBg);
			tvTitle.setTextColor(mColorText);
		}
		ImageView ivIcon = (ImageView) rootView.findViewById(R.id.img_icon);
		// Icons depend only on position: rows 0, 1 and 2 get fixed drawables, and any later row
		// hides its icon.
		switch (position)
		{
			case 0:
				ivIcon.setImageResource(R.drawable.icon_key);
				break;
			
			case 1:
				ivIcon.setImageResource(R.drawable.icon_lock);
				break;
			
			case 2:
				ivIcon.setImageResource(R.drawable.icon_exit);
				break;
			
			default:
				ivIcon.setVisibility(View.INVISIBLE);
				break;
				
		}
		return rootView;
	}

	public void setSelected(int mSelected)
	{
		this.mSelected = mSelected;
		// Rebinds all rows, so both the old and the new selected row change colour.
		notifyDataSetChanged();
	}
	
}
