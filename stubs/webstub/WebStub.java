/*
 * Stand-in for the web services the app calls and that can't be reached here: the dream
 * interpretation and text converter APIs (v.juhe.cn, japi.juhe.cn) and the QQ/mobile number
 * fortune pages (qq.link114.cn, www.xzw.com), and the pictures of the seed rows (pictures.stub). A
 * small HTTP server on this machine answers those paths from the data files in stubs/data/web/.
 * The app reaches it with no code change: the start runner and the tests set the JVM's
 * http.proxyHost/http.proxyPort to the port start() returns.
 */
package webstub;

import com.github.houbb.opencc4j.util.ZhConverterUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class WebStub {

    private static HttpServer sServer;
    private static final Gson GSON = new Gson();

    private WebStub() {
    }

    /** Starts the server once on a loopback port and returns that port. */
    public static synchronized int start() throws IOException {
        if (sServer == null) {
            // Port 0 lets the system pick a free loopback port, and start() reports whichever port
            // it chose, so repeated calls reuse the one server.
            sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            sServer.createContext("/", WebStub::handle);
            sServer.start();
        }
        return sServer.getAddress().getPort();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        // A request that arrives through the proxy carries an absolute URI, so the host comes from
        // that URI; a request sent straight to the server has only a path, so the Host header is
        // used instead.
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        String path = uri.getPath();
        Map<String, String> query = parse(uri.getRawQuery());
        String body = null;
        String type = "application/json; charset=utf-8";
        String charset = "UTF-8";
        if ("v.juhe.cn".equals(host) && "/dream/query".equals(path)) {
            body = dreams(query.get("q"));
        } else if ("v.juhe.cn".equals(host) && "/dream/queryid".equals(path)) {
            body = dream(query.get("id"));
        } else if ("japi.juhe.cn".equals(host) && "/charconvert/change.from".equals(path)) {
            body = convert(query.get("text"), query.get("type"));
        } else if ("qq.link114.cn".equals(host) && path.matches("/\\d+")) {
            body = fortune("listpage_content", "QQ", path.substring(1));
            type = "text/html; charset=gbk";
            charset = "GBK";
        } else if ("www.xzw.com".equals(host) && path.matches("/cx/lnumber/\\d+\\.html")) {
            body = fortune("result", "手机号码", path.replaceAll("\\D", ""));
            type = "text/html; charset=utf-8";
        }
        byte[] bytes = body == null ? null : body.getBytes(charset);
        // The picture check runs after the text routes and replaces their bytes. A host and path
        // that no route matches, or a picture name with no file, gets 404 and no body, whatever
        // the real host would answer.
        if ("pictures.stub".equals(host) && path.matches("/\\w+\\.png")) {
            bytes = picture(path.substring(1));
            type = "image/png";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (bytes != null) {
                out.write(bytes);
            }
        }
    }

    /** A picture file from stubs/data/web/, or null when there is none of that name. */
    private static byte[] picture(String name) throws IOException {
        try (InputStream in = WebStub.class.getClassLoader().getResourceAsStream("web/" + name)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** The dreams whose title or description holds the keyword, without their explanations. */
    private static String dreams(String keyword) {
        JsonArray found = new JsonArray();
        if (keyword != null && !keyword.isEmpty()) {
            for (JsonElement element : data("dreams.json").getAsJsonArray()) {
                JsonObject dream = element.getAsJsonObject();
                if (dream.get("title").getAsString().contains(keyword)
                        || dream.get("des").getAsString().contains(keyword)) {
                    JsonObject item = dream.deepCopy();
                    item.remove("list");
                    found.add(item);
                }
            }
        }
        return answer(found.size() == 0 ? null : found);
    }

    private static String dream(String id) {
        for (JsonElement element : data("dreams.json").getAsJsonArray()) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return answer(element);
            }
        }
        return answer(null);
    }

    /** type 0 simplified, 1 traditional, 2 "Martian" script (a character table). */
    private static String convert(String text, String type) {
        JsonObject json = new JsonObject();
        if (text == null || text.isEmpty()) {
            json.addProperty("reason", "text is empty");
            json.addProperty("error_code", 215701);
            return json.toString();
        }
        String out;
        if ("0".equals(type)) {
            out = ZhConverterUtil.toSimple(text);
        } else if ("1".equals(type)) {
            out = ZhConverterUtil.toTraditional(text);
        } else if ("2".equals(type)) {
            JsonObject table = data("martian.json").getAsJsonObject();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < text.length(); ) {
                String c = new String(Character.toChars(text.codePointAt(i)));
                builder.append(table.has(c) ? table.get(c).getAsString() : c);
                i += c.length();
            }
            out = builder.toString();
        } else {
            json.addProperty("reason", "unknown type");
            json.addProperty("error_code", 215702);
            return json.toString();
        }
        json.addProperty("reason", "success");
        json.addProperty("error_code", 0);
        json.addProperty("instr", text);
        json.addProperty("outstr", out);
        return json.toString();
    }

    /** A number's fortune by the 81 numerology: the last four digits modulo 80 pick the reading. */
    private static String fortune(String divClass, String label, String number) {
        // The last four digits are taken mod 80, with 0 counted as 80. For example, 13800001234
        // gives tail 1234, and 1234 % 80 is 34, so value is 34.
        int tail = Integer.parseInt(number.substring(Math.max(0, number.length() - 4)));
        int value = tail % 80 == 0 ? 80 : tail % 80;
        JsonArray readings = data("fortunes.json").getAsJsonArray();
        JsonObject reading = readings.get(value % readings.size()).getAsJsonObject();
        // The phone page lists its rows in the markup PhoneLuckActivity rewrites (ul/li/label), the QQ page as dt/dd.
        boolean phone = "result".equals(divClass);
        String row = phone ? "<li class=\"clear \"><label>%s</label>%s</li>" : "<dt>%s</dt><dd>%s</dd>";
        return "<html><head><title>" + number + "</title></head><body><div class=\"" + divClass + "\">"
                + (phone ? "<ul >" : "<dl>") + String.format(row, label, number)
                + String.format(row, "数理", value)
                + String.format(row, "吉凶", reading.get("level").getAsString())
                + String.format(row, "解析", reading.get("text").getAsString())
                + (phone ? "</ul>" : "</dl>") + "</div></body></html>";
    }

    private static String answer(JsonElement result) {
        JsonObject json = new JsonObject();
        json.addProperty("reason", result == null ? "no result" : "successed");
        json.add("result", result);
        json.addProperty("error_code", 0);
        return GSON.toJson(json);
    }

    private static JsonElement data(String name) {
        return GSON.fromJson(new InputStreamReader(WebStub.class.getClassLoader()
                .getResourceAsStream("web/" + name), StandardCharsets.UTF_8), JsonElement.class);
    }

    private static Map<String, String> parse(String query) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    map.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return map;
    }
}
