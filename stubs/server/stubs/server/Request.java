// The backend replacement: the app's server can't be had here, so this small server stands in for
// the parts the app calls. It is written from the app's callers, not from the real server.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One call, with everything the app may send folded into one parameter map: the query string
 * (getModuleQuery, @Query), form bodies (postModuleForm, @Field), JSON bodies (postModuleJson,
 * @Body) and multipart/form-data (the uploads: form fields here, files in {@link #files}).
 * Form and query values are JSON strings; JSON bodies keep their own types.
 */
final class Request {

    /** One file part of a multipart body, kept in memory. */
    static final class Upload {
        final String field;
        final String fileName;
        final String contentType;
        final byte[] bytes;

        Upload(String field, String fileName, String contentType, byte[] bytes) {
            this.field = field;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    final String method;
    final String module;
    final String path;
    final Map<String, String> headers;
    final Map<String, JsonElement> params = new LinkedHashMap<>();
    final List<Upload> files = new ArrayList<>();

    /** Set by the router once the token is checked; null on the calls that need none. */
    String userId;

    Request(String method, String module, String path, Map<String, String> headers) {
        this.method = method;
        this.module = module;
        this.path = path;
        this.headers = headers;
    }

    /** A header by its lower-case name, or null. */
    String header(String name) {
        return headers.get(name.toLowerCase(Locale.ROOT));
    }

    // ---- reading parameters ----

    boolean has(String key) {
        JsonElement e = params.get(key);
        return e != null && !e.isJsonNull();
    }

    /** The value as text, or null when absent. */
    String string(String key) {
        JsonElement e = params.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The value as text; a refusal when it is absent or blank. */
    String requireString(String key) throws Refusal {
        String s = string(key);
        if (s == null || s.trim().isEmpty()) {
            throw Refusal.badParameter(key);
        }
        return s.trim();
    }

    /** The value as a whole number (a JSON number or numeric text); a refusal when it is not one. */
    long requireLong(String key) throws Refusal {
        String s = requireString(key);
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            try {
                double d = Double.parseDouble(s);
                if (d == Math.rint(d)) {
                    return (long) d;
                }
            } catch (NumberFormatException ignored) {
                // falls through to the refusal
            }
            throw Refusal.badParameter(key);
        }
    }

    int requireInt(String key) throws Refusal {
        long v = requireLong(key);
        if (v < Integer.MIN_VALUE || v > Integer.MAX_VALUE) {
            throw Refusal.badParameter(key);
        }
        return (int) v;
    }

    /**
     * One page of a list as the app's paged calls ask for it: `count` items (default 30) from page
     * `now_page` (from 0). Answers {key: [...], has_more: 1 or 0} (bean/ResultsPage reads has_more).
     */
    JsonObject page(List<? extends JsonElement> all, String key) throws Refusal {
        int count = has("count") ? requireInt("count") : 30;
        int nowPage = has("now_page") ? requireInt("now_page") : 0;
        if (count <= 0 || nowPage < 0) {
            throw Refusal.badParameter(count <= 0 ? "count" : "now_page");
        }
        JsonArray items = new JsonArray();
        long from = (long) count * nowPage;
        for (long i = from; i < Math.min(all.size(), from + count); i++) {
            items.add(all.get((int) i).deepCopy());
        }
        JsonObject out = new JsonObject();
        out.add(key, items);
        out.addProperty("has_more", from + count < all.size() ? 1 : 0);
        return out;
    }

    /** The first file part with that field name, or null. */
    Upload file(String field) {
        for (Upload u : files) {
            if (u.field.equals(field)) {
                return u;
            }
        }
        return null;
    }

    // ---- parsing ----

    /** Adds the pairs of a query string or a form body ("a=1&b=x%20y"). */
    void addUrlEncoded(String raw) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.put(key, new JsonPrimitive(value));
        }
    }

    /** Reads a body by its content type; an unreadable body is a refusal. */
    void addBody(String contentType, byte[] body) throws Refusal {
        if (body.length == 0) {
            return;
        }
        String type = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
        if (type.startsWith("multipart/form-data")) {
            addMultipart(contentType, body);
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            addUrlEncoded(new String(body, StandardCharsets.UTF_8));
        } else if (type.contains("json") || looksLikeJson(body)) {
            addJson(new String(body, StandardCharsets.UTF_8));
        } else {
            addUrlEncoded(new String(body, StandardCharsets.UTF_8));
        }
    }

    private static boolean looksLikeJson(byte[] body) {
        for (byte b : body) {
            if (!Character.isWhitespace(b)) {
                return b == '{';
            }
        }
        return false;
    }

    private void addJson(String text) throws Refusal {
        JsonElement root;
        try {
            root = JsonParser.parseString(text);
        } catch (RuntimeException e) {
            throw new Refusal(Codes.BAD_PARAMETERS, "JSON 格式錯誤");
        }
        if (root == null || root.isJsonNull()) {
            return;
        }
        if (!root.isJsonObject()) {
            throw new Refusal(Codes.BAD_PARAMETERS, "JSON 格式錯誤");
        }
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject().entrySet()) {
            params.put(e.getKey(), e.getValue());
        }
    }

    /**
     * multipart/form-data: parts split at "--boundary"; each part's headers end at a blank line.
     * A part with a filename is a file, any other is a form field (UTF-8 text).
     */
    private void addMultipart(String contentType, byte[] body) throws Refusal {
        String boundary = headerParameter(contentType, "boundary");
        if (boundary == null || boundary.isEmpty()) {
            throw new Refusal(Codes.BAD_PARAMETERS, "multipart 缺少 boundary");
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        if (pos < 0) {
            throw new Refusal(Codes.BAD_PARAMETERS, "multipart 格式錯誤");
        }
        while (true) {
            int afterDelimiter = pos + delimiter.length;
            // "--" after the delimiter closes the body
            if (afterDelimiter + 1 < body.length && body[afterDelimiter] == '-' && body[afterDelimiter + 1] == '-') {
                return;
            }
            int headersStart = skipLineBreak(body, afterDelimiter);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0) {
                throw new Refusal(Codes.BAD_PARAMETERS, "multipart 格式錯誤");
            }
            int contentStart = headersEnd + 4;
            int next = indexOf(body, delimiter, contentStart);
            if (next < 0) {
                throw new Refusal(Codes.BAD_PARAMETERS, "multipart 格式錯誤");
            }
            int contentEnd = next;
            // the CRLF before the next delimiter belongs to the delimiter
            if (contentEnd - 2 >= contentStart && body[contentEnd - 2] == '\r' && body[contentEnd - 1] == '\n') {
                contentEnd -= 2;
            }
            addPart(new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8),
                    copy(body, contentStart, contentEnd));
            pos = next;
        }
    }

    private void addPart(String headerBlock, byte[] content) {
        String disposition = null;
        String partType = null;
        for (String line : headerBlock.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String name = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
            String value = line.substring(colon + 1).trim();
            if (name.equals("content-disposition")) {
                disposition = value;
            } else if (name.equals("content-type")) {
                partType = value;
            }
        }
        if (disposition == null) {
            return;
        }
        String field = headerParameter(disposition, "name");
        String fileName = headerParameter(disposition, "filename");
        if (field == null) {
            return;
        }
        if (fileName != null) {
            files.add(new Upload(field, fileName, partType == null ? "application/octet-stream" : partType, content));
        } else {
            params.put(field, new JsonPrimitive(new String(content, StandardCharsets.UTF_8)));
        }
    }

    /** A parameter of a header value: `name="x"` or `name=x`, case-insensitive name. */
    static String headerParameter(String headerValue, String name) {
        if (headerValue == null) {
            return null;
        }
        for (String piece : headerValue.split(";")) {
            String p = piece.trim();
            int eq = p.indexOf('=');
            if (eq < 0 || !p.substring(0, eq).trim().equalsIgnoreCase(name)) {
                continue;
            }
            String v = p.substring(eq + 1).trim();
            if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                v = v.substring(1, v.length() - 1);
            }
            return v;
        }
        return null;
    }

    private static int skipLineBreak(byte[] b, int i) {
        if (i + 1 < b.length && b[i] == '\r' && b[i + 1] == '\n') {
            return i + 2;
        }
        if (i < b.length && b[i] == '\n') {
            return i + 1;
        }
        return i;
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] copy(byte[] b, int from, int to) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(to - from, 0));
        out.write(b, from, Math.max(to - from, 0));
        return out.toByteArray();
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** The headers of the exchange by lower-case name (first value of each). */
    static Map<String, String> lowerCaseHeaders(Map<String, List<String>> raw) {
        Map<String, String> out = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : raw.entrySet()) {
            if (e.getKey() != null && !e.getValue().isEmpty()) {
                out.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().get(0));
            }
        }
        return Collections.unmodifiableMap(out);
    }

    /** The parameters as one JSON object (for the log). Files appear by name and size. */
    JsonObject describe() {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : params.entrySet()) {
            String v = e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString();
            // base64 pictures are long: the log keeps their size only
            o.addProperty(e.getKey(), v.length() > 120 ? "(" + v.length() + " chars)" : v);
        }
        for (Upload u : files) {
            o.addProperty(u.field, "(file " + u.fileName + ", " + u.bytes.length + " bytes)");
        }
        return o;
    }
}
