/*
 * Caches one connection row's views so ConnectionListAdapter finds them once per inflated row
 * rather than on every bind; the constructor leaves every view field null for the adapter to fill.
 */
package com.tencent.isux.psplay.components;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

final class ViewHolder {

	final ConnectionListAdapter adapter;

	public TextView serverNameText = null;
	public TextView connectedText = null;
	public TextView lastConnectedTimeText = null;

	public ImageButton connectIconButton = null;

	public ProgressView progressView = null;

	public Button deleteButton = null;

	ViewHolder(final ConnectionListAdapter adapter) {
		this.adapter = adapter;
		serverNameText = null;
		connectedText = null;
		lastConnectedTimeText = null;
		connectIconButton = null;
		progressView = null;
		deleteButton = null;
	}
}
