/*
 * Supplies list rows for a list of Session objects, showing each session's content name and
 * coloring the row whose index id equals the stored playing position yellow and every other row
 * white. getView builds each row from scratch and reads playingPosition at that moment, so
 * setPlayingPosition only changes colors on rows drawn after the call.
 */
package com.dalretra.book.c000000283824.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalretra.book.c000000283824.R;
import com.dalretra.book.c000000283824.model.Session;
import com.dalretra.book.c000000283824.util.Tool;

import java.util.List;

public class SessionsAdapter extends BaseAdapter {

	private List<Session> sessions;

	private Context context = null;

	private LayoutInflater layoutInflater = null;

	/**
	 * Compared against Session.getIndexId(), not against the row position; starting at 0 means the
	 * session whose index id is 0 is highlighted until another value is set.
	 */
	private int playingPosition = 0;

	public SessionsAdapter(Context context, List<Session> session) {

		this.context = context;
		this.sessions = session;
		layoutInflater = LayoutInflater.from(context);

	}

	public int getCount() {
		return sessions.size();
	}

	public Object getItem(int position) {
		return sessions.get(position);
	}

	/**
	 * The row position itself serves as the id.
	 */
	public long getItemId(int id) {
		return id;
	}

	static class ViewHolder {
		TextView textView;
		ImageView imageView;
	}

	@SuppressLint("ResourceAsColor")
	public View getView(int position, View convertView, ViewGroup parent) {
		Session session = sessions.get(position);
		// A new row is inflated on every call and the convertView passed in is replaced, so no row
		// is reused.
		convertView = layoutInflater.inflate(R.layout.list_row_view, null);
		ViewHolder holderView = new ViewHolder();
		holderView.textView = convertView
				.findViewById(R.id.lrv_tv_title);
		convertView.setTag(holderView);
		holderView.textView.setText(session.getContentName());
		// For example, with playingPosition 3, the row whose session has index id 3 turns yellow,
		// wherever that row sits in the list.
		if (playingPosition == session.getIndexId()) {
			holderView.textView.setTextColor(context.getResources().getColor(
					R.color.yellow));
			Tool.printLog("yellow: playingPosition" + playingPosition
					+ "indexId:" + session.getIndexId());
		} else {
			holderView.textView.setTextColor(context.getResources().getColor(
					R.color.white));
			Tool.printLog("white: playingPosition" + playingPosition
					+ "indexId:" + session.getIndexId());
		}
		return convertView;
	}

	/**
	 * 设置正在播放的音频sessionid
	 * 
	 * @param playingPosition
	 */
	public void setPlayingPosition(int playingPosition) {
		this.playingPosition = playingPosition;
	}
}
