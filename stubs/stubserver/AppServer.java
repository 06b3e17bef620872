/*
 * Stand-in for the maker's app server script api/dbcli.php, for running PenArt under Robolectric and in
 * trials on this machine. It answers every request the app sends from a data folder:
 *   POST /api/dbcli.php?cmd=getlist&type=T    T.json, a JSON array (T: newsfeed, moreapps, frames, assets)
 *   POST /api/dbcli.php?cmd=checkver          checkver.json, a JSON object (likewise checkapp, checkbonus)
 *   POST /api/dbcli.php?cmd=launch            records the query and form fields, answers ads.json
 *   GET  /files/NAME                          files/NAME
 * A missing data file answers 404. "{base}" in a JSON file becomes this server's own root
 * (http://HOST:PORT, as the client addressed it), so the sample data works on any port.
 * Basic auth is accepted as sent and recorded with each launch.
 *
 * Run: java stubserver.AppServer DATA_FOLDER [PORT, default 8090]
 * In a test: AppServer s = AppServer.start(dir, 0); BaseAPI.baseUrl = s.getBaseUrl(); ... s.stop();
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class AppServer {
	private final File dataDir;
	private final HttpServer server;
	private final List<Map<String, String>> launches = new CopyOnWriteArrayList<Map<String, String>>();

	public static void main(String[] args) throws IOException {
		int port = (args.length > 1) ? Integer.parseInt(args[1]) : 8090;
		AppServer s = start(new File(args[0]), port);
		System.out.println("App server on " + s.getBaseUrl() + ", data from " + s.dataDir.getAbsolutePath());
	}

	/**
	 * Starts serving on 127.0.0.1; port 0 picks a free port (see getPort).
	 */
	public static AppServer start(File dataDir, int port) throws IOException {
		return new AppServer(dataDir, port);
	}

	private AppServer(File dataDir, int port) throws IOException {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api/dbcli.php", this::handleApi);
		server.createContext("/files/", this::handleFile);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	/**
	 * One map per launch, in arrival order: the query fields (cmd, type, app), then the form fields,
	 * then "Authorization" with the header as sent (if any).
	 */
	public List<Map<String, String>> getLaunches() {
		return Collections.unmodifiableList(launches);
	}

	private void handleApi(HttpExchange ex) throws IOException {
		try {
			Map<String, String> fields = new LinkedHashMap<String, String>();
			parseFields(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, fields);
			String cmd = String.valueOf(fields.get("cmd"));
			String type = String.valueOf(fields.get("type"));

			String dataName;
			if (cmd.equals("getlist") && type.matches("newsfeed|moreapps|frames|assets")) {
				dataName = type + ".json";
			} else if (cmd.matches("checkver|checkapp|checkbonus")) {
				dataName = cmd + ".json";
			} else if (cmd.equals("launch")) {
				String contentType = ex.getRequestHeaders().getFirst("Content-Type");
				parseFields(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1),
						formCharset(contentType), fields);
				String auth = ex.getRequestHeaders().getFirst("Authorization");
				if (auth != null) fields.put("Authorization", auth);
				launches.add(fields);
				System.out.println("launch " + fields);
				dataName = "ads.json";
			} else {
				send(ex, 400, "text/plain", ("unknown cmd " + cmd).getBytes(StandardCharsets.UTF_8));
				return;
			}

			File file = new File(dataDir, dataName);
			if (!file.isFile()) {
				send(ex, 404, "text/plain", ("no " + dataName).getBytes(StandardCharsets.UTF_8));
				return;
			}
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + ((host != null) ? host : "127.0.0.1:" + getPort());
			String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("{base}", base);
			send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void handleFile(HttpExchange ex) throws IOException {
		try {
			String name = ex.getRequestURI().getPath().substring("/files/".length());
			File file = new File(new File(dataDir, "files"), name);
			// Plain names only: nothing outside files/ is served.
			if (!name.matches("[A-Za-z0-9_-][A-Za-z0-9._-]*") || !file.isFile()) {
				send(ex, 404, "text/plain", ("no file " + name).getBytes(StandardCharsets.UTF_8));
				return;
			}
			String type = URLConnection.guessContentTypeFromName(name);
			send(ex, 200, (type != null) ? type : "application/octet-stream", Files.readAllBytes(file.toPath()));
		} finally {
			ex.close();
		}
	}

	/**
	 * A form body names its charset in the Content-Type; without one it is ISO-8859-1, the form
	 * entity's default.
	 */
	private static Charset formCharset(String contentType) {
		int i = (contentType == null) ? -1 : contentType.toLowerCase().indexOf("charset=");
		return (i < 0) ? StandardCharsets.ISO_8859_1 : Charset.forName(contentType.substring(i + 8).trim());
	}

	/** Adds the name=value pairs of a query string or form body; a repeated name keeps its last value. */
	private static void parseFields(String text, Charset charset, Map<String, String> fields) {
		if (text == null || text.isEmpty()) return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String name = (eq < 0) ? pair : pair.substring(0, eq);
			String value = (eq < 0) ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(name, charset), URLDecoder.decode(value, charset));
		}
	}

	private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
