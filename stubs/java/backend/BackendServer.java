/*
 * 后端替代服务（stubs/）：应用原来的后端已经不存在，这是一个可运行的替代（working replacement）。
 * 全部状态保存在内存里：用户、心情、评论、绑定（用户-心情 关注/抱抱，用户-用户 好友/关注/屏蔽，
 * 用户-群组，用户-服务号，用户-文章）、群组、服务号、文章、意见、举报、token。
 * 启动时只从同目录的 seed.json 载入群组、服务号和文章；其余数据都来自应用自己的调用，
 * 每个回答都由这些状态算出。
 *
 * note/getListByType 的四种排序，对应首页标签（PublicMoodFragment arg 0-3 → type 8,7,6,5）：
 *   8「最新」：最新发表的在前（createTime / noteId 降序）
 *   7「最热」：viewSum + commentSum 降序，相同时最新在前
 *   6「附近」：离调用者 {x}/{y} 最近的在前，没有位置的心情排最后，相同时最新在前
 *   5「抱抱」：抱抱数 bind2 降序，相同时最新在前
 *
 * 单独运行：见 README（backend.BackendServer [port]）
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {
	private static final Charset UTF8 = StandardCharsets.UTF_8;
	private static final Comparator<Note> NEWEST = (p, q) -> Integer.compare(q.id, p.id);

	static class User { int id; String email, showName, password, createTime, sex = "0", age = "0", headPic = "0", addr = "", x = "", y = ""; }
	static class Note { int id, userId, groupId, viewSum; boolean isPublic; String content, mood, mind, x, y, addr, createTime; }
	static class Comment { int noteId, userId; String text, createTime; }
	static class Group { int id; String name, info, pic, createTime; }
	static class Service { int id; String name, info, pic, createTime; }
	static class Article { int id, serviceId, viewSum; String title, content, pic, createTime; }
	/** 绑定：N1 关注心情、N2 抱抱、U1 好友、U2 关注用户、U3 屏蔽、G 群组、S 服务号、C 文章；a 为用户，b 为对象 */
	record Bind(String kind, int a, int b) {}

	private final Map<Integer, User> users = new TreeMap<>();
	private final Map<Integer, Note> notes = new TreeMap<>();
	private final List<Comment> comments = new ArrayList<>();
	private final Set<Bind> binds = new LinkedHashSet<>();
	private final Map<Integer, Group> groups = new TreeMap<>();
	private final Map<Integer, Service> services = new TreeMap<>();
	private final Map<Integer, Article> articles = new TreeMap<>();
	private final List<JSONObject> suggestions = new ArrayList<>(), reports = new ArrayList<>();
	private final Map<Integer, String> tokens = new HashMap<>();
	private int userSeq, noteSeq;
	private String readme;
	private HttpServer server;
	private InetSocketAddress address;

	public static BackendServer start(String host, int port) throws IOException {
		BackendServer b = new BackendServer();
		b.seed();
		b.listen(new InetSocketAddress(host, port));
		return b;
	}

	private void listen(InetSocketAddress at) throws IOException {
		server = HttpServer.create(at, 0);
		server.createContext("/", this::handle);
		server.start();
		address = server.getAddress();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** 停止后在同一地址重新开始回答，状态不变（测试用它模拟断网后恢复） */
	public void restart() throws IOException {
		listen(address);
	}

	public static void main(String[] args) throws IOException {
		BackendServer b = start("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("backend running at http://127.0.0.1:" + b.port() + "/");
	}

	private void seed() throws IOException {
		readme = res("/backend/readme.html");
		try {
			JSONObject s = new JSONObject(res("/backend/seed.json"));
			JSONArray gs = s.getJSONArray("groups"), ss = s.getJSONArray("services");
			for (int i = 0; i < gs.length(); i++) {
				JSONObject o = gs.getJSONObject(i);
				Group g = new Group();
				g.id = i + 1;
				g.name = o.getString("groupName");
				g.info = o.getString("groupInfo");
				g.pic = o.getString("groupPic");
				g.createTime = o.getString("createTime");
				groups.put(g.id, g);
			}
			for (int i = 0; i < ss.length(); i++) {
				JSONObject o = ss.getJSONObject(i);
				Service sv = new Service();
				sv.id = i + 1;
				sv.name = o.getString("serviceName");
				sv.info = o.getString("serviceInfo");
				sv.pic = o.getString("servicePic");
				sv.createTime = o.getString("createTime");
				services.put(sv.id, sv);
				JSONArray as = o.getJSONArray("articles");
				for (int j = 0; j < as.length(); j++) {
					JSONObject oa = as.getJSONObject(j);
					Article ar = new Article();
					ar.id = articles.size() + 1;
					ar.serviceId = sv.id;
					ar.title = oa.getString("title");
					ar.content = oa.getString("content");
					ar.pic = oa.getString("pic");
					ar.createTime = oa.getString("createTime");
					articles.put(ar.id, ar);
				}
			}
		} catch (JSONException e) {
			throw new IOException("bad seed.json", e);
		}
	}

	private static String res(String name) throws IOException {
		try (InputStream in = BackendServer.class.getResourceAsStream(name)) {
			if (in == null)
				throw new FileNotFoundException(name);
			return new String(in.readAllBytes(), UTF8);
		}
	}

	/************************ HTTP ************************/

	private synchronized void handle(HttpExchange ex) throws IOException {
		int code = 200;
		String type = "application/json; charset=utf-8";
		Object out;
		try {
			String raw = ex.getRequestURI().getRawPath();
			if (raw.equals("/readme.html")) {
				type = "text/html; charset=utf-8";
				out = readme;
			} else {
				out = route(raw, ex);
			}
			if (out == null) {
				code = 404;
				out = fail("找不到该接口");
			}
		} catch (IndexOutOfBoundsException e) {// 路径段不够
			code = 404;
			out = fail("找不到该接口");
		} catch (Exception e) {
			code = 400;
			out = fail("请求有误");
		}
		byte[] b = out.toString().getBytes(UTF8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	private Object route(String raw, HttpExchange ex) throws IOException, JSONException {
		Map<String, String> form = "POST".equalsIgnoreCase(ex.getRequestMethod()) ? form(ex) : new HashMap<>();
		if (raw.equals("/MessageServer/message/getToken.do"))
			return token(form);
		// 按原始路径切分，保留空段，每段只解码一次
		List<String> s = new ArrayList<>();
		for (String p : raw.split("/", -1))
			s.add(decode(p));
		if (s.size() < 6 || !s.subList(0, 4).equals(List.of("", "gq", "rest", "inner")))
			return null;
		String pd = form.get("postdata");
		return rest(s.get(4) + "/" + s.get(5), s.subList(6, s.size()), pd == null ? new JSONObject() : new JSONObject(pd));
	}

	/** 表单体（application/x-www-form-urlencoded, UTF-8） */
	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> m = new HashMap<>();
		for (String kv : new String(ex.getRequestBody().readAllBytes(), UTF8).split("&")) {
			if (kv.isEmpty())
				continue;
			int i = kv.indexOf('=');
			m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF8),
					URLDecoder.decode(i < 0 ? "" : kv.substring(i + 1), UTF8));
		}
		return m;
	}

	/** 路径段解码：只解 %XX，'+' 原样保留；非 ASCII 字符按 UTF-8 保留 */
	private static String decode(String s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); ) {
			int c = s.codePointAt(i);
			if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
					&& Character.digit(s.charAt(i + 2), 16) >= 0) {
				b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 3;
			} else {
				byte[] u = new String(Character.toChars(c)).getBytes(UTF8);
				b.write(u, 0, u.length);
				i += Character.charCount(c);
			}
		}
		return new String(b.toByteArray(), UTF8);
	}

	/************************ 接口 ************************/

	private Object rest(String call, List<String> a, JSONObject p) {
		switch (call) {
		case "user/login":
			return login(a.get(0), a.get(1));
		case "user/reg":
			return reg(p);
		case "user/edit":
			return edit(p);
		case "user/saveSuggestion": {
			User u = users.get(n(p, "appUserId"));
			String info = str(p, "suggestionInfo");
			if (u == null || info.isEmpty())
				return fail("意见内容不能为空");
			suggestions.add(obj("appUserId", u.id, "suggestionInfo", info, "createTime", now()));
			return ok("感谢你的意见");
		}
		case "user/noteReport": {
			Note nt = notes.get(n(p, "noteId"));
			User u = users.get(n(p, "appUserId"));
			if (nt == null || u == null)
				return fail("心情或用户不存在");
			reports.add(obj("noteId", nt.id, "appUserId", u.id, "createTime", now()));
			return ok("举报成功");
		}
		case "note/addNote":
			return addNote(p);
		case "note/addComment": {
			Note nt = notes.get(n(p, "noteId"));
			User u = users.get(n(p, "appUserId"));
			String text = str(p, "commentV");
			if (nt == null || u == null || !visible(nt, u.id))
				return fail("心情或用户不存在");
			if (text.isEmpty())
				return fail("评论不能为空");
			Comment c = new Comment();
			c.noteId = nt.id;
			c.userId = u.id;
			c.text = text;
			c.createTime = now();
			comments.add(c);
			return ok("评论成功");
		}
		case "user/bindNote":
			return bindNote(p);
		case "user/bindUser": {
			User u = users.get(n(p, "appUserId")), v = users.get(n(p, "appUserId2"));
			int t = n(p, "bindType");
			if (u == null || v == null || u == v)
				return fail("用户不存在");
			if (t >= 1 && t <= 3)
				binds.add(new Bind("U" + t, u.id, v.id));
			else if (t >= 91 && t <= 93)
				binds.remove(new Bind("U" + (t - 90), u.id, v.id));
			else
				return fail("未知的操作类型");
			return ok("操作成功");
		}
		case "user/bindGroup":
			return follow("G", groups, "groupId", 1, p);
		case "user/bindService":
			return follow("S", services, "serviceId", 1, p);
		case "user/bindContent":
			return follow("C", articles, "contentId", 2, p);
		case "note/getListByType":
			return byType(a);
		case "note/getListByUserId": {
			if (a.size() < 6) {// {uid}/{ps}/{pi}/{x}/{y}：自己的心情，含不公开的
				int uid = n(a.get(0));
				return notePage(notes(nt -> nt.userId == uid), a, 1, uid);
			}
			int me = n(a.get(0)), uid = n(a.get(1));// {me}/{uid}/...：他人主页
			return with(notePage(notes(nt -> nt.userId == uid && nt.isPublic), a, 2, me),
					"isFriends", has("U1", me, uid), "isAttention", has("U2", me, uid), "isBlacklist", has("U3", me, uid));
		}
		case "note/getListByMM": {// 与用户最新一条心情的 mood 或 mind 相同的他人公开心情
			int uid = n(a.get(0));
			List<Note> mine = notes(nt -> nt.userId == uid);
			List<Note> list = mine.isEmpty() ? mine : notes(nt -> nt.isPublic && nt.userId != uid
					&& (same(nt.mood, mine.get(0).mood) || same(nt.mind, mine.get(0).mind)));
			return notePage(list, a, 1, uid);
		}
		case "note/getListByMood": {
			String kw = a.get(0);
			return notePage(notes(nt -> nt.isPublic && nt.mood.contains(kw)), a, 1, -1);
		}
		case "note/getListByMind": {
			String kw = a.get(0);
			return notePage(notes(nt -> nt.isPublic && nt.mind.contains(kw)), a, 1, -1);
		}
		case "user/myComment": {// 评论过的心情，最近评论的在前
			int uid = n(a.get(0));
			Set<Integer> ids = new LinkedHashSet<>();
			for (int i = comments.size() - 1; i >= 0; i--)
				if (comments.get(i).userId == uid)
					ids.add(comments.get(i).noteId);
			List<Note> list = new ArrayList<>();
			for (int id : ids)
				if (notes.containsKey(id) && visible(notes.get(id), uid))
					list.add(notes.get(id));
			return notePage(list, a, 1, uid);
		}
		case "user/getNoteListByBind": {
			int uid = n(a.get(0));
			return notePage(notes(nt -> has("N1", uid, nt.id) && visible(nt, uid)), a, 1, uid);
		}
		case "group/getInfo": {
			int gid = n(a.get(0));
			return notePage(notes(nt -> groups.containsKey(gid) && nt.groupId == gid && nt.isPublic), a, 1, -1);
		}
		case "note/getNoteComment": {
			Note nt = notes.get(n(a.get(0)));
			if (nt == null)
				return fail("心情不存在");
			if (n(a.get(2)) <= 1)// 第一页算一次浏览
				nt.viewSum++;
			List<Comment> list = new ArrayList<>();
			for (int i = comments.size() - 1; i >= 0; i--)
				if (comments.get(i).noteId == nt.id)
					list.add(comments.get(i));
			return page(list, a.get(1), a.get(2), c -> obj("showName", users.get(c.userId).showName,
					"createTime", c.createTime, "commentV", c.text, "headPic", users.get(c.userId).headPic));
		}
		case "group/getList": {
			int uid = n(a.get(0));
			return page(new ArrayList<>(groups.values()), a.get(1), a.get(2), g -> groupRow(g, uid));
		}
		case "user/getGroupListByBind": {
			int uid = n(a.get(0));
			return page(filter(groups, g -> has("G", uid, g.id)), a.get(1), a.get(2), g -> groupRow(g, uid));
		}
		case "user/findGroup": {
			String kw = a.get(0);
			return page(filter(groups, g -> g.name.contains(kw) || g.info.contains(kw)), a.get(1), a.get(2), g -> groupRow(g, -1));
		}
		case "service/getList":
			return page(new ArrayList<>(services.values()), a.get(0), a.get(1), this::serviceRow);
		case "user/getServiceListByBind": {
			int uid = n(a.get(0));
			return page(filter(services, s -> has("S", uid, s.id)), a.get(1), a.get(2), this::serviceRow);
		}
		case "user/findService": {
			String kw = a.get(0);
			return page(filter(services, s -> s.name.contains(kw) || s.info.contains(kw)), a.get(1), a.get(2), this::serviceRow);
		}
		case "service/getInfo": {// sid 0 = 全部服务号
			int sid = n(a.get(0));
			Service s = services.get(sid);
			if (s == null && sid != 0)
				return obj("alr", fail("服务号不存在"));
			JSONObject alr = page(articles(ar -> sid == 0 || ar.serviceId == sid), a.get(1), a.get(2), this::articleRow);
			return obj("alr", alr, "info", obj("servicePic", s == null ? "" : s.pic,
					"serviceName", s == null ? "" : s.name, "serviceInfo", s == null ? "" : s.info));
		}
		case "service/getContentInfo": {
			int uid = n(a.get(0));
			Article ar = articles.get(n(a.get(1)));
			if (ar == null)
				return fail("文章不存在");
			ar.viewSum++;
			return obj("successFlag", true, "contentId", ar.id, "title", ar.title, "createTime", ar.createTime,
					"content", ar.content, "hasAttention", has("C", uid, ar.id));
		}
		case "user/getContentListByBind": {
			int uid = n(a.get(0));
			return page(articles(ar -> has("C", uid, ar.id)), a.get(1), a.get(2), this::articleRow);
		}
		case "user/getUserListByBind": {
			int uid = n(a.get(0));
			String kind = "U" + n(a.get(1));
			return page(filter(users, u -> has(kind, uid, u.id)), a.get(2), a.get(3), this::userRow);
		}
		case "user/findUser": {
			String kw = a.get(0);
			return page(filter(users, u -> u.showName.contains(kw)), a.get(1), a.get(2), this::userRow);
		}
		default:
			return null;
		}
	}

	private JSONObject login(String email, String md5) {
		User u = byEmail(email);
		if (u == null)
			return obj("ar", fail("用户不存在"));
		if (!u.password.equals(md5))
			return obj("ar", fail("密码错误"));
		return obj("ar", ok("登录成功"), "uInfo", with(userRow(u), "email", u.email, "password", u.password,
				"createTime", u.createTime, "addr", u.addr, "x", u.x, "y", u.y));
	}

	private JSONObject reg(JSONObject p) {
		String email = str(p, "email"), name = str(p, "showName"), pw = str(p, "password");
		if (email.isEmpty() || name.isEmpty() || pw.isEmpty())
			return fail("邮箱、昵称和密码不能为空");
		if (byEmail(email) != null)
			return fail("该邮箱已被注册");
		User u = new User();
		u.id = ++userSeq;
		u.email = email;
		u.showName = name;
		u.password = pw;
		u.x = str(p, "x");
		u.y = str(p, "y");
		u.addr = str(p, "addr");
		u.createTime = now();
		users.put(u.id, u);
		return ok("注册成功");
	}

	private JSONObject edit(JSONObject p) {
		User u = users.get(n(p, "appUserId"));
		if (u == null)
			return fail("用户不存在");
		String email = str(p, "email");
		User o = byEmail(email);
		if (o != null && o != u)
			return fail("该邮箱已被其他用户使用");
		if (!email.isEmpty())
			u.email = email;
		if (!str(p, "showName").isEmpty())
			u.showName = str(p, "showName");
		if (!str(p, "password").isEmpty())
			u.password = str(p, "password");
		if (str(p, "sex").matches("\\d{1,9}"))
			u.sex = str(p, "sex");
		if (str(p, "age").matches("\\d{1,9}"))
			u.age = str(p, "age");
		if (str(p, "headPic").matches("\\d{1,9}"))
			u.headPic = str(p, "headPic");
		if (!p.isNull("x"))
			u.x = str(p, "x");
		if (!p.isNull("y"))
			u.y = str(p, "y");
		if (!p.isNull("addr"))
			u.addr = str(p, "addr");
		return ok("修改成功");
	}

	private JSONObject addNote(JSONObject p) {
		User u = users.get(n(p, "appUserId"));
		String content = str(p, "content"), gn = str(p, "groupName");
		if (u == null)
			return fail("用户不存在");
		if (content.isEmpty())
			return fail("内容不能为空");
		int gid = 0;// groupName "0"：不属于群组
		if (!gn.isEmpty() && !gn.equals("0")) {
			List<Group> g = filter(groups, x -> x.name.equals(gn));
			if (g.isEmpty())
				return fail("群组不存在");
			gid = g.get(0).id;
		}
		Note nt = new Note();
		nt.id = ++noteSeq;
		nt.userId = u.id;
		nt.groupId = gid;
		nt.isPublic = !"0".equals(str(p, "isPublic"));
		nt.content = content;
		nt.mood = str(p, "mood");
		nt.mind = str(p, "mind");
		nt.x = str(p, "x");
		nt.y = str(p, "y");
		nt.addr = str(p, "addr");
		nt.createTime = now();
		notes.put(nt.id, nt);
		return ok("发表成功");
	}

	private JSONObject bindNote(JSONObject p) {
		Note nt = notes.get(n(p, "noteId"));
		User u = users.get(n(p, "appUserId"));
		if (nt == null || u == null)
			return fail("心情或用户不存在");
		switch (n(p, "bindType")) {
		case 1:
		case 2:
			binds.add(new Bind("N" + n(p, "bindType"), u.id, nt.id));
			break;
		case 91:
		case 92:
			binds.remove(new Bind("N" + (n(p, "bindType") - 90), u.id, nt.id));
			break;
		case 3:// 删除自己的心情
			if (nt.userId != u.id)
				return fail("只能删除自己的心情");
			notes.remove(nt.id);
			comments.removeIf(c -> c.noteId == nt.id);
			binds.removeIf(b -> b.kind.startsWith("N") && b.b == nt.id);
			break;
		default:
			return fail("未知的操作类型");
		}
		return ok("操作成功");
	}

	/** 关注（on）/ 取消关注（0）群组、服务号、文章 */
	private JSONObject follow(String kind, Map<Integer, ?> m, String idKey, int on, JSONObject p) {
		int id = n(p, idKey), uid = n(p, "appUserId"), t = n(p, "bindType");
		if (!m.containsKey(id) || !users.containsKey(uid))
			return fail("对象或用户不存在");
		if (t == on)
			binds.add(new Bind(kind, uid, id));
		else if (t == 0)
			binds.remove(new Bind(kind, uid, id));
		else
			return fail("未知的操作类型");
		return ok("操作成功");
	}

	/** 首页四个标签，排序见文件头 */
	private JSONObject byType(List<String> a) {
		int uid = n(a.get(0));
		String x = at(a, 4), y = at(a, 5);
		Comparator<Note> order;
		switch (n(a.get(1))) {
		case 8:// 最新
			order = NEWEST;
			break;
		case 7:// 最热
			order = Comparator.comparingInt((Note nt) -> nt.viewSum + commentSum(nt.id)).reversed().thenComparing(NEWEST);
			break;
		case 6:// 附近
			order = Comparator.comparing((Note nt) -> km(x, y, nt.x, nt.y), Comparator.nullsLast(Comparator.<Double>naturalOrder()))
					.thenComparing(NEWEST);
			break;
		case 5:// 抱抱
			order = Comparator.comparingInt((Note nt) -> count("N2", nt.id)).reversed().thenComparing(NEWEST);
			break;
		default:
			return fail("未知的列表类型");
		}
		List<Note> list = notes(nt -> nt.isPublic && !has("U3", uid, nt.userId));
		list.sort(order);
		return notePage(list, a, 2, uid);
	}

	private JSONObject token(Map<String, String> f) {
		int uid = n(f.get("userId"));
		if (!users.containsKey(uid))
			return obj("code", "404", "msg", "用户不存在");
		String t = tokens.computeIfAbsent(uid, k -> UUID.randomUUID().toString().replace("-", ""));
		return obj("code", "200", "result", obj("userId", String.valueOf(uid), "token", t));
	}

	/************************ 行与分页 ************************/

	/** {ps} 每页条数，{pi} 从 1 开始；allRecord 为分页前总数 */
	private static <T> JSONObject page(List<T> list, String ps, String pi, Function<T, JSONObject> row) {
		int size = n(ps) > 0 ? n(ps) : 20, index = n(pi) > 0 ? n(pi) : 1;
		JSONArray data = new JSONArray();
		long from = (long) (index - 1) * size;
		for (long i = from; i < list.size() && i < from + size; i++)
			data.put(row.apply(list.get((int) i)));
		return obj("successFlag", true, "allRecord", list.size(), "data", data);
	}

	/** 心情分页：a[i..] 为 {ps}/{pi}/{x}/{y}；asker 为路径指明的用户，-1 表示没有 */
	private JSONObject notePage(List<Note> list, List<String> a, int i, int asker) {
		String x = at(a, i + 2), y = at(a, i + 3);
		return page(list, a.get(i), a.get(i + 1), nt -> noteRow(nt, asker, x, y));
	}

	private JSONObject noteRow(Note nt, int asker, String x, String y) {
		Double d = km(x, y, nt.x, nt.y);
		User u = users.get(nt.userId);
		return obj("noteId", nt.id, "appUserId", u.id, "showName", u.showName, "headPic", u.headPic,
				"sex", u.sex, "age", u.age, "createTime", nt.createTime,
				"content", nt.content, "mood", nt.mood, "mind", nt.mind,
				"km", d == null ? "0" : String.format(Locale.ROOT, "%.2f", d), "viewSum", nt.viewSum,
				"commentSum", commentSum(nt.id), "bind1", count("N1", nt.id), "bind2", count("N2", nt.id),
				"hasAttention", asker < 0 ? null : has("N1", asker, nt.id),
				"hasHug", asker < 0 ? null : has("N2", asker, nt.id));
	}

	private JSONObject userRow(User u) {
		return obj("appUserId", u.id, "showName", u.showName, "headPic", u.headPic, "sex", u.sex, "age", u.age);
	}

	private JSONObject groupRow(Group g, int asker) {
		long noteSum = notes.values().stream().filter(nt -> nt.groupId == g.id && nt.isPublic).count();
		return obj("groupId", g.id, "groupName", g.name, "groupPic", g.pic, "groupInfo", g.info,
				"createTime", g.createTime, "userSum", count("G", g.id), "noteSum", (int) noteSum,
				"isBind", asker < 0 ? null : has("G", asker, g.id));
	}

	private JSONObject serviceRow(Service s) {
		List<Article> list = articles(ar -> ar.serviceId == s.id);
		return obj("serviceId", s.id, "serviceName", s.name, "servicePic", s.pic, "serviceInfo", s.info,
				"createTime", s.createTime, "contentId", list.isEmpty() ? null : list.get(0).id);
	}

	private JSONObject articleRow(Article ar) {
		return obj("contentId", ar.id, "title", ar.title, "pic", ar.pic, "viewSum", ar.viewSum);
	}

	/************************ 工具 ************************/

	/** 满足条件的心情，最新在前 */
	private List<Note> notes(Predicate<Note> f) {
		return notes.values().stream().filter(f).sorted(NEWEST).collect(Collectors.toCollection(ArrayList::new));
	}

	/** 满足条件的文章，最新在前 */
	private List<Article> articles(Predicate<Article> f) {
		return articles.values().stream().filter(f)
				.sorted(Comparator.comparing((Article ar) -> ar.createTime).thenComparingInt(ar -> ar.id).reversed())
				.collect(Collectors.toList());
	}

	private static <T> List<T> filter(Map<Integer, T> m, Predicate<T> f) {
		return m.values().stream().filter(f).collect(Collectors.toList());
	}

	private boolean visible(Note nt, int uid) {
		return nt.isPublic || nt.userId == uid;
	}

	private boolean has(String kind, int a, int b) {
		return binds.contains(new Bind(kind, a, b));
	}

	private int count(String kind, int b) {
		return (int) binds.stream().filter(x -> x.kind.equals(kind) && x.b == b).count();
	}

	private int commentSum(int noteId) {
		return (int) comments.stream().filter(c -> c.noteId == noteId).count();
	}

	private User byEmail(String email) {
		List<User> l = filter(users, u -> u.email.equals(email));
		return l.isEmpty() ? null : l.get(0);
	}

	private static boolean same(String a, String b) {
		return !a.isEmpty() && a.equals(b);
	}

	/** 两点距离（公里，haversine）；任一方没有位置时为 null */
	private static Double km(String x1, String y1, String x2, String y2) {
		Double lo1 = pos(x1), la1 = pos(y1), lo2 = pos(x2), la2 = pos(y2);
		if (lo1 == null || la1 == null || lo2 == null || la2 == null)
			return null;
		double p1 = Math.toRadians(la1), p2 = Math.toRadians(la2);
		double h = Math.pow(Math.sin((p2 - p1) / 2), 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lo2 - lo1) / 2), 2);
		return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	private static Double pos(String s) {
		try {
			double v = Double.parseDouble(s.trim());
			return Double.isFinite(v) ? v : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String at(List<String> a, int i) {
		return i < a.size() ? a.get(i) : "";
	}

	private static int n(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static int n(JSONObject p, String k) {
		return n(str(p, k));
	}

	private static String str(JSONObject p, String k) {
		return p.isNull(k) ? "" : p.optString(k);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static JSONObject ok(String msg) {
		return obj("successFlag", true, "msg", msg);
	}

	private static JSONObject fail(String msg) {
		return obj("successFlag", false, "msg", msg);
	}

	private static JSONObject obj(Object... kv) {
		return with(new JSONObject(), kv);
	}

	/** 依次放入键值；值为 null 时放 JSON null */
	private static JSONObject with(JSONObject o, Object... kv) {
		try {
			for (int i = 0; i < kv.length; i += 2)
				o.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
			return o;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
