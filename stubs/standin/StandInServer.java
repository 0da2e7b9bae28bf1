// Stand-in for every server the app talks to (video API old and current, site grabbers, Letv cloud, media files, player-engine zip, update APK, error reports, statistics), answering by Host header from stubs/standin-data.txt.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class StandInServer implements HttpHandler {

	// System properties shared by every class loader of the JVM
	private static final String RUNNING = "standin.running";
	private static final String REQUESTS = "standin.requests";
	private static final String REPORTS = "standin.errorReports";
	private static final String UPLOADS = "standin.letvUploads";

	private static final String MEDIA = "http://api.videohost.example:5678/m/";
	private static final String MEDIA_HOST = "api.videohost.example:5678";
	private static final String UPLOAD_URL = "http://api.braroto.com/upload.php?token=";
	private static final int PAGE_SIZE = 10;
	private static final int RANK_SIZE = 10;
	private static final int LETV_DONE = 10;
	private static final int LETV_UPLOADING = 1;

	private static class Video {
		String vid, provider, title, img, page, time;
		Set<String> cats = new HashSet<String>();
		Map<String, Integer> subs = new LinkedHashMap<String, Integer>();
		long[] views = new long[3];
	}

	private final Set<String> searchWords = new HashSet<String>();
	private final List<String[]> cats = new ArrayList<String[]>();
	private final List<Video> videos = new ArrayList<Video>();
	private final Map<String, Video> subOwner = new HashMap<String, Video>();
	private final List<String> subOrder = new ArrayList<String>();
	private final Set<String> mediaNames = Collections.synchronizedSet(new HashSet<String>());
	private final Map<String, Map<String, Object>> letv = new LinkedHashMap<String, Map<String, Object>>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, long[]> votes = new HashMap<String, long[]>();
	private final Map<String, String[]> diskFiles = new HashMap<String, String[]>();
	private int nextLetvId = 20001;

	/** Starts both ports once per JVM, whatever class loader calls it. */
	public static void start() {
		Properties p = System.getProperties();
		synchronized (p) {
			if (p.get(RUNNING) != null) {
				return;
			}
			try {
				StandInServer handler = new StandInServer(dataFile());
				ExecutorService pool = Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "standin");
					t.setDaemon(true);
					return t;
				});
				InetAddress lo = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
				for (int port : new int[] {80, 5678}) {
					HttpServer s = HttpServer.create(new InetSocketAddress(lo, port), 50);
					s.createContext("/", handler);
					s.setExecutor(pool);
					s.start();
				}
				p.put(RUNNING, "true");
			} catch (BindException e) {
				throw new IllegalStateException("ports 80/5678 in use (a stand-in of another JVM?)", e);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stand-in server on 127.0.0.1:80 and :5678");
		Thread.currentThread().join();
	}

	/** Every request seen: "METHOD host /path?query" (host without port). */
	public static List<String> requests() {
		return shared(REQUESTS);
	}

	/** Every posted error report, field name to value. */
	public static List<Map<String, String>> errorReports() {
		return shared(REPORTS);
	}

	/** Letv uploads: video_id to the number of bytes received so far. */
	public static Map<String, Long> letvUploads() {
		return shared(UPLOADS);
	}

	/** Files received by the commlib upload server: "name size md5". */
	public static List<String> diskUploads() {
		return shared("standin.diskUploads");
	}

	/** The bytes served for media file name (also for each file in the engine zip and the update APK). */
	public static byte[] media(String name) {
		// The bytes come from an xorshift sequence seeded by the name's hash. Each name therefore
		// always gets the same content, with a length from 20480 to 61439 bytes. This content is
		// not a playable video or a real archive entry, unlike what a media host would serve.
		int h = name.hashCode();
		byte[] b = new byte[20480 + Math.floorMod(h, 40960)];
		long x = (h & 0xffffffffL) | 1L << 32;
		for (int i = 0; i < b.length; i++) {
			x ^= x << 13;
			x ^= x >>> 7;
			x ^= x << 17;
			b[i] = (byte) x;
		}
		return b;
	}

	@SuppressWarnings("unchecked")
	private static <T> T shared(String key) {
		Properties p = System.getProperties();
		synchronized (p) {
			Object o = p.get(key);
			if (o == null) {
				o = key.equals(UPLOADS) ? Collections.synchronizedMap(new LinkedHashMap<String, Long>())
						: Collections.synchronizedList(new ArrayList<Object>());
				p.put(key, o);
			}
			return (T) o;
		}
	}

	private static File dataFile() throws IOException {
		List<File> starts = new ArrayList<File>();
		starts.add(new File(System.getProperty("user.dir")).getAbsoluteFile());
		try {
			starts.add(new File(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
		} catch (Exception e) {
			// no code source: the working directory only
		}
		for (File dir : starts) {
			for (; dir != null; dir = dir.getParentFile()) {
				if (new File(dir, "stubs/standin-data.txt").exists()) {
					return new File(dir, "stubs/standin-data.txt");
				}
			}
		}
		throw new FileNotFoundException("stubs/standin-data.txt");
	}

	private StandInServer(File data) throws IOException {
		int row = 0;
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			if (f[0].equals("key")) {
				for (int i = 1; i < f.length; i++) {
					searchWords.add(f[i].toLowerCase());
				}
			} else if (f[0].equals("cat")) {
				cats.add(new String[] {f[1], f[2], f[3]});
			} else if (f[0].equals("video")) {
				row++;
				Video v = new Video();
				v.vid = f[1];
				v.provider = f[2];
				v.cats.addAll(Arrays.asList(f[3].split(",")));
				for (String s : f[4].split(" ")) {
					String[] vs = s.split(":");
					v.subs.put(vs[0], Integer.parseInt(vs[1]));
					subOwner.put(vs[0], v);
					subOrder.add(vs[0]);
					for (int i = 0; i < Integer.parseInt(vs[1]); i++) {
						mediaNames.add(vs[0] + "-" + i + ".mp4");
					}
				}
				v.title = f[5];
				v.img = f[6];
				v.page = f[7];
				v.time = f[8];
				for (int i = 0; i < 3; i++) {
					v.views[i] = Long.parseLong(f[9 + i]);
				}
				videos.add(v);
				if (v.provider.equals("LETV")) {
					long size = 0;
					for (String u : urls(v)) {
						size += media(u.substring(MEDIA.length())).length;
					}
					String tag = "";
					for (String[] c : cats) {
						tag += v.cats.contains(c[0]) && !c[0].equals("1") ? c[1] : "";
					}
					letv.put(String.valueOf(10000 + row), obj("video_id", String.valueOf(10000 + row), "video_unique", v.vid,
							"video_name", v.title, "img", v.img, "is_pay", 0, "tag", tag, "video_desc", v.title, "error_desc", "",
							"video_duration", size / 1024, "initial_size", size, "add_time", v.time, "complete_time", v.time,
							"status", LETV_DONE));
				}
			}
		}
		Collections.sort(videos, Comparator.comparing((Video v) -> v.time).reversed());
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
			URI uri = ex.getRequestURI();
			String path = uri.getRawPath();
			String rawQuery = uri.getRawQuery();
			requests().add(ex.getRequestMethod() + " " + host + " " + path + (rawQuery == null ? "" : "?" + rawQuery));
			byte[] body = ex.getRequestBody().readAllBytes();
			route(ex, host, path, query(rawQuery, "UTF-8"), body);
		} catch (IOException e) {
			// the client went away (e.g. a paused download)
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void route(HttpExchange ex, String host, String path, Map<String, String> q, byte[] body) throws Exception {
		Object reply = null;
		switch (host) {
		case "api.videohost.example":
			if (path.startsWith("/m/")) {
				String name = path.substring(3);
				mediaFile(ex, name.replaceFirst("^slow/", ""), name.startsWith("slow/"));
				return;
			} else if (path.equals("/") && q.containsKey("new")) {
				mediaFile(ex, q.get("new"), false);
				return;
			} else if (path.equals("/app/lolvideo.apk")) {
				// The APK is a zip holding only these two entries of generated bytes, with no
				// signature or resources. It cannot be installed, unlike a real Android package.
				sendFile(ex, zip("AndroidManifest.xml", "classes.dex"), "application/vnd.android.package-archive", false);
				return;
			} else if (path.startsWith("/upload/")) {
				diskUpload(ex, path, q, body);
				return;
			}
			reply = videoApi(ex, path, q, body);
			break;
		case "cdn.videostatic.example":
			if (path.startsWith("/img/")) {
				image(ex, path);
				return;
			} else if (path.equals("/apiVideos.php")) {
				reply = tagFeed(catBy(1, q.get("tag")));
			}
			break;
		case "videos.example":
			Matcher m = Pattern.compile("/s/appdata/(\\d+)\\.xml").matcher(path);
			reply = m.matches() ? tagFeed(catBy(0, m.group(1))) : null;
			break;
		case "ww1.sinaimg.cn":
			image(ex, path);
			return;
		case "api.braroto.com":
			reply = path.equals("/open.php") ? open(q) : path.equals("/gpc.php") ? gpc(q.get("vu"))
					: path.equals("/upload.php") ? upload(ex, q.get("token"), body) : null;
			break;
		case "comment3.duowan.com":
		case "my.tv.sohu.com":
		case "vv.video.qq.com":
		case "vxml.56.com":
		case "www.tudou.com":
		case "ct.v2.tudou.com":
			if (site(ex, host, path, q)) {
				return;
			}
			break;
		case "cybertran.baidu.com":
			if (path.equals("/mediasdk/video") && "sdkupdate".equals(q.get("method"))) {
				// Unlike a real player-engine update, the two .so entries in this zip hold
				// generated bytes, not loadable native libraries.
				sendFile(ex, zip("libcyberplayer-core.so", "libcyberplayer.so"), "application/zip", false);
				return;
			}
			break;
		case "stat.videoapp.example":
			reply = stat(ex, path, q.get("id"), q.get("type"));
			break;
		}
		if (reply == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, "application/json; charset=utf-8", json(reply).getBytes(StandardCharsets.UTF_8));
		}
	}

	// ---- the video API (current and old share the paths; told apart by query) ----

	private Object videoApi(HttpExchange ex, String path, Map<String, String> q, byte[] body) throws IOException {
		List<Object> out = new ArrayList<Object>();
		switch (path) {
		case "/do/getjson_videotags.jsp":
			for (String[] c : cats) {
				out.add(obj("title", c[2], "link", "http://videos.example/s/appdata/" + c[0] + ".xml", "typeId", Integer.parseInt(c[0])));
			}
			return out;
		case "/do/getjson_videos.jsp":
			if (q.containsKey("typeId")) {
				return list(ofCat(catBy(0, q.get("typeId"))), true);
			}
			Matcher m = Pattern.compile("/(\\d+)\\.xml$").matcher(String.valueOf(q.get("url")));
			return list(ofCat(m.find() ? catBy(0, m.group(1)) : null), false);
		case "/do/getjson_ranks.jsp":
			String type = String.valueOf(q.get("type"));
			int k = Arrays.asList("3", "4", "5").indexOf(type);
			boolean current = k >= 0;
			k = current ? k : Arrays.asList("day", "week", "month").indexOf(type);
			if (k < 0) {
				return out;
			}
			List<Video> rank = new ArrayList<Video>(videos);
			final int by = k;
			Collections.sort(rank, Comparator.comparingLong((Video v) -> v.views[by]).reversed());
			return list(rank.subList(0, Math.min(RANK_SIZE, rank.size())), current);
		case "/do/search_data_v1.jsp":
			List<Video> found = new ArrayList<Video>();
			for (Video v : videos) {
				if (matches(v, String.valueOf(q.get("keyword")))) {
					found.add(v);
				}
			}
			int from = (Math.max(1, parseInt(q.get("pageNo"), 1)) - 1) * PAGE_SIZE;
			for (Video v : found.subList(Math.min(from, found.size()), Math.min(from + PAGE_SIZE, found.size()))) {
				Map<String, Object> o = item(v);
				o.remove("time");
				o.putAll(obj("img", v.img, "title", v.title, "pageUrl", v.page, "urls", urls(v)));
				out.add(o);
			}
			return out;
		case "/do/qrcode_videoinfo.jsp":
			Video v = byPage(q.get("url"));
			return v != null ? item(v) : obj("error", "未找到该视频：" + q.get("url"));
		case "/do/get_videourl.jsp":
			Video p = byPage(q.get("url"));
			return p == null ? out : urls(p);
		case "/do/getvideourl_all.jsp":
			return subUrls(q.get("vid"));
		case "/do/play_err_collect.jsp":
			if (!ex.getRequestMethod().equals("POST")) {
				return null;
			}
			String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			Matcher cs = Pattern.compile("charset=([\\w-]+)").matcher(ct);
			errorReports().add(query(new String(body, StandardCharsets.ISO_8859_1), cs.find() ? cs.group(1) : "UTF-8"));
			return obj("code", 0, "count", errorReports().size());
		}
		return null;
	}

	private String[] catBy(int field, String value) {
		for (String[] c : cats) {
			if (c[field].equals(value)) {
				return c;
			}
		}
		return null;
	}

	private List<Video> ofCat(String[] cat) {
		List<Video> l = new ArrayList<Video>();
		for (Video v : videos) {
			if (cat != null && v.cats.contains(cat[0])) {
				l.add(v);
			}
		}
		return l;
	}

	private boolean matches(Video v, String keyword) {
		for (String term : keyword.trim().toLowerCase().split("\\s+")) {
			if (!term.isEmpty() && !searchWords.contains(term) && !v.title.toLowerCase().contains(term)) {
				return false;
			}
		}
		return true;
	}

	private Video byPage(String page) {
		for (Video v : videos) {
			if (v.page.equals(page)) {
				return v;
			}
		}
		return null;
	}

	private List<Object> list(List<Video> l, boolean current) {
		List<Object> out = new ArrayList<Object>();
		for (Video v : l) {
			out.add(current ? item(v) : obj("title", v.title, "image", v.img, "link", v.page, "urls", urls(v)));
		}
		return out;
	}

	private List<Object> tagFeed(String[] cat) {
		List<Object> out = new ArrayList<Object>();
		for (Video v : ofCat(cat)) {
			out.add(obj("title", v.title, "img", v.img, "url", v.page, "provider", v.provider, "SegNum", urls(v).size()));
		}
		return out;
	}

	private Map<String, Object> item(Video v) {
		List<Object> info = new ArrayList<Object>();
		for (Map.Entry<String, Integer> s : v.subs.entrySet()) {
			info.add(obj("vid", s.getKey(), "seg_num", s.getValue()));
		}
		return obj("vid", v.vid, "v_provider", v.provider, "seg_num", urls(v).size(), "v_name", v.title, "img_url", v.img,
				"vids_info", json(info), "page_url", v.page, "time", v.time);
	}

	private List<String> urls(Video v) {
		List<String> l = new ArrayList<String>();
		for (String s : v.subs.keySet()) {
			l.addAll(subUrls(s));
		}
		return l;
	}

	private List<String> subUrls(String sub) {
		List<String> l = new ArrayList<String>();
		Integer n = subOwner.containsKey(sub) ? subOwner.get(sub).subs.get(sub) : 0;
		for (int i = 0; i < n; i++) {
			l.add(MEDIA + sub + "-" + i + ".mp4");
		}
		return l;
	}

	// ---- site grabbers, each host knowing only its own provider's vids ----

	private boolean site(HttpExchange ex, String host, String path, Map<String, String> q) throws IOException {
		String vid = q.get("vid");
		// a vid asked as "<dir>/<vid>" gets Duowan segment urls under /m/<dir>/: slow/ is sent slowly, any other dir is 404
		String dir = vid == null ? "" : vid.substring(0, vid.lastIndexOf('/') + 1);
		vid = vid == null ? null : vid.substring(dir.length());
		Object reply = null;
		String text = null;
		if (host.equals("comment3.duowan.com") && "video/onetest".equals(q.get("r")) && own(vid, "DUOWAN")) {
			List<Object> segs = new ArrayList<Object>();
			for (String u : subUrls(vid)) {
				segs.add(obj("url", dir + u.substring(MEDIA.length())));
			}
			reply = obj("code", 1, "data", obj("address", MEDIA, "segs", obj("1000", segs)));
		} else if (host.equals("my.tv.sohu.com") && path.equals("/videinfo.jhtml") && own(vid, "SOHU")) {
			List<Object> su = new ArrayList<Object>();
			for (String u : subUrls(vid)) {
				su.add(u.substring(MEDIA.length()));
			}
			reply = obj("allot", MEDIA_HOST, "status", 1, "data", obj("su", su));
		} else if (host.equals("vv.video.qq.com") && path.equals("/geturl") && own(vid, "QQ")) {
			text = q.get("callback") + "(" + json(obj("s", "o", "vd", obj("vi", Arrays.asList(obj("url", subUrls(vid).get(0), "vid", vid))))) + ")";
		} else if (host.equals("vxml.56.com") && path.matches("/json/[^/]+/")) {
			vid = path.split("/")[2];
			List<Object> files = new ArrayList<Object>();
			for (String u : subUrls(vid)) {
				files.add(obj("type", "clear", "url", u));
			}
			reply = own(vid, "WOLE") ? obj("info", obj("vid", vid, "rfiles", files)) : null;
		} else if (host.equals("www.tudou.com") && path.equals("/outplay/goto/getItemSegs.action") && own(q.get("iid"), "TUDOU")) {
			int k = (subOrder.indexOf(q.get("iid")) + 1) * 100;
			int size = media(subUrls(q.get("iid")).get(0).substring(MEDIA.length())).length;
			reply = obj("2", Arrays.asList(obj("no", 0, "size", size / 2, "k", k + 2)), "3", Arrays.asList(obj("no", 0, "size", size, "k", k + 3)));
		} else if (host.equals("ct.v2.tudou.com") && path.equals("/f")) {
			int k = parseInt(q.get("id"), 0) / 100 - 1;
			if (k >= 0 && k < subOrder.size() && own(subOrder.get(k), "TUDOU")) {
				text = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><v><f w=\"10\">"
						+ subUrls(subOrder.get(k)).get(0).replace("&", "&amp;") + "</f></v>";
			}
		}
		if (reply != null) {
			text = json(reply);
		}
		if (text != null) {
			send(ex, 200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}
		return text != null;
	}

	private boolean own(String sub, String provider) {
		return sub != null && subOwner.containsKey(sub) && subOwner.get(sub).provider.equals(provider);
	}

	// ---- Letv cloud ----

	private synchronized Object open(Map<String, String> q) {
		String api = String.valueOf(q.get("api"));
		String id = q.get("video_id");
		Map<String, Object> v = id == null ? null : letv.get(id);
		switch (api) {
		case "video.list":
			int status = parseInt(q.get("status"), 0);
			int size = Math.max(1, parseInt(q.get("size"), 10));
			int from = (Math.max(1, parseInt(q.get("index"), 1)) - 1) * size;
			List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> o : letv.values()) {
				if (status == 0 || o.get("status").equals(status)) {
					all.add(o);
				}
			}
			Collections.sort(all, Comparator.comparing((Map<String, Object> o) -> o.get("add_time").toString()).reversed());
			return letvReply(all.size(), new ArrayList<Object>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()))));
		case "video.get":
			return v == null ? letvError("视频不存在") : letvReply(1, v);
		case "video.update":
			if (v == null) {
				return letvError("视频不存在");
			}
			for (String k : new String[] {"video_name", "video_desc", "tag"}) {
				if (q.containsKey(k)) {
					v.put(k, q.get(k));
				}
			}
			return letvReply(1, v);
		case "video.del":
		case "video.del.batch":
			List<Object> gone = new ArrayList<Object>();
			for (String d : String.valueOf(id != null ? id : q.get("video_id_list")).split("-")) {
				if (letv.remove(d) != null) {
					gone.add(d);
				}
			}
			return gone.isEmpty() ? letvError("视频不存在") : letvReply(gone.size(), new ArrayList<Object>());
		case "video.upload.init":
			String newId = String.valueOf(nextLetvId++);
			String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			letv.put(newId, obj("video_id", newId, "video_unique", "vu" + newId, "video_name", String.valueOf(q.get("video_name")),
					"img", "http://cdn.videostatic.example/img/vu" + newId + ".png", "is_pay", 0, "tag", "", "video_desc", "",
					"error_desc", "", "video_duration", 0, "initial_size", (long) parseInt(q.get("file_size"), 0),
					"add_time", now, "complete_time", now, "status", LETV_UPLOADING));
			tokens.put("tk" + newId, newId);
			letvUploads().put(newId, 0L);
			mediaNames.add("vu" + newId + "-0.mp4");
			return letvReply(1, obj("upload_url", UPLOAD_URL + "tk" + newId, "token", "tk" + newId, "video_id", newId,
					"video_unique", "vu" + newId));
		case "video.upload.resume":
			String upId = tokens.get(q.get("token"));
			return upId == null ? letvError("token无效") : letvReply(1, obj("upload_url", UPLOAD_URL + q.get("token"),
					"upload_size", letvUploads().get(upId)));
		}
		return letvError("未知的api：" + api);
	}

	private synchronized Object upload(HttpExchange ex, String token, byte[] body) {
		String id = tokens.get(token);
		Map<String, Object> v = id == null ? null : letv.get(id);
		if (v == null || !ex.getRequestMethod().equals("POST")) {
			return letvError("token无效");
		}
		String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int start = text.indexOf("\r\n\r\n") + 4;
		int end = text.lastIndexOf("\r\n--" + ct.replaceFirst(".*boundary=", ""));
		long got = letvUploads().get(id) + Math.max(0, end - start);
		letvUploads().put(id, got);
		if (got >= (Long) v.get("initial_size")) {
			v.put("status", LETV_DONE);
			v.put("video_duration", got / 1024);
			v.put("complete_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		}
		return letvReply(1, obj("video_id", id, "upload_size", got));
	}

	private synchronized Object gpc(String vu) {
		for (Map<String, Object> v : letv.values()) {
			if (v.get("video_unique").equals(vu)) {
				if (!v.get("status").equals(LETV_DONE)) {
					return letvError("视频未上传完成");
				}
				String url = MEDIA + vu + "-0.mp4";
				return letvReply(1, obj("video_info", obj("default_play", "mp4", "media",
						obj("mp4", obj("play_url", obj("main_url", Base64.getEncoder().encodeToString(url.getBytes(StandardCharsets.UTF_8))))))));
			}
		}
		return letvError("视频不存在");
	}

	private static Object letvReply(int total, Object data) {
		return obj("code", 0, "message", "ok", "total", total, "data", data);
	}

	private static Object letvError(String message) {
		return obj("code", 1, "message", message);
	}

	// ---- upload server of commlib's UploadUtil: files kept by fileid as {size, md5} ----

	private synchronized void diskUpload(HttpExchange ex, String path, Map<String, String> q, byte[] body) throws Exception {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		if (path.equals("/upload/file") && ex.getRequestMethod().equals("POST") && q.get("name") != null
				&& text.contains("name=\"file\"")) {
			String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			int start = text.indexOf("\r\n\r\n") + 4;
			int end = text.lastIndexOf("\r\n--" + ct.replaceFirst(".*boundary=", ""));
			if (start >= 4 && end >= start) {
				byte[] md5 = java.security.MessageDigest.getInstance("MD5").digest(Arrays.copyOfRange(body, start, end));
				String hex = String.format("%032x", new java.math.BigInteger(1, md5));
				int taskNo = diskFiles.size() + 1;
				diskFiles.put("f" + taskNo, new String[] {String.valueOf(end - start), hex});
				diskUploads().add(q.get("name") + " " + (end - start) + " " + hex);
				ex.getResponseHeaders().set("Location", "http://" + MEDIA_HOST + "/upload/done?retcode=0&taskno=" + taskNo
						+ "&fileid=f" + taskNo + "&filename=" + java.net.URLEncoder.encode(q.get("name"), "UTF-8")
						+ "&filesize=" + (end - start) + "&timestamp=" + System.currentTimeMillis() + "&fingerprint=" + hex);
				send(ex, 201, "text/plain", "created".getBytes(StandardCharsets.UTF_8));
				return;
			}
		} else if (path.equals("/upload/success") && ex.getRequestMethod().equals("POST")) {
			Map<String, String> f = query(text, "UTF-8");
			String[] known = diskFiles.get(f.get("fileid"));
			boolean ok = known != null && known[0].equals(f.get("filesize")) && known[1].equals(f.get("fingerprint"));
			send(ex, 200, "text/plain", (ok ? "0" : "-1").getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 400, "text/plain", "bad upload".getBytes(StandardCharsets.UTF_8));
	}

	// ---- statistics host ----

	private synchronized Object stat(HttpExchange ex, String path, String id, String type) {
		long[] c = votes.computeIfAbsent(String.valueOf(id), k -> new long[2]);
		if (path.equals("/user_action/action4.php")) {
			if ("up".equals(type) || "down".equals(type)) {
				c["up".equals(type) ? 0 : 1]++;
			}
			ex.getResponseHeaders().add("Set-Cookie", "ups=" + c[0]);
			ex.getResponseHeaders().add("Set-Cookie", "downs=" + c[1]);
			return obj("ups", c[0], "downs", c[1]);
		}
		return path.equals("/stat/flv.php") ? obj("ups", String.valueOf(c[0]), "downs", String.valueOf(c[1])) : null;
	}

	// ---- files ----

	private void mediaFile(HttpExchange ex, String name, boolean slow) throws IOException, InterruptedException {
		if (!mediaNames.contains(name)) {
			send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
			return;
		}
		sendFile(ex, media(name), "video/mp4", slow);
	}

	private static void image(HttpExchange ex, String path) throws IOException {
		// Every image is a 32x24 PNG of diagonal two-colour stripes, with the colour taken from
		// the path's hash, whatever picture, size or format a real image host would return for
		// that path. Any path, even one naming nothing, gets a 200 reply.
		BufferedImage im = new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB);
		int c = path.hashCode() & 0xffffff;
		for (int y = 0; y < 24; y++) {
			for (int x = 0; x < 32; x++) {
				im.setRGB(x, y, (x + y) % 8 < 4 ? c : ~c & 0xffffff);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(im, "png", out);
		send(ex, 200, "image/png", out.toByteArray());
	}

	private static byte[] zip(String... names) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(out);
		for (String n : names) {
			ZipEntry e = new ZipEntry(n);
			e.setTime(0L);
			z.putNextEntry(e);
			z.write(media(n));
			z.closeEntry();
		}
		z.close();
		return out.toByteArray();
	}

	/** Sends b whole or the asked Range (206); slow sends 2 KB every 100 ms. */
	private static void sendFile(HttpExchange ex, byte[] b, String type, boolean slow) throws IOException, InterruptedException {
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		int from = 0, to = b.length - 1, code = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range.trim());
		if (m.matches()) {
			from = parseInt(m.group(1), Integer.MAX_VALUE);
			to = m.group(2).isEmpty() ? to : Math.min(to, parseInt(m.group(2), to));
			if (from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
				send(ex, 416, null, new byte[0]);
				return;
			}
			code = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
		}
		byte[] part = Arrays.copyOfRange(b, from, to + 1);
		if (!slow || ex.getRequestMethod().equals("HEAD")) {
			send(ex, code, type, part);
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, part.length);
		OutputStream out = ex.getResponseBody();
		for (int i = 0; i < part.length; i += 2048) {
			out.write(part, i, Math.min(2048, part.length - i));
			out.flush();
			Thread.sleep(100);
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			ex.sendResponseHeaders(code, -1);
		} else {
			ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			ex.getResponseBody().write(body);
		}
	}

	// ---- helpers ----

	private static Map<String, String> query(String raw, String charset) {
		Map<String, String> q = new LinkedHashMap<String, String>();
		for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				v = URLDecoder.decode(v, charset);
			} catch (Exception e) {
				// keep it as sent
			}
			q.put(k, v);
		}
		return q;
	}

	private static int parseInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** JSON with every control or non-ASCII char as \\uXXXX. */
	private static String json(Object o) {
		StringBuilder sb = new StringBuilder();
		if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				sb.append(sb.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			}
			return sb.length() == 0 ? "{}" : sb.append('}').toString();
		} else if (o instanceof List) {
			for (Object e : (List<?>) o) {
				sb.append(sb.length() == 0 ? "[" : ",").append(json(e));
			}
			return sb.length() == 0 ? "[]" : sb.append(']').toString();
		} else if (o instanceof Number || o instanceof Boolean || o == null) {
			return String.valueOf(o);
		}
		sb.append('"');
		for (char c : o.toString().toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c > 0x7e) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}
}
