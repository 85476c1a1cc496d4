/*
 * Stand-in for the social-security-card sign server, which can't be had here: answers the POST to
 * /portal/token/sign that SignUtil sends. It refuses a request whose channelNo or accessKey is
 * empty; otherwise it answers with the posted values (the accessKey left out) as a query string,
 * followed by an HMAC-SHA256 signature of that string keyed with the accessKey.
 * Start: java -cp target/classes signserver.SignServer PORT
 */
package signserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignServer {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("sign server on 127.0.0.1:" + args[0]);
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/portal/token/sign", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String reply = "POST".equals(exchange.getRequestMethod()) ? sign(body)
                    : "{\"code\":-1,\"msg\":\"POST only\"}";
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    static String sign(String form) {
        Map<String, String> values = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String accessKey = values.remove("accessKey");
        if (isEmpty(values.get("channelNo")) || isEmpty(accessKey)) {
            return "{\"code\":-1,\"msg\":\"channelNo or accessKey is empty\"}";
        }
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> value : values.entrySet()) {
            query.append(query.length() == 0 ? "" : "&").append(value.getKey()).append('=')
                    .append(URLEncoder.encode(value.getValue(), StandardCharsets.UTF_8));
        }
        StringBuilder signature = new StringBuilder();
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(accessKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            for (byte b : mac.doFinal(query.toString().getBytes(StandardCharsets.UTF_8))) {
                signature.append(String.format("%02x", b));
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        return "{\"code\":0,\"data\":\"" + query + "&signature=" + signature + "\"}";
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
