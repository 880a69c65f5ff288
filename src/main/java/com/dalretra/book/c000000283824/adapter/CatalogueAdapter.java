/*
 * Feeds a ListView from a list of Session objects, one row per episode showing its name and a free
 * marker. The list is kept by reference, not copied, so every count and row is read from the
 * caller's list.
 */
package com.dalretra.book.c000000283824.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalretra.book.c000000283824.R;
import com.dalretra.book.c000000283824.model.Session;

import java.util.List;

/**
 * 主页的分集目录
 */
public class CatalogueAdapter extends BaseAdapter {

	private List<Session> sessions;

	private LayoutInflater layoutInflater = null;

	public CatalogueAdapter(Context context, List<Session> sessions) {
		this.sessions = sessions;
		layoutInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return sessions.size();
	}

	public Object getItem(int position) {
		return sessions.get(position);
	}

	/**
	 * The row position also serves as the row id.
	 */
	public long getItemId(int id) {
		return id;
	}

	/**
	 * Inflates a row only when the ListView gives no recycled one; attachToRoot is false because
	 * the ListView attaches rows itself. Every field is set on each call, so a recycled row never
	 * keeps another episode's values.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		Session session = sessions.get(position);
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.catalogue_row_view, parent, false);
		}
		((TextView) convertView.findViewById(R.id.crv_tv_title)).setText(session.getContentName());
		// isFree "0"：免费，与内置第一集一致
		convertView.findViewById(R.id.crv_iv_free).setVisibility(
				"0".equals(session.getIsFree()) ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
