// Stand-in for the app's API server: upload tokens, and the file storage the app uploads to (in memory, served back by URL).
package apiserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app posts each file as a form (token, key, file) to the token's upload_url and then shows it at domain + "/" +
 * key. Here both are PATH on this server: a POST there stores the bytes under the token's key and answers {key, hash};
 * a GET of PATH + key serves them. The app asks for sizes by appending "_100", "_200", "_400" to image addresses; such a
 * name serves the stored image as it is. A token is good once, for its key, for TOKEN_LIFETIME_MS.
 */
class UploadApi {

    static final String PATH = "/files/";
    static final long TOKEN_LIFETIME_MS = 60 * 60 * 1000;

    static void register(ApiServer api) {
        api.route("GET", "/api/v1/user/info/qiniu/token", call -> token(api, call.user, "user", call.str("suffix_name")));
        api.route("GET", "/api/v1/user/qiniu/token", call -> token(api, call.user, "normal", null));
    }

    /** The app's FileUploadToken for one new file of the user, under folder, with the suffix (may be empty). */
    static Map<String, Object> token(ApiServer api, Store.User u, String folder, String suffix) {
        Store store = api.store;
        String key = folder + "/" + u._id + "/" + store.nextId() + "-" + Long.toString(System.nanoTime(), 36)
                + (suffix == null || suffix.isEmpty() ? "" : "." + suffix);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("token", store.uploadToken(key, TOKEN_LIFETIME_MS));
        m.put("key", key);
        m.put("domain", api.url() + PATH.substring(1, PATH.length() - 1));
        m.put("upload_url", api.url() + PATH.substring(1));
        return m;
    }

    /** Handles PATH: POST stores an upload, GET serves a stored file. */
    static void serve(Store store, HttpExchange ex) throws IOException {
        int code;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getPath();
            if ("POST".equals(ex.getRequestMethod()) && path.equals(PATH)) {
                byte[] body = read(ex.getRequestBody());
                Map<String, byte[]> parts = new HashMap<>();
                Map<String, String> types = new HashMap<>();
                multipart(body, String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")), parts, types);
                String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : "";
                String key;
                synchronized (store) {
                    // Removing the token makes it single use, and it is spent even when a check
                    // below then fails. A Qiniu upload token is a signed upload policy that its
                    // servers verify and that stays usable until its deadline; this one is only a
                    // random string looked up in the store's map.
                    Store.Upload up = store.uploads.remove(token);
                    if (up == null || up.expires < System.currentTimeMillis()) {
                        throw new IllegalArgumentException("invalid token");
                    }
                    key = up.key;
                    if (parts.containsKey("key") && !key.equals(new String(parts.get("key"), StandardCharsets.UTF_8))) {
                        throw new IllegalArgumentException("key doesn't match the token");
                    }
                    if (!parts.containsKey("file")) {
                        throw new IllegalArgumentException("no file");
                    }
                    store.files.put(key, new Store.StoredFile(parts.get("file"), contentType(key, types.get("file"))));
                }
                code = 200;
                // Qiniu's form upload answers hash as its own etag of the content; this stub fills
                // it with AccountApi.md5 of the file bytes instead.
                out = ApiServer.GSON.toJson(answer("key", key, "hash", AccountApi.md5(parts.get("file"))))
                        .getBytes(StandardCharsets.UTF_8);
            } else if ("GET".equals(ex.getRequestMethod())) {
                String key = path.substring(PATH.length());
                Store.StoredFile file;
                synchronized (store) {
                    file = store.files.get(key);
                    if (file == null && key.matches(".*_\\d+")) {
                        file = store.files.get(key.substring(0, key.lastIndexOf('_')));
                    }
                }
                if (file == null) {
                    code = 404;
                    out = ApiServer.GSON.toJson(answer("error", "no such file")).getBytes(StandardCharsets.UTF_8);
                } else {
                    code = 200;
                    out = file.bytes;
                    type = file.type;
                }
            } else {
                code = 405;
                out = ApiServer.GSON.toJson(answer("error", "method not allowed")).getBytes(StandardCharsets.UTF_8);
            }
        } catch (IllegalArgumentException e) {
            code = "invalid token".equals(e.getMessage()) ? 401 : 400;
            out = ApiServer.GSON.toJson(answer("error", e.getMessage())).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, Object> answer(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** The type of the key's suffix where known, else the one the upload gave. */
    private static String contentType(String key, String given) {
        String suffix = key.contains(".") ? key.substring(key.lastIndexOf('.') + 1).toLowerCase() : "";
        switch (suffix) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "gif":
                return "image/gif";
            case "webp":
                return "image/webp";
            case "aac":
                return "audio/aac";
            case "mp3":
                return "audio/mpeg";
            case "amr":
                return "audio/amr";
            default:
                return given == null ? "application/octet-stream" : given;
        }
    }

    /** Splits a multipart/form-data body into its named parts (bytes) and their content types. */
    private static void multipart(byte[] body, String contentType, Map<String, byte[]> parts, Map<String, String> types) {
        int b = contentType.indexOf("boundary=");
        if (!contentType.startsWith("multipart/form-data") || b < 0) {
            throw new IllegalArgumentException("not a form upload");
        }
        String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd > 0 && headerEnd < next) {
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                int dataEnd = next - 2;
                byte[] data = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, dataEnd));
                String name = null, type = null;
                for (String line : headers.split("\r\n")) {
                    String lower = line.toLowerCase();
                    if (lower.startsWith("content-disposition:")) {
                        int n = line.indexOf("name=\"");
                        if (n >= 0) {
                            name = line.substring(n + 6, line.indexOf('"', n + 6));
                        }
                    } else if (lower.startsWith("content-type:")) {
                        type = line.substring(13).trim();
                    }
                }
                if (name != null) {
                    parts.put(name, data);
                    if (type != null) {
                        types.put(name, type);
                    }
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }
}
