// Replacement for the Google Drive server: a local HTTP server that keeps files in memory and serves the Drive v3 calls the app makes.
package localdrive;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Serves, under its root URL: GET drive/v3/files (q with name/mimeType/parents/trashed conditions
 * joined by "and", orderBy, pageToken), POST drive/v3/files (metadata only), GET drive/v3/files/ID (metadata,
 * or content with alt=media and Range, also under download/), DELETE drive/v3/files/ID, and resumable uploads
 * (POST upload/drive/v3/files?uploadType=resumable, then PUT with Content-Range). As Drive v3 does,
 * metadata answers hold only what the fields parameter selects (without it: kind, id, name, mimeType),
 * "name contains" matches the start of the name or of a word in it, parents are only matched by "in",
 * and a list answers one page of 100 files (Drive's default page size) with the nextPageToken of the
 * next one.
 * The app's Drive clients use it when the system property drive.rootUrl holds its root URL.
 */
public final class LocalDriveServer {
    public static final String ROOT_URL_PROPERTY = "drive.rootUrl";

    private static final Pattern CONDITION = Pattern.compile(
            "\\s*(?:(\\w+)\\s*(=|!=|contains)\\s*'((?:[^'\\\\]|\\\\.)*)'|'((?:[^'\\\\]|\\\\.)*)'\\s+in\\s+parents|trashed\\s*=\\s*(true|false))\\s*");

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Gson gson = new Gson();
    private final Map<String, JsonObject> files = new LinkedHashMap<>();
    private final Map<String, byte[]> contents = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private int nextId = 1;
    private long lastCreated;

    private static final class Upload {
        JsonObject metadata;
        String fields;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
    }

    private LocalDriveServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts a server on a free local port and points the app's Drive clients at it. */
    public static LocalDriveServer start() throws IOException {
        LocalDriveServer drive = new LocalDriveServer();
        System.setProperty(ROOT_URL_PROPERTY, drive.getRootUrl());
        return drive;
    }

    public String getRootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        System.clearProperty(ROOT_URL_PROPERTY);
        server.stop(0);
        executor.shutdown();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String path = ex.getRequestURI().getRawPath();
            // The client downloads content (alt=media) under download/drive/v3/files/ID.
            if (path.startsWith("/download/") && "media".equals(query.get("alt"))) path = path.substring("/download".length());
            String method = ex.getRequestMethod();
            if (path.equals("/drive/v3/files") && method.equals("GET")) {
                list(ex, query);
            } else if (path.equals("/drive/v3/files") && method.equals("POST")) {
                sendJson(ex, 200, select(create(readJson(ex), new byte[0]), query.get("fields"), FILE_DEFAULT));
            } else if (path.startsWith("/drive/v3/files/")) {
                String id = path.substring("/drive/v3/files/".length());
                JsonObject file = files.get(id);
                if (file == null) {
                    error(ex, 404, "File not found: " + id);
                } else if (method.equals("DELETE")) {
                    // Only this file goes; for a folder, Drive also deletes the user's files under
                    // it, while here they stay, naming a parent that no longer exists.
                    files.remove(id);
                    contents.remove(id);
                    ex.sendResponseHeaders(204, -1);
                } else if ("media".equals(query.get("alt"))) {
                    download(ex, contents.get(id));
                } else {
                    sendJson(ex, 200, select(file, query.get("fields"), FILE_DEFAULT));
                }
            } else if (path.equals("/upload/drive/v3/files") && method.equals("POST") && "resumable".equals(query.get("uploadType"))) {
                Upload upload = new Upload();
                upload.metadata = readJson(ex);
                // The session's last answer holds the fields asked for when it was opened.
                upload.fields = query.get("fields");
                String uploadId = "u" + nextId++;
                uploads.put(uploadId, upload);
                ex.getResponseHeaders().set("Location", getRootUrl() + "upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadId);
                ex.sendResponseHeaders(200, -1);
            } else if (path.equals("/upload/drive/v3/files") && method.equals("PUT") && uploads.containsKey(query.get("upload_id"))) {
                chunk(ex, query.get("upload_id"));
            } else {
                // Other calls Drive serves, such as PATCH updates, copy, or simple and multipart
                // uploads, answer 400 here.
                error(ex, 400, "Unsupported request: " + method + " " + path);
            }
        } catch (RuntimeException e) {
            error(ex, 400, "Invalid Value: " + e.getMessage());
        } finally {
            ex.close();
        }
    }

    private void list(HttpExchange ex, Map<String, String> query) throws IOException {
        Predicate<JsonObject> filter = parseQ(query.get("q"));
        List<JsonObject> result = new ArrayList<>();
        // The spaces and corpora parameters are ignored, so every stored file is searched.
        for (JsonObject f : files.values()) if (filter.test(f)) result.add(f);
        String orderBy = query.get("orderBy");
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<JsonObject> cmp = null;
            // Only createdTime, modifiedTime and name sort here; Drive's other keys, such as
            // folder or quotaBytesUsed, give 400.
            for (String term : orderBy.split(",")) {
                String[] parts = term.trim().split("\\s+");
                String key = parts[0];
                Comparator<JsonObject> c;
                // Times are stored as fixed-width UTC RFC 3339 text, whose text order is time order.
                if (key.equals("createdTime") || key.equals("modifiedTime")) c = Comparator.comparing(f -> f.get(key).getAsString());
                else if (key.equals("name")) c = Comparator.comparing(f -> f.get("name").getAsString(), String.CASE_INSENSITIVE_ORDER);
                else throw new IllegalArgumentException("orderBy: " + key);
                if (parts.length > 1 && parts[1].equalsIgnoreCase("desc")) c = c.reversed();
                cmp = cmp == null ? c : cmp.thenComparing(c);
            }
            result.sort(cmp);
        }
        int from = query.containsKey("pageToken") ? Integer.parseInt(query.get("pageToken")) : 0;
        // The pageSize parameter is ignored, so every page holds up to 100 files, where Drive
        // takes a pageSize from 1 to 1000.
        int to = Math.min(from + 100, result.size());
        JsonArray array = new JsonArray();
        for (JsonObject f : result.subList(from, to)) array.add(f);
        JsonObject body = new JsonObject();
        body.addProperty("kind", "drive#fileList");
        if (to < result.size()) body.addProperty("nextPageToken", String.valueOf(to));
        body.addProperty("incompleteSearch", false);
        body.add("files", array);
        sendJson(ex, 200, select(body, query.get("fields"), "kind,nextPageToken,incompleteSearch,files(" + FILE_DEFAULT + ")"));
    }

    private static final String FILE_DEFAULT = "kind,id,name,mimeType";

    /** What a Drive fields parameter (a, a(b,c), *) selects of an answer; without one, the given default. */
    private static JsonObject select(JsonObject object, String fields, String fallback) {
        JsonObject out = new JsonObject();
        for (String field : splitFields(fields == null || fields.trim().isEmpty() ? fallback : fields)) {
            int paren = field.indexOf('(');
            // Only names and parentheses are read, so a slash path such as files/id, which Drive
            // accepts, selects nothing here.
            String name = paren > 0 ? field.substring(0, paren).trim() : field;
            if (name.equals("*")) return object;
            JsonElement value = object.get(name);
            if (value != null && paren > 0) value = selectIn(value, field.substring(paren + 1, field.lastIndexOf(')')));
            if (value != null) out.add(name, value);
        }
        return out;
    }

    private static JsonElement selectIn(JsonElement value, String fields) {
        if (value.isJsonObject()) return select(value.getAsJsonObject(), fields, fields);
        if (!value.isJsonArray()) return value;
        JsonArray out = new JsonArray();
        for (JsonElement e : value.getAsJsonArray()) out.add(selectIn(e, fields));
        return out;
    }

    /** The comma-separated fields of a fields parameter, keeping commas inside parentheses. */
    private static List<String> splitFields(String fields) {
        List<String> out = new ArrayList<>();
        int depth = 0, start = 0;
        for (int i = 0; i <= fields.length(); i++) {
            char c = i < fields.length() ? fields.charAt(i) : ',';
            if (c == '(') depth++;
            else if (c == ')') depth--;
            else if (c == ',' && depth == 0) {
                if (!fields.substring(start, i).trim().isEmpty()) out.add(fields.substring(start, i).trim());
                start = i + 1;
            }
        }
        return out;
    }

    /** Drive matches "name contains" against the start of the name or of a word in it, ignoring case. */
    private static boolean nameContains(String name, String value) {
        String lower = name.toLowerCase(Locale.ROOT), term = value.toLowerCase(Locale.ROOT);
        for (int i = lower.indexOf(term); i >= 0; i = lower.indexOf(term, i + 1)) {
            if (i == 0 || !Character.isLetterOrDigit(lower.charAt(i - 1))) return true;
        }
        return false;
    }

    private Predicate<JsonObject> parseQ(String q) {
        Predicate<JsonObject> all = f -> true;
        if (q == null || q.trim().isEmpty()) return all;
        // Conditions can only be joined by "and"; "or", "not", parentheses and fields other than
        // name and mimeType, which Drive accepts, give 400 here.
        for (String part : q.split("(?i)\\s+and\\s+")) {
            Matcher m = CONDITION.matcher(part);
            if (!m.matches()) throw new IllegalArgumentException("q: " + part);
            Predicate<JsonObject> p;
            if (m.group(4) != null) {
                String parent = unescape(m.group(4));
                p = f -> f.has("parents") && f.getAsJsonArray("parents").contains(new JsonPrimitive(parent));
            } else if (m.group(5) != null) {
                boolean trashed = Boolean.parseBoolean(m.group(5));
                // No file is ever trashed here, so trashed = false matches every file and trashed
                // = true matches none; Drive finds trashed files with trashed = true.
                p = f -> !trashed;
            } else {
                String field = m.group(1), op = m.group(2), value = unescape(m.group(3));
                if (field.equals("name") || field.equals("mimeType")) {
                    if (op.equals("contains") && field.equals("name")) p = f -> nameContains(f.get("name").getAsString(), value);
                    else if (op.equals("contains")) p = f -> f.get(field).getAsString().contains(value);
                    else if (op.equals("=")) p = f -> f.has(field) && f.get(field).getAsString().equals(value);
                    else p = f -> !f.has(field) || !f.get(field).getAsString().equals(value);
                } else {
                    throw new IllegalArgumentException("q field: " + field);
                }
            }
            all = all.and(p);
        }
        return all;
    }

    private JsonObject create(JsonObject metadata, byte[] content) {
        String id = "f" + nextId++;
        long time = Math.max(System.currentTimeMillis(), lastCreated + 1);
        lastCreated = time;
        JsonObject file = metadata.deepCopy();
        file.addProperty("kind", "drive#file");
        file.addProperty("id", id);
        if (!file.has("name")) file.addProperty("name", "Untitled");
        if (!file.has("mimeType")) file.addProperty("mimeType", "application/octet-stream");
        if (!file.has("parents")) {
            JsonArray root = new JsonArray();
            // New files keep the literal parent "root", which reads back as "root", where Drive
            // stores the id of the root folder.
            root.add("root");
            file.add("parents", root);
        }
        SimpleDateFormat rfc3339 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        rfc3339.setTimeZone(TimeZone.getTimeZone("UTC"));
        file.addProperty("createdTime", rfc3339.format(new Date(time)));
        file.addProperty("modifiedTime", rfc3339.format(new Date(time)));
        if (!file.get("mimeType").getAsString().equals("application/vnd.google-apps.folder")) {
            file.addProperty("size", String.valueOf(content.length));
        }
        files.put(id, file);
        contents.put(id, content);
        return file;
    }

    private void chunk(HttpExchange ex, String uploadId) throws IOException {
        Upload upload = uploads.get(uploadId);
        byte[] body = readBody(ex);
        String range = ex.getRequestHeaders().getFirst("Content-Range");
        long total = -1;
        if (range != null) {
            Matcher m = Pattern.compile("bytes (?:(\\d+)-\\d+|\\*)/(\\d+|\\*)").matcher(range.trim());
            if (!m.matches()) throw new IllegalArgumentException("Content-Range: " + range);
            // Chunk sizes are not checked; Drive wants each chunk but the last to be a multiple of
            // 256 KiB.
            if (m.group(1) != null && Long.parseLong(m.group(1)) != upload.data.size()) {
                throw new IllegalArgumentException("chunk starts at " + m.group(1) + ", expected " + upload.data.size());
            }
            if (!m.group(2).equals("*")) total = Long.parseLong(m.group(2));
        }
        upload.data.write(body);
        if (total < 0 || upload.data.size() >= total) {
            uploads.remove(uploadId);
            sendJson(ex, 200, select(create(upload.metadata, upload.data.toByteArray()), upload.fields, FILE_DEFAULT));
        } else {
            if (upload.data.size() > 0) ex.getResponseHeaders().set("Range", "bytes=0-" + (upload.data.size() - 1));
            ex.sendResponseHeaders(308, -1);
        }
    }

    private void download(HttpExchange ex, byte[] content) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
        if (m == null || !m.matches() || content.length == 0) {
            send(ex, 200, "application/octet-stream", content);
            return;
        }
        // A start past the end is cut back to the last byte and answered 206, where Drive answers
        // 416.
        int start = (int) Math.min(Long.parseLong(m.group(1)), content.length - 1);
        int end = m.group(2).isEmpty() ? content.length - 1 : (int) Math.min(Long.parseLong(m.group(2)), content.length - 1);
        byte[] part = new byte[end - start + 1];
        System.arraycopy(content, start, part, 0, part.length);
        ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + content.length);
        send(ex, 206, "application/octet-stream", part);
    }

    private JsonObject readJson(HttpExchange ex) throws IOException {
        byte[] body = readBody(ex);
        if (body.length == 0) return new JsonObject();
        JsonObject json = gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
        // An id in the metadata is dropped and a new one is given, where Drive keeps an id taken
        // from generateIds.
        json.remove("id");
        return json;
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private void sendJson(HttpExchange ex, int code, JsonObject json) throws IOException {
        send(ex, code, "application/json; charset=UTF-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The body holds only code and message, without the errors list that Drive's error answers
     * carry.
     */
    private void error(HttpExchange ex, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        sendJson(ex, code, body);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    private static String unescape(String s) {
        return s.replaceAll("\\\\(.)", "$1");
    }
}
