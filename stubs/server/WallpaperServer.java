// Stand-in for the wallpaper server (http://client.wallpaper.example/json/wallpaper/...), which can't be
// had. Every answer is computed from catalogue.txt beside this file, re-read on each request, with the
// paging and thisId/newsCount rules the client relies on; every picture URL is a small solid-colour
// JPEG.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class WallpaperServer implements HttpHandler {
	public static final String HOST = "http://client.wallpaper.example";
	public static final File CATALOGUE = new File("stubs/server/catalogue.txt");
	private static final int SUBJECT_PAGE = 6;

	private final File catalogue;

	public WallpaperServer(File catalogue) {
		this.catalogue = catalogue;
	}

	public static HttpServer start(int port, File catalogue) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new WallpaperServer(catalogue));
		server.start();
		return server;
	}

	static class Wallpaper {
		int id, album, subject, sizeKb, downloads;
		String name, addTime;
	}

	/** One reading of the catalogue. */
	class Catalogue {
		final Map<Integer, String[]> albums = new LinkedHashMap<>();
		final Map<Integer, String> subjects = new LinkedHashMap<>();
		final List<Wallpaper> wallpapers = new ArrayList<>();

		Catalogue() throws IOException {
			for (String line : Files.readAllLines(catalogue.toPath(), StandardCharsets.UTF_8)) {
				String[] f = line.split("\t");
				if (f[0].equals("album")) {
					albums.put(Integer.parseInt(f[1]), new String[] { f[2], f[3] });
				} else if (f[0].equals("subject")) {
					subjects.put(Integer.parseInt(f[1]), f[2]);
				} else if (f[0].equals("wallpaper")) {
					Wallpaper w = new Wallpaper();
					w.id = Integer.parseInt(f[1]);
					w.name = f[2];
					w.album = Integer.parseInt(f[3]);
					w.subject = Integer.parseInt(f[4]);
					w.addTime = f[5];
					w.sizeKb = Integer.parseInt(f[6]);
					w.downloads = Integer.parseInt(f[7]);
					wallpapers.add(w);
				}
			}
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			if (path.startsWith("/pic/")) {
				send(exchange, "image/jpeg", picture(path));
				return;
			}
			Catalogue c = new Catalogue();
			String body;
			switch (path.substring(path.lastIndexOf('/') + 1)) {
			case "cate_list.jsp":
				body = albums(c);
				break;
			case "subject_list_new.jsp":
				body = subjects(c, number(query, "p", 1));
				break;
			case "wallpaper_list.jsp":
				body = imagePage(c, 0, query);
				break;
			case "cate_wallpaper_list.jsp":
				body = imagePage(c, number(query, "cateId", 0), query);
				break;
			case "subject_wallpaper_list.jsp":
				body = subjectImages(c, number(query, "sid", 0), query);
				break;
			case "search_name.jsp":
				body = search(c, query.getOrDefault("p1", ""));
				break;
			default:
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			send(exchange, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			exchange.sendResponseHeaders(400, -1);
		} finally {
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private static int number(Map<String, String> query, String key, int otherwise) {
		String value = query.get(key);
		return value == null || value.isEmpty() ? otherwise : Integer.parseInt(value);
	}

	private static String json(String text) {
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : text.toCharArray()) {
			if (ch == '"' || ch == '\\')
				sb.append('\\');
			sb.append(ch);
		}
		return sb.append('"').toString();
	}

	private String albums(Catalogue c) {
		List<String> items = new ArrayList<>();
		for (Map.Entry<Integer, String[]> a : c.albums.entrySet())
			items.add("{\"id\":" + a.getKey() + ",\"name\":" + json(a.getValue()[0]) + ",\"click\":" + a.getValue()[1]
					+ ",\"pictureNew\":" + json(HOST + "/pic/album/" + a.getKey() + ".jpg") + "}");
		return "[" + String.join(",", items) + "]";
	}

	private String subjects(Catalogue c, int page) {
		List<String> items = new ArrayList<>();
		List<Integer> ids = new ArrayList<>(c.subjects.keySet());
		for (int i = Math.max(page - 1, 0) * SUBJECT_PAGE; i < ids.size() && items.size() < SUBJECT_PAGE; i++)
			items.add("{\"subjectId\":" + ids.get(i) + ",\"name\":" + json(c.subjects.get(ids.get(i)))
					+ ",\"picture\":" + json(HOST + "/pic/subject/" + ids.get(i) + ".jpg") + "}");
		return "{\"count\":" + ids.size() + ",\"list\":[" + String.join(",", items) + "]}";
	}

	private String image(Catalogue c, Wallpaper w) {
		String[] album = c.albums.get(w.album);
		return "{\"id\":" + w.id + ",\"name\":" + json(w.name) + ",\"addTime\":" + json(w.addTime) + ",\"size\":"
				+ w.sizeKb + ",\"down\":" + w.downloads + ",\"picture\":" + json(HOST + "/pic/wallpaper/" + w.id + ".jpg")
				+ ",\"smallPicture\":" + json(HOST + "/pic/thumb/" + w.id + ".jpg") + ",\"bigPicture\":"
				+ json(HOST + "/pic/preview/" + w.id + ".jpg")
				+ (album == null ? "" : ",\"categoryName\":" + json(album[0]))
				+ (w.subject > 0 ? ",\"subject\":" + json(c.subjects.get(w.subject)) : "") + "}";
	}

	private String array(Catalogue c, List<Wallpaper> list) {
		List<String> items = new ArrayList<>();
		for (Wallpaper w : list)
			items.add(image(c, w));
		return "[" + String.join(",", items) + "]";
	}

	/** Page p (1 for p 0 or below) of size s. */
	private static List<Wallpaper> page(List<Wallpaper> list, int p, int s) {
		int from = Math.min((Math.max(p, 1) - 1) * s, list.size());
		return list.subList(from, Math.min(from + s, list.size()));
	}

	private static final Comparator<Wallpaper> LATEST = Comparator.comparing((Wallpaper w) -> w.addTime)
			.thenComparingInt(w -> w.id).reversed();
	private static final Comparator<Wallpaper> HOTTEST = Comparator.comparingInt((Wallpaper w) -> w.downloads)
			.reversed().thenComparing(LATEST);

	/**
	 * Album 0 is every wallpaper. thisId 0 starts a paging run and answers the newest id now; a thisId
	 * above 0 pages within the wallpapers not newer than it and is answered back. newsCount counts the
	 * wallpapers newer than the thisId asked with.
	 */
	private String imagePage(Catalogue c, int album, Map<String, String> query) {
		int thisId = number(query, "thisId", 0);
		int newest = 0, newer = 0;
		List<Wallpaper> pool = new ArrayList<>();
		for (Wallpaper w : c.wallpapers) {
			if (album != 0 && w.album != album)
				continue;
			newest = Math.max(newest, w.id);
			if (w.id > thisId)
				newer++;
			if (thisId == 0 || w.id <= thisId)
				pool.add(w);
		}
		pool.sort(number(query, "type", 1) == 4 ? HOTTEST : LATEST);
		List<Wallpaper> page = page(pool, number(query, "p", 1), number(query, "size", 30));
		return "{\"thisId\":" + (thisId == 0 ? newest : thisId) + ",\"newsCount\":" + newer + ",\"list\":"
				+ array(c, page) + "}";
	}

	private String subjectImages(Catalogue c, int subject, Map<String, String> query) {
		List<Wallpaper> list = new ArrayList<>();
		for (Wallpaper w : c.wallpapers)
			if (w.subject == subject)
				list.add(w);
		list.sort(LATEST);
		return array(c, page(list, number(query, "p", 1), number(query, "size", 100)));
	}

	private String search(Catalogue c, String key) {
		List<Wallpaper> list = new ArrayList<>();
		for (Wallpaper w : c.wallpapers)
			if (!key.isEmpty() && w.name.contains(key))
				list.add(w);
		list.sort(LATEST);
		return array(c, list);
	}

	/** /pic/KIND/ID.jpg: a solid colour picked by kind and id, sized by kind. */
	private static byte[] picture(String path) throws IOException {
		String[] parts = path.split("/");
		String kind = parts[2];
		int id = Integer.parseInt(parts[3].replace(".jpg", ""));
		int w = 120, h = 200;
		if (kind.equals("wallpaper")) {
			w = 480;
			h = 800;
		} else if (kind.equals("preview")) {
			w = 240;
			h = 400;
		} else if (!kind.equals("thumb")) {
			h = 120;
		}
		float hue = (id * 0.137f + kind.length() * 0.31f) % 1f;
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB(hue, 0.6f, 0.85f);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				image.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}
}
