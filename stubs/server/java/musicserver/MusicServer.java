/*
 * Stand-in for the app's music server, which cannot be had here. It serves, on 127.0.0.1, what
 * RequstMusic, DownUtil, UpdataUtil and RemoteImageView ask of it, from the small catalogue in
 * musicserver/catalogue.tsv: song search, new albums, an album's songs, the update check, and the
 * songs, lyrics, covers, song pages and APK that those answers link to.
 *
 * On its own: java -cp target/test-classes musicserver.MusicServer PORT [NEWEST_VERSION]
 */
package musicserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class MusicServer {

	static final int SEARCH_PAGE_SIZE = 5;
	static final int ALBUM_PAGE_SIZE = 3;
	static final Charset GB2312 = Charset.forName("GB2312");

	static class Album {
		String id, name, artist, date;
		Color colour;
		List<Song> songs = new ArrayList<Song>();
	}

	static class Song {
		String id, name;
		int seconds;
		boolean byPage;
		Album album;
	}

	private final HttpServer server;
	private final String newestVersion;
	private final String base;
	private final Map<String, Album> albums = new LinkedHashMap<String, Album>();
	private final Map<String, Song> songs = new LinkedHashMap<String, Song>();

	public MusicServer(int port, String newestVersion) throws IOException {
		this.newestVersion = newestVersion;
		loadCatalogue();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/** The address the app's urlFirst must start with. */
	public String urlFirst() {
		return base + "/WebCatch/servlet/RequstMp3?";
	}

	/** The address the app's urlSecond must start with. */
	public String urlSecond() {
		return base + "/musicpod/album/searchAlbum.json?searchname=";
	}

	public String base() {
		return base;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		MusicServer server = new MusicServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "1.0");
		System.out.println("Music server at " + server.base());
	}

	private void loadCatalogue() throws IOException {
		for (String line : readLines("catalogue.tsv")) {
			String[] f = line.split("\t");
			if (f[0].equals("album")) {
				Album album = new Album();
				album.id = f[1];
				album.name = f[2];
				album.artist = f[3];
				album.date = f[4];
				album.colour = new Color(Integer.parseInt(f[5], 16));
				albums.put(album.id, album);
			} else if (f[0].equals("song")) {
				Song song = new Song();
				song.id = f[1];
				song.album = albums.get(f[2]);
				song.name = f[3];
				song.seconds = Integer.parseInt(f[4]);
				song.byPage = f[5].equals("page");
				song.album.songs.add(song);
				songs.put(song.id, song);
			}
		}
	}

	private static List<String> readLines(String name) throws IOException {
		InputStream in = MusicServer.class.getResourceAsStream(name);
		if (in == null) {
			return null;
		}
		List<String> lines = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		for (String line; (line = reader.readLine()) != null;) {
			if (!line.startsWith("#") && !line.isEmpty()) {
				lines.add(line);
			}
		}
		reader.close();
		return lines;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getRawPath();
			Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
			Matcher m;
			if (path.equals("/musicpod/album/searchAlbum.json")) {
				send(exchange, 200, "application/json; charset=UTF-8", songsJson(search(query.get("searchname")), query.get("index")));
			} else if (path.equals("/WebCatch/servlet/RequstMp3")) {
				send(exchange, 200, "application/json; charset=UTF-8", servlet(query));
			} else if (path.equals("/WebCatch/servlet/uploadapk")) {
				String answer = compareVersions(query.get("v"), newestVersion) < 0
						? base + "/apk/cancern-" + newestVersion + ".apk" : "";
				send(exchange, 200, "text/plain; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
			} else if ((m = match("/song/(\\w+)\\.mp3", path)) != null && songs.containsKey(m.group(1))) {
				send(exchange, 200, "audio/mpeg", silentMp3(songs.get(m.group(1)).seconds));
			} else if ((m = match("/lrc/(\\w+)\\.lrc", path)) != null && readLines("lrc/" + m.group(1) + ".lrc") != null) {
				String text = String.join("\n", readLines("lrc/" + m.group(1) + ".lrc")) + "\n";
				send(exchange, 200, "text/plain; charset=GB2312", text.getBytes(GB2312));
			} else if ((m = match("/cover/(\\w+)/1\\.(\\d+)\\.jpg", path)) != null && albums.containsKey(m.group(1))) {
				send(exchange, 200, "image/jpeg", cover(albums.get(m.group(1)).colour, Integer.parseInt(m.group(2))));
			} else if ((m = match("/page/(\\w+)\\.html", path)) != null && songs.containsKey(m.group(1))) {
				String html = "<html><body><div class=\"dlinfo\"><div class=\"dl\"><a href=\"" + base + "/song/"
						+ m.group(1) + ".mp3\">Download</a></div></div></body></html>";
				send(exchange, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
			} else if ((m = match("/apk/cancern-([\\d.]+)\\.apk", path)) != null && m.group(1).equals(newestVersion)) {
				send(exchange, 200, "application/vnd.android.package-archive", apk(newestVersion));
			} else {
				send(exchange, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			send(exchange, 400, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private byte[] servlet(Map<String, String> query) {
		String rtype = query.get("rtype");
		if ("1".equals(rtype)) {
			List<Album> newest = new ArrayList<Album>(albums.values());
			newest.sort((a, b) -> b.date.compareTo(a.date));
			int start = (Integer.parseInt(query.get("start")) - 1) * ALBUM_PAGE_SIZE;
			StringBuilder json = new StringBuilder("[");
			for (int i = Math.max(start, 0); i < Math.min(start + ALBUM_PAGE_SIZE, newest.size()); i++) {
				Album album = newest.get(i);
				Map<String, Object> o = new LinkedHashMap<String, Object>();
				o.put("albumPic", coverUrl(album));
				o.put("albumName", album.name);
				o.put("albumauthor", album.artist);
				o.put("albumTime", album.date);
				o.put("albumUrl", albumUrl(album));
				o.put("albumauthorUrl", urlSecond() + URLEncoder.encode(album.artist, StandardCharsets.UTF_8));
				json.append(json.length() > 1 ? "," : "").append(toJson(o));
			}
			return json.append("]").toString().getBytes(StandardCharsets.UTF_8);
		} else if ("2".equals(rtype)) {
			for (Album album : albums.values()) {
				if (albumUrl(album).equals(query.get("searchname"))) {
					return songsJson(album.songs, null);
				}
			}
			return songsJson(new ArrayList<Song>(), null);
		} else if ("3".equals(rtype)) {
			return songsJson(search(query.get("searchname")), query.get("start"));
		}
		throw new IllegalArgumentException("unknown rtype " + rtype);
	}

	/** The songs whose name, artist or album holds the word, ignoring case. */
	private List<Song> search(String word) {
		String w = word.toLowerCase();
		List<Song> found = new ArrayList<Song>();
		for (Song song : songs.values()) {
			if (song.name.toLowerCase().contains(w) || song.album.artist.toLowerCase().contains(w)
					|| song.album.name.toLowerCase().contains(w)) {
				found.add(song);
			}
		}
		return found;
	}

	/** One page (from 0) of the songs, or all of them when page is null. */
	private byte[] songsJson(List<Song> list, String page) {
		int from = 0, to = list.size();
		if (page != null) {
			from = Math.min(Integer.parseInt(page) * SEARCH_PAGE_SIZE, list.size());
			to = Math.min(from + SEARCH_PAGE_SIZE, list.size());
		}
		StringBuilder json = new StringBuilder("[");
		for (Song song : list.subList(from, to)) {
			Map<String, Object> o = new LinkedHashMap<String, Object>();
			o.put("songId", Integer.valueOf(song.id));
			o.put("songName", song.name);
			o.put("albumName", song.album.name);
			o.put("albumId", Integer.valueOf(song.album.id));
			o.put("showLink", song.byPage ? "" : base + "/song/" + song.id + ".mp3");
			if (song.byPage) {
				o.put("windowOpenLink", base + "/page/" + song.id + ".html");
			}
			o.put("songPicSmall", coverUrl(song.album));
			o.put("songPicBig", coverUrl(song.album));
			o.put("lrcLink", base + "/lrc/" + song.id + ".lrc");
			o.put("time", song.seconds);
			o.put("artistName", song.album.artist);
			o.put("queryId", Integer.valueOf(song.id));
			json.append(json.length() > 1 ? "," : "").append(toJson(o));
		}
		return json.append("]").toString().getBytes(StandardCharsets.UTF_8);
	}

	private String coverUrl(Album album) {
		return base + "/cover/" + album.id + "/1.100.jpg";
	}

	private String albumUrl(Album album) {
		return base + "/album/" + album.id;
	}

	/** A JSON object in plain ASCII: every other character is written as a \\u escape. */
	static String toJson(Map<String, Object> object) {
		StringBuilder json = new StringBuilder("{");
		for (Map.Entry<String, Object> e : object.entrySet()) {
			json.append(json.length() > 1 ? "," : "").append(quote(e.getKey())).append(':');
			json.append(e.getValue() instanceof String ? quote((String) e.getValue()) : e.getValue());
		}
		return json.append('}').toString();
	}

	static String quote(String s) {
		StringBuilder out = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				out.append('\\').append(c);
			} else if (c < 0x20 || c > 0x7e) {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.append('"').toString();
	}

	/**
	 * The client sends Chinese words percent-encoded in UTF-8 and other words in GB2312: the bytes
	 * are read as UTF-8 when they are valid UTF-8, else as GB2312.
	 */
	static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery == null) {
			return query;
		}
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
			}
		}
		return query;
	}

	static String decode(String raw) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < raw.length(); i++) {
			char c = raw.charAt(i);
			if (c == '%' && i + 2 < raw.length()) {
				bytes.write(Integer.parseInt(raw.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c == '+') {
				bytes.write(' ');
			} else {
				byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				bytes.write(b, 0, b.length);
			}
		}
		try {
			return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(bytes.toByteArray())).toString();
		} catch (CharacterCodingException e) {
			return new String(bytes.toByteArray(), GB2312);
		}
	}

	/** Compares dotted version numbers: negative when a is older than b. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return Integer.compare(p, q);
			}
		}
		return 0;
	}

	/** Silent MPEG-1 layer III mono frames at 32 kbit/s, 44.1 kHz, lasting the given seconds. */
	static byte[] silentMp3(int seconds) {
		int frames = seconds * 44100 / 1152;
		byte[] mp3 = new byte[frames * 104];
		for (int f = 0; f < frames; f++) {
			mp3[f * 104] = (byte) 0xFF;
			mp3[f * 104 + 1] = (byte) 0xFB;
			mp3[f * 104 + 2] = (byte) 0x10;
			mp3[f * 104 + 3] = (byte) 0xC0;
		}
		return mp3;
	}

	/** A square JPEG of the album's colour, size pixels wide. */
	static byte[] cover(Color colour, int size) throws IOException {
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < size; x++) {
			for (int y = 0; y < size; y++) {
				image.setRGB(x, y, colour.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	/** A package archive that names its version. */
	static byte[] apk(String version) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry("version.txt"));
		zip.write(version.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return out.toByteArray();
	}

	private static Matcher match(String regex, String path) {
		Matcher m = Pattern.compile(regex).matcher(path);
		return m.matches() ? m : null;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
