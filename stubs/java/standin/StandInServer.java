/*
 * Stand-in for every server the app talks to, none of which can be reached from here: the config
 * server (activation, sitemap, ad network, analytics), the editorial API (sections and items),
 * the image server, the MOcean ad server, Twitter (search, timelines, sign-in and posting) and the
 * debug mail relay. One JDK HTTP server on 127.0.0.1:80 routes by Host header; every JVM that runs
 * the app resolves those host names to it through stubs/hosts (-Djdk.net.hosts.file).
 * The content it serves is kept as files under stubs/data, one folder per host.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.codehaus.jackson.map.ObjectMapper;

public class StandInServer {
	public static final File DATA = new File(System.getProperty("standin.data", "stubs/data"));
	private static final ObjectMapper JSON = new ObjectMapper();

	private static HttpServer _server;
	private static final Map<String, String> _overrides = new ConcurrentHashMap<String, String>();
	private static final List<Map<String, Object>> _analytics = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
	private static final List<Map<String, String>> _mails = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private static Twitter _twitter;

	/** Starts serving on 127.0.0.1:80 unless it already does. */
	public static synchronized void start() throws IOException {
		if (_server != null) {
			return;
		}
		_twitter = new Twitter();
		_server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 50);
		_server.createContext("/", StandInServer::handle);
		_server.setExecutor(Executors.newFixedThreadPool(8));
		_server.start();
	}

	/** Stops serving, as when the servers are out of reach. */
	public static synchronized void stop() {
		if (_server != null) {
			_server.stop(0);
			_server = null;
		}
	}

	/** Forgets what the servers were told and serves the data files again. */
	public static synchronized void reset() throws IOException {
		_overrides.clear();
		_analytics.clear();
		_mails.clear();
		_twitter = new Twitter();
	}

	/** Serves body at host and path in place of the data files until reset. */
	public static void override(String host, String path, String body) {
		_overrides.put(host + path, body);
	}

	/** The analytics packets received, oldest first. */
	public static List<Map<String, Object>> analytics() {
		return new ArrayList<Map<String, Object>>(_analytics);
	}

	/** The mails the relay took, oldest first. */
	public static List<Map<String, String>> mails() {
		return new ArrayList<Map<String, String>>(_mails);
	}

	/** The statuses on the Twitter stand-in, newest first. */
	public static List<Map<String, Object>> tweets() {
		return _twitter.statuses();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
			byte[] body = exchange.getRequestBody().readAllBytes();
			String override = _overrides.get(host + path);
			if (override != null) {
				send(exchange, 200, "application/json", override);
			} else if (host.equals("config-server.example")) {
				config(exchange, path, body);
			} else if (host.equals("images.vendor.example")) {
				image(exchange, path, query);
			} else if (host.equals("ads.mocean.mobi")) {
				ad(exchange, query);
			} else if (host.equals("mail-relay.example")) {
				mail(exchange, form(new String(body, StandardCharsets.UTF_8)));
			} else if (host.equals("api.twitter.com") || host.equals("search.twitter.com")) {
				_twitter.handle(exchange, path, query, form(new String(body, StandardCharsets.UTF_8)));
			} else {
				file(exchange, host, path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "application/json", "{\"code\":\"500\",\"message\":\"" + e + "\"}");
		}
	}

	// Activation makes a new uid for a shortname that has data; analytics packets are kept.
	private static void config(HttpExchange exchange, String path, byte[] body) throws IOException {
		if (path.equals("/analytics")) {
			if (exchange.getRequestMethod().equals("GET")) {
				send(exchange, 200, "application/json", JSON.writeValueAsString(analytics()));
				return;
			}
			Map<String, Object> packet = JSON.readValue(body, Map.class);
			if (!(packet.get("events") instanceof List)) {
				error(exchange, 400, "An analytics packet needs its events");
				return;
			}
			_analytics.add(packet);
			send(exchange, 200, "application/json", "{}");
		} else if (path.endsWith("/activate")) {
			// /config/{version}/{format}/{shortname}/android/activate
			String[] parts = path.split("/");
			if (parts.length < 6 || !new File(DATA, "config-server.example/config/" + parts[2] + "/" + parts[3] + "/" + parts[4]).isDirectory()) {
				error(exchange, 404, "Unknown app");
				return;
			}
			Map<String, Object> request = JSON.readValue(body, Map.class);
			for (String part : new String[] { "discovery", "device", "app", "location", "user" }) {
				if (!(request.get(part) instanceof Map)) {
					error(exchange, 400, "The activation lacks its " + part);
					return;
				}
			}
			send(exchange, 200, "application/json", "{\"uid\":\"" + UUID.randomUUID() + "\"}");
		} else {
			file(exchange, "config-server.example", path);
		}
	}

	// The image at path, scaled to w x h when they are given.
	private static void image(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
		File file = new File(DATA, "images.vendor.example" + path);
		if (!file.isFile()) {
			error(exchange, 404, "No image at " + path);
			return;
		}
		BufferedImage image = ImageIO.read(file);
		if (query.containsKey("w") && query.containsKey("h")) {
			BufferedImage scaled = new BufferedImage(Integer.parseInt(query.get("w")), Integer.parseInt(query.get("h")), BufferedImage.TYPE_INT_RGB);
			Graphics2D graphics = scaled.createGraphics();
			graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			graphics.drawImage(image, 0, 0, scaled.getWidth(), scaled.getHeight(), null);
			graphics.dispose();
			image = scaled;
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		send(exchange, 200, "image/png", png.toByteArray());
	}

	// MOcean's answer: the one ad of the site and zone asked, or none.
	private static void ad(HttpExchange exchange, Map<String, String> query) throws IOException {
		File file = new File(DATA, "ads.mocean.mobi/" + query.get("site") + "/" + query.get("zone") + ".json");
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><mojiva>");
		if (file.isFile()) {
			Map<String, String> ad = JSON.readValue(file, Map.class);
			xml.append("<ad id=\"").append(query.get("zone")).append("\" type=\"image\"><url><![CDATA[").append(ad.get("url"))
					.append("]]></url><img><![CDATA[").append(ad.get("img")).append("]]></img></ad>");
		}
		send(exchange, 200, "text/xml", xml.append("</mojiva>").toString());
	}

	// The relay keeps each mail; one without an address is refused.
	private static void mail(HttpExchange exchange, Map<String, String> form) throws IOException {
		String address = form.get("address");
		if (address == null || address.trim().isEmpty()) {
			send(exchange, 400, "text/plain", "No address");
			return;
		}
		_mails.add(form);
		send(exchange, 200, "text/plain", "Sent");
	}

	// The data file for host and path, as it is or with .json added.
	private static void file(HttpExchange exchange, String host, String path) throws IOException {
		File file = new File(DATA, host + path);
		if (!file.isFile()) {
			file = new File(DATA, host + path + ".json");
		}
		if (path.contains("..") || !file.isFile()) {
			error(exchange, 404, "Nothing at " + host + path);
			return;
		}
		String type = file.getName().endsWith(".html") ? "text/html" : "application/json";
		send(exchange, 200, type, Files.readAllBytes(file.toPath()));
	}

	static Map<String, String> form(String encoded) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		if (encoded != null && !encoded.isEmpty()) {
			for (String pair : encoded.split("&")) {
				String[] field = pair.split("=", 2);
				fields.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8), field.length > 1 ? URLDecoder.decode(field[1], StandardCharsets.UTF_8) : "");
			}
		}
		return fields;
	}

	// Errors have the fields the app reads from them.
	static void error(HttpExchange exchange, int status, String message) throws IOException {
		send(exchange, status, "application/json", "{\"code\":\"" + status + "\",\"message\":\"" + message + "\"}");
	}

	static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * Twitter's search, user timelines, sign-in by name and password, and posting. The accounts and
	 * the first statuses are data; each status's age is given in minutes before the start.
	 */
	static class Twitter {
		private final Map<String, Map<String, String>> _accounts;
		private final List<Map<String, Object>> _statuses = new ArrayList<Map<String, Object>>();
		private final Map<String, String> _tokens = new ConcurrentHashMap<String, String>();
		private long _nextId = 1000;

		Twitter() throws IOException {
			File folder = new File(DATA, "api.twitter.com");
			_accounts = JSON.readValue(new File(folder, "accounts.json"), Map.class);
			List<Map<String, Object>> statuses = JSON.readValue(new File(folder, "statuses.json"), List.class);
			// The wall clock, which the app's relative times read too (Robolectric fakes System's).
			long now = Instant.now().toEpochMilli();
			for (Map<String, Object> status : statuses) {
				status.put("created_at", now - ((Number) status.remove("minutesAgo")).longValue() * 60000);
				_statuses.add(status);
			}
		}

		synchronized List<Map<String, Object>> statuses() {
			return new ArrayList<Map<String, Object>>(_statuses);
		}

		synchronized void handle(HttpExchange exchange, String path, Map<String, String> query, Map<String, String> form) throws IOException {
			if (path.equals("/search.json")) {
				List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> status : _statuses) {
					// The query is matched as one case-insensitive substring of the text, and no
					// paging or count parameter is read, unlike Twitter search, which matches
					// words and operators and pages its results.
					if (((String) status.get("text")).toLowerCase(Locale.US).contains(query.getOrDefault("q", "").toLowerCase(Locale.US))) {
						Map<String, Object> result = new LinkedHashMap<String, Object>();
						result.put("id", status.get("id"));
						result.put("created_at", date((Long) status.get("created_at"), "EEE, dd MMM yyyy HH:mm:ss Z"));
						result.put("from_user", status.get("screen_name"));
						result.put("profile_image_url", account(status).get("profile_image_url"));
						result.put("text", status.get("text"));
						results.add(result);
					}
				}
				// Only results is sent; Twitter's search answer also carries paging fields such as
				// page and max_id.
				send(exchange, 200, "application/json", JSON.writeValueAsString(Collections.singletonMap("results", results)));
			} else if (path.equals("/1/statuses/user_timeline.json")) {
				List<Map<String, Object>> timeline = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> status : _statuses) {
					// Every status of the named user comes back in stored order, and count and
					// since_id are ignored, unlike Twitter, which honours them.
					if (status.get("screen_name").equals(query.get("screen_name"))) {
						timeline.add(timelineStatus(status));
					}
				}
				send(exchange, 200, "application/json", JSON.writeValueAsString(timeline));
			} else if (path.equals("/oauth/access_token")) {
				Map<String, String> account = _accounts.get(form.get("x_auth_username"));
				// Only the name and password are checked; the OAuth consumer key and request
				// signature are not, unlike Twitter's xAuth, which refuses a request with a bad
				// signature.
				if (account == null || !account.get("password").equals(form.get("x_auth_password"))) {
					error(exchange, 401, "Invalid user name or password");
					return;
				}
				String token = UUID.randomUUID().toString();
				_tokens.put(token, form.get("x_auth_username"));
				send(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID());
			} else if (path.startsWith("/1/statuses/")) {
				String auth = exchange.getRequestHeaders().getFirst("Authorization");
				// The token is taken from the Authorization header and looked up; its signature
				// goes unchecked, unlike Twitter.
				String user = auth == null ? null : _tokens.get(auth.replaceFirst("(?s).*oauth_token=\"([^\"]*)\".*", "$1"));
				if (user == null) {
					error(exchange, 401, "Could not authenticate you");
					return;
				}
				String text = form.get("status");
				if (path.startsWith("/1/statuses/retweet/")) {
					Map<String, Object> original = find(path.replaceAll(".*/retweet/(\\d+)\\.json", "$1"));
					if (original == null) {
						error(exchange, 404, "No such status");
						return;
					}
					// A retweet is stored as an ordinary status with the RT text, without the
					// retweeted_status that Twitter's retweet answer carries.
					text = "RT @" + original.get("screen_name") + ": " + original.get("text");
				} else if (!path.equals("/1/statuses/update.json") || text == null || text.isEmpty()) {
					error(exchange, 404, "Unknown call");
					return;
				}
				for (Map<String, Object> status : _statuses) {
					if (status.get("screen_name").equals(user) && status.get("text").equals(text)) {
						send(exchange, 403, "application/json", "{\"error\":\"Status is a duplicate.\"}");
						return;
					}
				}
				Map<String, Object> status = new LinkedHashMap<String, Object>();
				// Ids here are strings; Twitter gives each status a numeric id, with id_str as its
				// string form.
				status.put("id", Long.toString(_nextId++));
				status.put("created_at", Instant.now().toEpochMilli());
				status.put("screen_name", user);
				status.put("text", text);
				if (form.containsKey("in_reply_to_status_id")) {
					status.put("in_reply_to_status_id", form.get("in_reply_to_status_id"));
				}
				_statuses.add(0, status);
				send(exchange, 200, "application/json", JSON.writeValueAsString(timelineStatus(status)));
			} else {
				error(exchange, 404, "Unknown call");
			}
		}

		private Map<String, Object> find(String id) {
			for (Map<String, Object> status : _statuses) {
				if (status.get("id").equals(id)) {
					return status;
				}
			}
			return null;
		}

		private Map<String, String> account(Map<String, Object> status) {
			Map<String, String> account = _accounts.get(status.get("screen_name"));
			return account == null ? new HashMap<String, String>() : account;
		}

		private Map<String, Object> timelineStatus(Map<String, Object> status) {
			Map<String, Object> user = new LinkedHashMap<String, Object>();
			user.put("name", account(status).getOrDefault("name", (String) status.get("screen_name")));
			user.put("screen_name", status.get("screen_name"));
			user.put("profile_image_url", account(status).get("profile_image_url"));
			Map<String, Object> result = new LinkedHashMap<String, Object>(status);
			result.put("created_at", date((Long) status.get("created_at"), "EEE MMM dd HH:mm:ss Z yyyy"));
			result.remove("screen_name");
			result.put("user", user);
			return result;
		}

		private static String date(long millis, String format) {
			SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.US);
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			return formatter.format(new Date(millis));
		}
	}
}
