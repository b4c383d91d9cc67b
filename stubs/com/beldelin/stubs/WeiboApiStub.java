package com.beldelin.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the microblog API server the app names (api.t.sina.com.cn and its image hosts),
 * which cannot be reached here. A plain HTTP server on 127.0.0.1 that the app reaches as its HTTP
 * proxy (http.proxyHost/Port): requests arrive with the app's own absolute URLs and are answered
 * by path. It keeps users, statuses, comments, favourites, friendships, blocks, privacy and direct
 * messages in memory, seeded at start, answers each endpoint the app calls from that state in the
 * XML the app's parsers read, and changes the state on writes. OAuth is a plain stand-in: tokens
 * are issued and not verified, and authorize redirects straight to the callback with a verifier.
 * Every request acts as the signed-in user (ME). It also serves the images it hands out.
 */
public class WeiboApiStub {
	public static final String ME = "1001";

	static class User {
		String id, name, location, description, gender;
	}

	static class Status {
		String id, userId, text, pic;
		long time;
		Status retweeted;
	}

	static class Comment {
		String id, userId, text;
		Status status;
		Comment reply;
		long time;
	}

	static class Message {
		String id, from, to, text;
		long time;
	}

	private HttpServer server;
	private int nextId = 5000;
	final Map<String, User> users = new HashMap<String, User>();
	/** newest first */
	final List<Status> statuses = new ArrayList<Status>();
	final List<Comment> comments = new ArrayList<Comment>();
	final List<Message> messages = new ArrayList<Message>();
	public final Set<String> favourites = new LinkedHashSet<String>();
	/** "a>b": a follows b */
	public final Set<String> follows = new LinkedHashSet<String>();
	/** "a>b": a blocks b */
	public final Set<String> blocks = new LinkedHashSet<String>();
	final Map<String, String> privacy = new HashMap<String, String>();
	final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();
	/** how often each image path was fetched */
	public final Map<String, Integer> imageHits = new ConcurrentHashMap<String, Integer>();
	/** the last request to each endpoint path, as its parameters */
	public final Map<String, Map<String, String>> lastParams = new ConcurrentHashMap<String, Map<String, String>>();
	/** paths, or "name=value" parameters, whose requests fail with 500 as when the server is down */
	public final Set<String> failing = ConcurrentHashMap.newKeySet();
	private final Map<String, String> callbacks = new HashMap<String, String>();

	public WeiboApiStub() {
		long now = System.currentTimeMillis();
		addUser(ME, "我自己", "北京 海淀区", "写代码的人", "m");
		addUser("1002", "小明", "上海 徐汇区", "喜欢旅行", "m");
		addUser("1003", "小红", "广州 天河区", "", "f");
		addUser("1004", "路人甲", "其他", "", "m");
		follows.add(ME + ">1002");
		follows.add(ME + ">1003");
		follows.add("1002>" + ME);
		follows.add("1004>" + ME);
		Status mine = addStatus(ME, "我的第一条微博", now - 3 * 3600000L);
		Status picture = addStatus("1003", "看看这张图片", now - 2 * 3600000L);
		picture.pic = picture.id;
		images.put("/large/" + picture.id + ".jpg", image(new Color(120, 180, 120), 64));
		addStatus("1002", "转发一下[嘻嘻]", now - 3600000L).retweeted = picture;
		addStatus("1002", "今天天气真好[哈哈]", now - 600000L);
		Comment comment = new Comment();
		comment.id = String.valueOf(nextId++);
		comment.userId = "1003";
		comment.text = "说得好[呵呵]";
		comment.status = mine;
		comment.time = now - 1800000L;
		comments.add(comment);
		Message message = new Message();
		message.id = String.valueOf(nextId++);
		message.from = "1002";
		message.to = ME;
		message.text = "你好，周末一起出去玩吗？";
		message.time = now - 900000L;
		messages.add(message);
		privacy.put("comment", "0");
		privacy.put("dm", "0");
		privacy.put("real_name", "1");
		privacy.put("geo", "0");
		privacy.put("badge", "-1");
	}

	private void addUser(String id, String name, String location, String description, String gender) {
		User u = new User();
		u.id = id;
		u.name = name;
		u.location = location;
		u.description = description;
		u.gender = gender;
		users.put(id, u);
		Color[] colors = { Color.BLUE, Color.ORANGE, Color.MAGENTA, Color.GRAY };
		images.put("/" + id + "/50/" + id, image(colors[users.size() - 1], 50));
	}

	private Status addStatus(String userId, String text, long time) {
		Status s = new Status();
		s.id = String.valueOf(nextId++);
		s.userId = userId;
		s.text = text;
		s.time = time;
		statuses.add(0, s);
		return s;
	}

	private static byte[] image(Color color, int size) {
		try {
			BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
			Graphics g = img.getGraphics();
			g.setColor(color);
			g.fillRect(0, 0, size, size);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts on a free loopback port and makes it the JVM's HTTP proxy. */
	public WeiboApiStub start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
		return this;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> p = params(ex, body);
			lastParams.put(path, p);
			if (failing.contains(path) || p.entrySet().stream().anyMatch(e -> failing.contains(e.getKey() + "=" + e.getValue()))) {
				send(ex, 500, "text/plain", "failing".getBytes());
				return;
			}
			if (images.containsKey(path)) {
				imageHits.merge(path, 1, Integer::sum);
				send(ex, 200, "image/png", images.get(path));
				return;
			}
			if (path.startsWith("/oauth/")) {
				oauth(ex, path, p);
				return;
			}
			String xml;
			synchronized (this) {
				xml = api(path, p);
			}
			if (xml == null) {
				send(ex, 404, "text/plain", "not found".getBytes());
			} else if (xml.startsWith("!")) {
				send(ex, 400, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><hash><error>"
						+ esc(xml.substring(1)) + "</error></hash>").getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "text/xml; charset=utf-8",
						("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes());
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	/** Query, form body and multipart parts; the OAuth header's parameters too. */
	private static Map<String, String> params(HttpExchange ex, byte[] body) {
		Map<String, String> p = new HashMap<String, String>();
		decodeInto(p, ex.getRequestURI().getRawQuery(), "&");
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null && auth.startsWith("OAuth ")) {
			decodeInto(p, auth.substring(6).replace("\"", ""), ",");
		}
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/form-data")) {
			String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
			String all = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
				int split = part.indexOf("\r\n\r\n");
				int nameAt = part.indexOf("name=\"");
				if (split < 0 || nameAt < 0 || nameAt > split) {
					continue;
				}
				String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
				String value = part.substring(split + 4, part.length() - 2);
				// the picture stays as raw bytes in ISO-8859-1 text
				p.put(name, "pic".equals(name) ? value
						: new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		} else {
			decodeInto(p, new String(body, StandardCharsets.UTF_8), "&");
		}
		return p;
	}

	private static void decodeInto(Map<String, String> p, String text, String separator) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split(separator)) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq).trim(), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private void oauth(HttpExchange ex, String path, Map<String, String> p) throws IOException {
		String token = "t" + (nextId++);
		if (path.endsWith("/request_token")) {
			callbacks.put(token, p.get("oauth_callback"));
			send(ex, 200, "text/plain", ("oauth_token=" + token + "&oauth_token_secret=s" + token
					+ "&oauth_callback_confirmed=true").getBytes());
		} else if (path.endsWith("/authorize")) {
			String callback = callbacks.get(p.get("oauth_token"));
			ex.getResponseHeaders().set("Location", callback + "?oauth_token=" + p.get("oauth_token")
					+ "&oauth_verifier=v" + token);
			ex.sendResponseHeaders(302, -1);
			ex.close();
		} else {
			// Any request to this path gets an access token, without the request token or
			// oauth_verifier being checked, and no oauth_signature is checked anywhere. An OAuth
			// 1.0 server verifies both before issuing an access token.
			send(ex, 200, "text/plain", ("oauth_token=" + token + "&oauth_token_secret=s" + token
					+ "&user_id=" + ME).getBytes());
		}
	}

	private String api(String path, Map<String, String> p) {
		String id = p.get("id");
		String userId = p.containsKey("user_id") ? p.get("user_id") : ME;
		List<Status> list = new ArrayList<Status>();
		switch (path) {
		case "/statuses/friends_timeline.xml":
			for (Status s : statuses) {
				if (s.userId.equals(ME) || follows.contains(ME + ">" + s.userId)) {
					list.add(s);
				}
			}
			return statusList(page(list, p));
		case "/statuses/user_timeline.xml":
			for (Status s : statuses) {
				if (s.userId.equals(userId)) {
					list.add(s);
				}
			}
			return statusList(page(list, p));
		case "/favorites.xml":
			for (Status s : statuses) {
				if (favourites.contains(s.id)) {
					list.add(s);
				}
			}
			return statusList(page(list, p));
		case "/statuses/update.xml":
		case "/statuses/upload.xml":
			if (p.get("status") == null || p.get("status").trim().isEmpty()) {
				return "!empty status";
			}
			Status created = addStatus(ME, p.get("status"), System.currentTimeMillis());
			if (p.containsKey("pic")) {
				created.pic = created.id;
				images.put("/large/" + created.id + ".jpg", p.get("pic").getBytes(StandardCharsets.ISO_8859_1));
			}
			return status(created);
		case "/statuses/repost.xml": {
			Status source = findStatus(id);
			if (source == null) {
				return "!no such status";
			}
			String text = p.get("status") == null || p.get("status").isEmpty() ? "转发微博" : p.get("status");
			Status repost = addStatus(ME, text, System.currentTimeMillis());
			repost.retweeted = source;
			return status(repost);
		}
		case "/statuses/comment.xml":
		case "/statuses/reply.xml": {
			Status target = findStatus(id);
			if (target == null) {
				return "!no such status";
			}
			if (p.get("comment") == null || p.get("comment").trim().isEmpty()) {
				return "!empty comment";
			}
			Comment c = new Comment();
			c.id = String.valueOf(nextId++);
			c.userId = ME;
			c.text = p.get("comment");
			c.status = target;
			c.time = System.currentTimeMillis();
			for (Comment r : comments) {
				if (r.id.equals(p.get("cid"))) {
					c.reply = r;
				}
			}
			if (path.endsWith("reply.xml") && c.reply == null) {
				return "!no such comment";
			}
			comments.add(0, c);
			return comment(c);
		}
		case "/statuses/comments.xml":
		case "/statuses/comments_to_me.xml": {
			List<Comment> found = new ArrayList<Comment>();
			for (Comment c : comments) {
				if (path.endsWith("to_me.xml") ? c.status.userId.equals(ME) && !c.userId.equals(ME)
						: c.status.id.equals(id)) {
					found.add(c);
				}
			}
			StringBuilder sb = new StringBuilder("<comments>");
			for (Comment c : page(found, p)) {
				sb.append(comment(c));
			}
			return sb.append("</comments>").toString();
		}
		case "/statuses/counts.xml": {
			StringBuilder sb = new StringBuilder("<counts>");
			for (String one : p.get("ids").split(",")) {
				int rt = 0, cm = 0;
				for (Status s : statuses) {
					rt += s.retweeted != null && s.retweeted.id.equals(one) ? 1 : 0;
				}
				for (Comment c : comments) {
					cm += c.status.id.equals(one) ? 1 : 0;
				}
				sb.append("<count><id>").append(one).append("</id><comments>").append(cm)
						.append("</comments><rt>").append(rt).append("</rt></count>");
			}
			return sb.append("</counts>").toString();
		}
		case "/favorites/create.xml":
			if (findStatus(id) == null) {
				return "!no such status";
			}
			favourites.add(id);
			return status(findStatus(id));
		case "/direct_messages.xml": {
			List<Message> found = new ArrayList<Message>();
			for (Message m : messages) {
				if (m.to.equals(ME)) {
					found.add(m);
				}
			}
			StringBuilder sb = new StringBuilder("<direct_messages>");
			for (Message m : page(found, p)) {
				sb.append("<direct_message><id>").append(m.id).append("</id><text>").append(esc(m.text))
						.append("</text><sender_id>").append(m.from).append("</sender_id><recipient_id>")
						.append(m.to).append("</recipient_id><created_at>").append(date(m.time))
						.append("</created_at><sender_screen_name>").append(esc(users.get(m.from).name))
						.append("</sender_screen_name><recipient_screen_name>").append(esc(users.get(m.to).name))
						.append("</recipient_screen_name><sender>").append(userFields(m.from))
						.append("</sender><recipient>").append(userFields(m.to)).append("</recipient></direct_message>");
			}
			return sb.append("</direct_messages>").toString();
		}
		case "/users/show.xml":
			return users.containsKey(userId) ? user(userId) : "!no such user";
		case "/statuses/friends.xml":
		case "/statuses/followers.xml": {
			List<String> ids = new ArrayList<String>();
			for (String f : follows) {
				String[] ab = f.split(">");
				if (path.endsWith("friends.xml") && ab[0].equals(userId)) {
					ids.add(ab[1]);
				} else if (path.endsWith("followers.xml") && ab[1].equals(userId)) {
					ids.add(ab[0]);
				}
			}
			int count = p.containsKey("count") ? Integer.parseInt(p.get("count")) : 20;
			int cursor = Math.max(0, Integer.parseInt(p.getOrDefault("cursor", "-1")));
			int end = Math.min(ids.size(), cursor + count);
			StringBuilder sb = new StringBuilder("<users>");
			for (String one : ids.subList(Math.min(cursor, end), end)) {
				sb.append(user(one));
			}
			return sb.append("<next_cursor>").append(end < ids.size() ? end : 0)
					.append("</next_cursor><previous_cursor>").append(cursor).append("</previous_cursor></users>")
					.toString();
		}
		case "/blocks/blocking.xml": {
			List<String> ids = new ArrayList<String>();
			for (String b : blocks) {
				if (b.startsWith(ME + ">")) {
					ids.add(b.substring(ME.length() + 1));
				}
			}
			StringBuilder sb = new StringBuilder("<users>");
			for (String one : page(ids, p)) {
				sb.append(user(one));
			}
			return sb.append("</users>").toString();
		}
		case "/friendships/create.xml":
		case "/friendships/destroy.xml":
		case "/blocks/create.xml":
		case "/blocks/destroy.xml": {
			if (!users.containsKey(userId) || userId.equals(ME)) {
				return "!no such user";
			}
			String edge = ME + ">" + userId;
			boolean ok;
			if (path.startsWith("/friendships/create")) {
				ok = !blocks.contains(edge) && follows.add(edge);
			} else if (path.startsWith("/friendships/destroy")) {
				ok = follows.remove(edge);
			} else if (path.startsWith("/blocks/create")) {
				ok = blocks.add(edge);
				follows.remove(edge);
			} else {
				ok = blocks.remove(edge);
			}
			return ok ? user(userId) : "!not allowed";
		}
		case "/friendships/exists.xml":
			return "<friends>" + follows.contains(p.get("user_a") + ">" + p.get("user_b")) + "</friends>";
		case "/account/get_privacy.xml":
			return "<privacy><comment>" + privacy.get("comment") + "</comment><dm>" + privacy.get("dm")
					+ "</dm><real_name>" + privacy.get("real_name") + "</real_name><geo>" + privacy.get("geo")
					+ "</geo><badge>" + privacy.get("badge") + "</badge></privacy>";
		case "/account/update_privacy.xml":
			String[][] names = { { "comment", "comment" }, { "message", "dm" }, { "realname", "real_name" },
					{ "geo", "geo" }, { "badge", "badge" } };
			for (String[] n : names) {
				if (p.containsKey(n[0])) {
					privacy.put(n[1], p.get(n[0]));
				}
			}
			return "<result>true</result>";
		default:
			if (path.startsWith("/favorites/destroy/")) {
				String fid = path.substring(19, path.length() - 4);
				return favourites.remove(fid) ? status(findStatus(fid)) : "!not a favourite";
			}
			return null;
		}
	}

	private Status findStatus(String id) {
		for (Status s : statuses) {
			if (s.id.equals(id)) {
				return s;
			}
		}
		return null;
	}

	private static <T> List<T> page(List<T> all, Map<String, String> p) {
		int count = p.containsKey("count") ? Integer.parseInt(p.get("count")) : 20;
		int page = p.containsKey("page") ? Integer.parseInt(p.get("page")) : 1;
		int from = Math.min(all.size(), (page - 1) * count);
		return all.subList(from, Math.min(all.size(), from + count));
	}

	private String statusList(List<Status> list) {
		StringBuilder sb = new StringBuilder("<statuses>");
		for (Status s : list) {
			sb.append(status(s));
		}
		return sb.append("</statuses>").toString();
	}

	private String statusFields(Status s) {
		StringBuilder sb = new StringBuilder();
		sb.append("<created_at>").append(date(s.time)).append("</created_at><id>").append(s.id)
				.append("</id><text>").append(esc(s.text)).append("</text><source>网页</source><favorited>")
				.append(favourites.contains(s.id)).append("</favorited><truncated>false</truncated>")
				.append("<in_reply_to_status_id></in_reply_to_status_id><in_reply_to_user_id></in_reply_to_user_id>")
				.append("<in_reply_to_screen_name></in_reply_to_screen_name><mid>").append(s.id).append("</mid>");
		if (s.pic != null) {
			String base = "http://ww1.sinaimg.cn/large/" + s.pic + ".jpg";
			sb.append("<thumbnail_pic>").append(base).append("</thumbnail_pic><bmiddle_pic>").append(base)
					.append("</bmiddle_pic><original_pic>").append(base).append("</original_pic>");
		}
		return sb.toString();
	}

	private String status(Status s) {
		StringBuilder sb = new StringBuilder("<status>").append(statusFields(s));
		sb.append("<user>").append(userFields(s.userId)).append("</user>");
		if (s.retweeted != null) {
			sb.append("<retweeted_status>").append(statusFields(s.retweeted)).append("<user>")
					.append(userFields(s.retweeted.userId)).append("</user></retweeted_status>");
		}
		return sb.append("</status>").toString();
	}

	private String comment(Comment c) {
		StringBuilder sb = new StringBuilder("<comment><created_at>").append(date(c.time))
				.append("</created_at><id>").append(c.id).append("</id><text>").append(esc(c.text))
				.append("</text><source>网页</source><favorited>false</favorited><truncated>false</truncated>")
				.append("<user>").append(userFields(c.userId)).append("</user><status>")
				.append(statusFields(c.status)).append("<user>").append(userFields(c.status.userId))
				.append("</user></status>");
		if (c.reply != null) {
			sb.append("<reply_comment><created_at>").append(date(c.reply.time)).append("</created_at><id>")
					.append(c.reply.id).append("</id><text>").append(esc(c.reply.text)).append("</text><user>")
					.append(userFields(c.reply.userId)).append("</user></reply_comment>");
		}
		return sb.append("</comment>").toString();
	}

	/** A user with its latest status, as users/show and the user lists give it. */
	private String user(String id) {
		StringBuilder sb = new StringBuilder("<user>").append(userFields(id));
		for (Status s : statuses) {
			if (s.userId.equals(id)) {
				sb.append("<status>").append(statusFields(s)).append("</status>");
				break;
			}
		}
		return sb.append("</user>").toString();
	}

	private String userFields(String id) {
		User u = users.get(id);
		int followers = 0, friends = 0, count = 0;
		for (String f : follows) {
			followers += f.endsWith(">" + id) ? 1 : 0;
			friends += f.startsWith(id + ">") ? 1 : 0;
		}
		for (Status s : statuses) {
			count += s.userId.equals(id) ? 1 : 0;
		}
		// Every user gets the same fixed province and city codes, and a created_at of the epoch.
		// The public API instead reports each user's own values.
		return "<id>" + id + "</id><screen_name>" + esc(u.name) + "</screen_name><name>" + esc(u.name)
				+ "</name><province>11</province><city>8</city><location>" + esc(u.location)
				+ "</location><description>" + esc(u.description) + "</description><url></url>"
				+ "<profile_image_url>http://tp1.sinaimg.cn/" + id + "/50/" + id + "</profile_image_url>"
				+ "<domain></domain><gender>" + u.gender + "</gender><followers_count>" + followers
				+ "</followers_count><friends_count>" + friends + "</friends_count><statuses_count>" + count
				+ "</statuses_count><favourites_count>" + (id.equals(ME) ? favourites.size() : 0)
				+ "</favourites_count><created_at>" + date(0) + "</created_at><following>"
				+ follows.contains(ME + ">" + id) + "</following><verified>false</verified>"
				+ "<allow_all_act_msg>false</allow_all_act_msg><geo_enabled>false</geo_enabled>";
	}

	private static String date(long time) {
		return new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date(time));
	}

	private static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
