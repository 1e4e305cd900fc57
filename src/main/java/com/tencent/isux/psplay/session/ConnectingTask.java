/*
 * Carries out one connection attempt for a ConnectingEngine on its engine thread and times it as
 * an analytics event. It marks the engine as connecting, starts the MessageProcessor, then waits
 * until connectSignal is raised. It then posts success or failure to the engine's handler, unless
 * an abort was requested in the meantime. Reads and writes of state and cancelRequested happen
 * under the engine's monitor, which abort() also holds.
 */
package com.tencent.isux.psplay.session;

import android.os.Message;

import com.tencent.stats.Analytics;
import com.tencent.isux.psplay.components.PsPlayApplication;

import java.util.Properties;

final class ConnectingTask implements Runnable
{
	final ConnectingEngine	engine;

	ConnectingTask(ConnectingEngine engine)
	{
		this.engine = engine;
	}

	@Override
	public final void run()
	{
		// local variables for time-consumption analysing
		Properties properties = new Properties();
		properties.setProperty("TimeConsume", "timeConsume_connecting_once");
		Analytics.beginTimedEvent(PsPlayApplication.getInstance(), "timeConsume_operate_once", properties);

		// The body runs at most once: it ends by interrupting its own thread, and a cancel or an
		// InterruptedException breaks out earlier.
		while(!Thread.currentThread().isInterrupted())
		{
			synchronized(engine)
			{
				// A cancel requested before connecting ends the attempt without starting the
				// processor or posting any message.
				if(engine.cancelRequested)
				{
					engine.state = 2;
					engine.cancelRequested = false;
					break;
				}
				else
				{
					engine.state = 3;
				}
			}
			try
			{
				engine.messageProcessor.start();

				// Waiting on engineThread's monitor means whoever sets connectSignal must notify
				// that same object. The while loop re-checks the flag after spurious wakeups.
				synchronized(engine.engineThread)
				{
					try
					{
						while(!ConnectingEngine.connectSignal)
						{
							engine.engineThread.wait();
						}
						ConnectingEngine.connectSignal = false;
					}
					catch(InterruptedException e)
					{
						e.printStackTrace();
						Analytics.reportError(PsPlayApplication.getInstance(), "ConnectingEngine: tryToConnect(), InterruptedException!");
						Analytics.reportException(PsPlayApplication.getInstance(), e);

						// stop connecting; the time-consumption record below is still written
						break;
					}
				}

				Message message = null;
				if(engine.messageProcessor.isDone())	// Failed
				{
					Analytics.reportError(PsPlayApplication.getInstance(), "ConnectingEngine: Engine Thread ID = ***, Connect failed!");

					message = new Message();
					message.what = 8743;
					synchronized(engine)
					{
						// An abort arrived during the attempt, so pending results are removed,
						// nothing is posted and connectFailed stays false.
						if(engine.cancelRequested)	// aborted
						{
							engine.removePendingMessages();
							engine.state = 2;
							engine.cancelRequested = false;
						}
						else
						{
							engine.state = 2;
							engine.messageHandler.sendMessage(message);

							// Recording the failure makes a later abort() take its failure branch
							// instead of only setting cancelRequested.
							ConnectingEngine.connectFailed = true;
						}
					}
				}
				else	// Succeeded
				{

					message = new Message();
					message.what = 8742;
					synchronized(engine)
					{
						if(engine.cancelRequested)	// aborted
						{
							engine.removePendingMessages();
							engine.messageProcessor.stopProcessing();

							// Sets stepTwoDone and wakes the processor under its own monitor,
							// matching the success branch of abort().
							synchronized(engine.messageProcessor)
							{
								ConnectingEngine.stepTwoDone = true;
								engine.messageProcessor.notify();
							}

							engine.state = 2;
							engine.cancelRequested = false;
						}
						else
						{
							engine.state = 1;
							engine.messageHandler.sendMessage(message);

							ConnectingEngine.connectSucceeded = true;
						}
					}
				}
			}
			catch(Exception e)
			{
				Analytics.reportError(PsPlayApplication.getInstance(), "ConnectingEngine: " + "===> tryToConnect Exception:" + e.toString());
				Analytics.reportException(PsPlayApplication.getInstance(), e);

				// Any exception counts as a failure: the processor is dropped and 8743 is sent, so
				// the handler still hears an outcome.
				engine.messageProcessor = null;
				synchronized(engine)
				{
					engine.state = 2;
					engine.messageHandler.sendEmptyMessage(8743);
					ConnectingEngine.connectFailed = true;
				}
			}
			Thread.currentThread().interrupt();
		}
		// time-consumption analysing: end
		properties.setProperty("TimeConsume", "timeConsume_connecting_once");
		Analytics.endTimedEvent(PsPlayApplication.getInstance(), "timeConsume_operate_once", properties);

	}
}
