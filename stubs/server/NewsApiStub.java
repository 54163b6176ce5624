package stub;

// NewsApiStub: a stand-in for the ixnovan and calsato apps' JSON news API, for running the apps
// and their tests on this machine. It holds no canned answers: every response (navigation,
// verticals, post lists, trending, search, single posts, comments, ad paths, the two remote
// configs, the video media lookup) is computed from news-data.json, so a section or post added
// there shows up everywhere. Only the JDK is used (com.sun.net.httpserver); a tiny JSON
// reader/writer sits at the bottom of this file. All content is invented.
//
// Routes (repeated slashes count as one, a trailing slash is optional, auth headers are ignored):
//   /api/navigation   /api/verticals   /api/posts?vertical=&page=&num_per_page=&with_images=
//   /api/posts/search/query?search=&page=&num_per_page=   /api/posts/<name>
//   /api/posts/<name>/comments?page=&num_per_page=   /api/trending/posts?vertical=&num_per_page=
//   /api/ads/iphone   /config/ixnovan.json   /config/calsato.json   /img/<anything>
//   /v2/media/<videoId>   /video/<videoId>.m3u8   /web/<anything>   /record?term=... (answers 200)
// Anything else answers 404 with a small JSON body.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import static java.nio.charset.StandardCharsets.UTF_8;

public class NewsApiStub {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");
    private static final String JSON_TYPE = "application/json; charset=utf-8";

    /** A section of the navigation tree. */
    private static final class Section {
        String id, label, color;
        boolean sponsored, all, unlisted;
        Section parent;
        final List<Section> pages = new ArrayList<>();
    }

    /** A post as read from the data file, with the fields the server sorts and looks up by. */
    private static final class Post {
        Map<String, Object> d;
        String name, id, title, section;
        OffsetDateTime published;
    }

    private final Map<String, Object> data;
    private final Map<String, Object> site;
    private final List<Section> topSections = new ArrayList<>();
    private final Map<String, Section> sections = new LinkedHashMap<>();
    private final List<Post> posts = new ArrayList<>();          // newest first
    private final Map<String, Post> byName = new HashMap<>();
    private final byte[] png;
    private final HttpServer server;
    private final ExecutorService executor;
    private final String base;                                   // http://127.0.0.1:<port>
    private volatile boolean verbose;

    // ------------------------------------------------------------------ public API

    /** Starts the stand-in on 127.0.0.1:port (0 picks a free port) and returns it. */
    public static NewsApiStub start(int port) {
        try {
            return new NewsApiStub(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Runs the stand-in until killed; args[0] is the port (default 18080). */
    public static void main(String[] args) throws InterruptedException {
        NewsApiStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        stub.verbose = true;
        System.out.println("NewsApiStub on " + stub.base + ": " + stub.sections.size() + " sections, "
                + stub.posts.size() + " posts");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ loading

    private NewsApiStub(int port) throws IOException {
        data = obj(Json.parse(new String(readFile("news-data.json"), UTF_8)));
        site = obj(data.get("site"));
        for (Object o : list(data, "sections")) topSections.add(readSection(obj(o), null));
        for (Object o : list(data, "posts")) readPost(obj(o));
        posts.sort(Comparator.comparing((Post p) -> p.published.toInstant()).reversed());
        for (Post p : posts)
            for (Object r : list(p.d, "related"))
                if (!byName.containsKey(String.valueOf(r))) throw bad("post " + p.name + " relates to unknown post " + r);
        png = readFile("placeholder.png");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "news-api-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        // Warm up once, so the first real request is answered at once.
        try (java.net.Socket warm = new java.net.Socket(InetAddress.getByName("127.0.0.1"), server.getAddress().getPort())) {
            warm.getOutputStream().write("GET /api/ads/iphone HTTP/1.1\r\nHost: x\r\nConnection: close\r\n\r\n".getBytes(UTF_8));
            warm.getInputStream().readAllBytes();
        }
    }

    /** A file of the stand-in: from the class path, else from stubs/server. */
    private static byte[] readFile(String name) throws IOException {
        try (InputStream in = NewsApiStub.class.getResourceAsStream("/" + name)) {
            if (in != null) return in.readAllBytes();
        }
        return Files.readAllBytes(Path.of("stubs/server", name));
    }

    private Section readSection(Map<String, Object> d, Section parent) {
        Section s = new Section();
        s.id = str(d, "id", "");
        s.label = str(d, "label", s.id);
        s.color = str(d, "color", parent != null ? parent.color : "");
        if (s.id.isEmpty() || sections.containsKey(s.id)) throw bad("missing or duplicate section id: " + d);
        if (!s.color.matches("[0-9a-fA-F]{6}")) throw bad("section " + s.id + " needs a 6-hex colour");
        s.sponsored = bool(d, "sponsored");
        s.all = bool(d, "all");
        s.unlisted = bool(d, "unlisted") || (parent != null && parent.unlisted);
        s.parent = parent;
        sections.put(s.id, s);
        for (Object o : list(d, "pages")) s.pages.add(readSection(obj(o), s));
        return s;
    }

    private void readPost(Map<String, Object> d) {
        Post p = new Post();
        p.d = d;
        p.name = str(d, "name", "");
        p.title = str(d, "title", p.name);
        p.section = str(d, "section", "");
        p.id = str(d, "id", String.format("%016x", fnv64(p.name)));
        if (!p.name.matches("[A-Za-z0-9._~-]+") || byName.containsKey(p.name)) throw bad("bad or duplicate post name: " + p.name);
        if (!sections.containsKey(p.section)) throw bad("post " + p.name + " has unknown section " + p.section);
        p.published = OffsetDateTime.parse(str(d, "published", ""));
        String video = str(obj(d.get("video")), "id", "");
        if (video.contains("-") || video.toLowerCase(Locale.ROOT).contains("com")) throw bad("video id " + video + " must not contain '-' or 'com'");
        posts.add(p);
        byName.put(p.name, p);
    }

    // ------------------------------------------------------------------ routing

    private void handle(HttpExchange ex) throws IOException {
        int status = 500;
        try {
            List<String> seg = new ArrayList<>();
            for (String s : ex.getRequestURI().getRawPath().split("/")) if (!s.isEmpty()) seg.add(decode(s));
            status = route(ex, seg, query(ex.getRequestURI().getRawQuery()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            json(ex, 500, map("error", "server_error", "message", String.valueOf(e)));
        } finally {
            if (verbose) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
            ex.close();
        }
    }

    private int route(HttpExchange ex, List<String> seg, Map<String, String> q) throws IOException {
        int n = seg.size();
        String s0 = at(seg, 0), s1 = at(seg, 1), s2 = at(seg, 2);
        if (s0.equals("api")) {
            if (n == 2 && s1.equals("navigation")) return json(ex, 200, mapList(listedTop(), s -> sectionJson(s, false)));
            if (n == 2 && s1.equals("verticals")) return json(ex, 200, mapList(listedTop(), s -> sectionJson(s, true)));
            if (n == 3 && s1.equals("trending") && s2.equals("posts")) return trending(ex, q);
            if (n == 3 && s1.equals("ads") && s2.equals("iphone")) return ads(ex);
            if (n == 2 && s1.equals("posts")) return postList(ex, q);
            if (n == 4 && s1.equals("posts") && s2.equals("search") && seg.get(3).equals("query")) return search(ex, q);
            if (n >= 3 && s1.equals("posts")) {
                boolean comments = n >= 4 && seg.get(n - 1).equals("comments");
                String name = String.join("/", seg.subList(2, comments ? n - 1 : n));
                Post p = byName.get(name);
                if (p == null) return notFound(ex, "unknown post: " + name);
                return comments ? comments(ex, p, q) : json(ex, 200, postJson(p, true));
            }
        }
        if (n == 2 && s0.equals("config") && s1.equals("ixnovan.json"))
            return json(ex, 200, map("rs", obj(obj(data.get("config")).get("ixnovan")).getOrDefault("rs", false)));
        if (n == 2 && s0.equals("config") && s1.equals("calsato.json")) return json(ex, 200, calsatoConfig());
        if (n >= 2 && s0.equals("img")) return send(ex, 200, "image/png", png);
        if (n == 3 && s0.equals("v2") && s1.equals("media")) return media(ex, s2);
        if (n == 2 && s0.equals("video") && s1.endsWith(".m3u8") && videoPost(s1.substring(0, s1.length() - 5)) != null)
            return send(ex, 200, "application/vnd.apple.mpegurl",
                    "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-PLAYLIST-TYPE:VOD\n#EXT-X-ENDLIST\n".getBytes(UTF_8));
        if (s0.equals("web")) return webPage(ex, seg);
        if (s0.equals("record")) return json(ex, 200, map("recorded", true));   // ixnovan's search recording (search_record_url)
        return notFound(ex, "no such path: /" + String.join("/", seg));
    }

    // ------------------------------------------------------------------ endpoints

    private int postList(HttpExchange ex, Map<String, String> q) throws IOException {
        String v = q.getOrDefault("vertical", "");
        if (v.isEmpty()) v = "home";
        Section s = sections.get(v);
        if (s == null) return notFound(ex, "unknown vertical: " + v);
        return json(ex, 200, collection(postsOf(s), q, base + "/api/posts?vertical=" + enc(v), p -> postJson(p, true)));
    }

    private int trending(HttpExchange ex, Map<String, String> q) throws IOException {
        String v = q.getOrDefault("vertical", "");
        Section s = v.isEmpty() ? null : sections.get(v);
        if (!v.isEmpty() && s == null) return notFound(ex, "unknown vertical: " + v);
        List<Post> list = new ArrayList<>(s == null ? listedPosts() : postsOf(s));
        list.sort(Comparator.comparingLong((Post p) -> num(p.d, "views")).reversed());   // stable: ties stay newest first
        return json(ex, 200, collection(list, q, base + "/api/trending/posts?vertical=" + enc(v), p -> postJson(p, true)));
    }

    private int search(HttpExchange ex, Map<String, String> q) throws IOException {
        String term = q.getOrDefault("search", "").trim();
        String needle = term.toLowerCase(Locale.ROOT);
        Map<Post, String> hits = new LinkedHashMap<>();   // each hit with its plain text
        if (!needle.isEmpty())
            for (Post p : listedPosts()) {
                String text = plain(content(p));
                if ((p.title + "\n" + text).toLowerCase(Locale.ROOT).contains(needle)) hits.put(p, text);
            }
        return json(ex, 200, collection(new ArrayList<>(hits.keySet()), q, base + "/api/posts/search/query?search=" + enc(term), p -> {
            Map<String, Object> m = postJson(p, true);
            m.put("search_snippet", snippet(p.title, hits.get(p), needle));
            return m;
        }));
    }

    private int comments(HttpExchange ex, Post p, Map<String, String> q) throws IOException {
        int count = (int) num(p.d, "comments");
        List<Integer> top = new ArrayList<>();
        for (int i = 0; i < count; i++) top.add(i);
        Map<String, Object> c = collection(top, q, base + "/api/posts/" + enc(p.name) + "/comments",
                i -> comment(p, p.id + "-c" + (i + 1), i, p.published.plusMinutes(17L * (i + 1)), 0));
        c.put("bleachered_entries", new ArrayList<>());
        c.put("featured_entries", new ArrayList<>());
        return json(ex, 200, c);
    }

    private int ads(HttpExchange ex) throws IOException {
        String root = str(site, "adRoot", "/0000000/ixnovan.example");
        Map<String, Object> m = new LinkedHashMap<>();
        for (String id : sections.keySet()) m.put(id, root + "/" + id);
        m.putIfAbsent("home", root + "/home");
        String def = str(site, "adDefaultKey", "default");
        m.putIfAbsent(def, root + "/" + def);
        return json(ex, 200, m, "X-Ad-Settings", str(site, "adSettings", "houseads=1"));
    }

    private Map<String, Object> calsatoConfig() {
        Map<String, Object> c = new LinkedHashMap<>(obj(obj(data.get("config")).get("calsato")));
        c.putIfAbsent("swipe_post_pages", false);
        c.putIfAbsent("special-event", map("key", "special", "name", "", "copy", "", "enabled", false, "tag", List.of(), "source_verticals", List.of()));
        c.putIfAbsent("prime_tags", List.of("prime"));
        return c;
    }

    /** JW-style media lookup. Calsato cuts the id out of the player URL and may leave the player
     *  host glued in front of it, so an id that ends with a known video id also matches. */
    private int media(HttpExchange ex, String id) throws IOException {
        Post p = videoPost(id);
        if (p == null) return notFound(ex, "unknown media id: " + id);
        Map<String, Object> v = obj(p.d.get("video"));
        String vid = str(v, "id", "");
        Map<String, Object> item = map("mediaid", vid, "title", p.title, "description", str(p.d, "subtitle", ""),
                "image", base + "/img/" + p.name + "_large.png", "duration", num(v, "duration"),
                "sources", List.of(map("file", base + "/video/" + vid + ".m3u8", "type", "application/vnd.apple.mpegurl")));
        return json(ex, 200, map("title", p.title, "description", str(p.d, "subtitle", ""), "playlist", List.of(item)));
    }

    private Post videoPost(String id) {
        for (Post p : posts) {
            String vid = str(obj(p.d.get("video")), "id", "");
            if (!vid.isEmpty() && (id.equals(vid) || id.endsWith(vid))) return p;
        }
        return null;
    }

    private int webPage(HttpExchange ex, List<String> seg) throws IOException {
        String path = "/" + String.join("/", seg);
        Post p = byName.get(at(seg, seg.size() - 1));
        String body = p == null ? "<p>Placeholder page of the local news stand-in.</p>"
                : "<h1>" + esc(p.title) + "</h1>" + content(p);
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(path) + "</title></head><body>"
                + body + "</body></html>";
        return send(ex, 200, "text/html; charset=utf-8", html.getBytes(UTF_8));
    }

    // ------------------------------------------------------------------ JSON building

    private Map<String, Object> sectionJson(Section s, boolean vertical) {
        String postsHref = base + "/api/posts?vertical=" + enc(s.id);
        Map<String, Object> m = map("id", s.id, "label", s.label, "sponsored", s.sponsored, "branding", map("color", s.color),
                "link", link("alternate", base + "/web/section/" + enc(s.id), s.label),
                "posts", link("posts", postsHref, s.label));
        if (vertical) {
            m.put("subverticals", mapList(s.pages, c -> map("name", c.label, "href", base + "/api/posts?vertical=" + enc(c.id))));
        } else {
            m.put("postLink", postsHref);   // calsato reads a sub-page's posts URL from this string
            m.put("pages", mapList(s.pages, c -> sectionJson(c, false)));
        }
        return m;
    }

    /** A paged collection: links (self, next when more), pagination and entries. */
    private <T> Map<String, Object> collection(List<T> all, Map<String, String> q, String prefix,
                                               Function<T, Map<String, Object>> entry) {
        int page = Math.max(1, intParam(q, "page", 1));
        int per = intParam(q, "num_per_page", 10);
        if (per < 1) per = 10;
        per = Math.min(per, 200);
        String tail = "&num_per_page=" + per + (q.containsKey("with_images") ? "&with_images=" + enc(q.get("with_images")) : "");
        String start = prefix + (prefix.contains("?") ? "&" : "?") + "page=";
        List<Object> links = new ArrayList<>();
        links.add(link("self", start + page + tail, ""));
        if ((long) page * per < all.size()) links.add(link("next", start + (page + 1) + tail, ""));
        List<Object> entries = new ArrayList<>();
        for (int i = (page - 1) * per; i < all.size() && i < (long) page * per; i++) entries.add(entry.apply(all.get(i)));
        return map("links", links, "pagination", map("page", page, "numPerPage", per, "total", all.size()), "entries", entries);
    }

    /** A post with every field both apps read; related posts are summaries without their own related. */
    private Map<String, Object> postJson(Post p, boolean withRelated) {
        Map<String, Object> d = p.d;
        Section s = sections.get(p.section);
        List<Object> categories = list(d, "categories");
        List<Object> slides = list(d, "slides");
        boolean video = !obj(d.get("video")).isEmpty();
        String type = str(d, "type", video ? "video" : slides.isEmpty() ? "story" : "slide");
        int total = 0;
        for (int i = 0; i < num(d, "comments"); i++) total += countComments(i, 0);
        List<Object> tags = new ArrayList<>();
        tags.add(p.section);
        tags.addAll(categories);
        List<Object> authors = new ArrayList<>();
        for (Object key : list(d, "authors")) authors.add(authorJson(String.valueOf(key)));
        List<Object> related = new ArrayList<>();
        if (withRelated) for (Object r : list(d, "related")) related.add(postJson(byName.get(String.valueOf(r)), false));
        List<Object> slideJson = new ArrayList<>();
        for (int i = 0; i < slides.size(); i++) {
            Map<String, Object> sl = obj(slides.get(i));
            slideJson.add(map("name", p.name + "-slide-" + (i + 1), "title", str(sl, "title", ""),
                    "content", "<p>" + esc(str(sl, "text", "")) + "</p>", "width", "640",
                    "image", image(p.name + "_slide" + (i + 1), str(sl, "caption", str(sl, "title", "")))));
        }
        String commentsHref = base + "/api/posts/" + enc(p.name) + "/comments";
        OffsetDateTime updated = d.containsKey("updated") ? OffsetDateTime.parse(str(d, "updated", "")) : p.published.plusMinutes(45);
        return map("id", p.id, "name", p.name, "title", p.title, "subtitle", str(d, "subtitle", ""),
                "published", DATE.format(p.published), "updated", DATE.format(updated),
                "authors", authors, "ad_tags", String.join(",", tags.stream().map(String::valueOf).toList()),
                "main_vertical", p.section, "branding", map("color", s.color), "views", num(d, "views"), "type", type,
                "contributed", bool(d, "contributed"),
                "link", link("alternate", base + "/web/" + enc(p.name), p.title),
                "short_link", link("shortlink", base + "/web/s/" + p.id, ""),
                "comments", map("link", link("comments", commentsHref, "Comments"), "count", total, "author", total),
                "comment_count", total, "content", content(p), "content_header", "", "slide_start", "",
                "related", related, "image", image(p.name, str(d, "caption", p.title)), "images", new ArrayList<>(),
                "slides", slideJson, "categories", categories);
    }

    private Map<String, Object> authorJson(String key) {
        Map<String, Object> a = obj(obj(data.get("authors")).get(key));
        Map<String, Object> pub = obj(data.get("publication"));
        String name = str(a, "name", key), pubName = str(pub, "name", str(site, "name", ""));
        return map("name", name, "email", str(a, "email", ""), "twitter", str(a, "twitter", ""), "title", str(a, "title", ""),
                "bio", str(a, "bio", ""), "company", str(a, "company", ""),
                "link", link("author", base + "/web/author/" + enc(key), name),
                "publication", map("name", pubName, "link", link("publication", base + "/web/", pubName)));
    }

    private Map<String, Object> image(String file, String caption) {
        Map<String, Object> credit = obj(site.get("photoCredit"));
        Map<String, Object> m = map("caption", caption,
                "credit", map("href", str(credit, "href", ""), "title", str(credit, "title", "")));
        for (String size : List.of("original", "thumbnail", "medium", "large"))
            m.put(size, map("src", base + "/img/" + enc(file) + "_" + size + ".png"));
        return m;
    }

    /** The post body: its text paragraphs, plus a player embed for a video post. */
    private String content(Post p) {
        StringBuilder b = new StringBuilder();
        for (String para : str(p.d, "text", "").split("\n")) if (!para.isBlank()) b.append("<p>").append(esc(para)).append("</p>");
        Map<String, Object> v = obj(p.d.get("video"));
        if (!v.isEmpty()) {
            String src = str(site, "videoPlayerBase", "https://players.example/players/") + str(v, "id", "") + "-" + str(v, "player", "") + ".js";
            b.append("<div class=\"video-player\" data-player-src=\"").append(src).append("\"><script src=\"")
             .append(src).append("\"></script></div>");
        }
        return b.toString();
    }

    // Comment rule (deterministic): top-level comment i (0-based) of a post has seed i. A top-level
    // comment gets one reply when seed % 3 == 1, two when seed % 5 == 2; a reply gets one nested
    // reply when its seed is even; deeper replies get none. Reply j of a comment has seed
    // seed * 7 + j + 3. Author and text are picked from "comments" in the data file by seed.
    private static int replyCount(int seed, int depth) {
        if (depth == 0) return seed % 3 == 1 ? 1 : seed % 5 == 2 ? 2 : 0;
        return depth == 1 && seed % 2 == 0 ? 1 : 0;
    }

    private static int countComments(int seed, int depth) {
        int c = 1;
        for (int j = 0; j < replyCount(seed, depth); j++) c += countComments(seed * 7 + j + 3, depth + 1);
        return c;
    }

    private Map<String, Object> comment(Post p, String id, int seed, OffsetDateTime date, int depth) {
        Map<String, Object> spec = obj(data.get("comments"));
        List<Object> people = list(spec, "authors"), texts = list(spec, "texts");
        int h = Math.floorMod(p.name.hashCode(), 97);
        List<Object> replies = new ArrayList<>();
        for (int j = 0; j < replyCount(seed, depth); j++)
            replies.add(comment(p, id + "-r" + (j + 1), seed * 7 + j + 3, date.plusMinutes(9L * (j + 1)), depth + 1));
        return map("id", id,
                "author", people.isEmpty() ? "reader" : people.get((seed * 3 + h) % people.size()),
                "content", texts.isEmpty() ? "" : texts.get((seed * 5 + h + depth) % texts.size()),
                "date", DATE.format(date), "rate_up", (seed * 7 + h) % 19, "rate_down", (seed + h) % 4, "replies", replies);
    }

    /** Plain-text window around the first match, with the match in <b>...</b>. */
    private static String snippet(String title, String text, String needle) {
        int at = text.toLowerCase(Locale.ROOT).indexOf(needle);
        if (at < 0) {
            text = title;
            at = text.toLowerCase(Locale.ROOT).indexOf(needle);
        }
        int from = Math.max(0, at - 60), to = Math.min(text.length(), at + needle.length() + 60);
        return (from > 0 ? "..." : "") + esc(text.substring(from, at)) + "<b>" + esc(text.substring(at, at + needle.length()))
                + "</b>" + esc(text.substring(at + needle.length(), to)) + (to < text.length() ? "..." : "");
    }

    private List<Post> postsOf(Section s) {
        if (s.all) return listedPosts();
        List<Post> out = new ArrayList<>();
        for (Post p : posts)
            for (Section c = sections.get(p.section); c != null; c = c.parent)
                if (c == s) { out.add(p); break; }
        return out;
    }

    /** The sections and posts of the navigation: an unlisted section's posts show only in its own list. */
    private List<Section> listedTop() {
        List<Section> out = new ArrayList<>();
        for (Section s : topSections) if (!s.unlisted) out.add(s);
        return out;
    }

    private List<Post> listedPosts() {
        List<Post> out = new ArrayList<>();
        for (Post p : posts) if (!sections.get(p.section).unlisted) out.add(p);
        return out;
    }

    // ------------------------------------------------------------------ HTTP helpers

    private static int json(HttpExchange ex, int status, Object body, String... headers) throws IOException {
        return send(ex, status, JSON_TYPE, Json.write(body).getBytes(UTF_8), headers);
    }

    private static int notFound(HttpExchange ex, String message) throws IOException {
        return json(ex, 404, map("error", "not_found", "message", message));
    }

    private static int send(HttpExchange ex, int status, String type, byte[] body, String... headers) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        for (int i = 0; i + 1 < headers.length; i += 2) ex.getResponseHeaders().set(headers[i], headers[i + 1]);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head) ex.getResponseBody().write(body);
        return status;
    }

    /** Lenient query parsing: split on & and the first =, URL-decode only what decodes cleanly. */
    private static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            m.putIfAbsent(decode(eq < 0 ? part : part.substring(0, eq)), decode(eq < 0 ? "" : part.substring(eq + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, UTF_8);
        } catch (IllegalArgumentException e) {
            return s.replace('+', ' ');
        }
    }

    private static String enc(String s) { return URLEncoder.encode(s, UTF_8); }

    private static int intParam(Map<String, String> q, String key, int def) {
        try {
            return Integer.parseInt(q.getOrDefault(key, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    // ------------------------------------------------------------------ small helpers

    private static String at(List<String> l, int i) { return i >= 0 && i < l.size() ? l.get(i) : ""; }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> link(String rel, String href, String title) { return map("rel", rel, "href", href, "title", title); }

    private static <T> List<Object> mapList(List<T> in, Function<T, Object> f) {
        List<Object> out = new ArrayList<>();
        for (T t : in) out.add(f.apply(t));
        return out;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> obj(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Map<String, Object> m, String key) {
        Object o = m.get(key);
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    private static String str(Map<String, Object> m, String key, String def) {
        Object o = m.get(key);
        return o == null ? def : String.valueOf(o);
    }

    private static long num(Map<String, Object> m, String key) { return m.get(key) instanceof Number n ? n.longValue() : 0; }

    private static boolean bool(Map<String, Object> m, String key) { return Boolean.TRUE.equals(m.get(key)); }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String plain(String html) {
        return html.replaceAll("<[^>]*>", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&amp;", "&").replaceAll("\\s+", " ").trim();
    }

    private static long fnv64(String s) {
        long h = 0xcbf29ce484222325L;
        for (byte b : s.getBytes(UTF_8)) h = (h ^ (b & 0xff)) * 0x100000001b3L;
        return h;
    }

    private static IllegalArgumentException bad(String message) { return new IllegalArgumentException("news-data.json: " + message); }

    // ------------------------------------------------------------------ tiny JSON reader/writer

    /** Reads JSON into LinkedHashMap / ArrayList / String / Long / Double / Boolean / null, and writes those back. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) { this.s = s; }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.ws();
            if (j.i != text.length()) throw j.err("trailing text");
            return v;
        }

        private Object value() {
            ws();
            if (i >= s.length()) throw err("unexpected end");
            char c = s.charAt(i);
            if (c == '{' || c == '[') {
                i++;
                boolean isMap = c == '{';
                Map<String, Object> m = new LinkedHashMap<>();
                List<Object> l = new ArrayList<>();
                ws();
                if (!eat(isMap ? '}' : ']')) {
                    do {
                        ws();
                        if (isMap) {
                            String k = string();
                            ws();
                            if (!eat(':')) throw err("':' expected");
                            m.put(k, value());
                        } else {
                            l.add(value());
                        }
                        ws();
                    } while (eat(','));
                    if (!eat(isMap ? '}' : ']')) throw err((isMap ? '}' : ']') + " expected");
                }
                return isMap ? m : l;
            }
            if (c == '"') return string();
            for (String w : new String[] {"true", "false", "null"})
                if (s.startsWith(w, i)) {
                    i += w.length();
                    return w.equals("null") ? null : Boolean.valueOf(w);
                }
            int st = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String num = s.substring(st, i);
            if (num.isEmpty()) throw err("unexpected '" + c + "'");
            return num.matches("-?\\d+") ? (Object) Long.parseLong(num) : (Object) Double.parseDouble(num);
        }

        private String string() {
            if (!eat('"')) throw err("string expected");
            StringBuilder b = new StringBuilder();
            while (i < s.length()) {
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') {
                    b.append(c);
                } else if (s.charAt(i) == 'u') {
                    b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                    i += 5;
                } else {
                    char e = s.charAt(i++);
                    int k = "nrtbf".indexOf(e);
                    b.append(k >= 0 ? "\n\r\t\b\f".charAt(k) : e);
                }
            }
            throw err("unterminated string");
        }

        private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        private boolean eat(char c) {
            if (i >= s.length() || s.charAt(i) != c) return false;
            i++;
            return true;
        }

        private IllegalArgumentException err(String message) {
            return new IllegalArgumentException("news-data.json: " + message + " at offset " + i);
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(b, v);
            return b.toString();
        }

        private static void write(StringBuilder b, Object v) {
            if (v instanceof Map<?, ?> m) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : m.entrySet()) {
                    b.append(sep).append(quote(String.valueOf(e.getKey()))).append(':');
                    write(b, e.getValue());
                    sep = ",";
                }
                b.append('}');
            } else if (v instanceof Collection<?> c) {
                b.append('[');
                String sep = "";
                for (Object o : c) {
                    b.append(sep);
                    write(b, o);
                    sep = ",";
                }
                b.append(']');
            } else if (v instanceof Double d && d == Math.rint(d) && !d.isInfinite()) {
                b.append(d.longValue());
            } else if (v == null || v instanceof Number || v instanceof Boolean) {
                b.append(v);
            } else {
                b.append(quote(v.toString()));
            }
        }

        private static String quote(String s) {
            StringBuilder b = new StringBuilder("\"");
            for (char c : s.toCharArray()) {
                int k = "\"\\\n\r\t".indexOf(c);
                if (k >= 0) b.append('\\').append("\"\\nrt".charAt(k));
                else if (c < 0x20 || c == 0x2028 || c == 0x2029) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            return b.append('"').toString();
        }
    }
}
