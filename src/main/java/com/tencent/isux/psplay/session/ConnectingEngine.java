/*
 * Runs one connection attempt to a PsServer on a background daemon thread. It reports the outcome
 * to a Handler as message 8742 on success or 8743 on failure. Callers set a handler and a server,
 * then call start(), which builds a MessageProcessor and hands a ConnectingTask to the thread. The
 * task and abort() coordinate through the engine's monitor, the state field and static volatile
 * flags. Because those flags are static, every engine shares them, and reset() on any instance
 * clears them for all.
 */
package com.tencent.isux.psplay.session;

import android.os.Handler;

import com.tencent.stats.Analytics;
import com.tencent.isux.psplay.components.PsPlayApplication;
import com.tencent.isux.psplay.core.AppUtils;
import com.tencent.isux.psplay.core.PsServer;

public final class ConnectingEngine
{
	/**
	 * Set to 2 on reset, on abort and on failure, to 3 while the task is connecting, and to 1
	 * after success; isConnecting() checks only for 3.
	 */
	volatile int			state				= 2;

	Handler					messageHandler		= null;
	private PsServer		serverCache			= null;
	private PsServer		server				= null;
	// thread that runs the connecting task
	public Thread			engineThread		= null;
	private ConnectingTask	connectingTask		= null;

	MessageProcessor		messageProcessor	= null;

	/**
	 * Written by abort() under the engine lock. ConnectingTask checks it before connecting and
	 * again before posting its result, and clears it when it acts on it.
	 */
	volatile boolean		cancelRequested		= false;

	/**
	 * ConnectingTask waits on engineThread's monitor until this becomes true, then clears it.
	 */
	public static volatile boolean	connectSignal		= false;

	public static volatile boolean	stepTwoDone			= false;
	public static volatile boolean	finished			= false;

	static volatile boolean	connectFailed		= false;
	static volatile boolean	connectSucceeded	= false;

	public ConnectingEngine()
	{
		reset();
	}

	public final void reset()
	{
		state = 2;
		messageHandler = null;
		serverCache = null;
		server = null;
		engineThread = null;
		connectingTask = null;
		messageProcessor = null;
		cancelRequested = false;
		connectSignal = false;
		stepTwoDone = false;
		finished = false;
		connectFailed = false;
		connectSucceeded = false;
	}

	public final void setMessageHandler(final Handler messageHandler)
	{
		this.messageHandler = messageHandler;
	}

	public final void setServer(final PsServer server)
	{
		this.server = server;
	}

	public final void start()
	{
		// If the server, its address or its password is missing, an error is reported and the
		// method returns without creating a thread, so no result message is ever posted.
		if(null == server || AppUtils.isEmpty(server.address) || AppUtils.isEmpty(server.password))
		{
			Analytics.reportError(PsPlayApplication.getInstance(), "ConnectingEngine: Error: start(), __cur_PsServer is null!");
			return;
		}

		if(AppUtils.isEmpty(server.address) || AppUtils.isEmpty(server.password))
		{
			Analytics.reportError(PsPlayApplication.getInstance(), "ConnectingEngine: Error: start(), __cur_PsServer is invalid!");
			return;
		}
		if(null == messageHandler)
		{
			Analytics.reportError(PsPlayApplication.getInstance(), "ConnectingEngine: Error: start(), __messageHandler is null!");
			return;
		}

		messageProcessor = new MessageProcessor(this, server.address, server.password);
		connectingTask = new ConnectingTask(this);
		engineThread = new Thread(connectingTask, "Connecting Thread!");
		// As a daemon, the thread does not keep the process alive on its own.
		engineThread.setDaemon(true);
		engineThread.start();
	}

	public final void abort()
	{
		synchronized(this)
		{
			// Reads as: no failure recorded, and either idle or no success yet. The flag is only a
			// request; the task thread acts on it at its next check.
			if(2 == state && !connectFailed
					|| !connectFailed && !connectSucceeded)
			{
				cancelRequested = true;
			}
			else if(connectSucceeded)
			{
				// After success, the processor is stopped and its waiter is woken through
				// stepTwoDone. The engine lock is taken first and the processor lock second, the
				// same order ConnectingTask uses.
				removePendingMessages();
				messageProcessor.stopProcessing();

				String test_message = "Engine Thread ID = " + engineThread.getId() + ", ===> step 2 end! abort()";
				synchronized(messageProcessor)
				{
					ConnectingEngine.stepTwoDone = true;
					messageProcessor.notify();
				}

				state = 2;
			}
			else if(connectFailed)
			{
				removePendingMessages();
				state = 2;
			}
		}
	}

	public final synchronized boolean isConnecting()
	{
		return state == 3;
	}

	public final MessageProcessor getMessageProcessor()
	{
		return messageProcessor;
	}

	public final PsServer getServer()
	{
		return server;
	}

	final void removePendingMessages()
	{
		// Requires messageHandler to be set. Drops any queued success and failure messages, so an
		// aborted attempt leaves no result for the handler.
		if(messageHandler.hasMessages(8742))
		{
			String test_message = "Engine Thread ID = " + engineThread.getId() + ", removeAllHandleMessage(), remove message: MSG_CONNECT_SUCCESS";
			messageHandler.removeMessages(8742);
		}
		if(messageHandler.hasMessages(8743))
		{
			String test_message = "Engine Thread ID = " + engineThread.getId() + ", removeAllHandleMessage(), remove message: MSG_CONNECT_FAILED";
			messageHandler.removeMessages(8743);
		}
	}
}
