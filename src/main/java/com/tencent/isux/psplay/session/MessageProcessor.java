/*
 * Runs one client session on its own thread: run() connects a socket to host on a fixed port,
 * builds a TripleDesCipher from the password, sends an encrypted first frame, then asks for the
 * active document id and subscribes to five document events, and finally loops reading
 * length-prefixed frames until processing is cleared. Outgoing scripts go through sendJavaScript,
 * which frames each with a 12-byte header carrying a request id, encrypts it and writes it after a
 * length word and a zero flag. Incoming frames are decrypted when their flag is zero and passed to
 * readDecryptedMessage, which posts text or binary content to the PreviewActivity UI thread as
 * PreviewTask objects. This object's monitor guards the streams, cipher and flags that the reader
 * loop, senders and disconnect() share, and the ConnectingEngine's engineThread monitor is
 * notified once setup ends, whatever the outcome.
 */
package com.tencent.isux.psplay.session;

import com.tencent.stats.Analytics;
import com.tencent.isux.psplay.PreviewActivity;
import com.tencent.isux.psplay.components.PsPlayApplication;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Thread that owns the socket; start it once per session, and use stopProcessing() from another
 * thread to end the read loop.
 */
public final class MessageProcessor extends Thread {
	
	/**
	 * Event names passed to subscribeToEvent; subscribeSuccessEvent and documentIdKey are the keys
	 * the scripts echo back in their replies.
	 */
	private static final String	closeDocumentEvent = new String("closedDocument");
	private static final String	newDocumentViewEvent = new String("newDocumentViewCreated");
	private static final String	currentDocumentEvent = new String("currentDocumentChanged");
	private static final String	activeViewEvent = new String("activeViewChanged");
	private static final String documentChangedEvent = new String("documentChanged");
	private static final String	subscribeSuccessEvent = new String("subscribeSuccess");
	private static final String documentNamesEvent = new String("documentNamesChanged");
	private static final String activeDocumentKey = new String("activeDocument");
	private static final String documentIdKey = new String("documentID");
	
	/**
	 * Keeps the read loop in run() going; set by markConnected, cleared by disconnect, a bad frame
	 * header or a read timeout.
	 */
	private volatile boolean processing;
	private ConnectingEngine connectingEngine = null;
	private PreviewActivity previewActivity = null;
	private String host = null;
	private String password = null;
	private Socket socket = null;
	
	
	/**
	 * Fixed remote port used for every session.
	 */
	private final int port = 49494;
	private DataOutputStream outputStream = null;
	private CipherOutputStream encryptedOutput = null;
	/**
	 * Package-visible; disconnect() nulls it, which is how the read loop and senders notice the
	 * session has ended.
	 */
	DataInputStream inputStream = null;
	private CipherInputStream encryptedInput = null;
	/**
	 * sendJavaScript refuses to send while this is false.
	 */
	private volatile boolean connected = false;
	/**
	 * done and errorCode are polled through isDone/getErrorCode: -1 refused, -3 connect timeout,
	 * -4 unknown host, -5 other connect or read failure, -2 authentication or send failure.
	 */
	private volatile boolean done = false;
	private volatile int errorCode = 0;
	TripleDesCipher cipher = null;
	
	/**
	 * Wire header constants: headerLength covers a 4-byte version, a 4-byte request id and a
	 * 4-byte content type; intBytes is the flag word counted in the length prefix.
	 */
	private final int initialStatus = 0;
	private final int intBytes = 4;
	private final int lengthPrefixBytes = 4;
	private final int headerLength = 12;
	private final int requestType = 1;
	private final int connectTimeout = 10 * 1000;//10 seconds
	/**
	 * Next id to hand out; sendJavaScript reserves it under the lock, and readDecryptedMessage
	 * compares incoming ids with it.
	 */
	private int requestId = 0;
	
  /**
   * Ids whose replies are discarded: readDecryptedMessage drops the first reply carrying such an
   * id and removes that id.
   */
  private Vector pendingIds = null;
  
  /**
   * No engine is set here, so run() reports an error and returns at once for an instance built
   * this way.
   */
  public MessageProcessor() {
  	connectingEngine = null;
  	pendingIds = new Vector();
  	host = null;
  	password = null;
    }
  
  public MessageProcessor(ConnectingEngine engine, String hostName, String passwd) {
  	connectingEngine = engine;
  	pendingIds = new Vector();
  	host = hostName;
  	password = passwd;
    }
  
  /**
   * The script subscribes, then evaluates to "subscribeSuccess" + CR + "YES", which
   * readDecryptedMessage splits on the CR into key and value. Returns the request id used, or -1
   * if sending failed.
   */
  private int subscribeToEvent(String event)
  {
  	String script = new String("var idNS = stringIDToTypeID( 'networkEventSubscribe' );");
  	script += "var desc1 = new ActionDescriptor();";
  	script += "desc1.putClass( stringIDToTypeID( 'eventIDAttr' ), stringIDToTypeID( '" + event + "' ) );";
  	script += "executeAction( idNS, desc1, DialogModes.NO );";
  	script += "'" + subscribeSuccessEvent + "' + String.fromCharCode(13) + 'YES';";
  	return sendJavaScript(script);
  }
  
  /**
   * Synchronized so isDone() and getErrorCode() never see done set with a stale code.
   */
  private synchronized void markFinished(int errorCode)
  {
  	done = true; 
  	this.errorCode = errorCode;
  }
  
  /**
   * Returns 0, or a negative code chosen by exception type; the subclasses are caught before
   * IOException, since otherwise its handler would take them and return -5.
   */
  private synchronized int setupConnection()
  {
  	done = false;
  	// A host that does not resolve surfaces from connect() as UnknownHostException, giving -4;
  	// connect gives up after connectTimeout (10 s) with -3.
  	InetSocketAddress socketAddress = new InetSocketAddress(this.host, port);
  	this.socket = new Socket();
		try {
			socket.connect(socketAddress, connectTimeout);
			outputStream = new DataOutputStream(socket.getOutputStream());
			inputStream = new DataInputStream(socket.getInputStream());
		} catch(SocketTimeoutException e) {
			e.printStackTrace();
			Analytics.reportError(PsPlayApplication.getInstance(), "MessageProcessor: Processor Thread ID = ***, setupConnection SocketTimeoutException:" + e.toString());
			Analytics.reportException(PsPlayApplication.getInstance(), e);
			return -3;
		} catch(ConnectException e) {
			e.printStackTrace();
			Analytics.reportError(PsPlayApplication.getInstance(), "MessageProcessor: Processor Thread ID = ***, setupConnection ConnectException:" + e.toString());
			Analytics.reportException(PsPlayApplication.getInstance(), e);
			return -1;
		} catch(UnknownHostException e) {
			e.printStackTrace();
			Analytics.reportError(PsPlayApplication.getInstance(), "MessageProcessor: Processor Thread ID = ***, setupConnection UnknownHostException:" + e.toString());
			Analytics.reportException(PsPlayApplication.getInstance(), e);
			return -4;
		} catch(IOException e) {
			e.printStackTrace();
			Analytics.reportError(PsPlayApplication.getInstance(), "MessageProcessor: Processor Thread ID = ***, setupConnection IOException:" + e.toString());
			Analytics.reportException(PsPlayApplication.getInstance(), e);
			return -5;
		}
		return 0;
  }
  
  /**
   * Order matters: cipher first, then the first encrypted frame, then start the
   * AuthenticationReader and wait for it, then the document-id query and the five subscriptions,
   * then ask the reader to stop. Returns 0 only if the id query and all subscriptions were sent;
   * any crypto or write failure returns -1 at once.
   */
  private int passwordAuthentication()
  {
  	try {
    	synchronized(this) {
    		cipher = new TripleDesCipher(this.password);
    		encryptedOutput = new CipherOutputStream(outputStream, cipher.encryptor);
    	  encryptedInput = new CipherInputStream(inputStream, cipher.decryptor);
    	}
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			Analytics.reportError(PsPlayApplication.getInstance(), "MessageProcessor: Processor Thread ID = ***, passwordAuthentication InvalidKeyException:" + e.toString());
			Analytics.reportException(PsPlayApplication.getInstance(), e);
			return -1;
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
			Analytics.reportError(PsPlayApplication.getInstance(), "MessageProcessor: Processor Thread ID = ***, passwordAuthentication InvalidAlgorithmParameterException:" + e.toString());
			Analytics.reportException(PsPlayApplication.getInstance(), e);
			return -1;
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			Analytics.reportError(PsPlayApplication.getInstance(), "MessageProcessor: Processor Thread ID = ***, passwordAuthentication NoSuchPaddingException:" + e.toString());
			Analytics.reportException(PsPlayApplication.getInstance(), e);
			return -1;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Analytics.reportError(PsPlayApplication.getInstance(), "MessageProcessor: Processor Thread ID = ***, passwordAuthentication NoSuchAlgorithmException:" + e.toString());
			Analytics.reportException(PsPlayApplication.getInstance(), e);
			return -1;
		}
  	// This first frame is built by hand with id 0 and does not advance requestId.
  	String script = new String("var docID = '0';");
  	byte[] messageBytes = null;
  	try {
			messageBytes = script.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Analytics.reportError(PsPlayApplication.getInstance(), "MessageProcessor: Processor Thread ID = ***, passwordAuthentication UnsupportedEncodingException:" + e.toString());
			Analytics.reportException(PsPlayApplication.getInstance(), e);
			return -1;
		}
  	// Example: the 16-byte script gives 12 + 16 + 1 = 29 bytes before encryption.
  	int msgLength = headerLength + messageBytes.length + 1;// header + message bytes + newline char
    final byte[] plainMessage = new byte[msgLength];
    // Bytes 0..3 are the big-endian version 1, which readDecryptedMessage checks on replies.
    plainMessage[0] = 0;
    plainMessage[1] = 0;
    plainMessage[2] = 0;
    plainMessage[3] = 1;

    plainMessage[4] = 0;// Id area
    plainMessage[5] = 0;
    plainMessage[6] = 0;
    plainMessage[7] = 0;
    plainMessage[8] = 0;
    plainMessage[9] = 0;
    plainMessage[10] = 0;
    // Bytes 8..11 hold content type 2, the same type used for outgoing scripts in sendJavaScript.
    plainMessage[11] = 2;// Message type area
    int destPos = headerLength;// set dest position
    for(int srcPos = 0; srcPos < messageBytes.length; srcPos++)
    {
  		plainMessage[destPos] = messageBytes[srcPos];
  		destPos++;
  		}
    plainMessage[destPos] = 0xa;// newline char
  	synchronized(this) {
  		// If disconnect() ran meanwhile, nothing is written, yet the method goes on to start the
  		// reader.
  		if(cipher != null && outputStream != null) {
  			byte[] cipherBytes;
  			try {
    			cipherBytes = cipher.encrypt(plainMessage);
				} catch (BadPaddingException e) {
					e.printStackTrace();
					Analytics.reportError(PsPlayApplication.getInstance(), "MessageProcessor: Processor Thread ID = ***, passwordAuthentication BadPaddingException:" + e.toString());
					Analytics.reportException(PsPlayApplication.getInstance(), e);
					return -1;
				} catch (IllegalBlockSizeException e) {
					e.printStackTrace();
					Analytics.reportError(PsPlayApplication.getInstance(), "MessageProcessor: Processor Thread ID = ***, passwordAuthentication IllegalBlockSizeException:" + e.toString());
					Analytics.reportException(PsPlayApplication.getInstance(), e);
					return -1;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					Analytics.reportError(PsPlayApplication.getInstance(), "MessageProcessor: Processor Thread ID = ***, passwordAuthentication UnsupportedEncodingException:" + e.toString());
					Analytics.reportException(PsPlayApplication.getInstance(), e);
					return -1;
				}

  			// Frame on the wire: a big-endian int counting the flag word plus ciphertext, a flag
  			// int of 0 (encrypted), then the ciphertext; 32 bytes of ciphertext give a prefix of
  			// 36.
  			int sizeForFlag = 4;// flag area
  			int cipherMsgLength = sizeForFlag + cipherBytes.length;
  			try {
    		  outputStream.writeInt(cipherMsgLength);
    			outputStream.writeInt(0);
    			outputStream.write(cipherBytes, 0, cipherBytes.length);
				} catch (IOException e) {
					e.printStackTrace();
					Analytics.reportError(PsPlayApplication.getInstance(), "MessageProcessor: Processor Thread ID = ***, passwordAuthentication IOException:" + e.toString());
					Analytics.reportException(PsPlayApplication.getInstance(), e);
					return -1;
				}
  		}
  	}
  	
  	// password authentication message sent, begin other steps...
  	AuthenticationReader reader = new AuthenticationReader(this);
  	// Flags are reset before start() so the wait below cannot see a stale running value.
  	reader.stopRequested = false;
  	reader.running = false;
  	reader.start();
    synchronized (this) {
      try {
      	while (reader.running != true)
        {
          // wait() releases this monitor while blocked, and the loop re-checks running on every
          // wake-up; an interrupt is only reported, and the method carries on with the sends.
          wait();   // Wait until the reader is ready.
        }
      } catch (InterruptedException ex) {
    		ex.printStackTrace();
    		Analytics.reportError(PsPlayApplication.getInstance(), "MessageProcessor: passwordAuthentication(), InterruptedException");
    		Analytics.reportException(PsPlayApplication.getInstance(), ex);
        }
    }
  	// The reply evaluates to "documentID" + CR + the id, with '0' when no document is open.
  	script = "var docID = '0';";
		script += "if (app.documents.length)";
		script += "{";
		script += "  docID = activeDocument.id;";
		script += "}";
		int docIdStatus = -1;
		// sendJavaScript returns -1 on failure, otherwise the non-negative request id.
		if(-1 == sendJavaScript(script + "'" + documentIdKey + "' + String.fromCharCode(13) + docID;"))
		{
			docIdStatus= -1;
			Analytics.reportError(PsPlayApplication.getInstance(), "MessageProcessor: Error: tryGetActiveDocID(), sendJavaScript IOException!!!");
		} else {
			docIdStatus = 0;
		}
  	int subscribeStatus = -1;
		// The else-if chain stops at the first failed subscription, so later events are never
		// subscribed.
		if(-1 == subscribeToEvent(closeDocumentEvent))subscribeStatus= -1;
		else if(-1 == subscribeToEvent(newDocumentViewEvent))subscribeStatus= -1;
		else if(-1 == subscribeToEvent(currentDocumentEvent))subscribeStatus= -1;
    else if(-1 == subscribeToEvent(activeViewEvent))subscribeStatus= -1;
		else if(-1 == subscribeToEvent(documentChangedEvent))subscribeStatus= -1;
		else subscribeStatus = 0;
		// -1 if any subscription failed; otherwise the id query's status decides.
		int result = -1;
		if(subscribeStatus == -1)
		{
			Analytics.reportError(PsPlayApplication.getInstance(), "MessageProcessor: Error: trySetupEvents(), sendJavaScript IOException!!!");
		} else {
			result = docIdStatus;
		}
		synchronized (this) {
    	// Set under the lock after every setup request is sent; the method returns without waiting
    	// for the reader.
    	reader.stopRequested = true;
    }
    return result;
  }
  
  /**
   * Only the first call sets both flags, so repeated calls are harmless; always returns 0.
   */
  private synchronized int markConnected()
  {
  	if(!connected) 
    {
  		this.processing = true;
    	connected = true;
    }
  	return 0;
  }
  
  /**
   * Clearing the flags and nulling the streams makes the read loop and senders stop; an error
   * while closing the socket is ignored, and closing it also closes its streams.
   */
  private synchronized void disconnect()
  {
  	connected = false;
  	this.processing = false;
  	cipher = null;
  	inputStream = null;
  	outputStream = null;
  	try { if(socket != null) socket.close(); } catch(IOException e) { }
  	socket = null;
  }
  
  /**
   * Returns the request id given to this message, or -1 when not connected, js is null, or sending
   * failed. The id is reserved under the lock so concurrent senders get distinct ids; framing and
   * encryption happen outside it.
   */
  public final int sendJavaScript(String js)
  {
  	int status = -1;
  	if(js != null)
  	{
  		synchronized(this)
  		{
  			if(!this.connected) 
  		 {
  		 	Analytics.reportError(PsPlayApplication.getInstance(), "MessageProcessor: SendJavaScript failed, current is not connected!");
   		 return -1;
  		 }
  			status = this.requestId;
  			this.requestId++;
  		}
  		byte[] messageBytes = null;
  		try {
  			messageBytes = js.getBytes("UTF-8");
  			int msgLength = headerLength + messageBytes.length + 1;// header + message bytes + newline char
  			byte[] plainMessage = new byte[msgLength];
  			plainMessage[0] = 0;
  			plainMessage[1] = 0;
  			plainMessage[2] = 0;
  			plainMessage[3] = 1;

  			// The id is written big-endian; id 258 becomes bytes 0, 0, 1, 2.
  			plainMessage[4] = (byte)(status >>> 0x18);// Id area
  			plainMessage[5] = (byte)(status >>> 0x10);
  			plainMessage[6] = (byte)(status >>> 8);
        plainMessage[7] = (byte)status;
        plainMessage[8] = 0;
        plainMessage[9] = 0;
        plainMessage[10] = 0;
        plainMessage[11] = 2;// Message type area
        int destPos = headerLength;// set dest position
        for(int srcPos = 0; srcPos < messageBytes.length; srcPos++)
        {
        	plainMessage[destPos] = messageBytes[srcPos];
        	destPos++;
        	}
        plainMessage[destPos] = 0xa;// newline char
        synchronized(this) {
        	// If the session was torn down after the id was reserved, nothing is written but that
        	// id is still returned.
        	if(cipher != null && outputStream != null) {
        		byte[] cipherBytes = cipher.encrypt(plainMessage);
        		int sizeForFlag = 4;// flag area
        		int cipherMsgLength = sizeForFlag + cipherBytes.length;
        	  outputStream.writeInt(cipherMsgLength);
        		outputStream.writeInt(0);
        		outputStream.write(cipherBytes, 0, cipherBytes.length);
        	  }
        }
  		}catch (Exception exception) {
  			Analytics.reportError(PsPlayApplication.getInstance(), "MessageProcessor: sendJavaScript IOException:" + exception.toString());
  			Analytics.reportException(PsPlayApplication.getInstance(), exception);
        disconnect();
        markFinished(-2);
        status = -1;
      }
  	}
  	return status;
  }
  
  public final String getHost()
  {
  	return this.host;
  }
  
  /**
   * Marks a request whose reply should be dropped rather than shown; Vector's own locking covers
   * the add.
   */
  public final void addPendingId(int id)
  {
  	pendingIds.add(Integer.valueOf(id));
  }
  
  public final void setPreviewActivity(PreviewActivity previewActivity)
	{
		this.previewActivity = previewActivity;
	}
  
  /**
   * Parses the 12-byte header of a plain frame. Only version 1 is handled, and a frame whose id
   * equals the next unassigned requestId is ignored. Ids listed in pendingIds are swallowed once.
   * Content types 1 and 2 are UTF-8 text that is posted as a key and value; type 3 passes the
   * whole frame, header included, to PreviewTask. Other types are dropped.
   */
  public final void readDecryptedMessage(byte[] messageBytes)
  {
  	try {
			// Only the first byte is left unmasked, so its sign carries into the result; bytes 0,
			// 0, 0, 1 give 1.
			int version = (messageBytes[0] << 24) + ((messageBytes[1] & 0xFF) << 16) + ((messageBytes[2] & 0xFF) << 8) + (messageBytes[3] & 0xFF);
			if( version == 1 )
	  	 {
	  	 int id = (messageBytes[4] << 24) + ((messageBytes[5] & 0xFF) << 16) + ((messageBytes[6] & 0xFF) << 8) + (messageBytes[7] & 0xFF);
	  	 if(id != requestId)
	  	 {
	  		if(pendingIds.size() > 0) {
	  			for(int i = 0; i < pendingIds.size(); i++) {
	   	  		if(((Integer)pendingIds.elementAt(i)).intValue() == id) {
	   	  			pendingIds.removeElementAt(i);
	   	  			return;
	   	  		  }
	   	  		}
	   	  	} 
	  	  int contentType = (messageBytes[8] << 24) + ((messageBytes[9] & 0xFF) << 16) + ((messageBytes[10] & 0xFF) << 8) + (messageBytes[11] & 0xFF);
	  	  if((contentType == 2) || (contentType == 1))
    	 {
    		String str = "";
    		// Everything after the 12-byte header is text.
    		int textLength = messageBytes.length - headerLength;
    		byte[] textBytes = new byte[textLength];
    		for(int i = 0, iStart = headerLength; i < textBytes.length; i++ , iStart++)
    		{
    			textBytes[i] = messageBytes[iStart];
    		}
    		str = new String(textBytes,"UTF-8");
	    	// Example: "documentID\r42" splits into "documentID" and "42". Any other part count is
	    	// dropped silently, and Java's split discards trailing empty parts, so "key\r" yields
	    	// only one.
	    	String[] strs = str.split("\r");
	    	 if(strs.length == 2)
	    	 {
	    	    previewActivity.runOnUiThread(new PreviewTask(previewActivity, strs[0], strs[1], id));
	    	 }
	    	return;
    	} else if(contentType == 3)
    	 {
    		previewActivity.runOnUiThread(new PreviewTask(previewActivity, messageBytes, id));
    		return;
    	 }
	  	}
	  }
		} catch(Exception exception) {
			// Any parse failure is shown on the UI thread as text with id -1.
			previewActivity.runOnUiThread(new PreviewTask(previewActivity, exception.toString(), new String(""), -1));
			Analytics.reportError(PsPlayApplication.getInstance(), "MessageProcessor: readDecryptedMessage(), Exception!");
			Analytics.reportException(PsPlayApplication.getInstance(), exception);
	    }
  }
 
  public final synchronized boolean isDone() { return done; }  
  public final synchronized int getErrorCode() { return errorCode; }
  
  /**
   * Clearing processing in disconnect() makes run() leave its loop and close the streams.
   */
  public final void stopProcessing()
  {
  	disconnect();
  }
  
  /**
   * Marks the session connected before connecting so the sends inside passwordAuthentication are
   * allowed. The engine's connectSignal is set and engineThread notified on every outcome of the
   * setup.
   */
  @Override
	 public final void run()
		 {
		 if(connectingEngine == null) {
			 Analytics.reportError(PsPlayApplication.getInstance(), "MessageProcessor: Processor Thread ID = ***, Error: run(), __mConnectingEngine is null!");
			 return;
		 }
		 int status = 0;
		 markConnected();
		 status = setupConnection();
		 if( status != 0 )
		 {
			 Analytics.reportError(PsPlayApplication.getInstance(), "MessageProcessor: Processor Thread ID = ***, setupConnection failed!");
			 disconnect();
		   markFinished(status);
		   synchronized(connectingEngine.engineThread)
		  	 {
	         connectingEngine.connectSignal = true;
	         connectingEngine.engineThread.notify();
		  	  }
		   return;
		 } else
		 {
			 status = passwordAuthentication();
			 if(status == 0)
			 {
			   synchronized(connectingEngine.engineThread)
			  	 {
		         connectingEngine.connectSignal = true;
		         connectingEngine.engineThread.notify();
			  	  }
				 synchronized(this) 
				 {
					 try {
						 // Blocks until ConnectingEngine.stepTwoDone is set and this object is
						 // notified, then clears the static flag for the next session; an
						 // interrupt is only reported and reading starts anyway.
						 while(ConnectingEngine.stepTwoDone != true)
						 {
							 this.wait();
						 }
						 ConnectingEngine.stepTwoDone = false;
					 } catch (InterruptedException e) {
						 e.printStackTrace();
						 Analytics.reportError(PsPlayApplication.getInstance(), "MessageProcessor: run(), InterruptedException!");
						 Analytics.reportException(PsPlayApplication.getInstance(), e);
					 }
				 }
				 // Polls every 2 ms and exits once processing is false or the input stream has
				 // been nulled.
				 while(true)
				 {
				 	 synchronized(this) {
				 		 if(processing != true)break;
				 	 }
				 	 try {
				 		 Thread.sleep(2);
				 	 } catch (InterruptedException e) {
				 		 e.printStackTrace();
				 		 Analytics.reportError(PsPlayApplication.getInstance(), "MessageProcessor: run(), Thread.sleep(2)..a, InterruptedException!");
				 		 Analytics.reportException(PsPlayApplication.getInstance(), e);
				 	 }
				 	 try {
					 int messageLength = 0;
					 int flag = 0;
				 	 synchronized(this) {
				 		 if(inputStream == null)break;
				 		 // Nothing is read until at least 20 bytes are buffered, so the two header
				 		 // ints can be read without blocking.
				 		 if(inputStream.available() < 20)continue;
		     	   messageLength = inputStream.readInt();
		           flag = inputStream.readInt();
				 		 }
				 	 // the length prefix and the com status must be valid
				 	 if(messageLength < 20 || flag < 0)
		      {
						previewActivity.runOnUiThread(new PreviewTask(previewActivity, "Bad length or com status!", new String(""), -1));
						synchronized(this) {
							processing = false;
		      }
		          continue;
		      }
					 // The prefix also counts the flag word; a prefix of 36 leaves a 32-byte
					 // payload.
					 messageLength = messageLength - intBytes;
					 byte[] messageBytes = new byte[messageLength];
					 boolean complete = false;
				   int offset = 0;
				   int bytesToComplete = messageLength;
				   int length = 0;
				   long currentTime = System.currentTimeMillis();
				   // Each frame must arrive within 30 seconds of its header.
				   long timeOut = currentTime + 30 * 1000;// 30 seconds
				   Properties properties = new Properties();
				   properties.setProperty("TimeConsume", "timeConsume_refresh_read");
				   Analytics.beginTimedEvent(PsPlayApplication.getInstance(), "timeConsume_operate_once", properties);
				   // Reads only what is buffered, capped at the bytes still missing, so it never
				   // reads into the next frame; it stops on completion, deadline, a cleared
				   // processing or a nulled stream.
				   while(true)
				   {
			 			 if(complete) break;
			 			 if(currentTime >= timeOut) break;
			 			 synchronized(this) {
			 				 if(processing != true)break;
			 				 if(inputStream == null)break;
			 				 length = inputStream.available();
			 			 }
		           if(length > bytesToComplete) 
		           {
		        	length = bytesToComplete;
		           }
		           if(length > 0)
		           {
		             synchronized(this) {
		             	if(inputStream == null)break;
			             length = inputStream.read(messageBytes, offset, length);
		               }
		             offset = offset + length;
	               bytesToComplete = bytesToComplete - length;
	          	   if(offset >= messageLength)complete = true;
		           }
		           currentTime = System.currentTimeMillis();
		           if(complete != true)
		           {
			           try {
			 					Thread.sleep(2);
			         } catch (InterruptedException e) {
			        	 e.printStackTrace();
								 Analytics.reportError(PsPlayApplication.getInstance(), "MessageProcessor: run(), Thread.sleep(2)..b, InterruptedException!");
								 Analytics.reportException(PsPlayApplication.getInstance(), e);}
		         }
				   }
				   properties.setProperty("TimeConsume", "timeConsume_refresh_read");
				   Analytics.endTimedEvent(PsPlayApplication.getInstance(), "timeConsume_operate_once", properties);
				   // Stopped early without a timeout means the session was closed, so leave the
				   // outer loop.
				   if(complete != true && currentTime < timeOut)break;
				   // A timed-out frame clears processing, so the loop ends after showing "Time
				   // out!".
				   if(currentTime >= timeOut)
		           {
					    synchronized(this) {
					    processing = false;
					    }
					    previewActivity.runOnUiThread(new PreviewTask(previewActivity, "Time out!", new String(""), -1));
					    continue;
				   }
				   
		  	 // a non-zero com status means the message is not encrypted
		  	 if(flag != 0)
		  	 {
		  		 readDecryptedMessage(messageBytes);
		  	 } else {
		  		   byte[] decryptedBytes = null;
		  		   synchronized(this) {
		  			   // A null cipher means disconnect() ran, so stop reading.
		  			   if(cipher == null)break;
		  			   Properties decryptProperties = new Properties();
		  			   decryptProperties.setProperty("TimeConsume", "timeConsume_refresh_decrypt");
		  			   Analytics.beginTimedEvent(PsPlayApplication.getInstance(), "timeConsume_operate_once", decryptProperties);
				           decryptedBytes = cipher.decrypt(messageBytes);
				           decryptProperties.setProperty("TimeConsume", "timeConsume_refresh_decrypt");
				           Analytics.endTimedEvent(PsPlayApplication.getInstance(), "timeConsume_operate_once", decryptProperties);
				       }
				       if(decryptedBytes != null)readDecryptedMessage(decryptedBytes);
		  	 }
				 	 } catch (Exception exception) {
				 		 Analytics.reportError(PsPlayApplication.getInstance(), "MessageProcessor: Processor Thread ID = ***, ======> !!! runOnUiThread Exception:" + exception.toString());
				 		 Analytics.reportException(PsPlayApplication.getInstance(), exception);
				 		 disconnect();
				 		 markFinished(-5);
				 	 }
				 }
				 // Runs after the loop ends; streams nulled by disconnect() are skipped.
				 try {
					 synchronized(this) {
			        if(inputStream != null)inputStream.close();
			        if(outputStream != null)outputStream.close();
			        if(socket != null)socket.close();
					 }
		        } catch (IOException exception) {
		        	exception.printStackTrace();
							Analytics.reportError(PsPlayApplication.getInstance(), "MessageProcessor: Processor Thread ID = ***, run IOException:" + exception.toString());
							Analytics.reportException(PsPlayApplication.getInstance(), exception);}
			  	 }
			     else// step_1 passwordAuthentication failed...
			  	   {
						 Analytics.reportError(PsPlayApplication.getInstance(), "MessageProcessor: Processor Thread ID = ***, passwordAuthentication failed!");
			  		 disconnect();
		            markFinished(-2);
		            synchronized(connectingEngine.engineThread)
		          	 {
			            connectingEngine.connectSignal = true;
			            connectingEngine.engineThread.notify();
		          	  }
		            return;
				  	   }
		}
		}

}
