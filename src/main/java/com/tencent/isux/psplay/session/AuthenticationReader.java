package com.tencent.isux.psplay.session;

import com.tencent.stats.Analytics;
import com.tencent.isux.psplay.components.PsPlayApplication;

final class AuthenticationReader extends Thread
{
	public volatile boolean		stopRequested	= false;
	public volatile boolean		running			= false;

		final MessageProcessor	processor;

		AuthenticationReader(MessageProcessor processor)
		{
			this.processor = processor;
		}

		@Override
		public final void run()
		{
			final String test_message = "TestThread ID = " + Thread.currentThread().getId() + ", enter run()...";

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
						int _payloadLength = 0;
						int _status = 0;

						synchronized(processor)
						{
							if(null == processor.inputStream)
							{
								break;
							}
							if(processor.inputStream.available() < 20)
							{
								continue;
							}
							_payloadLength = processor.inputStream.readInt();
							_status = processor.inputStream.readInt();
						}
						if(_payloadLength < 20 || _status < 0)
						{
							final String test_message_4 = "TestThread ID = " + Thread.currentThread().getId() + ", Bad length or com status!";
							Analytics.reportError(PsPlayApplication.getInstance(), "MessageProcessor: TestThread ID = ***, Bad length or com status!");

							synchronized(processor)
							{
								stopRequested = true;
								continue;
							}
						}
						int bytesLeft = _payloadLength - 4;
						byte[] _encryptedData = new byte[bytesLeft];

						long timeNow = System.currentTimeMillis();
						final long timeOut = timeNow + 10000L;
						int offset = 0;
						boolean complete = false;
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
									readLength = processor.inputStream.read(_encryptedData, offset, readLength);
								}

								offset += readLength;
								bytesLeft -= readLength;

								if(offset >= (_payloadLength - 4))
								{
									complete = true;
								}
							}
							timeNow = System.currentTimeMillis();
						}
						if(!complete && timeNow < timeOut)
						{
							break;
						}
						if(timeNow >= timeOut)
						{
							final String test_message_5 = "TestThread ID = " + Thread.currentThread().getId() + ", Time out!";
							Analytics.reportError(PsPlayApplication.getInstance(), "MessageProcessor: TestThread ID = ***, Time out!");

							synchronized(processor)
							{
								stopRequested = true;
							}
							continue;
						}
						if(_status != 0)
						{
							processor.readDecryptedMessage(_encryptedData);

							final String test_message_1 = "TestThread ID = " + Thread.currentThread().getId() + ", 1. readDecryptedMessage()";
						}
						else
						{
							byte[] _decryptedData = null;
							synchronized(processor)
							{
								if(null == processor.cipher)
								{
									break;
								}
								_decryptedData = processor.cipher.decrypt(_encryptedData);
							}
							if(_decryptedData != null)
							{
								processor.readDecryptedMessage(_decryptedData);

								final String test_message_2 = "TestThread ID = " + Thread.currentThread().getId() + ", 2. readDecryptedMessage()";
							}
						}
					}
					catch(Exception e)
					{
						final String test_message_3 = "TestThread ID = " + Thread.currentThread().getId() + ", ======> !!! runOnUiThread Exception:" + e.toString();
						Analytics.reportError(PsPlayApplication.getInstance(), "MessageProcessor: TestThread ID = ***, ======> !!! runOnUiThread Exception:" + e.toString());
						Analytics.reportException(PsPlayApplication.getInstance(), e);

						synchronized(processor)
						{
							stopRequested = true;
							continue;
						}
					}
					final String test_message_6 = " _isRunning = " + running;

					if(!running)
					{
						final String test_message_7 = "TestThread ID = " + Thread.currentThread().getId() + ", set _isRunning to true.";
						synchronized(processor)
						{
							running = true;
							stopRequested = true; // the password reply is read; the rest is the processor's
							processor.notify();
						}
					}
				}
				Thread.currentThread().interrupt();
			}
			final String test_message_9 = "TestThread ID = " + Thread.currentThread().getId() + ", exit run()...";
		}
}
