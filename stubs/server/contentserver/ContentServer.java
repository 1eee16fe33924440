// Stand-in for the app's content server, which can't be had here; see README. It serves the REST
// API, the content package, news pages, media files and the video catalog from its data folder.
package contentserver;

import com.brightcove.player.edge.Catalog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.constants.ApiConstants;
import com.mivonia.professionalChinese.model.ChapterResponse;
import com.mivonia.professionalChinese.model.ChapterTopics;
import com.mivonia.professionalChinese.model.Chapters;
import com.mivonia.professionalChinese.model.ContentVersionModel;
import com.mivonia.professionalChinese.model.NewsMediaResponse;
import com.mivonia.professionalChinese.model.NewsResponse;
import com.mivonia.professionalChinese.model.QuizResponse;
import com.mivonia.professionalChinese.model.SectionResponse;
import com.mivonia.professionalChinese.model.Sections;
import com.mivonia.professionalChinese.services.RetrofitApi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's content server, on 127.0.0.1. It answers from a data folder laid out as
 * stubs/server, reading the files at each request:
 * <ul>
 * <li>content/ — the content folder that the app unpacks into
 * ProfessionalApplication.filesDirectory/Configuration.VERSION2;</li>
 * <li>media/ — files only the server holds: news pictures, quiz and 3D model pages, and
 * media/videos/&lt;video id&gt;/ with the video's MP4 renditions and its still image (PNG);</li>
 * <li>server.json — the server's own values: ContentVersion, AppVersion, AccountId, PolicyKey;</li>
 * <li>news.json — news items, each with HoursAgo, which becomes its PublishDate at request time;</li>
 * <li>media.json — the items of the media endpoint (quizzes), each with its Type.</li>
 * </ul>
 * A text file (.html .json .js .css) may hold the token {{BASE_URL}}: wherever it is served or
 * zipped, the token becomes this server's base URL, which ends with "/".
 * <p>
 * Paths: ApiConstants.HEADER + an endpoint name below, with the query names of RetrofitApi;
 * ApiConstants.NEWS_HEADER + PAGE_CONTENT (the news page that NewsDetail loads, by itemid);
 * Catalog.PATH + a video id (the video catalog that the video SDK stand-in asks); media/... ; any
 * other path is a file of the content folder. Anything else is 404.
 * <p>
 * The same paths are served over https on a second free port (getMediaUrl), with a key pair made
 * when the first server of the JVM starts (keys()); the catalog gives the media's URLs there.
 * <ul>
 * <li>downloadcontent: the content folder zipped now, entries relative to it, with jQuery added as
 * customscript/jquery.min.js; images=false leaves the IMAGES folder out;</li>
 * <li>contentsize: the byte sizes of that zip without (Min) and with (Full) images, and their
 * difference (Image);</li>
 * <li>topicsyncdate: the newest LastUpdatedDate of the content's topics; UpdateFull is "true" when
 * the version asked differs from the server's ContentVersion;</li>
 * <li>appversion, videokey: server.json's values; setuseroption: records the option ("Min" or
 * "Full") of a device id and answers true, else 400;</li>
 * <li>news: the items of a type (All, News, Commentary) published after lastupdated and within
 * the filterby range (Latest = any age, Past Day, Past Week, Past Month), newest first, ten a
 * page;</li>
 * <li>media: the media.json items of the type asked updated after lastupdated;</li>
 * <li>topicidbyname: the id of the content topic of that title, else 404.</li>
 * </ul>
 * A test that needs other data copies DATA, changes the copy, and serves it with start(copy, 0).
 */
public class ContentServer {

    public static final String TOKEN = "{{BASE_URL}}";
    /** The data folder that start(int) serves, relative to the project root. */
    public static final File DATA = new File("stubs/server");
    /** The images folder of the content package. */
    public static final String IMAGES = "~/media/manual/professional/images/";
    private static final String VIDEOKEY = "videokey";
    private static final int PAGE_SIZE = 10;
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final char[] KEY_PASSWORD = "contentserver".toCharArray();
    private static final String KEY_FILE = "contentserver.keystore";
    private static KeyStore keys;

    private final File root;
    private final File content;
    private final HttpServer http;
    private final HttpsServer https;
    private final Gson gson = new Gson();
    private static final AtomicInteger ANSWERING = new AtomicInteger();
    private final Map<String, String> userOptions = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        System.out.println("Content server at " + start(Configuration.SERVER_PORT).getBaseUrl());
    }

    /** Serves DATA on the port, or on a free port when it is 0. */
    public static ContentServer start(int port) {
        return start(DATA, port);
    }

    /** Serves a data folder laid out as DATA; a port that can't be had throws UncheckedIOException. */
    public static ContentServer start(File dataFolder, int port) {
        try {
            ContentServer server = new ContentServer(dataFolder, port);
            server.http.start();
            server.https.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The key pair of the https side, made once per JVM by the JDK's keytool for 127.0.0.1. Each
     * Robolectric sandbox loads this class anew, while the trust that the host installs is
     * JVM-wide, so the key store's file is shared through the system property KEY_FILE.
     */
    public static synchronized KeyStore keys() throws IOException, GeneralSecurityException {
        if (keys == null) {
            if (System.getProperty(KEY_FILE) == null) {
                File file = File.createTempFile("contentserver", ".p12");
                file.delete();
                file.deleteOnExit();
                Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                        "-genkeypair", "-alias", "media", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                        "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                        "-keystore", file.getPath(), "-storepass", new String(KEY_PASSWORD)).inheritIO().start();
                try {
                    if (keytool.waitFor() != 0) {
                        throw new IOException("keytool failed");
                    }
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                System.setProperty(KEY_FILE, file.getPath());
            }
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(new File(System.getProperty(KEY_FILE)).toPath())) {
                store.load(in, KEY_PASSWORD);
            }
            keys = store;
        }
        return keys;
    }

    private ContentServer(File dataFolder, int port) throws IOException, GeneralSecurityException {
        root = dataFolder.getCanonicalFile();
        content = new File(root, "content");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys(), KEY_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::handle);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** The https base URL of the same paths, where the catalog's media are. */
    public String getMediaUrl() {
        return "https://127.0.0.1:" + https.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    /** The image option ("Min" or "Full") that setuseroption recorded for a device id, or null. */
    public String userOption(String deviceId) {
        return userOptions.get(deviceId);
    }

    /** Whether any server of this JVM is answering a request now (the host waits for the app's replies). */
    public static boolean isAnswering() {
        return ANSWERING.get() > 0;
    }

    private void handle(HttpExchange exchange) throws IOException {
        ANSWERING.incrementAndGet();
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (path.startsWith(ApiConstants.HEADER)) {
                api(exchange, path.substring(ApiConstants.HEADER.length()), query);
            } else if (path.equals(ApiConstants.NEWS_HEADER + ApiConstants.PAGE_CONTENT)) {
                newsPage(exchange, query);
            } else if (path.startsWith(Catalog.PATH)) {
                catalog(exchange, path.substring(Catalog.PATH.length()), query);
            } else if (path.startsWith("media/")) {
                file(exchange, new File(root, "media"), path.substring("media/".length()));
            } else {
                file(exchange, content, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
            ANSWERING.decrementAndGet();
        }
    }

    private void api(HttpExchange exchange, String name, Map<String, String> query) throws IOException {
        JsonObject settings = json("server.json").getAsJsonObject();
        JsonObject reply = new JsonObject();
        switch (name) {
            case ApiConstants.DOWNLOADCONTENT:
                send(exchange, 200, "application/zip", zip(!"false".equals(query.get(RetrofitApi.IMAGES))));
                return;
            case ApiConstants.contentsize:
                ContentVersionModel sizes = new ContentVersionModel();
                sizes.setMinContentSize(zip(false).length);
                sizes.setFullContentSize(zip(true).length);
                sizes.setImageContentSize(sizes.getFullContentSize() - sizes.getMinContentSize());
                sendJson(exchange, sizes);
                return;
            case ApiConstants.TOPICSYNC:
                String newest = "";
                for (ChapterTopics topic : topics()) {
                    if (topic.getLastUpdatedDate() != null && topic.getLastUpdatedDate().compareTo(newest) > 0) {
                        newest = topic.getLastUpdatedDate();
                    }
                }
                reply.addProperty("TopicSyncDate", newest);
                reply.addProperty("UpdateFull", String.valueOf(!settings.get("ContentVersion").getAsString().equals(query.get(RetrofitApi.VERSION))));
                sendJson(exchange, reply);
                return;
            case ApiConstants.appversion:
                reply.add("Appversion", settings.get("AppVersion"));
                sendJson(exchange, reply);
                return;
            case VIDEOKEY:
                reply.add("AccountId", settings.get("AccountId"));
                reply.add("PolicyKey", settings.get("PolicyKey"));
                sendJson(exchange, reply);
                return;
            case ApiConstants.SETUSEROPERATION:
                String device = query.get(RetrofitApi.DEVICE_ID);
                String option = query.get(RetrofitApi.OPTION);
                if (device == null || device.isEmpty() || !Arrays.asList("Min", "Full").contains(option)) {
                    send(exchange, 400, null, null);
                    return;
                }
                userOptions.put(device, option);
                sendJson(exchange, true);
                return;
            case ApiConstants.NEWS:
                sendJson(exchange, news(query));
                return;
            case ApiConstants.MEDIA:
                JsonArray items = new JsonArray();
                for (JsonElement item : json("media.json").getAsJsonArray()) {
                    JsonObject object = item.getAsJsonObject();
                    if (object.get("Type").getAsString().equalsIgnoreCase(query.get(RetrofitApi.TYPE))
                            && after(object.get("LastUpdatedDate").getAsString(), query.get(RetrofitApi.LAST_UPDATED))) {
                        items.add(object);
                    }
                }
                sendJson(exchange, items);
                return;
            case ApiConstants.quiz:
                for (ChapterTopics topic : topics()) {
                    if (topic.getTitle().equalsIgnoreCase(query.get(RetrofitApi.TITLE))) {
                        QuizResponse found = new QuizResponse();
                        found.setTopicId(topic.getTopicId());
                        sendJson(exchange, found);
                        return;
                    }
                }
                send(exchange, 404, null, null);
                return;
            default:
                send(exchange, 404, null, null);
        }
    }

    /** The topics of every chapter of every section, read from the content's Json folder. */
    private List<ChapterTopics> topics() throws IOException {
        List<ChapterTopics> topics = new ArrayList<>();
        SectionResponse sections = gson.fromJson(text(new File(content, "Json/" + Configuration.SECTION + "s.json")), SectionResponse.class);
        for (Sections section : sections.getSections()) {
            ChapterResponse chapters = gson.fromJson(text(new File(content, "Json/" + section.getSectionId() + ".json")), ChapterResponse.class);
            for (Chapters chapter : chapters.getChapters()) {
                if (chapter.getTopics() != null) {
                    topics.addAll(chapter.getTopics());
                }
            }
        }
        return topics;
    }

    private NewsResponse news(Map<String, String> query) throws IOException {
        String type = query.getOrDefault(RetrofitApi.TYPE, "All");
        Map<String, Integer> ranges = new HashMap<>();
        ranges.put("Latest", Integer.MAX_VALUE);
        ranges.put("Past Day", 24);
        ranges.put("Past Week", 24 * 7);
        ranges.put("Past Month", 24 * 30);
        int maxHours = ranges.getOrDefault(query.getOrDefault(RetrofitApi.FILTER_BY, "Latest"), -1);
        LocalDateTime now = LocalDateTime.now();
        List<JsonObject> matches = new ArrayList<>();
        for (JsonElement element : json("news.json").getAsJsonArray()) {
            JsonObject item = element.getAsJsonObject();
            int hours = item.get("HoursAgo").getAsInt();
            String date = DATE.format(now.minusHours(hours));
            if ((type.equals("All") || type.equalsIgnoreCase(item.get("Type").getAsString())) && hours <= maxHours
                    && after(date, query.get(RetrofitApi.LAST_UPDATED))) {
                item.addProperty("PublishDate", date);
                item.addProperty("LastUpdatedDate", date);
                matches.add(item);
            }
        }
        matches.sort(Comparator.comparingInt(item -> item.get("HoursAgo").getAsInt()));
        int page;
        try {
            page = Math.max(1, Integer.parseInt(query.get(RetrofitApi.PAGE)));
        } catch (NumberFormatException e) {
            page = 1;
        }
        List<NewsMediaResponse> shown = new ArrayList<>();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(page * PAGE_SIZE, matches.size()); i++) {
            shown.add(gson.fromJson(matches.get(i), NewsMediaResponse.class));
        }
        NewsResponse response = new NewsResponse();
        response.setNews(shown);
        response.setTotalCount(matches.size());
        return response;
    }

    private void newsPage(HttpExchange exchange, Map<String, String> query) throws IOException {
        if ("news".equals(query.get("itemtype"))) {
            for (JsonElement element : json("news.json").getAsJsonArray()) {
                JsonObject item = element.getAsJsonObject();
                if (item.get("ItemId").getAsString().equals(query.get("itemid"))) {
                    String title = item.get("Title").getAsString();
                    String html = "<!DOCTYPE html>\n<html lang=\"zh-CN\"><head><meta charset=\"utf-8\"><title>" + title
                            + "</title></head>\n<body><h1>" + title + "</h1>\n<p>" + DATE.format(LocalDateTime.now().minusHours(item.get("HoursAgo").getAsInt())).replace('T', ' ')
                            + " · " + item.get("Source").getAsString() + "</p>\n<img src=\"" + item.get("ImageUrl").getAsString() + "\" alt=\"\">\n"
                            + item.get("Body").getAsString() + "\n</body></html>\n";
                    send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
        }
        send(exchange, 404, null, null);
    }

    /** The catalog entry of a video: its MP4 files in name order with their sizes, and its still image. */
    private void catalog(HttpExchange exchange, String videoId, Map<String, String> query) throws IOException {
        JsonObject settings = json("server.json").getAsJsonObject();
        if (!settings.get("AccountId").getAsString().equals(query.get(Catalog.ACCOUNT))
                || !settings.get("PolicyKey").getAsString().equals(query.get(Catalog.POLICY_KEY))) {
            send(exchange, 403, null, null);
            return;
        }
        File folder = new File(root, "media/videos/" + videoId);
        File[] files = folder.getCanonicalFile().getParentFile().equals(new File(root, "media/videos")) ? folder.listFiles() : null;
        if (files == null) {
            send(exchange, 404, null, null);
            return;
        }
        Arrays.sort(files);
        JsonObject video = new JsonObject();
        JsonArray sources = new JsonArray();
        for (File file : files) {
            String url = getMediaUrl() + "media/videos/" + videoId + "/" + file.getName();
            if (file.getName().endsWith(".mp4")) {
                JsonObject source = new JsonObject();
                source.addProperty("src", url);
                source.addProperty("size", file.length());
                sources.add(source);
            } else if (file.getName().endsWith(".png")) {
                video.addProperty("poster", url);
            }
        }
        video.add("sources", sources);
        sendJson(exchange, video);
    }

    /** The content package: every file of the content folder, relative to it, and jQuery. */
    private byte[] zip(boolean images) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> walk = Files.walk(content.toPath())) {
            for (Path path : walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                String name = content.toPath().relativize(path).toString().replace(File.separatorChar, '/');
                if (images || !name.startsWith(IMAGES)) {
                    zip.putNextEntry(new ZipEntry(name));
                    zip.write(bytes(path.toFile()));
                }
            }
            zip.putNextEntry(new ZipEntry("customscript/jquery.min.js"));
            zip.write(jquery());
        }
        return bytes.toByteArray();
    }

    /** jquery.min.js of the org.webjars:jquery package on the class path. */
    private static byte[] jquery() throws IOException {
        ClassLoader loader = ContentServer.class.getClassLoader();
        Properties pom = new Properties();
        try (InputStream in = loader.getResourceAsStream("META-INF/maven/org.webjars/jquery/pom.properties")) {
            pom.load(in);
        }
        try (InputStream in = loader.getResourceAsStream("META-INF/resources/webjars/jquery/" + pom.getProperty("version") + "/jquery.min.js")) {
            return in.readAllBytes();
        }
    }

    /** A file of the folder, 404 for none or one outside it. */
    private void file(HttpExchange exchange, File folder, String path) throws IOException {
        File canonical = new File(folder, path).getCanonicalFile();
        if (!canonical.isFile() || !canonical.getPath().startsWith(folder.getPath() + File.separator)) {
            send(exchange, 404, null, null);
            return;
        }
        String name = canonical.getName();
        String extension = name.substring(name.lastIndexOf('.') + 1);
        Map<String, String> types = new HashMap<>();
        types.put("html", "text/html; charset=utf-8");
        types.put("json", "application/json; charset=utf-8");
        types.put("js", "application/javascript; charset=utf-8");
        types.put("css", "text/css; charset=utf-8");
        types.put("png", "image/png");
        types.put("mp3", "audio/mpeg");
        types.put("mp4", "video/mp4");
        send(exchange, 200, types.getOrDefault(extension, "application/octet-stream"), bytes(canonical));
    }

    /** A file's bytes, with TOKEN replaced in a text file. */
    private byte[] bytes(File file) throws IOException {
        String name = file.getName();
        if (name.endsWith(".html") || name.endsWith(".json") || name.endsWith(".js") || name.endsWith(".css")) {
            return text(file).getBytes(StandardCharsets.UTF_8);
        }
        return Files.readAllBytes(file.toPath());
    }

    private String text(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace(TOKEN, getBaseUrl());
    }

    private JsonElement json(String name) throws IOException {
        return JsonParser.parseString(text(new File(root, name)));
    }

    /** Whether a date is later than a lastupdated value; both compare by their digits, as yyyyMMddHHmmss. */
    private static boolean after(String date, String since) {
        return since == null || date.replaceAll("\\D", "").compareTo(since.replaceAll("\\D", "")) > 0;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private void sendJson(HttpExchange exchange, Object reply) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
