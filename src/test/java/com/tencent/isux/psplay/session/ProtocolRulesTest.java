/*
 * Checks the client's framing on the wire. Each frame is a big-endian length counting the 4-byte
 * status and the payload, then the status, then the payload: status 0 carries a
 * TripleDesCipher-encrypted message, status 1 a plain one. A message is version, id and type ints
 * followed by UTF-8 content. Session runs a real MessageProcessor against a local ServerSocket and
 * plays the host through the handshake. The other tests call readDecryptedMessage and
 * AuthenticationReader on in-memory streams and count main-looper posts to tell whether a message
 * was handed to the UI.
 */
package com.tencent.isux.psplay.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.isux.psplay.PreviewActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The client's framing, ids and reactions to bad frames, through MessageProcessor and AuthenticationReader. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolRulesTest {

	@Test
	public void aBadLengthEndsTheSessionWithATip() throws Exception {
		// Try-with-resources closes the session before the server socket, in reverse order.
		try (ServerSocket host = listen(); Session session = new Session(host)) {
			// A status 0 frame of 16 bytes whose payload is 12 zero bytes; the client must hang
			// up, which the host sees as end of stream.
			session.out.write(frame(0, new byte[12]));
			assertEquals(-1, session.in.read());
			session.processor.join(10000);
			assertFalse(session.processor.isAlive());
			assertFalse(shadowOf(Looper.getMainLooper()).isIdle()); // "Bad length or com status!" posted
		}
	}

	@Test
	public void stopProcessingHangsUp() throws Exception {
		try (ServerSocket host = listen(); Session session = new Session(host)) {
			// stopProcessing closes the connection, so the host's next read ends the stream.
			session.processor.stopProcessing();
			assertEquals(-1, session.in.read());
		}
	}

	private static ServerSocket listen() throws Exception {
		// the port is the app's own; another test run on this machine may hold it a while
		for (long end = System.currentTimeMillis() + 120000;; Thread.sleep(200)) {
			ServerSocket host = new ServerSocket();
			// Address reuse lets the bind succeed while an earlier connection on the port lingers
			// closed.
			host.setReuseAddress(true);
			try {
				host.bind(new InetSocketAddress("127.0.0.1", 49494));
				return host;
			} catch (BindException busy) {
				host.close();
				if (System.currentTimeMillis() > end) {
					throw busy;
				}
			}
		}
	}

	/** A connected MessageProcessor past its start: the host side checks each frame's ids on the way. */
	private static final class Session implements AutoCloseable {
		final MessageProcessor processor;
		final Socket socket;
		final DataInputStream in;
		final DataOutputStream out;

		Session(ServerSocket host) throws Exception {
			ConnectingEngine engine = new ConnectingEngine();
			// A bare Thread object used only as the monitor the processor notifies when it sets
			// connectSignal.
			engine.engineThread = new Thread();
			processor = new MessageProcessor(engine, "127.0.0.1", "secret123");
			processor.setPreviewActivity(Robolectric.buildActivity(PreviewActivity.class).get());
			// Runs the activity's pending main-looper work first, so later checks see only what
			// the processor posts.
			shadowOf(Looper.getMainLooper()).idle();
			// start connects to the address given and the port listen bound, so accept returns its
			// socket.
			processor.start();
			socket = host.accept();
			// A 10-second read timeout turns a silent client into a failed read instead of a hang.
			socket.setSoTimeout(10000);
			in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(socket.getOutputStream());
			TripleDesCipher cipher = new TripleDesCipher("secret123");

			// The handshake script goes out with id 0; after a plain id 0 answer, a second id 0
			// script asks for the document id, then ids 1 to 5 subscribe to the five events in
			// order.
			assertEquals("var docID = '0';\n", readScript(in, cipher, 0));
			out.write(frame(1, message(1, 0, 1, "plain answer")));
			assertTrue(readScript(in, cipher, 0).endsWith("'documentID' + String.fromCharCode(13) + docID;\n"));
			String[] events = { "closedDocument", "newDocumentViewCreated", "currentDocumentChanged",
					"activeViewChanged", "documentChanged" };
			for (int id = 1; id <= 5; id++) {
				assertTrue(readScript(in, cipher, id).contains("stringIDToTypeID( '" + events[id - 1] + "' )"));
			}
			synchronized (engine.engineThread) {
				// The loop re-checks the flag after every wake-up, so a spurious or early notify
				// cannot end the wait too soon.
				while (!ConnectingEngine.connectSignal) {
					engine.engineThread.wait(10000);
				}
			}
			assertFalse(processor.isDone());
			// The processor waits on itself for stepTwoDone, so the flag is set and notify is
			// called under its lock.
			synchronized (processor) {
				ConnectingEngine.stepTwoDone = true;
				processor.notify();
			}
			Thread.sleep(200); // the authentication reader has stopped reading
		}

		@Override
		public void close() throws IOException {
			socket.close();
			new ConnectingEngine(); // resets the engine's static flags
		}
	}

	@Test
	public void repliesAreDispatchedByIdAndContentType() throws Exception {
		// The no-argument processor has no socket; only its dispatching is used.
		MessageProcessor processor = new MessageProcessor();
		processor.setPreviewActivity(Robolectric.buildActivity(PreviewActivity.class).get());
		processor.addPendingId(6); // image request 6 was cancelled by a newer one

		// Arguments are version, id, type and content: the first reply with the pending id 6 is
		// swallowed, and the id is then cleared.
		assertFalse(dispatched(processor, message(1, 6, 3, "\1jpeg")));
		assertTrue(dispatched(processor, message(1, 6, 2, "subscribeSuccess\rYES"))); // dropped once only
		// For id 7, type 3 content starting with a format byte and type 1 text are both posted.
		assertTrue(dispatched(processor, message(1, 7, 3, "\1jpeg")));
		assertTrue(dispatched(processor, message(1, 7, 1, "subscribeSuccess\rYES")));
		// Type 2 "Image Request Sent", type 4, and version 2 are all dropped.
		assertFalse(dispatched(processor, message(1, 7, 2, "Image Request Sent")));
		assertFalse(dispatched(processor, message(1, 7, 4, "subscribeSuccess\rYES")));
		assertFalse(dispatched(processor, message(2, 7, 2, "subscribeSuccess\rYES")));
		assertFalse(dispatched(processor, message(1, 0, 1, "Error\rwrong password"))); // the next request's id
	}

	@Test
	public void authenticationReaderRunsOnlyOnAGoodFrame() throws Exception {
		MessageProcessor processor = new MessageProcessor();
		// The cipher is set directly, so no handshake is needed to encrypt or decrypt.
		processor.cipher = new TripleDesCipher("secret123");
		byte[] encrypted = processor.cipher.encrypt(message(1, 0, 2, ""));

		// A decryptable status 0 frame and any status 1 frame start the reader, even one with an
		// error reply; 12 undecryptable bytes or status -1 do not.
		assertTrue(readerRuns(processor, frame(0, encrypted)));
		assertTrue(readerRuns(processor, frame(1, message(1, 0, 1, "Error\rwrong password"))));
		assertFalse(readerRuns(processor, frame(0, new byte[12])));
		assertFalse(readerRuns(processor, frame(-1, encrypted)));

		// an encrypted reply is handed on like a plain one
		processor.setPreviewActivity(Robolectric.buildActivity(PreviewActivity.class).get());
		// Idles first so posts from building the activity are not counted.
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		main.idle();
		assertTrue(readerRuns(processor, frame(0, processor.cipher.encrypt(message(1, 3, 2, "documentID\r1")))));
		// A pending post shows the decrypted id 3 reply reached the UI just as a plain one would.
		assertFalse(main.isIdle());
		main.idle();

		// it reads the password reply alone: the next frame stays in the stream for the processor
		byte[] next = frame(1, message(1, 0, 1, "documentID\r1"));
		ByteArrayOutputStream both = new ByteArrayOutputStream();
		both.write(frame(0, encrypted));
		both.write(next);
		processor.inputStream = new DataInputStream(new ByteArrayInputStream(both.toByteArray()));
		AuthenticationReader reader = new AuthenticationReader(processor);
		reader.start();
		reader.join(5000);
		assertFalse(reader.isAlive());
		// The reader consumed exactly one frame: the bytes left equal the second frame's length.
		assertEquals(next.length, processor.inputStream.available());
	}

	@Test
	public void everyPasswordGetsItsKeyFromPbkdf2() throws Exception {
		byte[] salt = "any salt".getBytes(StandardCharsets.UTF_8);
		byte[] expected = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
				.generateSecret(new PBEKeySpec("Swordfish".toCharArray(), salt, 1000, 192)).getEncoded();
		assertArrayEquals(expected, KeyDerivation.deriveKey("Swordfish".getBytes(StandardCharsets.UTF_8), salt));
	}

	private static boolean dispatched(MessageProcessor processor, byte[] message) throws InterruptedException {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Drains the looper first, so a non-idle looper after the call can only mean this message
		// was posted; the second idle leaves it clean for the next call.
		main.idle();
		Thread reader = new Thread(() -> processor.readDecryptedMessage(message));
		reader.start();
		reader.join(5000);
		boolean posted = !main.isIdle();
		main.idle();
		return posted;
	}

	private static boolean readerRuns(MessageProcessor processor, byte[] bytes) throws InterruptedException {
		processor.inputStream = new DataInputStream(new ByteArrayInputStream(bytes));
		AuthenticationReader reader = new AuthenticationReader(processor);
		reader.start();
		long end = System.currentTimeMillis() + 5000;
		// Waits up to 5 s for the reader to start running or to exit on a bad frame.
		while (!reader.running && reader.isAlive() && System.currentTimeMillis() < end) {
			Thread.sleep(5);
		}
		synchronized (processor) {
			// stopRequested is set under the processor's lock, and the reader must then end within
			// the join.
			reader.stopRequested = true;
		}
		reader.join(5000);
		assertFalse(reader.isAlive());
		// Returns whether the reader got as far as running.
		return reader.running;
	}

	private static String readScript(DataInputStream in, TripleDesCipher cipher, int id) throws Exception {
		// The length includes the 4-byte status, so the payload is 4 shorter; the status must be
		// 0, an encrypted frame.
		byte[] payload = new byte[in.readInt() - 4];
		assertEquals(0, in.readInt());
		in.readFully(payload);
		DataInputStream message = new DataInputStream(new ByteArrayInputStream(cipher.decrypt(payload)));
		// Every script is version 1 with the expected id and type 2, and the rest is the UTF-8
		// script text.
		assertEquals(1, message.readInt());
		assertEquals(id, message.readInt());
		assertEquals(2, message.readInt());
		return new String(message.readAllBytes(), StandardCharsets.UTF_8);
	}

	private static byte[] message(int version, int id, int type, String content) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(version);
		out.writeInt(id);
		out.writeInt(type);
		// The message carries no length of its own; the frame around it does.
		out.write(content.getBytes(StandardCharsets.UTF_8));
		return bytes.toByteArray();
	}

	/** [length][status][payload]; the length counts status and payload */
	private static byte[] frame(int status, byte[] payload) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// e.g. a 12-byte payload gives a length of 16.
		out.writeInt(4 + payload.length);
		out.writeInt(status);
		out.write(payload);
		return bytes.toByteArray();
	}
}
