/*
 * Runs a thread that polls the processor's input stream for one reply with a 20-byte minimum
 * header, decrypts it when its status is zero, and passes it to readDecryptedMessage. Every use of
 * the stream, the cipher and the stop flag holds the processor's monitor. A stop request, bad
 * header, timeout or exception ends the thread.
 */
package com.tencent.isux.psplay.session;

import com.tencent.stats.Analytics;
import com.tencent.isux.psplay.components.PsPlayApplication;

final class AuthenticationReader extends Thread
{
	/**
	 * Checked at the top of each pass; once set, the next pass leaves the read loop and the thread
	 * ends.
	 */
	public volatile boolean		stopRequested	= false;
	/**
	 * Stays false until the first reply is handled; the thread then sets it and notifies whoever
	 * waits on the processor.
	 */
	public volatile boolean		running			= false;

		final MessageProcessor	processor;

		AuthenticationReader(MessageProcessor processor)
		{
			this.processor = processor;
		}

		@Override
		public final void run()
		{

			while(!Thread.currentThread().isInterrupted())
			{
				while(true)
				{
					synchronized(processor)
					{
						if(stopRequested)
						{
							break;
						}
					}
					try
					{
						Thread.sleep(2);
					}
					catch(InterruptedException e)
					{
						e.printStackTrace();
						Analytics.reportError(PsPlayApplication.getInstance(), "MessageProcessor: TestThread, InterruptedException");
						Analytics.reportException(PsPlayApplication.getInstance(), e);
					}
					try
					{
						int messageLength = 0;
						int status = 0;

						synchronized(processor)
						{
							if(null == processor.inputStream)
							{
								break;
							}
							// A shorter buffer is not read at all; the pass retries after the next
							// 2 ms sleep.
							if(processor.inputStream.available() < 20)
							{
								continue;
							}
							messageLength = processor.inputStream.readInt();
							status = processor.inputStream.readInt();
						}
						// Setting the flag and continuing lets the top-of-loop check end the
						// thread.
						if(messageLength < 20 || status < 0)
						{
							Analytics.reportError(PsPlayApplication.getInstance(), "MessageProcessor: TestThread ID = ***, Bad length or com status!");

							synchronized(processor)
							{
								stopRequested = true;
								continue;
							}
						}
						// The body is what follows the status int, so a length of 24 gives a
						// 20-byte body.
						int bytesLeft = messageLength - 4;
						byte[] messageBytes = new byte[bytesLeft];

						long timeNow = System.currentTimeMillis();
						final long timeOut = timeNow + 10000L;
						int offset = 0;
						boolean complete = false;
						// Reads no more than is available each pass and gives up after 10 seconds;
						// a stop request or a null stream leaves early.
						while(!complete && timeNow < timeOut)
						{
							int bytesAvailable;
							synchronized(processor)
							{
								if(stopRequested)
								{
									break;
								}
								if(null == processor.inputStream)
								{
									break;
								}
								bytesAvailable = processor.inputStream.available();
							}
							int readLength = (bytesAvailable > bytesLeft) ? bytesLeft : bytesAvailable;
							if(readLength > 0)
							{
								synchronized(processor)
								{
									if(null == processor.inputStream)
									{
										break;
									}
									readLength = processor.inputStream.read(messageBytes, offset, readLength);
								}

								offset += readLength;
								bytesLeft -= readLength;

								if(offset >= (messageLength - 4))
								{
									complete = true;
								}
							}
							timeNow = System.currentTimeMillis();
						}
						// Incomplete without a timeout means the loop left on a stop request or a
						// null stream.
						if(!complete && timeNow < timeOut)
						{
							break;
						}
						if(timeNow >= timeOut)
						{
							Analytics.reportError(PsPlayApplication.getInstance(), "MessageProcessor: TestThread ID = ***, Time out!");

							synchronized(processor)
							{
								stopRequested = true;
							}
							continue;
						}
						// A non-zero status sends the body on as read; zero sends it through the
						// cipher first.
						if(status != 0)
						{
							processor.readDecryptedMessage(messageBytes);

						}
						else
						{
							byte[] decryptedBytes = null;
							synchronized(processor)
							{
								if(null == processor.cipher)
								{
									break;
								}
								decryptedBytes = processor.cipher.decrypt(messageBytes);
							}
							if(decryptedBytes != null)
							{
								processor.readDecryptedMessage(decryptedBytes);

							}
						}
					}
					catch(Exception e)
					{
						Analytics.reportError(PsPlayApplication.getInstance(), "MessageProcessor: TestThread ID = ***, ======> !!! runOnUiThread Exception:" + e.toString());
						Analytics.reportException(PsPlayApplication.getInstance(), e);

						synchronized(processor)
						{
							stopRequested = true;
							continue;
						}
					}

					if(!running)
					{
						synchronized(processor)
						{
							running = true;
							stopRequested = true; // the password reply is read; the rest is the processor's
							processor.notify();
						}
					}
				}
				// Setting the interrupt flag ends the outer loop, so leaving the inner loop ends
				// run.
				Thread.currentThread().interrupt();
			}
		}
}
