package com.tencent.isux.psplay.session;

import com.tencent.isux.psplay.PreviewActivity;

final class PreviewTask implements Runnable
{
	private final PreviewActivity	activity;
	private final String			firstArg;
	private final String			secondArg;
	private final byte[]			data;
	private final int				type;
	private final int				position;
	// Used to tell if the command is normal or image data
	private final int				sentinel	= -1;

	PreviewTask(PreviewActivity activity, String firstArg, String secondArg, int position)
	{
		this.activity = activity;
		this.firstArg = new String(firstArg);
		this.secondArg = new String(secondArg);
		this.data = null;
		this.type = sentinel;
		this.position = position;
	}

	PreviewTask(PreviewActivity activity, byte[] data, int position)
	{
		this.activity = activity;
		this.firstArg = null;
		this.secondArg = null;
		this.data = data;
		this.type = 12;
		this.position = position;
	}

	@Override
	public final void run()
	{
		if(sentinel == type)
		{
			activity.handleServerCommand(firstArg, secondArg, position);
		}
		else
		{
			activity.handleImageData(data, type);
		}
	}
}
