package com.velvilia.book.server;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;
import java.util.regex.*;
import java.util.stream.Stream;

/** Stand-in for the app's backend: every endpoint the transport requests call, catalogue from catalogue.json, the rest kept in memory. */
public class StubServer {
	static final Charset U8 = StandardCharsets.UTF_8, L1 = StandardCharsets.ISO_8859_1;
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final int GOOD = 3;

	static class Fail extends RuntimeException {
		final int code;
		Fail(int code, String msg) { super(msg); this.code = code; }
	}
	record Part(String type, String name, byte[] data) {}
	static class U {
		String id, name, pwd, key, nick = "", image = "";
		int sex, exp;
		Set<String> follows = new LinkedHashSet<>();
		LinkedList<String> searches = new LinkedList<>();
		Map<String, String> shelf = new LinkedHashMap<>(), groups = new LinkedHashMap<>();
	}
	/** A review, topic, status or book list, or a reply to one. */
	static class P {
		String id, uid, title = "", content = "", time, utime, bookid = "", bookname = "", catid = "", touid = "", tonick = "", labels = "";
		int section, type, sex, floor, tofloor;
		P orig;
		List<P> replies = new ArrayList<>();
		Set<String> flowers = new HashSet<>(), eggs = new HashSet<>();
		Map<String, Long> collects = new HashMap<>();
		List<String[]> books = new ArrayList<>();
		List<String> votes = new ArrayList<>();
	}

	private final HttpServer http;
	private final JsonObject cat;
	private final Map<String, U> users = new LinkedHashMap<>();
	private final List<P> reviews = new ArrayList<>(), topics = new ArrayList<>(), dyns = new ArrayList<>(), lists = new ArrayList<>();
	private final List<Map<String, String>> inbox = new ArrayList<>();
	private final Map<String, Map<String, Integer>> scores = new HashMap<>();
	private final Map<String, Integer> hot = new LinkedHashMap<>();
	private final Map<String, Part> files = new HashMap<>();
	private int seq;

	public StubServer(int port) throws IOException {
		Path f = Paths.get("stubs/server/catalogue.json");
		try {
			if (!Files.exists(f))
				f = Paths.get(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolve("../../stubs/server/catalogue.json");
		} catch (Exception e) {
			throw new IOException(e);
		}
		cat = JsonParser.parseString(Files.readString(f, U8)).getAsJsonObject();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", this::handle);
	}

	public void start() { http.start(); }
	public void stop() { http.stop(0); }
	public int getPort() { return http.getAddress().getPort(); }
	public String getRootUrl() { return "http://127.0.0.1:" + getPort() + "/"; }

	public static void main(String[] args) throws IOException {
		StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		s.start();
		System.out.println(s.getRootUrl());
	}

	private void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath().replaceFirst("^/+", ""), type = "application/json; charset=utf-8";
		int status = 200;
		byte[] out;
		try {
			Map<String, String> p = new HashMap<>();
			Map<String, Part> parts = new HashMap<>();
			form(x.getRequestURI().getRawQuery(), p);
			byte[] body = x.getRequestBody().readAllBytes();
			if (String.valueOf(x.getRequestHeaders().getFirst("Content-Type")).contains("multipart") || new String(body, L1).startsWith("--"))
				multipart(new String(body, L1), p, parts);
			else
				form(new String(body, U8), p);
			Part file = path.startsWith("files/") ? files.get(path.substring(6)) : null;
			JsonObject r;
			try {
				r = file != null ? null : call(path, p, parts);
			} catch (Fail e) {
				r = env(0, e.getMessage());
				if (e.code != 0) r.addProperty("code", e.code);
			}
			if (file != null) {
				out = file.data();
				type = file.type();
			} else if (r == null) {
				status = 404;
				type = "text/plain; charset=utf-8";
				out = ("no such endpoint: " + path).getBytes(U8);
			} else
				out = GSON.toJson(r).getBytes(U8);
		} catch (RuntimeException e) {
			status = 500;
			type = "text/plain; charset=utf-8";
			out = e.toString().getBytes(U8);
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, out.length);
		x.getResponseBody().write(out);
		x.close();
	}

	static void form(String s, Map<String, String> p) {
		if (s != null && !s.isEmpty())
			for (String kv : s.split("&")) {
				int e = kv.indexOf('=');
				if (e > 0) p.put(URLDecoder.decode(kv.substring(0, e), U8), URLDecoder.decode(kv.substring(e + 1), U8));
			}
	}

	/** The boundary is taken from the body: the legacy uploads send no or a wrong one in Content-Type. */
	static void multipart(String s, Map<String, String> p, Map<String, Part> parts) {
		int nl = s.indexOf("\r\n");
		if (nl < 0) return;
		for (String part : ("\r\n" + s).split("\r\n" + Pattern.quote(s.substring(0, nl)))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String head = part.substring(0, h), data = part.substring(h + 4), name = find(head, "[; ]name=\"([^\"]*)\""), file = find(head, "filename=\"([^\"]*)\"");
			if (name == null) continue;
			if (file == null) p.put(name, new String(data.getBytes(L1), U8));
			else parts.put(name, new Part(Objects.requireNonNullElse(find(head, "(?i)content-type: *([^\\s;]+)"), "application/octet-stream"), file, data.getBytes(L1)));
		}
	}

	static String find(String s, String re) {
		Matcher m = Pattern.compile(re).matcher(s);
		return m.find() ? m.group(1) : null;
	}

	private JsonObject call(String path, Map<String, String> p, Map<String, Part> parts) {
		Matcher m;
		if ((m = Pattern.compile("chapter/dir(\\d+)\\.html").matcher(path)).matches()) return chapters(m.group(1));
		if ((m = Pattern.compile("chapter/b(\\d+)/c(\\d+)\\.html").matcher(path)).matches()) return chapter(m.group(1), m.group(2), s(p, "chapterurl"));
		int order = i(p, "order", 0);
		return switch (path) {
			case "config/get_config" -> {
				JsonObject o = cat.getAsJsonObject("config").deepCopy();
				for (String k : new String[]{"userapi", "comapi", "bookapi", "chapterapi", "adapi", "configapi"}) o.addProperty(k, getRootUrl());
				yield o;
			}
			case "ad/get_ad_list" -> ok("adlist_male", cat.getAsJsonObject("ads").get("male"), "adlist_female", cat.getAsJsonObject("ads").get("female"));
			case "index.php" -> upload(p, parts);

			case "user/user_register" -> {
				String n = need(p, "username", "用户名"), pw = need(p, "password", "密码");
				if (users.values().stream().anyMatch(u -> u.name.equals(n))) throw new Fail(0, "用户名已被注册");
				U u = new U();
				u.id = nid();
				u.name = n;
				u.pwd = pw;
				u.key = UUID.randomUUID().toString().replace("-", "");
				users.put(u.id, u);
				yield env(1, "注册成功");
			}
			case "user/user_login" -> {
				U u = users.values().stream().filter(x -> x.name.equals(s(p, "username"))).findFirst().orElseThrow(() -> new Fail(0, "用户不存在"));
				if (!u.pwd.equals(s(p, "password"))) throw new Fail(0, "密码错误");
				yield ok("userkey", u.key);
			}
			case "user/get_user" -> {
				U u = me(p);
				yield ok("userinfo", obj("userid", u.id, "username", u.name, "experience", u.exp, "level", level(u), "maxexperience", level(u) * 100,
						"signcount", 0, "nickname", u.nick.isEmpty() ? JsonNull.INSTANCE : u.nick, "image", u.image, "sex", u.sex, "signtime", ""));
			}
			case "user/update_user" -> {
				U u = me(p);
				String n = need(p, "nickname", "昵称");
				if (users.values().stream().anyMatch(x -> x != u && x.nick.equals(n))) throw new Fail(0, "昵称已被使用");
				u.nick = n;
				u.sex = i(p, "sex", u.sex);
				if (parts.containsKey("imagefile")) u.image = store(parts.get("imagefile"));
				yield ok("nickname", u.nick, "image", u.image, "sex", u.sex);
			}
			case "user/get_attention_list" -> page(ok(), "userlist", target(p).follows.stream().map(users::get).filter(Objects::nonNull).toList(),
					u -> obj("userid", u.id, "nickname", u.nick, "image", u.image), p, false);
			case "user/get_attention_count" -> ok("count", target(p).follows.size());
			case "user/get_fans_count" -> {
				String id = target(p).id;
				yield ok("count", users.values().stream().filter(u -> u.follows.contains(id)).count());
			}
			case "user/set_attention" -> {
				U u = me(p), t = user(s(p, "userid"));
				if (t == u) throw new Fail(0, "不能关注自己");
				if (i(p, "attention", 1) == 1) u.follows.add(t.id);
				else u.follows.remove(t.id);
				yield ok();
			}

			case "bookcomment/add_bookcomment" -> {
				U u = poster(p);
				P c = post(reviews, u, need(p, "title", "标题"), need(p, "content", "内容"));
				c.bookid = s(p, "bookid");
				c.bookname = s(p, "bookname");
				c.catid = s(p, "categoryid");
				yield ok();
			}
			case "bookcomment/get_bookcomment_list" -> page(ok(), "bookcommentlist", order(reviews.stream().filter(c -> match(p, "bookid", c.bookid)
					&& match(p, "categoryid", c.catid) && match(p, "userid", c.uid) && (i(p, "good", 0) == 0 || good(c) == 1)), order), this::review, p, false);
			case "bookcomment/get_hot_bookcomment_list" -> ok("bookcommentlist", arr(order(reviews.stream().filter(c -> c.bookid.equals(s(p, "bookid"))), 0).stream()
					.sorted(desc(c -> c.flowers.size() + c.replies.size())).limit(5).map(this::review)));
			case "bookcomment/get_bookcomment_detail" -> ok("bookcommentinfo", review(get(reviews, p, "bookcommentid")));
			case "bookcomment/get_bookcomment_reply_list" -> {
				P c = get(reviews, p, "bookcommentid");
				yield page(ok(), "bookcommentreplylist", order(c.replies.stream(), 0), r -> reply(r, "bookcomment", c.id), p, false);
			}
			case "bookcomment/reply_bookcomment" -> reply(poster(p), get(reviews, p, "bookcommentid"), p);
			case "bookcomment/report_bookcomment" -> report(me(p), get(reviews, p, "bookcommentid"), p);
			case "bookcomment/bookcomment_evaluate" -> rate(me(p), get(reviews, p, "bookcommentid"), p);
			case "bookcomment/delete_bookcomment" -> drop(me(p), reviews, get(reviews, p, "bookcommentid"));

			case "booklist/get_booklist_list" -> page(ok(), "booklistlist", listOrder(lists.stream().filter(l -> match(p, "userid", l.uid)
					&& (i(p, "good", 0) == 0 || good(l) == 1)), order), this::booklist, p, false);
			case "booklist/get_booklist_collect_list" -> {
				U u = target(p);
				yield page(ok(), "bookListList", listOrder(lists.stream().filter(l -> l.collects.containsKey(u.id)), 0), this::booklist, p, false);
			}
			case "book/get_booklist_list_by_bookid" -> page(ok(), "booklistlist", listOrder(lists.stream()
					.filter(l -> l.books.stream().anyMatch(b -> b[0].equals(s(p, "bookid")))), 0), this::booklist, p, true);
			case "booklist/get_booklist_detail" -> {
				P l = get(lists, p, "booklistid");
				yield ok("booklistinfo", by(obj("booklistid", l.id, "title", l.title, "sex", l.sex, "bookcount", l.books.size(), "good", good(l),
						"collectcount", l.collects.size(), "weekcollectcount", week(l), "description", l.content, "posttime", l.time, "updatetime", l.utime,
						"labellist", l.labels, "booklist", arr(l.books.stream().map(b -> {
							JsonObject o = book(book(b[0]));
							o.addProperty("reason", b[1]);
							return o;
						}))), "", l.uid));
			}
			case "booklist/is_collect_booklist" -> {
				U u = me(p);
				yield ok("iscollect", get(lists, p, "booklistid").collects.containsKey(u.id) ? 1 : 0);
			}
			case "booklist/collect_booklist" -> {
				U u = me(p);
				if (get(lists, p, "booklistid").collects.putIfAbsent(u.id, System.currentTimeMillis()) != null) throw new Fail(0, "已经收藏过了");
				yield ok();
			}
			case "booklist/collect_booklist_cancel" -> {
				U u = me(p);
				get(lists, p, "booklistid").collects.remove(u.id);
				yield ok();
			}
			case "booklist/add_booklist" -> {
				U u = poster(p);
				add(lists, u, fill(new P(), p));
				yield ok();
			}
			case "booklist/update_booklist" -> {
				U u = poster(p);
				P l = get(lists, p, "booklistid");
				mine(l, u);
				fill(l, p);
				yield ok();
			}
			case "booklist/delete_booklist" -> drop(me(p), lists, get(lists, p, "booklistid"));

			case "dynamic/get_dynamic_list" -> {
				U u = target(p);
				yield page(ok(), "dynamiclist", order(dyns.stream().filter(d -> d.uid.equals(u.id)), 0), this::dynamic, p, false);
			}
			case "dynamic/get_attention_dynamic_list" -> {
				U u = me(p);
				yield page(ok(), "dynamiclist", order(dyns.stream().filter(d -> d.uid.equals(u.id) || u.follows.contains(d.uid)), 0), this::dynamic, p, false);
			}
			case "dynamic/add_dynamic" -> {
				post(dyns, poster(p), s(p, "title"), need(p, "content", "内容"));
				yield ok();
			}
			case "dynamic/reply_dynamic" -> reply(poster(p), get(dyns, p, "dynamicid"), p);
			case "dynamic/dynamic_evaluate" -> rate(me(p), get(dyns, p, "dynamicid"), p);
			case "dynamic/forwarding_dynamic" -> {
				U u = poster(p);
				P d = get(dyns, p, "dynamicid");
				post(dyns, u, "", "").orig = d.orig == null ? d : d.orig;
				yield ok();
			}
			case "dynamic/delete_dynamic" -> drop(me(p), dyns, get(dyns, p, "dynamicid"));

			case "topic/get_topic_list" -> page(ok(), "topiclist", order(topics.stream().filter(t -> (i(p, "sectionid", 0) == 0 || t.section == i(p, "sectionid", 0))
					&& match(p, "userid", t.uid) && (i(p, "good", 0) == 0 || good(t) == 1)), order), this::topic, p, false);
			case "topic/get_topic_detail" -> ok("topicinfo", topic(get(topics, p, "topicid")));
			case "topic/get_topic_reply_list" -> {
				P t = get(topics, p, "topicid");
				yield page(ok(), "topicreplylist", order(t.replies.stream(), 0), r -> reply(r, "topic", t.id), p, false);
			}
			case "topic/add_topic" -> {
				U u = poster(p);
				P t = post(topics, u, need(p, "title", "标题"), need(p, "content", "内容"));
				t.section = i(p, "sectionid", 1);
				t.type = i(p, "type", 0);
				for (String v : s(p, "votecontent").split("[|,，\n]")) if (!v.isBlank()) t.votes.add(v.trim());
				yield ok();
			}
			case "topic/reply_topic" -> reply(poster(p), get(topics, p, "topicid"), p);
			case "topic/report_topic" -> report(me(p), get(topics, p, "topicid"), p);
			case "topic/topic_evaluate" -> rate(me(p), get(topics, p, "topicid"), p);
			case "topic/delete_topic" -> drop(me(p), topics, get(topics, p, "topicid"));

			case "book/get_book_info" -> {
				JsonObject b = book(s(p, "bookid")), o = book(b);
				Map<String, Integer> sc = scores.getOrDefault(g(b, "id"), Map.of());
				o.addProperty("scoreall", sc.size());
				for (int l = 1; l <= 5; l++) o.addProperty("scorelevel" + l, Collections.frequency(sc.values(), l));
				o.addProperty("commentcount", comments(b));
				yield ok("bookinfo", o);
			}
			case "book/get_book_sort" -> ok("sortlist", arr(all("sorts").stream().filter(s -> sexOk(s, i(p, "sex", 0))).map(s -> obj("sortid", g(s, "id"),
					"sortname", g(s, "name"), "bookcount", all("books").stream().filter(b -> g(b, "sort").equals(g(s, "id"))).count()))));
			case "book/get_book_list_by_sort" -> books(all("books").stream().filter(b -> g(b, "sort").equals(s(p, "sort"))),
					order == 2 ? this::time : order == 3 ? this::comments : this::readers, p);
			case "book/get_book_top_list" -> books(books(p).filter(b -> order != 4 || b.get("done").getAsInt() == 1),
					order == 2 ? this::readers : order == 3 ? b -> Double.parseDouble(g(b, "ret")) : this::score, p);
			case "book/get_book_top_other_name" -> ok("toplist", arr(all("tops").stream().filter(t -> sexOk(t, i(p, "sex", 0)))
					.map(t -> obj("topid", g(t, "id"), "topname", g(t, "name")))));
			case "book/get_book_top_other_list" -> page(ok(), "booklist", item("tops", s(p, "topid"), "榜单").getAsJsonArray("books").asList().stream()
					.map(e -> book(e.getAsString())).toList(), this::book, p, false);
			case "book/get_classic_book", "book/get_classic_book_list" -> books(books(p).filter(b -> g(b, "tags").contains("c")), this::score, p);
			case "book/get_commend_book", "book/get_commend_book_list" -> books(books(p).filter(b -> g(b, "tags").contains("m")), this::score, p);
			case "book/get_recently_good_book_list" -> books(books(p).filter(b -> g(b, "tags").contains("r")), this::time, p);
			case "book/get_primary_commend_book" -> books(books(p).filter(b -> g(b, "tags").contains("p")), this::readers, p);
			case "book/get_similar_book" -> page(ok(), "booklist", all("books").stream().filter(b -> g(b, "sort").equals(s(p, "categoryid")))
					.sorted(desc(this::score)).toList(), this::book, p, true);
			case "book/set_book_score" -> {
				U u = me(p);
				String id = g(book(s(p, "bookid")), "id");
				int l = i(p, "scorelevel", 0);
				if (l < 1 || l > 5) throw new Fail(0, "评分无效");
				scores.computeIfAbsent(id, k -> new HashMap<>()).put(u.id, l);
				yield ok();
			}
			case "book/search_book" -> {
				String k = s(p, "key").trim();
				U u = who(p);
				if (!k.isEmpty()) {
					hot.merge(k, 1, Integer::sum);
					if (u != null) {
						u.searches.remove(k);
						u.searches.addFirst(k);
					}
				}
				yield books(all("books").stream().filter(b -> g(b, "name").contains(k) || g(b, "author").contains(k)), this::readers, p);
			}
			case "book/book_search_all" -> {
				List<String> keys = new ArrayList<>(hot.keySet());
				keys.sort(desc(hot::get));
				for (JsonElement e : cat.getAsJsonArray("hotkeys")) if (!keys.contains(e.getAsString())) keys.add(e.getAsString());
				yield page(ok(), "keywordlist", keys, k -> obj("Keyword", k), p, false);
			}
			case "book/my_book_search" -> {
				me(p);
				yield ok("keywordlist", arr(target(p).searches.stream().map(JsonPrimitive::new)));
			}
			case "book/get_bookcase_list" -> {
				U u = me(p);
				String gid = s(p, "groupid");
				yield page(ok(), "booklist", u.shelf.entrySet().stream().filter(e -> gid.isEmpty() || gid.equals("0") || gid.equals(e.getValue())).toList(), e -> {
					JsonObject o = book(book(e.getKey()));
					o.addProperty("groupid", e.getValue());
					o.addProperty("groupname", u.groups.getOrDefault(e.getValue(), ""));
					return o;
				}, p, false);
			}
			case "book/add_bookcase" -> {
				U u = me(p);
				String gid = group(u, s(p, "groupid"));
				u.shelf.put(g(book(s(p, "bookid")), "id"), gid);
				yield ok();
			}
			case "book/remove_bookcase" -> {
				me(p).shelf.remove(s(p, "bookid"));
				yield ok();
			}
			case "book/move_bookcase" -> {
				U u = me(p);
				String to = group(u, s(p, "newgroupid")), from = group(u, s(p, "oldgroupid")), id = s(p, "bookid");
				if (id.equals("0")) u.shelf.replaceAll((k, v) -> v.equals(from) ? to : v);
				else if (u.shelf.replace(id, to) == null) throw new Fail(0, "书架中没有这本书");
				yield ok();
			}
			case "book/get_bookcase_group" -> ok("grouplist", arr(me(p).groups.entrySet().stream().map(e -> obj("groupid", e.getKey(), "groupname", e.getValue()))));
			case "book/add_bookcase_group" -> {
				U u = me(p);
				String n = need(p, "groupname", "分组名"), id = nid();
				u.groups.put(id, n);
				yield ok("groupinfo", obj("groupid", id, "groupname", n));
			}
			case "book/edit_bookcase_group" -> {
				U u = me(p);
				String n = need(p, "groupname", "分组名");
				u.groups.put(group(u, s(p, "groupid")), n);
				yield ok();
			}
			case "book/delete_bookcase_group" -> {
				U u = me(p);
				String gid = s(p, "groupid");
				if (u.groups.remove(gid) == null) throw new Fail(0, "分组不存在");
				u.shelf.replaceAll((k, v) -> v.equals(gid) ? "0" : v);
				yield ok();
			}
			case "book/add_feedback" -> keep(p, "content");
			case "chapter/post_chapter_error" -> {
				book(s(p, "bookid"));
				yield keep(p, "chapterid");
			}
			default -> null;
		};
	}

	// ---- helpers ----

	static JsonObject env(int success, String msg) { return obj("success", success, "msg", msg); }

	static JsonObject ok(Object... kv) {
		JsonObject o = obj(kv);
		o.addProperty("success", 1);
		o.addProperty("msg", "成功");
		return o;
	}

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int n = 0; n < kv.length; n += 2) {
			String k = (String) kv[n];
			Object v = kv[n + 1];
			if (v instanceof JsonElement e) o.add(k, e);
			else if (v instanceof Number num) o.addProperty(k, num);
			else o.addProperty(k, String.valueOf(v));
		}
		return o;
	}

	static JsonArray arr(Stream<? extends JsonElement> s) {
		JsonArray a = new JsonArray();
		s.forEach(a::add);
		return a;
	}

	static <T> JsonObject page(JsonObject r, String key, List<T> all, Function<T, ? extends JsonElement> f, Map<String, String> p, boolean bool) {
		int size = i(p, "size", 20), page = Math.max(1, i(p, "page", 1));
		if (size <= 0) size = Math.max(1, all.size());
		int from = (int) Math.min(all.size(), (long) (page - 1) * size), to = Math.min(all.size(), from + size);
		r.add(key, arr(all.subList(from, to).stream().map(f)));
		if (bool) r.addProperty("isendpage", to >= all.size());
		else r.addProperty("isendpage", to >= all.size() ? 1 : 0);
		return r;
	}

	static <T> Comparator<T> desc(ToDoubleFunction<T> f) { return Comparator.comparingDouble(f).reversed(); }
	static String s(Map<String, String> p, String k) { return p.getOrDefault(k, ""); }

	static int i(Map<String, String> p, String k, int d) {
		try {
			return Integer.parseInt(s(p, k).trim());
		} catch (NumberFormatException e) {
			return d;
		}
	}

	static String need(Map<String, String> p, String k, String what) {
		if (s(p, k).isBlank()) throw new Fail(0, what + "不能为空");
		return s(p, k).trim();
	}

	static boolean match(Map<String, String> p, String k, String v) { return s(p, k).isEmpty() || s(p, k).equals("0") || s(p, k).equals(v); }
	static int level(U u) { return 1 + u.exp / 100; }
	static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }
	String nid() { return String.valueOf(++seq); }

	U me(Map<String, String> p) {
		for (U u : users.values()) if (u.key.equals(s(p, "userkey"))) return u;
		throw new Fail(101, "登录已失效，请重新登录");
	}

	U who(Map<String, String> p) {
		try {
			return me(p);
		} catch (Fail e) {
			return null;
		}
	}

	U poster(Map<String, String> p) {
		U u = me(p);
		if (u.nick.isEmpty()) throw new Fail(102, "发帖前请先设置昵称");
		return u;
	}

	U user(String id) {
		U u = users.get(id);
		if (u == null) throw new Fail(0, "用户不存在");
		return u;
	}

	U target(Map<String, String> p) { return s(p, "userid").isEmpty() ? me(p) : user(s(p, "userid")); }

	static String group(U u, String gid) {
		if (gid.isEmpty() || gid.equals("0")) return "0";
		if (!u.groups.containsKey(gid)) throw new Fail(0, "分组不存在");
		return gid;
	}

	String store(Part f) {
		String n = nid() + f.name().replaceAll("^.*?(\\.\\w+)?$", "$1");
		files.put(n, f);
		return getRootUrl() + "files/" + n;
	}

	JsonObject upload(Map<String, String> p, Map<String, Part> parts) {
		Part f = parts.containsKey("name") ? parts.get("name") : parts.get("fileName");
		if (f == null) return obj("errorcode", 1, "errordesc", "没有上传文件");
		String url = store(f);
		return obj("errorcode", 0, "errordesc", "上传成功", "data", "User".equals(p.get("mod")) ? obj("pic_url", url, "avatar_url", url)
				: obj("attach_id", seq, "thumb_url", url, "picture_url", url, "relative_url", url.substring(getRootUrl().length()),
				"width", i(p, "width", 0), "height", i(p, "height", 0)));
	}

	JsonObject keep(Map<String, String> p, String required) {
		need(p, required, required);
		U u = who(p);
		p.put("from", u == null ? "" : u.id);
		inbox.add(p);
		return ok();
	}

	// ---- catalogue ----

	List<JsonObject> all(String k) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : cat.getAsJsonArray(k)) l.add(e.getAsJsonObject());
		return l;
	}

	static String g(JsonObject o, String k) { return o.get(k).getAsString(); }

	JsonObject item(String k, String id, String what) {
		for (JsonObject o : all(k)) if (g(o, "id").equals(id)) return o;
		throw new Fail(0, what + "不存在");
	}

	JsonObject book(String id) { return item("books", id, "书籍"); }
	JsonObject sort(JsonObject b) { return item("sorts", g(b, "sort"), "分类"); }
	static boolean sexOk(JsonObject o, int sex) { return sex != 1 && sex != 2 || o.get("sex").getAsInt() == sex; }
	Stream<JsonObject> books(Map<String, String> p) { return all("books").stream().filter(b -> sexOk(sort(b), i(p, "sex", 0))); }
	JsonObject books(Stream<JsonObject> s, ToDoubleFunction<JsonObject> by, Map<String, String> p) { return page(ok(), "booklist", s.sorted(desc(by)).toList(), this::book, p, false); }

	double score(JsonObject b) {
		Map<String, Integer> m = scores.get(g(b, "id"));
		return m == null || m.isEmpty() ? Double.parseDouble(g(b, "score")) : m.values().stream().mapToInt(v -> v).average().orElse(0) * 2;
	}

	double readers(JsonObject b) { return b.get("users").getAsInt() + users.values().stream().filter(u -> u.shelf.containsKey(g(b, "id"))).count(); }
	double time(JsonObject b) { return Double.parseDouble(g(b, "time").replaceAll("\\D", "")); }
	int comments(JsonObject b) { return (int) reviews.stream().filter(c -> c.bookid.equals(g(b, "id"))).count(); }

	JsonObject book(JsonObject b) {
		JsonArray ch = b.getAsJsonArray("ch");
		return obj("bookid", g(b, "id"), "bookname", g(b, "name"), "bookimage", "", "author", g(b, "author"), "score", String.format(Locale.ROOT, "%.1f", score(b)),
				"scorecount", scores.getOrDefault(g(b, "id"), Map.of()).size(), "retention", g(b, "ret"), "usercount", (int) readers(b), "chaptercount", ch.size(),
				"description", g(b, "desc"), "sortid", g(b, "sort"), "sortname", g(sort(b), "name"), "updatetime", g(b, "time"),
				"lastchaptername", ch.get(ch.size() - 1).getAsJsonArray().get(0).getAsString(), "bookprocess", b.get("done").getAsInt() == 1 ? "已完结" : "连载中");
	}

	JsonObject chapters(String bid) {
		JsonArray ch = book(bid).getAsJsonArray("ch"), a = new JsonArray();
		for (int n = 1; n <= ch.size(); n++) a.add(obj("chapterid", Integer.parseInt(bid) * 100 + n, "chaptername", ch.get(n - 1).getAsJsonArray().get(0).getAsString(), "number", n));
		return ok("chapterlist", a);
	}

	/** Chapter ids are bookid*100+number; element 1 of a chapter is this site's text, element k>1 the text of sites[k-2]
	 * (picked by its url or, as the client swaps the two fields, by its site name). */
	JsonObject chapter(String bid, String cid, String url) {
		JsonArray ch = book(bid).getAsJsonArray("ch"), urls = new JsonArray();
		int n = Integer.parseInt(cid) - Integer.parseInt(bid) * 100;
		if (n < 1 || n > ch.size()) throw new Fail(0, "章节不存在");
		JsonArray c = ch.get(n - 1).getAsJsonArray();
		String cur = getRootUrl() + "chapter/b" + bid + "/c" + cid + ".html", text = c.get(1).getAsString();
		urls.add(obj("sitename", "本站", "chapterurl", cur));
		for (int k = 2; k < c.size(); k++) {
			JsonObject site = all("sites").get(k - 2);
			String alt = g(site, "url") + "b" + bid + "/c" + cid + ".html";
			urls.add(obj("sitename", g(site, "name"), "chapterurl", alt));
			if (alt.equals(url) || g(site, "name").equals(url)) {
				cur = alt;
				text = c.get(k).getAsString();
			}
		}
		return ok("chapterinfo", obj("chapterid", cid, "chaptername", c.get(0).getAsString(), "chaptercontent", text.replace("\n", "\r\n"),
				"currentchapterurl", cur, "issave", 1, "chapterurllist", urls));
	}

	// ---- posts ----

	P add(List<P> l, U u, P x) {
		x.id = nid();
		x.uid = u.id;
		x.time = x.utime = now();
		u.exp += 5;
		l.add(x);
		return x;
	}

	P post(List<P> l, U u, String title, String content) {
		P x = new P();
		x.title = title;
		x.content = content;
		return add(l, u, x);
	}

	static P get(List<P> l, Map<String, String> p, String key) {
		for (P x : l) if (x.id.equals(s(p, key))) return x;
		throw new Fail(0, "内容不存在或已删除");
	}

	static void mine(P x, U u) { if (!x.uid.equals(u.id)) throw new Fail(0, "只能操作自己发布的内容"); }

	static JsonObject drop(U u, List<P> l, P x) {
		mine(x, u);
		l.remove(x);
		return ok();
	}

	JsonObject reply(U u, P to, Map<String, String> p) {
		P r = post(to.replies, u, "", need(p, "content", "内容"));
		r.floor = to.replies.size();
		r.tofloor = i(p, "tofloor", 0);
		if (r.tofloor > 0) {
			r.touid = s(p, "touserid");
			r.tonick = s(p, "tonickname");
		}
		return ok();
	}

	JsonObject report(U u, P x, Map<String, String> p) {
		p.put("from", u.id);
		inbox.add(p);
		return ok();
	}

	static JsonObject rate(U u, P x, Map<String, String> p) {
		if (!(i(p, "type", 0) == 1 ? x.eggs : x.flowers).add(u.id)) throw new Fail(0, "您已经评价过了");
		return ok();
	}

	static int good(P x) { return x.flowers.size() + x.collects.size() >= GOOD ? 1 : 0; }

	/** Newest first; order 1 = most replies, 3 = most flowers. */
	static List<P> order(Stream<P> s, int order) {
		List<P> l = new ArrayList<>(s.toList());
		Collections.reverse(l);
		if (order == 1) l.sort(desc(x -> x.replies.size()));
		else if (order == 3) l.sort(desc(x -> x.flowers.size()));
		return l;
	}

	/** Newest first; order 1 = most collected this week, 2 = most collected. */
	static List<P> listOrder(Stream<P> s, int order) {
		List<P> l = order(s, 0);
		if (order == 1) l.sort(desc(StubServer::week));
		else if (order == 2) l.sort(desc(x -> x.collects.size()));
		return l;
	}

	static int week(P l) {
		long t = System.currentTimeMillis() - 7 * 86400000L;
		return (int) l.collects.values().stream().filter(v -> v > t).count();
	}

	JsonObject by(JsonObject o, String pre, String uid) {
		U u = uid == null ? null : users.get(uid);
		o.addProperty(pre + "userid", u == null ? "" : u.id);
		o.addProperty(pre + "nickname", u == null ? "" : u.nick);
		o.addProperty(pre + "userimage", u == null ? "" : u.image);
		o.addProperty(pre + "userlevel", u == null ? 0 : level(u));
		return o;
	}

	String sortName(String id) {
		for (JsonObject s : all("sorts")) if (g(s, "id").equals(id)) return g(s, "name");
		return "";
	}

	JsonObject review(P c) {
		String name = c.bookname;
		for (JsonObject b : all("books")) if (g(b, "id").equals(c.bookid)) name = g(b, "name");
		return by(obj("bookCommentid", c.id, "bookid", c.bookid, "bookname", name, "bookimage", "", "categoryid", c.catid, "categoryname", sortName(c.catid),
				"good", good(c), "top", 0, "title", c.title, "content", c.content, "replycount", c.replies.size(), "collectcount", 0,
				"flowercount", c.flowers.size(), "eggcount", c.eggs.size(), "posttime", c.time), "", c.uid);
	}

	JsonObject reply(P r, String kind, String parent) {
		return by(obj(kind + "id", parent, kind + "replyid", r.id, "touserid", r.touid, "tonickname", r.tonick, "tofloor", r.tofloor, "floor", r.floor,
				"content", r.content, "flowercount", r.flowers.size(), "eggcount", r.eggs.size(), "posttime", r.time), "", r.uid);
	}

	JsonObject topic(P t) {
		JsonArray votes = new JsonArray();
		for (int n = 0; n < t.votes.size(); n++) votes.add(obj("voteid", n + 1, "votetitle", t.votes.get(n), "votecount", 0));
		return by(obj("topicid", t.id, "sectionid", t.section, "type", t.type, "good", good(t), "top", 0, "title", t.title, "content", t.content,
				"replycount", t.replies.size(), "collectcount", 0, "flowercount", t.flowers.size(), "eggcount", t.eggs.size(), "posttime", t.time, "votelist", votes), "", t.uid);
	}

	JsonObject booklist(P l) {
		return by(obj("id", l.id, "good", good(l), "bookcount", l.books.size(), "weekcollectcount", week(l), "collectcount", l.collects.size(), "title", l.title,
				"description", l.content, "posttime", l.time, "booklist", arr(l.books.stream().map(b -> obj("bookid", b[0], "bookimage", "")))), "", l.uid);
	}

	/** An own status has dynamicid "0" and no userid (the client shows the original* fields); a forward carries the forwarder. */
	JsonObject dynamic(P d) {
		P o = d.orig == null ? d : d.orig;
		return by(by(obj("dynamicid", d.orig == null ? "0" : d.id, "originaldynamicid", o.id, "title", o.title, "content", o.content, "replycount", d.replies.size(),
				"forwardingcount", dyns.stream().filter(x -> x.orig == o).count(), "flowercount", d.flowers.size(), "eggcount", d.eggs.size(), "posttime", d.time,
				"replylist", arr(d.replies.stream().map(r -> by(obj("replyid", r.id, "replycontent", r.content, "replyfloor", r.floor, "replystatus", 0,
						"replytouserid", r.touid, "replytonickname", r.tonick, "replyflowercount", 0, "replyeggcount", 0, "replyposttime", r.time), "reply", r.uid)))),
				"", d.orig == null ? null : d.uid), "original", o.uid);
	}

	P fill(P l, Map<String, String> p) {
		String title = need(p, "title", "书单名");
		List<String[]> books = new ArrayList<>();
		try {
			for (JsonElement e : JsonParser.parseString(s(p, "booklist").isBlank() ? "[]" : s(p, "booklist")).getAsJsonArray()) {
				JsonObject o = e.getAsJsonObject();
				books.add(new String[]{g(book(g(o, "bookid")), "id"), o.has("reason") ? g(o, "reason") : ""});
			}
		} catch (JsonParseException | IllegalStateException | NullPointerException e) {
			throw new Fail(0, "书单格式错误");
		}
		l.title = title;
		l.content = s(p, "description");
		l.sex = i(p, "sex", 0);
		l.labels = s(p, "labellist");
		l.books = books;
		l.utime = now();
		return l;
	}
}
