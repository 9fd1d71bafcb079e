/*
 * Builds the path by collapsing runs of slashes, then reads query parameters, then body parameters
 * (multipart or url-encoded); a body parameter replaces a query parameter of the same name. The
 * sessions map is static, so it is shared by every request. The sid is taken from the cookie only
 * if that session still exists, and user() looks the uid up in StubServer.store on each call.
 */
package stub;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One request to the server stand-in: its path, query and form parameters (url-encoded or
 * multipart), uploaded files and the session's user (cookie sid).
 */
public final class Request {

    /** An uploaded file of a multipart form. */
    public static final class Upload {
        public final String name;
        public final byte[] data;

        Upload(String name, byte[] data) {
            this.name = name;
            this.data = data;
        }
    }

    /** Sessions: sid to the signed-in uid. */
    private static final Map<String, Integer> sessions = new HashMap<>();

    public final String path;
    private final HttpExchange exchange;
    private final Map<String, String> params = new HashMap<>();
    private final Map<String, Upload> files = new HashMap<>();
    private String sid;

    Request(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        // the app writes some paths with "//", which a URI would read as a host
        String uri = exchange.getRequestURI().toString();
        int query = uri.indexOf('?');
        path = (query < 0 ? uri : uri.substring(0, query)).replaceAll("/+", "/");
        parseUrlEncoded(query < 0 ? null : uri.substring(query + 1));
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0]);
        } else if (body.length > 0) {
            parseUrlEncoded(new String(body, StandardCharsets.ISO_8859_1));
        }
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String[] kv = cookie.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("sid") && sessions.containsKey(kv[1])) {
                    sid = kv[1];
                }
            }
        }
    }

    /** A query or form parameter, or null. */
    public String param(String name) {
        return params.get(name);
    }

    public int intParam(String name, int otherwise) {
        try {
            return Integer.parseInt(params.get(name).trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    /** An uploaded file, or null. */
    public Upload file(String name) {
        return files.get(name);
    }

    /** The signed-in user of this request's session, or null. */
    public JSONObject user() {
        Integer uid = sid == null ? null : sessions.get(sid);
        return uid == null ? null : StubServer.store.find("users", "uid", uid);
    }

    /** Signs the user in on a new session; the reply sets its cookie. */
    public void startSession(JSONObject user) {
        sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, user.getIntValue("uid"));
        exchange.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/");
    }

    /** Ends this request's session; false if it had none. */
    public boolean endSession() {
        return sid != null && sessions.remove(sid) != null;
    }

    private void parseUrlEncoded(String text) throws IOException {
        if (text == null) {
            return;
        }
        for (String pair : text.split("&")) {
            if (!pair.isEmpty()) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
    }

    /** Parts: --boundary CRLF headers CRLF CRLF content CRLF, closed by --boundary--. */
    private void parseMultipart(byte[] body, String boundary) {
        // ISO-8859-1 turns each byte into one char, so the offsets found in the text are also byte
        // offsets into body, and file content can be copied as raw bytes.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String mark = "--" + boundary;
        int at = text.indexOf(mark);
        while (at >= 0) {
            int start = at + mark.length();
            int next = text.indexOf("\r\n" + mark, start);
            if (next < 0 || text.startsWith("--", start)) {
                break;
            }
            int headersEnd = text.indexOf("\r\n\r\n", start);
            String headers = text.substring(start, headersEnd);
            byte[] content = new byte[next - headersEnd - 4];
            System.arraycopy(body, headersEnd + 4, content, 0, content.length);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                files.put(name, new Upload(fileName, content));
            } else if (name != null) {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next + 2;
        }
    }

    private static String attribute(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = headers.indexOf(";" + key + "=\"");
        }
        return i < 0 ? null : headers.substring(i + key.length() + 3, headers.indexOf('"', i + key.length() + 3));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
