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
				Thread.currentThread().interrupt();
			}
		}
}
