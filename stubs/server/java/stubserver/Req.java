// Stand-in server for the app's backend (restfull.php API): one parsed request.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app reaches the server three ways: ServerRequest (token in the query, JSON body sent as
 * text/plain UTF-8, or multipart with the JSON in part "androidData"), Volley
 * (application/json, token in the query) and GETs with URL parameters only. This class reads all
 * of them into one view: {@link #params} holds the JSON body (or the androidData part merged with
 * the plain text parts, or form fields), {@link #query} the URL parameters, {@link #files} the file
 * parts in the order sent.
 */
final class Req {

    /** One file part of a multipart body. */
    static final class Part {
        String name;
        String filename;
        String contentType;
        byte[] data;
    }

    final String method;
    /** Path after the "/restfull.php" prefix, e.g. "/api/users/login". */
    final String path;
    final Map<String, String> query;
    final JsonObject params;
    final List<Part> files;
    /** Host[:port] the app used, to build absolute addresses of served files. */
    final String host;

    private Req(String method, String path, Map<String, String> query, JsonObject params,
                List<Part> files, String host) {
        this.method = method;
        this.path = path;
        this.query = query;
        this.params = params;
        this.files = files;
        this.host = host;
    }

    static Req read(HttpExchange ex, String path, String defaultHost) throws IOException {
        Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
        byte[] body = readAll(ex.getRequestBody());
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        JsonObject params = new JsonObject();
        List<Part> files = new ArrayList<>();

        if (body.length > 0) {
            String boundary = headerParam(contentType, "boundary");
            if (contentType != null && contentType.toLowerCase().startsWith("multipart/") && boundary != null) {
                for (Part p : parseMultipart(body, boundary)) {
                    if (p.filename != null) {
                        files.add(p);
                    } else {
                        Charset cs = charsetOf(p.contentType, StandardCharsets.UTF_8);
                        String text = new String(p.data, cs);
                        JsonObject json = "androidData".equals(p.name) ? Json.parseObject(text) : null;
                        if (json != null) {
                            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                                params.add(e.getKey(), e.getValue());
                            }
                        } else {
                            params.addProperty(p.name, text);
                        }
                    }
                }
            } else {
                // ServerRequest posts JSON as UTF-8 text/plain; Volley as UTF-8 JSON.
                String text = new String(body, charsetOf(contentType, StandardCharsets.UTF_8));
                JsonObject json = Json.parseObject(text);
                if (json != null) {
                    params = json;
                } else if (text.contains("=")) {
                    for (Map.Entry<String, String> e : parseForm(text.trim(), StandardCharsets.UTF_8).entrySet()) {
                        params.addProperty(e.getKey(), e.getValue());
                    }
                }
            }
        }

        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            host = defaultHost;
        }
        return new Req(ex.getRequestMethod(), path, query, params, files, host);
    }

    /** A parameter from the body first, then from the URL; null when absent. */
    String str(String key) {
        String v = Json.str(params, key);
        if (v == null) {
            v = query.get(key);
        }
        return v;
    }

    String str(String key, String fallback) {
        String v = str(key);
        return v == null ? fallback : v;
    }

    /** The session token: URL parameter (ServerRequest, Volley), else body or multipart part. */
    String token() {
        String t = query.get("token");
        if (t == null || t.isEmpty()) {
            t = Json.str(params, "token");
        }
        return t;
    }

    /** Base address of the served files, e.g. "http://127.0.0.1:8080/uploaded_files/". */
    String filesBase() {
        return "http://" + host + "/uploaded_files/";
    }

    // ------------------------------------------------------------------------------------------

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static Map<String, String> parseForm(String raw, Charset cs) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(k, cs.name()), URLDecoder.decode(v, cs.name()));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                map.put(k, v);
            }
        }
        return map;
    }

    private static final Pattern PARAM = Pattern.compile("(?i)(?:^|;)\\s*([a-z*-]+)\\s*=\\s*(\"([^\"]*)\"|[^;]*)");

    /** A parameter of a header value, e.g. charset of "text/plain; charset=ISO-8859-1". */
    static String headerParam(String header, String name) {
        if (header == null) {
            return null;
        }
        Matcher m = PARAM.matcher(header);
        while (m.find()) {
            if (m.group(1).equalsIgnoreCase(name)) {
                return m.group(3) != null ? m.group(3) : m.group(2).trim();
            }
        }
        return null;
    }

    static Charset charsetOf(String contentType, Charset fallback) {
        String cs = headerParam(contentType, "charset");
        if (cs != null) {
            try {
                return Charset.forName(cs);
            } catch (RuntimeException e) {
                return fallback;
            }
        }
        return fallback;
    }

    static List<Part> parseMultipart(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') {
                start += 2;
            }
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end - 2 >= start && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            }
            int headerEnd = indexOf(body, headEnd, start);
            if (headerEnd >= 0 && headerEnd <= end) {
                Part p = new Part();
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                for (String line : headers.split("\r\n")) {
                    int colon = line.indexOf(':');
                    if (colon < 0) {
                        continue;
                    }
                    String name = line.substring(0, colon).trim();
                    String value = line.substring(colon + 1).trim();
                    if (name.equalsIgnoreCase("Content-Disposition")) {
                        p.name = headerParam(value, "name");
                        p.filename = headerParam(value, "filename");
                    } else if (name.equalsIgnoreCase("Content-Type")) {
                        p.contentType = value;
                    }
                }
                p.data = Arrays.copyOfRange(body, headerEnd + headEnd.length, Math.max(end, headerEnd + headEnd.length));
                if (p.name != null) {
                    parts.add(p);
                }
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
