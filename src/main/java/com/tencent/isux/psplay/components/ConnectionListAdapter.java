/*
 * Adapts a database cursor of saved server connections to rows of a CustomListView. Each row shows
 * the server name, or the IP address when the name is empty, plus a connected or never-connected
 * label and a reformatted last-connection time. Row widgets are found once and cached in a
 * ViewHolder stored as the view's tag. The list view's last-clicked position decides which row
 * shows a running progress spinner, so a recycled row restarts the spinner only at that position.
 */
package com.tencent.isux.psplay.components;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tencent.stats.Analytics;
import com.tencent.isux.psplay.R;
import com.tencent.isux.psplay.core.AppUtils;

import java.util.StringTokenizer;

public final class ConnectionListAdapter extends BaseAdapter {

	public Context context;
	public Cursor cursor;

	public ConnectionListAdapter(final Context context, final Cursor cursor) {
		this.context = context;
		this.cursor = cursor;
	}

	@Override
	public final int getCount() {
		// A null cursor counts as an empty list rather than failing.
		return (cursor == null) ? 0 : cursor.getCount();
	}

	@Override
	public final Object getItem(int position) {
		// Items are just the boxed position; row data is read from the cursor instead.
		return Integer.valueOf(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (view == null) {
			
			view = LayoutInflater.from(context).inflate(R.layout.listview_item,
					null);

			viewHolder = new ViewHolder(this);

			viewHolder.serverNameText = (TextView) view
					.findViewById(R.id.textview_serverName_or_IpAddress);
			viewHolder.connectedText = (TextView) view
					.findViewById(R.id.textview_connectedOrNot);
			viewHolder.lastConnectedTimeText = (TextView) view
					.findViewById(R.id.textview_lastConnectedTime);
			viewHolder.connectIconButton = (ImageButton) view
					.findViewById(R.id.imagebutton_icon_connect_success);
			viewHolder.progressView = (ProgressView) view
					.findViewById(R.id.progress_view);
			viewHolder.deleteButton = (Button) view
					.findViewById(R.id.button_icon_del_connection);

			view.setTag(viewHolder);
		} else {
			// A recycled row may still show the spinner, icon or delete button of the row it
			// displayed before, so they are hidden and the spinner is stopped before reuse.
			viewHolder = (ViewHolder) view.getTag();

			viewHolder.progressView.setVisibility(View.INVISIBLE);
			viewHolder.connectIconButton.setVisibility(View.INVISIBLE);
			viewHolder.deleteButton.setVisibility(View.INVISIBLE);

			viewHolder.progressView.stop();
		}

		cursor.moveToPosition(position);
		String serverName = cursor.getString(cursor
				.getColumnIndex("server_name"));
		String serverIp = cursor.getString(cursor.getColumnIndex("server_ip"));
		String lastConnectingTime = cursor.getString(cursor
				.getColumnIndex("last_connecting_time"));
		viewHolder.progressView.setVisibility(View.INVISIBLE);
		viewHolder.connectIconButton.setVisibility(View.INVISIBLE);
		viewHolder.deleteButton.setVisibility(View.INVISIBLE);

		// The parent must be a CustomListView, because it holds the last-clicked position; any
		// other ListView fails this cast.
		CustomListView listView = (CustomListView) parent;

		// Only the last-clicked row gets the spinner. The running check keeps an already animating
		// spinner from restarting, and the list's stored view is replaced with this row's view,
		// since recycling may have given that position a different view.
		if (listView.get_pos_lastClickedItem() == position
				&& !viewHolder.progressView.isRunning()) {
			viewHolder.progressView.start();
			listView.set_mView_lastClickedItem(view);
			listView.set_pos_lastClickedItem(position);
		}

		if (AppUtils.isNotEmpty(serverName)) {
			viewHolder.serverNameText.setText(serverName);
		} else {
			viewHolder.serverNameText.setText(serverIp);
		}

		if (AppUtils.isNotEmpty(lastConnectingTime)) {
			viewHolder.connectedText
					.setText(R.string.textview_text_have_connected);
			viewHolder.lastConnectedTimeText
					.setText(adjustToLocal(lastConnectingTime));
		} else {
			viewHolder.connectedText
					.setText(R.string.textview_text_have_never_connected);
			viewHolder.lastConnectedTimeText.setText(null);
		}

		return view;
	}

	/**
	 * @param inStr
	 *            输入的时间字串，由空格、冒号或斜杠分隔成六段，最后一段为AM或者PM标识
	 * @return 短日期格式的时间字串；格式不符或者输入为空时返回null
	 */
	private String adjustToLocal(String inStr) {
		String finalStr = null;
		int tokenCount = 0;
		if (!AppUtils.isEmpty(inStr)) {
			
			// For example "1/2/3 4:5 PM" splits into 1, 2, 3, 4, 5 and PM and becomes "1/2/3 4:5 "
			// followed by the adjusted AM/PM symbol; an input that also carries seconds gives
			// seven tokens and is rejected.
			StringTokenizer tokenizer = new StringTokenizer(inStr, " :/");
			tokenCount = tokenizer.countTokens();

			String[] dateArr = new String[tokenCount];
			for (int idx = 0; tokenizer.hasMoreTokens(); idx++) {
				dateArr[idx] = tokenizer.nextToken();
			}

			// A wrong token count is reported to Analytics and yields null, which the caller shows
			// as empty text.
			if (tokenCount != 6) {
				Analytics.reportError(context, "ListViewAdapter: Error: adjustToLocal(), number = " + tokenCount);
				return null;
			}

			finalStr = new StringBuilder(dateArr[0]).append("/")
					.append(dateArr[1]).append("/").append(dateArr[2])
					.append(" ").append(dateArr[3]).append(":")
					.append(dateArr[4]).append(" ")
					.append(AppUtils.adjustAmPmSymbol(dateArr[5])).toString();

		} else {
			Analytics.reportError(context, "ListViewAdapter: Error: adjustToLocal(), inStr is empty!");
		}
		return finalStr;
	}
}
