// Stand-in for the vendor's EMM server and its MicroMDM server, which enrol and command phones and
// are not rebuilt here. It serves both generate_code calls on 127.0.0.1 and computes each answer
// from the request's customer_id.
package vendor;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class EnrolmentServer {

    static final String APK_LINK = "https://vendor.example/upload/apk/app.apk";

    // Starts on a free port of 127.0.0.1 and returns its root, "http://127.0.0.1:<port>/". The EMM
    // API lies under emm/ and the MicroMDM one under micromdm/.
    public static String start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/emm/generate_code", exchange -> answer(exchange, false));
        server.createContext("/micromdm/generate_code", exchange -> answer(exchange, true));
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private static void answer(HttpExchange exchange, boolean apple) throws IOException {
        String customerId = null;
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (pair.startsWith("customer_id=")) {
                customerId = URLDecoder.decode(pair.substring("customer_id=".length()), StandardCharsets.UTF_8);
            }
        }
        Map<String, String> answer = new LinkedHashMap<>();
        if (customerId == null || customerId.isEmpty()) {
            answer.put("response", "failure");
            answer.put("message", "Customer ID is required");
        } else {
            answer.put("response", "success");
            answer.put("message", "QR code generated for customer " + customerId);
            if (apple) {
                answer.put("registration_no", "REG" + customerId);
                answer.put("generate_code", Integer.toHexString(customerId.hashCode()));
            } else {
                JsonObject extras = new JsonObject();
                extras.addProperty("customer_id", customerId);
                JsonObject provisioning = new JsonObject();
                provisioning.addProperty("android.app.extra.PROVISIONING_DEVICE_ADMIN_PACKAGE_DOWNLOAD_LOCATION", APK_LINK);
                provisioning.add("android.app.extra.PROVISIONING_ADMIN_EXTRAS_BUNDLE", extras);
                // Slashes and quotes are escaped once more inside the string, as the real server does.
                answer.put("qrcode", provisioning.toString().replace("/", "\\/").replace("\"", "\\\""));
            }
        }
        byte[] bytes = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
