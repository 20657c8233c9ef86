/*
 * Array adapter that shows each word in a word_view row. It reads the text from the same list
 * object it hands to ArrayAdapter, so words added or removed through the adapter show up in
 * getView.
 */
package com.cymeria.shutapp;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class wordViewList extends ArrayAdapter<String> {
	private final Activity context;
	private final List<String> items;
	
	public wordViewList(Activity context,List<String> items) {
		super(context, R.layout.word_view, items);
		this.context = context;
		this.items = items;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call; convertView is never reused.
		View rowView = inflater.inflate(R.layout.word_view, parent,false);
		TextView wordText = rowView.findViewById(R.id.word_text);
		wordText.setText(items.get(position));
		rowView.setBackgroundResource(android.R.drawable.menuitem_background);
		rowView.setFocusable(true);
		rowView.setClickable(false);
		return rowView;
	}
}
