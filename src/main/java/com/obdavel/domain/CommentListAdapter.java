/*
 * Adapts the static CommentListActivity.commentList to rows of the comment_list_item layout,
 * reading the list afresh on every call.
 */
package com.obdavel.domain;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdavel.cosecosi.model.CommentListActivity;
import com.obdavel.cosecosi.model.R;
import com.obdavel.sabrine.database.dto.Comment;

/**
 * Shows CommentListActivity.commentList, each comment with its author, text and date.
 */
public class CommentListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;

	public CommentListAdapter(Activity activity) {
		this.inflater = activity.getLayoutInflater();
	}

	public int getCount() {
		// Reads the static list each time, so it counts whatever CommentListActivity holds at that
		// moment.
		return CommentListActivity.commentList.size();
	}

	public Object getItem(int position) {
		return CommentListActivity.commentList.get(position);
	}

	public long getItemId(int position) {
		// Comments carry no id, so the position serves as one.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused; all three text views are overwritten each time, so no old text
		// stays.
		View view = convertView != null ? convertView : inflater.inflate(R.layout.comment_list_item, parent, false);
		Comment comment = CommentListActivity.commentList.get(position);
		((TextView) view.findViewById(R.id.txtText)).setText(comment.getNom());
		((TextView) view.findViewById(R.id.txtSubText)).setText(comment.getComment());
		((TextView) view.findViewById(R.id.txtText0)).setText(comment.getDate());
		return view;
	}
}
