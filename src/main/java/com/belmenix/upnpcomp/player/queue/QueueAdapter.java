package com.belmenix.upnpcomp.player.queue;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrario.R2;
import com.lanrario.TrackInfo;
import com.lanrario.TrackRepository;

import java.util.LinkedList;

/**
 * Rows of the play queue, one per track id, with the playing row marked.
 */
public class QueueAdapter extends BaseAdapter {

	private final FragmentActivity activity;
	private final int layoutId;
	private LinkedList<Long> items;
	private int activePosition = -1;

	public QueueAdapter(FragmentActivity activity, int layoutId, LinkedList<Long> items) {
		this.activity = activity;
		this.layoutId = layoutId;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	public Long getItemAt(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void moveItem(Long id, int from, int to) {
		items.remove(from);
		items.add(to, id);
		notifyDataSetChanged();
	}

	public void removeItem(Long id) {
		items.remove(id);
		notifyDataSetChanged();
	}

	public void replaceItems(LinkedList<Long> ids) {
		items = new LinkedList<Long>(ids);
		notifyDataSetChanged();
	}

	public void setActivePosition(int position) {
		activePosition = position;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : LayoutInflater.from(activity).inflate(layoutId, parent, false);
		TrackInfo track = TrackRepository.getInstance().getItem(items.get(position));
		((TextView) row.findViewById(R2.Id.title)).setText(track == null ? "" : track.getName());
		((TextView) row.findViewById(R2.Id.track_position)).setText(String.valueOf(position + 1));
		row.setActivated(position == activePosition);
		return row;
	}
}
