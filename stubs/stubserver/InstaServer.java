/*
 * Stand-in for the Instagram API (OAuth login and v1 endpoints), for running PenArt under
 * Robolectric: a small HTTPS server on 127.0.0.1 that answers the calls InstaMgr makes from a data
 * folder (users.json, media/<user id>.json, popular.json; "${base}" in them becomes this server's
 * https://localhost:<port>) with the key that folder ships (insta.p12, CN=localhost, SAN
 * localhost and 127.0.0.1; the test run trusts it through javax.net.ssl.trustStore in pom.xml).
 * Point InstaMgr.apiHost at "https://localhost:<port>" before init.
 *
 * /oauth/authorize/      login page; a posted (or GET) username of a known user redirects (302) to
 *                        redirect_uri?code=...
 * /oauth/access_token    POST form: code issued above (same client_id and redirect_uri) gives
 *                        {"access_token", "user"}
 * /v1/users/search       q matched against usernames and full names (exact username first)
 * /v1/users/<id|self>/media/recent/, /v1/media/popular   need an issued access_token
 * Errors answer HTTP 400 with meta.code (OAuth errors with a top-level code).
 *
 * Run: java stubserver.InstaServer <data folder> <port>
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Issued codes and access tokens live only in this object's two maps, so a restart forgets them
 * all, unlike the real service, whose tokens outlast any one server process; user and media data
 * are read afresh from the data folder on every request.
 */
public class InstaServer
{
	public static final String KEY_PASSWORD = "changeit";

	private final File dataDir;
	private String base;
	private final SecureRandom random = new SecureRandom();
	// code -> {userId, clientId, redirectUri}; a code is good for one exchange
	private final Map<String, String[]> codes = new ConcurrentHashMap<String, String[]>();
	// access token -> userId
	private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();

	private InstaServer(File dataDir)
	{
		this.dataDir = dataDir;
	}

	public static void main(String[] args) throws Exception
	{
		HttpsServer server = start(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("InstaServer on https://localhost:" + server.getAddress().getPort());
	}

	/**
	 * Serves dataDir on 127.0.0.1:port (0 picks a free port: read it from getAddress()); stop(0)
	 * ends it.
	 */
	public static HttpsServer start(File dataDir, int port) throws Exception
	{
		InstaServer insta = new InstaServer(dataDir);
		KeyStore keyStore = loadKey(dataDir);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, KEY_PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", insta::handle);
		insta.base = "https://localhost:" + server.getAddress().getPort();
		server.start();
		return server;
	}

	private static KeyStore loadKey(File dataDir) throws Exception
	{
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(new File(dataDir, "insta.p12")))
		{
			keyStore.load(in, KEY_PASSWORD.toCharArray());
		}
		return keyStore;
	}

	private void handle(HttpExchange ex) throws IOException
	{
		try
		{
			String path = ex.getRequestURI().getPath();
			Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
			if (ex.getRequestMethod().equalsIgnoreCase("POST"))
			{
				params.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			}

			if (path.matches("/oauth/authorize/?"))
			{
				authorize(ex, params);
			}
			else if (path.equals("/oauth/access_token"))
			{
				accessToken(ex, params);
			}
			else if (path.equals("/v1/users/search"))
			{
				search(ex, params);
			}
			else if (path.matches("/v1/users/[^/]+/media/recent/?"))
			{
				userMedia(ex, params, path.split("/")[3]);
			}
			else if (path.equals("/v1/media/popular"))
			{
				if (userOf(ex, params) != null) answer(ex, 200, ok(readData("popular.json")));
			}
			else
			{
				answer(ex, 404, error(404, "APINotFoundError", "invalid path " + path));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8", "{\"meta\":{\"error_type\":\"APIError\",\"code\":500}}");
		}
		finally
		{
			ex.close();
		}
	}

	private void authorize(HttpExchange ex, Map<String, String> params) throws Exception
	{
		String clientId = params.get("client_id");
		String redirectUri = params.get("redirect_uri");
		if (clientId == null || clientId.isEmpty() || redirectUri == null || !"code".equals(params.get("response_type")))
		{
			answer(ex, 400, oauthError("You must include a valid client_id, response_type, and redirect_uri parameters"));
			return;
		}

		// Only the username is looked up and the password field is never checked, whereas
		// Instagram's login rejects a wrong password.
		String userName = params.get("username");
		JSONObject user = (userName == null) ? null : findUser("username", userName);
		if (user == null)
		{
			String html = "<html><body><h3>Log in</h3>"
					+ (userName == null ? "" : "<p>Unknown user " + userName.replace("<", "&lt;") + "</p>")
					+ "<form method=\"post\" action=\"/oauth/authorize/\">"
					+ "<input type=\"hidden\" name=\"client_id\" value=\"" + attr(clientId) + "\"/>"
					+ "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + attr(redirectUri) + "\"/>"
					+ "<input type=\"hidden\" name=\"response_type\" value=\"code\"/>"
					+ "<input name=\"username\"/><input type=\"password\" name=\"password\"/>"
					+ "<input type=\"submit\" value=\"Log in\"/></form></body></html>";
			send(ex, 200, "text/html; charset=utf-8", html);
			return;
		}

		String code = newId();
		codes.put(code, new String[] { user.getString("id"), clientId, redirectUri });
		ex.getResponseHeaders().set("Location", redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code=" + code);
		send(ex, 302, "text/html; charset=utf-8", "");
	}

	private void accessToken(HttpExchange ex, Map<String, String> params) throws Exception
	{
		String code = params.get("code");
		String[] issued = (code == null) ? null : codes.remove(code);
		// The exchange checks the grant type, code, client_id and redirect_uri but never
		// client_secret, which Instagram's token endpoint requires.
		if (!"authorization_code".equals(params.get("grant_type")) || issued == null
				|| !issued[1].equals(params.get("client_id")) || !issued[2].equals(params.get("redirect_uri")))
		{
			answer(ex, 400, oauthError("No matching code found."));
			return;
		}

		String token = issued[0] + "." + newId();
		tokens.put(token, issued[0]);
		JSONObject user = findUser("id", issued[0]);
		JSONObject json = new JSONObject();
		json.put("access_token", token);
		json.put("user", user);
		answer(ex, 200, json);
	}

	private void search(HttpExchange ex, Map<String, String> params) throws Exception
	{
		String q = params.get("q");
		if (params.get("client_id") == null && params.get("access_token") == null)
		{
			answer(ex, 400, error(400, "OAuthParameterException", "Missing client_id or access_token URL parameter."));
			return;
		}
		if (q == null || q.isEmpty())
		{
			answer(ex, 400, error(400, "APIInvalidParametersError", "Missing q parameter."));
			return;
		}

		String needle = q.toLowerCase();
		JSONArray users = readData("users.json");
		JSONArray found = new JSONArray();
		for (int i = 0; i < users.length(); i++)
		{
			JSONObject user = users.getJSONObject(i);
			if (user.getString("username").equalsIgnoreCase(q))
			{
				found.put(user);
			}
		}
		for (int i = 0; i < users.length(); i++)
		{
			JSONObject user = users.getJSONObject(i);
			if (!user.getString("username").equalsIgnoreCase(q) && (user.getString("username").toLowerCase().contains(needle)
					|| user.optString("full_name").toLowerCase().contains(needle)))
			{
				found.put(user);
			}
		}
		answer(ex, 200, ok(found));
	}

	private void userMedia(HttpExchange ex, Map<String, String> params, String userId) throws Exception
	{
		String self = userOf(ex, params);
		if (self == null) return;

		if (userId.equals("self")) userId = self;
		if (findUser("id", userId) == null)
		{
			answer(ex, 400, error(400, "APINotFoundError", "this user does not exist"));
			return;
		}
		answer(ex, 200, ok(readData("media/" + userId + ".json")));
	}

	/**
	 * The user id of the request's access token; answers the OAuth error and gives null when the
	 * token is missing or was not issued here.
	 */
	private String userOf(HttpExchange ex, Map<String, String> params) throws Exception
	{
		String token = params.get("access_token");
		String userId = (token == null) ? null : tokens.get(token);
		if (userId == null)
		{
			answer(ex, 400, error(400, "OAuthAccessTokenException", "The access_token provided is invalid."));
		}
		return userId;
	}

	private JSONObject findUser(String key, String value) throws Exception
	{
		JSONArray users = readData("users.json");
		for (int i = 0; i < users.length(); i++)
		{
			if (users.getJSONObject(i).getString(key).equalsIgnoreCase(value)) return users.getJSONObject(i);
		}
		return null;
	}

	/**
	 * The "data" array of a data file; a missing file holds no entries.
	 */
	private JSONArray readData(String name) throws Exception
	{
		File file = new File(dataDir, name);
		if (!file.isFile()) return new JSONArray();

		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		return new JSONObject(text.replace("${base}", base)).getJSONArray("data");
	}

	private static JSONObject ok(JSONArray data) throws Exception
	{
		JSONObject json = new JSONObject();
		json.put("meta", new JSONObject().put("code", 200));
		json.put("data", data);
		return json;
	}

	private static JSONObject error(int code, String type, String message) throws Exception
	{
		JSONObject meta = new JSONObject();
		meta.put("error_type", type);
		meta.put("code", code);
		meta.put("error_message", message);
		return new JSONObject().put("meta", meta);
	}

	private static JSONObject oauthError(String message) throws Exception
	{
		JSONObject json = new JSONObject();
		json.put("code", 400);
		json.put("error_type", "OAuthException");
		json.put("error_message", message);
		return json;
	}

	// JSON answers are one line: InstaMgr reads only the first line of a v1 answer.
	private static void answer(HttpExchange ex, int status, JSONObject json) throws IOException
	{
		send(ex, status, "application/json; charset=utf-8", json.toString());
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody())
		{
			out.write(bytes);
		}
	}

	private static Map<String, String> parse(String query)
	{
		Map<String, String> params = new HashMap<String, String>();
		if (query == null || query.isEmpty()) return params;

		for (String pair : query.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return params;
	}

	private static String attr(String value)
	{
		return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}

	private String newId()
	{
		return String.format("%016x", random.nextLong());
	}
}
