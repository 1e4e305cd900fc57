/*
 * Stand-in for Photoshop's remote connection (Photoshop is a host program and is not rebuilt).
 * Own code, written from what the client sends and reads (session/MessageProcessor, AuthenticationReader,
 * TripleDesCipher, KeyDerivation, PreviewActivity, components/RawBitmapDecoder). It listens on a
 * loopback address and shows one document: the image file it is given.
 *
 * Frames are [length][status][payload], length counting the status and the payload. Status 0: the
 * payload is 3DES-encrypted with the client's own TripleDesCipher (so the key is derived from the
 * password exactly as the client derives it); any other status: a plain payload. A payload is
 * [1][transaction id][content type][content]; content types: 1 error text, 2 JavaScript (text),
 * 3 image ([format][data]: format 1 JPEG bytes, format 2 pixmap = width, height, row bytes as
 * 32-bit ints, then colour mode 1, channel count 3, bits per channel 8, then RGB rows).
 *
 * The scripts the client sends are run by a small interpreter of just their statements: string
 * variables, activeDocument.id, "if (documents.length) {...}", action descriptors and
 * executeAction of networkEventSubscribe and sendDocumentThumbnailToNetworkClient. The script's
 * last expression is the reply; an image request first sends the image. A script it cannot run
 * (an unreadable image file, an unknown name) gets an error text "Error\r<why>". Subscribers hear
 * documentChanged when the file changes (checked every 100 ms), closedDocument when it goes and
 * newDocumentViewCreated when it comes back. A payload that does not decrypt (wrong password) is
 * refused with a plain error frame (status 1), and the connection is closed.
 *
 * Start (after a build): mvn -q -o exec:java -Dexec.classpathScope=test
 *   -Dexec.mainClass=photoshop.PhotoshopStandIn -Dexec.args="127.0.0.1 secret123 picture.jpg"
 * arguments: <loopback address> <password> <image file> [port, default 49494 as the app uses]
 */
package photoshop;

import com.tencent.isux.psplay.session.TripleDesCipher;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class PhotoshopStandIn {
	public static final int DEFAULT_PORT = 49494;

	private static final int ERROR_STRING = 1;
	private static final int JAVASCRIPT = 2;
	private static final int IMAGE = 3;
	private static final int MAX_FRAME = 16 << 20;
	private static final int POLL_MS = 100;

	/**
	 * Photoshop runs the whole script as JavaScript; here only this one form of if is handled, and
	 * its body ends at the first closing brace, so a nested block is not read as it would be
	 * there.
	 */
	private static final Pattern IF_DOCUMENTS = Pattern
			.compile("if\\s*\\(\\s*(?:app\\.)?documents\\.length\\s*\\)\\s*\\{([^}]*)\\}");
	private static final Pattern ASSIGN = Pattern.compile("(?:var\\s+)?(\\w+)\\s*=\\s*(.+)");
	private static final Pattern PUT = Pattern
			.compile("\\w+\\.put\\w+\\(\\s*stringIDToTypeID\\(\\s*'(\\w+)'\\s*\\)\\s*,(.+)\\)");
	private static final Pattern EXECUTE = Pattern.compile("executeAction\\(\\s*(\\w+)\\s*,.*\\)");
	private static final Pattern TYPE_ID = Pattern.compile("stringIDToTypeID\\(\\s*'(\\w+)'\\s*\\)");
	private static final Pattern CHAR_CODE = Pattern.compile("String\\.fromCharCode\\(\\s*(\\d+)\\s*\\)");

	static volatile boolean verbose = false;

	private final InetAddress address;
	private final int port;
	private final String password;
	private final File image;
	private final List<Client> clients = new ArrayList<Client>();
	private volatile boolean running;
	private volatile int documentId = 0;
	private int nextDocumentId = 1;
	private ServerSocket server;
	private Thread acceptThread;
	private Thread watchThread;

	public PhotoshopStandIn(String address, String password, File image) throws IOException {
		this(address, password, image, DEFAULT_PORT);
	}

	public PhotoshopStandIn(String address, String password, File image, int port) throws IOException {
		this.address = InetAddress.getByName(address);
		// Unlike Photoshop, whose remote connection serves devices on the local network, this
		// throws for any address that is not loopback, so only programs on the same machine can
		// reach it.
		if (!this.address.isLoopbackAddress()) {
			throw new IllegalArgumentException(address + " is not a loopback address");
		}
		this.password = password;
		this.image = image;
		this.port = port;
	}

	public synchronized void start() throws IOException {
		if (running) {
			return;
		}
		server = new ServerSocket();
		server.setReuseAddress(true);
		try {
			server.bind(new InetSocketAddress(address, port));
		} catch (IOException e) {
			closeQuietly(server);
			throw e;
		}
		running = true;
		final long[] seen = fileState();
		if (seen != null) {
			documentId = nextDocumentId++;
		}
		acceptThread = daemon(new Runnable() {
			public void run() {
				acceptClients();
			}
		}, "Photoshop stand-in: accept");
		watchThread = daemon(new Runnable() {
			public void run() {
				watchFile(seen);
			}
		}, "Photoshop stand-in: watch " + image.getName());
	}

	public void stop() {
		List<Thread> threads = new ArrayList<Thread>();
		synchronized (this) {
			if (!running) {
				return;
			}
			running = false;
			closeQuietly(server);
			threads.add(acceptThread);
			threads.add(watchThread);
			synchronized (clients) {
				for (Client client : clients) {
					closeQuietly(client.socket);
					threads.add(client.thread);
				}
			}
		}
		for (Thread thread : threads) {
			thread.interrupt();
			try {
				thread.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/** The port it listens on (the one given, or the one the system chose for port 0). */
	public int getPort() {
		return server.getLocalPort();
	}

	/** The id of the shown document, 0 while the image file does not exist. */
	public int getDocumentId() {
		return documentId;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 3 || args.length > 4) {
			System.err.println("usage: PhotoshopStandIn <loopback address> <password> <image file> [port]");
			System.exit(2);
		}
		verbose = true;
		PhotoshopStandIn standIn = new PhotoshopStandIn(args[0], args[1], new File(args[2]),
				args.length > 3 ? Integer.parseInt(args[3]) : DEFAULT_PORT);
		standIn.start();
		log("listening on " + args[0] + ":" + standIn.getPort() + " with document " + standIn.getDocumentId()
				+ " = " + args[2] + " (Ctrl+C stops it)");
		new CountDownLatch(1).await();
	}

	private static Thread daemon(Runnable task, String name) {
		Thread thread = new Thread(task, name);
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	private static void log(String message) {
		if (verbose) {
			System.out.println("[Photoshop stand-in] " + message);
		}
	}

	private static void closeQuietly(java.io.Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			// already closed
		}
	}

	private void acceptClients() {
		while (running) {
			Socket socket;
			try {
				socket = server.accept();
			} catch (IOException e) {
				return; // stopped
			}
			synchronized (clients) {
				if (!running) {
					closeQuietly(socket);
					continue;
				}
				try {
					Client client = new Client(socket);
					clients.add(client);
					client.thread = daemon(client, "Photoshop stand-in: client " + socket.getPort());
				} catch (Exception e) {
					log("cannot serve a client: " + e);
					closeQuietly(socket);
				}
			}
		}
	}

	/** Existence, time and size of the image file; null when it does not exist. */
	private long[] fileState() {
		try {
			BasicFileAttributes attributes = Files.readAttributes(image.toPath(), BasicFileAttributes.class);
			long time = attributes.lastModifiedTime().toInstant().getEpochSecond() * 1000000000L
					+ attributes.lastModifiedTime().toInstant().getNano();
			return new long[] { time, attributes.size() };
		} catch (IOException e) {
			return null;
		}
	}

	private void watchFile(long[] seen) {
		while (running) {
			try {
				Thread.sleep(POLL_MS);
			} catch (InterruptedException e) {
				return;
			}
			long[] now = fileState();
			if (seen == null && now == null || seen != null && now != null && seen[0] == now[0] && seen[1] == now[1]) {
				continue;
			}
			String event;
			int id = documentId;
			if (now == null) {
				event = "closedDocument";
				documentId = 0;
			} else if (seen == null) {
				event = "newDocumentViewCreated";
				documentId = id = nextDocumentId++;
			} else {
				event = "documentChanged";
			}
			seen = now;
			log(image.getName() + ": " + event + " " + id);
			synchronized (clients) {
				for (Client client : clients) {
					client.notifyEvent(event, String.valueOf(id));
				}
			}
		}
	}

	private final class Client implements Runnable {
		final Socket socket;
		final DataInputStream in;
		final DataOutputStream out;
		final TripleDesCipher cipher;
		/** event name -> id of the request that subscribed to it */
		final Map<String, Integer> subscriptions = new HashMap<String, Integer>();
		Thread thread;

		Client(Socket socket) throws Exception {
			this.socket = socket;
			in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			// the client's own cipher: its constructor is package-private
			Constructor<TripleDesCipher> constructor = TripleDesCipher.class.getDeclaredConstructor(String.class);
			constructor.setAccessible(true);
			cipher = constructor.newInstance(password);
		}

		public void run() {
			log("client " + socket.getRemoteSocketAddress() + " connected");
			try {
				while (running) {
					int length = in.readInt();
					int status = in.readInt();
					if (length < 4 || length - 4 > MAX_FRAME || status < 0) {
						log("bad length or status: " + length + ", " + status);
						break;
					}
					byte[] payload = new byte[length - 4];
					in.readFully(payload);
					byte[] message = null;
					try {
						message = status == 0 ? cipher.decrypt(payload) : payload;
					} catch (Exception e) {
						// does not decrypt: not this password's key
					}
					if (message == null || message.length < 12 || readInt(message, 0) != 1) {
						log("wrong password: refused");
						synchronized (out) {
							refuse(out, "wrong password");
						}
						break;
					}
					int id = readInt(message, 4);
					int type = readInt(message, 8);
					String script = new String(message, 12, message.length - 12, StandardCharsets.UTF_8);
					try {
						if (type != JAVASCRIPT) {
							throw new IllegalArgumentException("content type " + type + " is not supported");
						}
						String result = runScript(id, script);
						log("request " + id + ": " + (result.isEmpty() ? "done" : result.replace('\r', ' ')));
						send(id, JAVASCRIPT, result.getBytes(StandardCharsets.UTF_8));
					} catch (IllegalArgumentException e) {
						log("request " + id + ": error " + e.getMessage());
						send(id, ERROR_STRING, ("Error\r" + e.getMessage()).getBytes(StandardCharsets.UTF_8));
					}
				}
			} catch (IOException e) {
				// the client left, or stop() closed the socket
			} finally {
				closeQuietly(socket);
				synchronized (clients) {
					clients.remove(this);
				}
				log("client " + socket.getRemoteSocketAddress() + " gone");
			}
		}

		void notifyEvent(String event, String documentId) {
			Integer id;
			synchronized (subscriptions) {
				id = subscriptions.get(event);
			}
			if (id != null) {
				try {
					send(id.intValue(), JAVASCRIPT, (event + "\r" + documentId).getBytes(StandardCharsets.UTF_8));
				} catch (IOException e) {
					closeQuietly(socket);
				}
			}
		}

		/** Runs the client's script and returns its last expression's value. */
		String runScript(int id, String script) throws IOException {
			// a block on the document count runs only while a document is open
			Matcher block = IF_DOCUMENTS.matcher(script);
			StringBuffer program = new StringBuffer();
			while (block.find()) {
				block.appendReplacement(program, Matcher.quoteReplacement(documentId != 0 ? block.group(1) : ""));
			}
			block.appendTail(program);

			Map<String, String> values = new HashMap<String, String>();
			Map<String, String> descriptor = new HashMap<String, String>();
			String result = "";
			// A JavaScript engine such as Photoshop's splits statements by syntax; this splits at
			// every semicolon, even one inside a quoted string.
			for (String statement : program.toString().split(";")) {
				String s = statement.trim();
				if (s.isEmpty()) {
					continue;
				}
				result = "";
				Matcher m;
				if ((m = PUT.matcher(s)).matches()) {
					descriptor.put(m.group(1), evaluate(m.group(2), values));
				} else if ((m = EXECUTE.matcher(s)).matches()) {
					String action = values.get(m.group(1));
					if ("networkEventSubscribe".equals(action)) {
						synchronized (subscriptions) {
							subscriptions.put(descriptor.get("eventIDAttr"), Integer.valueOf(id));
						}
					} else if ("sendDocumentThumbnailToNetworkClient".equals(action)) {
						send(id, IMAGE, thumbnail(descriptor));
					} else {
						// Only these two actions exist here, while Photoshop has many more; any
						// other executeAction gets an error reply.
						throw new IllegalArgumentException("action " + action + " is not available");
					}
				} else if ((m = ASSIGN.matcher(s)).matches() && !s.startsWith("'")) {
					String value = m.group(2).trim();
					// Photoshop keeps each ActionDescriptor as its own object; here every put goes
					// into the one descriptor map, and new ActionDescriptor() clears it. A script
					// that fills two descriptors before executing therefore sees only the keys of
					// the second.
					values.put(m.group(1), value.equals("new ActionDescriptor()") ? "" : evaluate(value, values));
					if (value.equals("new ActionDescriptor()")) {
						descriptor.clear();
					}
				} else {
					result = evaluate(s, values);
				}
			}
			return result;
		}

		/** A sum of string literals, numbers, String.fromCharCode, stringIDToTypeID, variables. */
		String evaluate(String expression, Map<String, String> values) {
			StringBuilder value = new StringBuilder();
			// Every plus sign starts a new term, even one inside quotes, where JavaScript would
			// keep it as text.
			for (String part : expression.split("\\+")) {
				String term = part.trim();
				Matcher m;
				if (term.length() >= 2 && term.startsWith("'") && term.endsWith("'")) {
					value.append(term, 1, term.length() - 1);
				} else if ((m = CHAR_CODE.matcher(term)).matches()) {
					value.append((char) Integer.parseInt(m.group(1)));
				} else if ((m = TYPE_ID.matcher(term)).matches()) {
					value.append(m.group(1));
				} else if (term.equals("activeDocument.id") && documentId != 0) {
					value.append(documentId);
				} else if (term.matches("\\d+")) {
					value.append(term);
				} else if (values.containsKey(term)) {
					value.append(values.get(term));
				} else {
					throw new IllegalArgumentException(term + " is undefined");
				}
			}
			return value.toString();
		}

		/** [format][data] of the document, scaled down to fit the asked width and height. */
		byte[] thumbnail(Map<String, String> descriptor) {
			if (documentId == 0 || !String.valueOf(documentId).equals(descriptor.get("documentID"))) {
				throw new IllegalArgumentException("no document " + descriptor.get("documentID"));
			}
			BufferedImage picture;
			try {
				picture = ImageIO.read(image);
			} catch (IOException e) {
				picture = null;
			}
			if (picture == null) {
				throw new IllegalArgumentException("cannot read " + image.getName());
			}
			int format = number(descriptor, "format");
			double scale = Math.min(1.0, Math.min((double) number(descriptor, "width") / picture.getWidth(),
					(double) number(descriptor, "height") / picture.getHeight()));
			int width = Math.max(1, (int) Math.round(picture.getWidth() * scale));
			int height = Math.max(1, (int) Math.round(picture.getHeight() * scale));
			BufferedImage rgb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D graphics = rgb.createGraphics();
			graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			graphics.drawImage(picture, 0, 0, width, height, null);
			graphics.dispose();

			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream data = new DataOutputStream(bytes);
			try {
				data.write(format);
				if (format == 1) {
					ImageIO.write(rgb, "jpg", data);
				} else if (format == 2) {
					data.writeInt(width);
					data.writeInt(height);
					data.writeInt(width * 3);
					data.write(1); // RGB
					data.write(3);
					data.write(8);
					for (int y = 0; y < height; y++) {
						for (int x = 0; x < width; x++) {
							int pixel = rgb.getRGB(x, y);
							data.write(pixel >> 16);
							data.write(pixel >> 8);
							data.write(pixel);
						}
					}
				} else {
					throw new IllegalArgumentException("format " + format + " is not supported");
				}
				data.flush();
			} catch (IOException e) {
				throw new IllegalArgumentException("cannot encode " + image.getName());
			}
			return bytes.toByteArray();
		}

		int number(Map<String, String> descriptor, String key) {
			try {
				return Integer.parseInt(descriptor.get(key));
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException(key + " is not a number");
			}
		}

		void send(int id, int type, byte[] content) throws IOException {
			byte[] message = new byte[12 + content.length];
			writeInt(message, 0, 1);
			writeInt(message, 4, id);
			writeInt(message, 8, type);
			System.arraycopy(content, 0, message, 12, content.length);
			synchronized (out) {
				byte[] payload;
				try {
					payload = cipher.encrypt(message);
				} catch (Exception e) {
					throw new IOException(e);
				}
				out.writeInt(4 + payload.length);
				out.writeInt(0);
				out.write(payload);
				out.flush();
			}
		}

	}

	/** A plain (status 1) error frame; its id is 0, as the request's id could not be read. */
	private static void refuse(DataOutputStream out, String reason) throws IOException {
		byte[] text = ("Error\r" + reason).getBytes(StandardCharsets.UTF_8);
		byte[] message = new byte[12 + text.length];
		writeInt(message, 0, 1);
		writeInt(message, 8, ERROR_STRING);
		System.arraycopy(text, 0, message, 12, text.length);
		out.writeInt(4 + message.length);
		out.writeInt(1);
		out.write(message);
		out.flush();
	}

	private static int readInt(byte[] bytes, int offset) {
		return (bytes[offset] << 24) | ((bytes[offset + 1] & 0xFF) << 16) | ((bytes[offset + 2] & 0xFF) << 8)
				| (bytes[offset + 3] & 0xFF);
	}

	private static void writeInt(byte[] bytes, int offset, int value) {
		bytes[offset] = (byte) (value >>> 24);
		bytes[offset + 1] = (byte) (value >>> 16);
		bytes[offset + 2] = (byte) (value >>> 8);
		bytes[offset + 3] = (byte) value;
	}
}
