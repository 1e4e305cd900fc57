/*
 * Delivers either a server command or a block of image data to a PreviewActivity as a Runnable. A
 * dataOffset of -1 marks the command form, and run() dispatches on it.
 */
package com.tencent.isux.psplay.session;

import com.tencent.isux.psplay.PreviewActivity;

final class PreviewTask implements Runnable
{
	private final PreviewActivity	activity;
	private final String			command;
	private final String			extra;
	private final byte[]			data;
	private final int				dataOffset;
	private final int				requestId;
	// Used to tell if the command is normal or image data
	private final int				sentinel	= -1;

	PreviewTask(PreviewActivity activity, String command, String extra, int requestId)
	{
		this.activity = activity;
		// command and extra must not be null, because copying a null String throws
		// NullPointerException.
		this.command = new String(command);
		this.extra = new String(extra);
		this.data = null;
		this.dataOffset = sentinel;
		this.requestId = requestId;
	}

	PreviewTask(PreviewActivity activity, byte[] data, int requestId)
	{
		this.activity = activity;
		this.command = null;
		this.extra = null;
		this.data = data;
		// Image bytes start at index 12 of data; the array itself is kept, not copied.
		this.dataOffset = 12;
		this.requestId = requestId;
	}

	@Override
	public final void run()
	{
		if(sentinel == dataOffset)
		{
			activity.handleServerCommand(command, extra, requestId);
		}
		else
		{
			activity.handleImageData(data, dataOffset);
		}
	}
}
