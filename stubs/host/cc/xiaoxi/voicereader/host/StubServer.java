// Stand-in for the servers the app calls: the picture-book store (book lists, search, ISBN titles,
// OSS settings, book zips), the user service (SMS login, user info, profile update, image upload)
// and the OSS buckets. One JDK HttpServer on a free loopback port; the app reaches it as the JVM's
// HTTP proxy, so its host names stay as written and requests are routed by path. Answers are
// computed from catalogue.json and from what was uploaded.
package cc.xiaoxi.voicereader.host;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import cc.xiaoxi.voicereader.RContent;

/**
 * Answers each request from state held in this instance's memory: PUT bodies and multipart uploads
 * are stored under the lower-cased host plus raw path and served back on later GETs, SMS codes are
 * kept per phone until one login uses them, users get customerIds counting up from 100001, and
 * each book's zip is built once and cached while its download count rises on every zip GET.
 * Nothing is written to disk, so a new StubServer starts with no users or uploads. start must run
 * before port, useAsProxy or stop, since they read the server that start creates.
 */
public class StubServer {
    static final String CATALOGUE = "cc/xiaoxi/voicereader/host/catalogue.json";
    static final String CATALOGUE_FILE = "stubs/host/" + CATALOGUE;

    // What OssUtil is told by /picturebook/api/104.
    public static final String OSS_ENDPOINT = "oss.lumora.example";
    public static final String OSS_BUCKET = "vrbucket";

    private static final Pattern COVER = Pattern.compile("/picturebook/res/(\\d+)/cover\\.jpg(@(\\d+)w_(\\d+)h\\.png)?");
    private static final Pattern MARKER = Pattern.compile("/picturebook/res/(\\d+)/marker/(\\d+)\\.jpg");
    private static final Pattern ZIP = Pattern.compile("/picturebook/down/(\\d+)\\.zip");

    /** One book of the catalogue file. */
    public static class Book {
        public int id;
        public String bookName;
        public String author;
        public String voiceAuthor;
        public String description;
        public int typeId;
        public int GCType;
        public String ISBN;
        public long downloads;
        public String cover;
        public boolean audio;
        public List<Page> pages;
    }

    public static class Page {
        public String zh;
        public String en;
    }

    static class Catalogue {
        List<Book> books;
    }

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final Catalogue catalogue;
    private final Map<Integer, byte[]> zips = new HashMap<Integer, byte[]>();
    private final Map<String, byte[]> stored = new HashMap<String, byte[]>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, String> customerIds = new HashMap<String, String>();
    private final Map<String, Map<String, String>> users = new HashMap<String, Map<String, String>>();
    private int uploads = 0;
    private HttpServer http;

    public StubServer() {
        catalogue = loadCatalogue();
    }

    private Catalogue loadCatalogue() {
        try {
            InputStream in = StubServer.class.getClassLoader().getResourceAsStream(CATALOGUE);
            if (in == null) {
                in = new FileInputStream(new File(CATALOGUE_FILE));
            }
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            try {
                return gson.fromJson(reader, Catalogue.class);
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("catalogue not found: " + CATALOGUE, e);
        }
    }

    /** Starts on a free loopback port and makes it the JVM's HTTP proxy. */
    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        }));
        // The dispatcher thread takes its daemon flag from the thread that starts it.
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                http.start();
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        useAsProxy();
        log("listening on 127.0.0.1:" + port());
    }

    /** Points http.proxyHost/http.proxyPort at this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.clearProperty("http.nonProxyHosts");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The SMS code last sent to this phone and not yet used, or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** The customerId of the user with this phone, made on first use. */
    public synchronized String userFor(String phone) {
        String customerId = customerIds.get(phone);
        if (customerId == null) {
            customerId = String.valueOf(100001 + customerIds.size());
            Map<String, String> user = new LinkedHashMap<String, String>();
            user.put("customerId", customerId);
            user.put("phone", phone);
            user.put("name", "用户" + phone.substring(phone.length() - 4));
            user.put("logo", "");
            customerIds.put(phone, customerId);
            users.put(customerId, user);
        }
        return customerId;
    }

    /** A copy of the user record (customerId, phone, name, logo), or null. */
    public synchronized Map<String, String> user(String customerId) {
        Map<String, String> user = users.get(customerId);
        return user == null ? null : new LinkedHashMap<String, String>(user);
    }

    /** Bytes uploaded (OSS PUT or appUpload) under this URL, or null. */
    public synchronized byte[] stored(String url) {
        URI uri = URI.create(url);
        return stored.get(key(uri.getHost(), uri.getRawPath()));
    }

    public List<Book> books() {
        return catalogue.books;
    }

    public Book book(int id) {
        for (Book b : catalogue.books) {
            if (b.id == id) {
                return b;
            }
        }
        return null;
    }

    // ---- dispatch ----

    private void serve(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
        if (host != null && host.indexOf(':') > 0) {
            host = host.substring(0, host.indexOf(':'));
        }
        String path = uri.getRawPath();
        String method = ex.getRequestMethod();
        byte[] body = MediaFiles.read(ex.getRequestBody());
        log(method + " http://" + host + (uri.getRawQuery() == null ? path : path + "?" + uri.getRawQuery()));
        try {
            if (method.equals("PUT")) {
                put(ex, host, path, body);
                return;
            }
            Map<String, String> params = params(ex, uri, body);
            if (path.equals("/picturebook/api/102")) {
                json(ex, bookPage(host, params, "typeId", params.get("typeId"), null));
            } else if (path.equals("/picturebook/api/105")) {
                json(ex, bookPage(host, params, "GCType", params.get("GCType"), null));
            } else if (path.equals("/picturebook/api/106")) {
                json(ex, bookPage(host, params, null, null, params.get("bookName")));
            } else if (path.equals("/picturebook/api/107")) {
                json(ex, isbn(params.get("isbn")));
            } else if (path.equals("/picturebook/api/104")) {
                json(ex, ossSettings());
            } else if (path.equals("/rom/api/161")) {
                json(ex, login(params.get("phone"), params.get("code")));
            } else if (path.equals("/rom/api/107")) {
                json(ex, userInfo(params.get("customerId")));
            } else if (path.equals("/rom/api/108")) {
                json(ex, modifyUser(params.get("customerId"), params.get("name"), params.get("logo")));
            } else if (path.equals("/rom/appUpload/10")) {
                json(ex, upload(ex, host, body));
            } else {
                get(ex, host, path);
            }
        } catch (RuntimeException e) {
            log("error: " + e);
            send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private Map<String, String> params(HttpExchange ex, URI uri, byte[] body) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<String, String>();
        decodeForm(uri.getRawQuery(), params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            decodeForm(new String(body, "UTF-8"), params);
        }
        return params;
    }

    private static void decodeForm(String form, Map<String, String> into) throws UnsupportedEncodingException {
        if (form == null || form.length() == 0) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } else if (pair.length() > 0) {
                into.put(URLDecoder.decode(pair, "UTF-8"), "");
            }
        }
    }

    // ---- book store ----

    /** One page of books, filtered by a catalogue number field or by a name substring. */
    private Map<String, Object> bookPage(String host, Map<String, String> params, String field, String value, String name) {
        int pageIndex = number(params.get("pageIndex"), 0);
        int pageSize = Math.max(1, number(params.get("pageSize"), 30));
        List<Book> matches = new ArrayList<Book>();
        for (Book b : catalogue.books) {
            if (field != null && value != null) {
                int v = field.equals("typeId") ? b.typeId : b.GCType;
                if (v != number(value, -1)) {
                    continue;
                }
            }
            if (name != null && !b.bookName.toLowerCase(Locale.ROOT).contains(name.trim().toLowerCase(Locale.ROOT))) {
                continue;
            }
            matches.add(b);
        }
        List<Map<String, Object>> content = new ArrayList<Map<String, Object>>();
        for (int i = pageIndex * pageSize; i >= 0 && i < matches.size() && i < (pageIndex + 1) * pageSize; i++) {
            content.add(bookBean(host, matches.get(i)));
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("page", pageIndex);
        data.put("number", matches.size());
        data.put("totalPages", (matches.size() + pageSize - 1) / pageSize);
        data.put("content", content);
        return response(0, "ok", data);
    }

    /** A book as BookBean's JSON. */
    private Map<String, Object> bookBean(String host, Book b) {
        Map<String, Object> bean = new LinkedHashMap<String, Object>();
        bean.put("bookId", b.id);
        bean.put("bookName", b.bookName);
        bean.put("author", b.author);
        bean.put("voiceAuthor", b.voiceAuthor);
        bean.put("desText", b.description);
        bean.put("type", b.typeId);
        bean.put("coverUrl", "http://" + host + "/picturebook/res/" + b.id + "/cover.jpg");
        bean.put("downUrl", "http://" + host + "/picturebook/down/" + b.id + ".zip");
        synchronized (this) {
            bean.put("downs", b.downloads);
        }
        return bean;
    }

    private Map<String, Object> isbn(String isbn) {
        for (Book b : catalogue.books) {
            if (b.ISBN.equals(isbn)) {
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("title", b.bookName);
                data.put("author", b.author);
                data.put("isbn", b.ISBN);
                return response("0", "ok", data);
            }
        }
        return response("1", "没有找到这个ISBN的书", null);
    }

    private Map<String, Object> ossSettings() {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("endpoint", OSS_ENDPOINT);
        data.put("bucket", OSS_BUCKET);
        data.put("accessKeyId", "host-access-key-id");
        data.put("accessKeySecret", "host-access-key-secret");
        return response(0, "ok", data);
    }

    // ---- user service ----

    private synchronized Map<String, Object> login(String phone, String code) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            return response("1", "手机号码不正确", null);
        }
        if (code == null || code.length() == 0) {
            String sent = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
            codes.put(phone, sent);
            log("SMS to " + phone + ": code " + sent);
            return response("0", "验证码已发送", null);
        }
        if (!code.equals(codes.get(phone))) {
            return response("2", "验证码错误", null);
        }
        codes.remove(phone);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("customerId", userFor(phone));
        return response("0", "登录成功", data);
    }

    private synchronized Map<String, Object> userInfo(String customerId) {
        Map<String, String> user = users.get(customerId);
        if (user == null) {
            return response("1", "用户不存在", null);
        }
        return response("0", "ok", new LinkedHashMap<String, String>(user));
    }

    private synchronized Map<String, Object> modifyUser(String customerId, String name, String logo) {
        Map<String, String> user = users.get(customerId);
        if (user == null) {
            return response(1, "用户不存在", null);
        }
        if ((name == null || name.length() == 0) && (logo == null || logo.length() == 0)) {
            return response(2, "没有要修改的内容", null);
        }
        if (name != null && name.length() > 0) {
            user.put("name", name);
        }
        if (logo != null && logo.length() > 0) {
            user.put("logo", logo);
        }
        return response(0, "ok", null);
    }

    /** Stores the first file part of a multipart body; the answer's data is its URL. */
    private Map<String, Object> upload(HttpExchange ex, String host, byte[] body) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher m = type == null ? null : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (m == null || !m.find()) {
            return response(1, "不是文件上传", null);
        }
        byte[] delimiter = ("--" + m.group(1)).getBytes("ISO-8859-1");
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int headStart = at + delimiter.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), headStart);
            int next = indexOf(body, delimiter, headStart);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, headStart, headEnd - headStart, "UTF-8");
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (file.find()) {
                String fileName = new File(file.group(1)).getName().replaceAll("[^A-Za-z0-9._-]", "_");
                byte[] bytes = new byte[Math.max(0, next - 2 - (headEnd + 4))];
                System.arraycopy(body, headEnd + 4, bytes, 0, bytes.length);
                String path;
                synchronized (this) {
                    path = "/rom/appUpload/files/" + (++uploads) + "_" + fileName;
                    stored.put(key(host, path), bytes);
                }
                return response(0, "ok", "http://" + host + path);
            }
            at = next;
        }
        return response(1, "没有文件", null);
    }

    // ---- files: OSS objects, uploads, covers, markers, zips ----

    private void put(HttpExchange ex, String host, String path, byte[] body) throws IOException {
        synchronized (this) {
            stored.put(key(host, path), body);
        }
        try {
            StringBuilder etag = new StringBuilder("\"");
            for (byte b : MessageDigest.getInstance("MD5").digest(body)) {
                etag.append(String.format(Locale.ROOT, "%02X", b & 0xff));
            }
            ex.getResponseHeaders().set("ETag", etag.append('"').toString());
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        send(ex, 200, "text/plain", new byte[0]);
    }

    private void get(HttpExchange ex, String host, String path) throws IOException {
        Matcher m = COVER.matcher(path);
        if (m.matches() && book(Integer.parseInt(m.group(1))) != null) {
            BufferedImage cover = cover(book(Integer.parseInt(m.group(1))));
            if (m.group(2) == null) {
                send(ex, 200, "image/jpeg", MediaFiles.jpeg(cover));
            } else {
                int w = Integer.parseInt(m.group(3));
                int h = Integer.parseInt(m.group(4));
                send(ex, 200, "image/png", MediaFiles.png(MediaFiles.scaled(cover, w, h)));
            }
            return;
        }
        m = MARKER.matcher(path);
        if (m.matches() && book(Integer.parseInt(m.group(1))) != null) {
            send(ex, 200, "image/jpeg", MediaFiles.jpeg(marker(book(Integer.parseInt(m.group(1))), Integer.parseInt(m.group(2)))));
            return;
        }
        m = ZIP.matcher(path);
        if (m.matches() && book(Integer.parseInt(m.group(1))) != null) {
            Book b = book(Integer.parseInt(m.group(1)));
            byte[] zip = bookZip(b.id);
            synchronized (this) {
                b.downloads++;
            }
            send(ex, 200, "application/zip", zip);
            return;
        }
        byte[] bytes;
        synchronized (this) {
            bytes = stored.get(key(host, path));
            if (bytes == null && path.indexOf('@') > 0) {
                // an image style suffix such as @200w_200h.png
                bytes = stored.get(key(host, path.substring(0, path.indexOf('@'))));
            }
        }
        if (bytes == null) {
            send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
        } else {
            send(ex, 200, contentType(path), bytes);
        }
    }

    /** The book's zip: target.json (RContent), cover.jpg, marker/n.jpg, and audio when the book has it. */
    public synchronized byte[] bookZip(int bookId) {
        byte[] zip = zips.get(bookId);
        if (zip != null) {
            return zip;
        }
        Book b = book(bookId);
        RContent rc = new RContent();
        rc.bookName = b.bookName;
        rc.cover = "cover.jpg";
        rc.author = b.author;
        rc.audioAuthor = b.voiceAuthor;
        rc.isMultiLanguage = true;
        rc.ISBN = b.ISBN;
        rc.Lang1 = "zh";
        rc.Lang2 = "en";
        rc.images = new ArrayList<RContent.ImageItem>();
        for (int n = 1; n <= b.pages.size(); n++) {
            RContent.ImageItem item = new RContent.ImageItem();
            item.name = String.valueOf(n);
            item.image = "marker/" + n + ".jpg";
            item.content1 = b.pages.get(n - 1).zh;
            item.content2 = b.pages.get(n - 1).en;
            // Named always; the files come only with narrated books, so for the others the
            // reader finds no file and falls back to speech synthesis.
            item.audio1 = "audio1/" + n + ".wav";
            item.audio2 = "audio2/" + n + ".wav";
            rc.images.add(item);
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream out = new ZipOutputStream(bytes);
            entry(out, "target.json", gson.toJson(rc).getBytes("UTF-8"));
            entry(out, "cover.jpg", MediaFiles.jpeg(cover(b)));
            entry(out, "marker/", null);
            for (int n = 1; n <= b.pages.size(); n++) {
                entry(out, "marker/" + n + ".jpg", MediaFiles.jpeg(marker(b, n)));
            }
            if (b.audio) {
                entry(out, "audio1/", null);
                entry(out, "audio2/", null);
                for (int n = 1; n <= b.pages.size(); n++) {
                    Page page = b.pages.get(n - 1);
                    entry(out, "audio1/" + n + ".wav", MediaFiles.wav(60 * page.zh.length(), 440));
                    entry(out, "audio2/" + n + ".wav", MediaFiles.wav(15 * page.en.length(), 660));
                }
            }
            out.close();
            zip = bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        zips.put(bookId, zip);
        return zip;
    }

    private static void entry(ZipOutputStream out, String name, byte[] data) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        if (data != null) {
            out.write(data);
        }
        out.closeEntry();
    }

    private static BufferedImage cover(Book b) {
        return MediaFiles.picture(300, 400, Color.decode(b.cover), b.id);
    }

    private static BufferedImage marker(Book b, int n) {
        return MediaFiles.picture(480, 360, Color.decode(b.cover).brighter(), b.id * 100L + n);
    }

    // ---- helpers ----

    private static Map<String, Object> response(Object error, String msg, Object data) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("error", error);
        r.put("msg", msg);
        if (data != null) {
            r.put("data", data);
        }
        return r;
    }

    private void json(HttpExchange ex, Object answer) throws IOException {
        send(ex, 200, "application/json;charset=UTF-8", gson.toJson(answer).getBytes("UTF-8"));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String key(String host, String path) {
        return (host == null ? "" : host.toLowerCase(Locale.ROOT)) + path;
    }

    private static String contentType(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (p.endsWith(".png")) {
            return "image/png";
        } else if (p.endsWith(".zip")) {
            return "application/zip";
        } else if (p.endsWith(".3gp") || p.endsWith(".amr")) {
            return "audio/3gpp";
        } else if (p.endsWith(".wav")) {
            return "audio/wav";
        }
        return "application/octet-stream";
    }

    private static int number(String s, int otherwise) {
        try {
            return s == null ? otherwise : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void log(String msg) {
        System.out.println("[stub-server] " + msg);
    }
}
