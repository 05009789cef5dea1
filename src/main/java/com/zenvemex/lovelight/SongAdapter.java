/*
 * Lists songs from maps with "title" and "uri" keys and highlights one row. updateColor sets which
 * row that is and redraws. getView reuses recycled rows through a ViewHolder kept in the view tag.
 */
package com.zenvemex.lovelight;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class SongAdapter extends BaseAdapter {
	private LayoutInflater mInflator = null;

	/**
	 * Starts at 0, so the first row is highlighted until updateColor is called.
	 */
	private int mPosition;
	private ArrayList<HashMap<String, String>> paras;
	private Context mContext;

	public SongAdapter(ArrayList<HashMap<String, String>> paras, Context context, View.OnClickListener listener) {
		this.paras = paras;
		this.mContext = context;
		this.mInflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setParaList(ArrayList<HashMap<String, String>> songs) {
		// Appends to the existing list instead of replacing it, so calling it twice with the same
		// songs shows them twice.
		paras.addAll(songs);
		notifyDataSetChanged();
	}

	public void updateColor(int position) {

		mPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (paras != null) {
			return paras.size();
		}
		return 0;

	}

	@Override
	public Object getItem(int position) {

		return paras.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = null;
		ViewHolder holder = null;

		String title = paras.get(position).get("title");
		String music_url = paras.get(position).get("uri");
		Log.v("color", "getView1 ,uri=" + music_url);
		if (convertView == null) {
			Log.v("color", "getView ,position=" + position + " ");
			view = mInflator.inflate(R.layout.layout_songs, null);
			holder = new ViewHolder();
			holder.text = (TextView) view.findViewById(R.id.text);
			view.setTag(holder);
		}

		else {
			view = convertView;
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The highlighted row gets opaque blue text at 22 sp; every other row is reset to white at
		// 18 sp, so recycled views don't keep a stale highlight.
		if (mPosition == position) {
			Log.v("color", "getView ,uri=" + music_url);
			holder.text.setTextColor(0xff0000ff);
			holder.text.setTextSize(22);

		} else {

			holder.text.setTextColor(0xffffffff);
			holder.text.setTextSize(18);
		}

		holder.text.setText(title);
		return view;
	}

	static class ViewHolder {
		TextView text;
	}
}
