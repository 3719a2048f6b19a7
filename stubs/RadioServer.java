/*
 * start must run before getPort and stop, which use the server and executor it creates. Stream
 * handlers change the listener counters under the object's lock, and the status page reads them
 * under the same lock.
 */
package com.mivorio.dev283381.app341670;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the outside servers the app talks to: a SHOUTcast-style internet radio server
 * (a live stream with ICY metadata and the {@code /7.html} status page) and a podcast host (an
 * RSS 2.0 feed and the audio files its enclosures name). It runs on the JDK's HTTP server, in
 * process ({@code new RadioServer(0).start()}) or alone ({@code java stubs/RadioServer.java PORT}).
 * Everything it sends is computed from its own small state: the song now playing (it changes
 * every minute), the open stream connections and the listeners seen so far.
 */
public final class RadioServer {

	/** Name the stream and the feed announce */
	private static final String STATION_NAME = "Stand-in Radio";

	/** Audio bytes between two ICY metadata blocks */
	private static final int META_INTERVAL = 8000;

	/** Sample rate of the generated audio: 8 kHz, 8-bit, mono, so 64 kbit/s */
	private static final int SAMPLE_RATE = 8000;

	/** Listener slots the status page announces */
	private static final int MAX_LISTENERS = 32;

	/** Length of one song of the live stream, in milliseconds */
	private static final long SONG_MILLIS = 60000;

	/** Episodes the podcast feed lists */
	private static final int EPISODES = 3;

	/** Length of each episode's audio file, in seconds */
	private static final int EPISODE_SECONDS = 2;

	private final int requestedPort;
	private final long startTime = System.currentTimeMillis();
	private final Set<String> uniqueListeners = new HashSet<>();
	private int currentListeners;
	private int peakListeners;
	private HttpServer server;
	private ExecutorService executor;

	/**
	 * Creates a server that will listen on the given port.
	 *
	 * @param port The port to listen on, 0 for any free port
	 */
	public RadioServer(final int port) {
		this.requestedPort = port;
	}

	/**
	 * Starts serving on all local addresses.
	 *
	 * @return This server
	 * @throws IOException If the port cannot be bound
	 */
	public RadioServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(requestedPort), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/stream", new HttpHandler() {
			@Override
			public void handle(final HttpExchange exchange) throws IOException {
				serveStream(exchange);
			}
		});
		server.createContext("/7.html", new HttpHandler() {
			@Override
			public void handle(final HttpExchange exchange) throws IOException {
				send(exchange, 200, "text/html", statusPage().getBytes(StandardCharsets.ISO_8859_1));
			}
		});
		server.createContext("/feed.rss", new HttpHandler() {
			@Override
			public void handle(final HttpExchange exchange) throws IOException {
				send(exchange, 200, "application/rss+xml; charset=utf-8",
				     feed(baseUrl(exchange)).getBytes(StandardCharsets.UTF_8));
			}
		});
		server.createContext("/audio/", new HttpHandler() {
			@Override
			public void handle(final HttpExchange exchange) throws IOException {
				serveAudio(exchange);
			}
		});
		server.start();
		return this;
	}

	/**
	 * Gets the port the server listens on.
	 *
	 * @return The bound port
	 */
	public int getPort() {
		return server.getAddress().getPort();
	}

	/**
	 * Stops the server and ends the open streams.
	 */
	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/**
	 * Gets the title of the song the live stream plays now.
	 *
	 * @return The current song title
	 */
	public String getCurrentTitle() {
		return "Tone " + (songNumber() + 1) + " - " + toneFrequency(songNumber()) + " Hz";
	}

	/** Number of the song now playing, counted from the start, wrapping after five */
	private int songNumber() {
		return (int) ((System.currentTimeMillis() - startTime) / SONG_MILLIS % 5);
	}

	/** Frequency of the tone of a song or episode */
	private static int toneFrequency(final int number) {
		return 220 * (number + 2);
	}

	/** Base URL of this server as the client reached it */
	private String baseUrl(final HttpExchange exchange) {
		final String host = exchange.getRequestHeaders().getFirst("Host");
		return "http://" + (host != null ? host : "localhost:" + getPort());
	}

	/**
	 * SHOUTcast v1 status page: current listeners, stream status, peak listeners, max listeners,
	 * unique listeners, bitrate (kbit/s) and song title, comma separated.
	 */
	private synchronized String statusPage() {
		// The stream status field is always 1 here, whereas a SHOUTcast server reports 0 while no
		// source is connected.
		return "<html><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>"
		       + currentListeners + ",1," + peakListeners + "," + MAX_LISTENERS + ","
		       + uniqueListeners.size() + "," + (SAMPLE_RATE * 8 / 1000) + "," + getCurrentTitle()
		       + "</body></html>";
	}

	/** Podcast RSS 2.0 feed whose items enclose this server's audio files */
	private String feed(final String base) {
		final StringBuilder rss = new StringBuilder();
		rss.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\">\n<channel>\n")
		   .append("<title>").append(STATION_NAME).append(" Podcast</title>\n")
		   .append("<link>").append(base).append("/</link>\n")
		   .append("<description>Tones from ").append(STATION_NAME).append("</description>\n")
		   .append("<category>Music</category>\n")
		   .append("<image><url>").append(base).append("/audio/cover.bmp</url><title>")
		   .append(STATION_NAME).append("</title><link>").append(base).append("/</link></image>\n");
		for (int i = 0; i < EPISODES; i++) {
			rss.append("<item><title>Episode ").append(i + 1).append("</title>")
			   .append("<description>A ").append(toneFrequency(i)).append(" Hz tone</description>")
			   .append("<enclosure url=\"").append(base).append("/audio/episode").append(i + 1)
			   .append(".wav\" length=\"").append(44 + SAMPLE_RATE * EPISODE_SECONDS)
			   .append("\" type=\"audio/wav\"/></item>\n");
		}
		return rss.append("</channel>\n</rss>\n").toString();
	}

	/** Serves /audio/episodeN.wav for each episode of the feed and its cover, 404 for anything else */
	private void serveAudio(final HttpExchange exchange) throws IOException {
		final String name = exchange.getRequestURI().getPath().substring("/audio/".length());
		for (int i = 0; i < EPISODES; i++) {
			if (name.equals("episode" + (i + 1) + ".wav")) {
				final ByteArrayOutputStream wav = new ByteArrayOutputStream();
				final int samples = SAMPLE_RATE * EPISODE_SECONDS;
				wav.write(wavHeader(samples));
				wav.write(tone(toneFrequency(i), 0, samples));
				send(exchange, 200, "audio/wav", wav.toByteArray());
				return;
			}
		}
		if (name.equals("cover.bmp")) {
			send(exchange, 200, "image/bmp", cover());
			return;
		}
		send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.US_ASCII));
	}

	/**
	 * Live stream: an endless WAV tone paced in real time. With "Icy-MetaData: 1" it announces
	 * the interval and puts a StreamTitle block after every META_INTERVAL audio bytes.
	 */
	private void serveStream(final HttpExchange exchange) throws IOException {
		final boolean icy = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
		exchange.getResponseHeaders().add("Content-Type", "audio/wav");
		exchange.getResponseHeaders().add("icy-name", STATION_NAME);
		exchange.getResponseHeaders().add("icy-br", String.valueOf(SAMPLE_RATE * 8 / 1000));
		if (icy) {
			exchange.getResponseHeaders().add("icy-metaint", String.valueOf(META_INTERVAL));
		}
		synchronized (this) {
			currentListeners++;
			peakListeners = Math.max(peakListeners, currentListeners);
			uniqueListeners.add(exchange.getRemoteAddress().getAddress().getHostAddress());
		}
		// Replies with an HTTP 200 status line, where a SHOUTcast v1 server answers ICY 200 OK.
		exchange.sendResponseHeaders(200, 0);
		final OutputStream out = exchange.getResponseBody();
		try {
			// The header announces the longest WAV, since a live stream has no end; it and the
			// samples after it fill the first META_INTERVAL bytes.
			final byte[] header = wavHeader(Integer.MAX_VALUE - 44);
			final byte[] audio = new byte[META_INTERVAL];
			System.arraycopy(header, 0, audio, 0, header.length);
			int fill = header.length;
			long sent = 0;
			final long began = System.currentTimeMillis();
			while (true) {
				final byte[] samples = tone(toneFrequency(songNumber()), sent, META_INTERVAL - fill);
				System.arraycopy(samples, 0, audio, fill, samples.length);
				out.write(audio);
				if (icy) {
					out.write(metadataBlock("StreamTitle='" + getCurrentTitle() + "';"));
				}
				out.flush();
				sent += samples.length;
				fill = 0;
				// Keep to the audio's own pace: one second of samples per second.
				final long due = began + sent * 1000 / SAMPLE_RATE - 1000;
				final long wait = due - System.currentTimeMillis();
				if (wait > 0) {
					Thread.sleep(wait);
				}
			}
		} catch (IOException | InterruptedException ended) {
			// The client closed the connection or the server stopped.
		} finally {
			synchronized (this) {
				currentListeners--;
			}
			exchange.close();
		}
	}

	/** An ICY metadata block: a length byte in 16-byte units, then the text zero-padded */
	private static byte[] metadataBlock(final String text) {
		final byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		final int units = Math.min(255, (bytes.length + 15) / 16);
		final byte[] block = new byte[1 + units * 16];
		block[0] = (byte) units;
		System.arraycopy(bytes, 0, block, 1, Math.min(bytes.length, units * 16));
		return block;
	}

	/** Header of a PCM WAV file: 8 kHz, 8-bit unsigned, mono, with the given sample count */
	private static byte[] wavHeader(final int samples) {
		final ByteArrayOutputStream header = new ByteArrayOutputStream(44);
		header.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
		writeInt(header, 36 + samples, 4);
		header.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
		writeInt(header, 16, 4);
		writeInt(header, 1, 2);
		writeInt(header, 1, 2);
		writeInt(header, SAMPLE_RATE, 4);
		writeInt(header, SAMPLE_RATE, 4);
		writeInt(header, 1, 2);
		writeInt(header, 8, 2);
		header.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
		writeInt(header, samples, 4);
		return header.toByteArray();
	}

	/** Writes a little-endian integer of the given byte width */
	private static void writeInt(final ByteArrayOutputStream out, final int value, final int width) {
		for (int i = 0; i < width; i++) {
			out.write(value >>> (8 * i) & 0xff);
		}
	}

	/** The feed's image: a 16x16 solid orange 24-bit BMP */
	private static byte[] cover() {
		final ByteArrayOutputStream bmp = new ByteArrayOutputStream();
		final int side = 16;
		final int pixels = side * side * 3;
		bmp.writeBytes("BM".getBytes(StandardCharsets.US_ASCII));
		writeInt(bmp, 54 + pixels, 4);
		writeInt(bmp, 0, 4);
		writeInt(bmp, 54, 4);
		writeInt(bmp, 40, 4);
		writeInt(bmp, side, 4);
		writeInt(bmp, side, 4);
		writeInt(bmp, 1, 2);
		writeInt(bmp, 24, 2);
		writeInt(bmp, 0, 4);
		writeInt(bmp, pixels, 4);
		writeInt(bmp, 2835, 4);
		writeInt(bmp, 2835, 4);
		writeInt(bmp, 0, 4);
		writeInt(bmp, 0, 4);
		for (int i = 0; i < side * side; i++) {
			writeInt(bmp, 0x0080ff, 3);
		}
		return bmp.toByteArray();
	}

	/** 8-bit unsigned samples of a sine tone, starting at the given sample index */
	private static byte[] tone(final int frequency, final long first, final int count) {
		final byte[] samples = new byte[count];
		for (int i = 0; i < count; i++) {
			final double t = (double) (first + i) / SAMPLE_RATE;
			samples[i] = (byte) (128 + 60 * Math.sin(2 * Math.PI * frequency * t));
		}
		return samples;
	}

	/** Sends a whole response body */
	private static void send(final HttpExchange exchange, final int status, final String type,
	                         final byte[] body) throws IOException {
		exchange.getResponseHeaders().add("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * Runs the server alone until it is killed.
	 *
	 * @param args The port to listen on
	 * @throws IOException If the port cannot be bound
	 */
	public static void main(final String[] args) throws IOException {
		final RadioServer radio = new RadioServer(Integer.parseInt(args[0])).start();
		System.out.println("Radio server on http://localhost:" + radio.getPort()
		                   + "/ (stream, 7.html, feed.rss, audio/)");
	}
}
