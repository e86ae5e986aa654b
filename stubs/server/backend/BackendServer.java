// Stand-in for the app's backend and news feed (neither can be had here): one small server on
// 127.0.0.1, port 80 for the App/*.php calls and port 443 (HTTPS) for the news feed and the
// e-mail sign-up, which the app posts as a form. It answers
// from data files: the reports CSV (system property stub.reports, else stub.data/reports.csv) and
// the RSS feed (stub.data/feed.xml); e-mail sign-ups and phone settings are kept in memory.
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {

    static final String[] TYPES = {"hail", "torn", "wind"};
    static final String[] FIELDS = {"date", "time", "size", "city", "county", "state", "lat", "lon", "other"};

    /** Signed-up e-mail addresses. */
    static final Set<String> emails = ConcurrentHashMap.newKeySet();
    /** Push settings by registration id: size, active and state. */
    public static final Map<String, Map<String, String>> phones = new ConcurrentHashMap<>();

    private static boolean started;

    private BackendServer() {
    }

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/App/hailAndroid.php", reply(BackendServer::reports));
        http.createContext("/App/hailAndroidCounts.php", reply(BackendServer::counts));
        http.createContext("/App/update_phones.php", reply(BackendServer::updatePhone));
        http.start();

        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/news", reply(query -> read(dataFile("feed.xml"))));
        https.createContext("/App/users_setup.php", reply(BackendServer::signUp));
        https.start();
        started = true;
    }

    interface Answer {
        String answer(Map<String, String> query) throws IOException;
    }

    private static HttpHandler reply(Answer answer) {
        return exchange -> {
            byte[] body = answer.answer(query(exchange)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        };
    }

    /** The URL's query, or for a POST the form in its body. */
    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestMethod().equals("POST")
                ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                : exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static String dataFile(String name) {
        return Paths.get(System.getProperty("stub.data", "stubs/data"), name).toString();
    }

    private static String read(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    /** The reports of the date, by type; each CSV line is type then FIELDS, after a header line. */
    static Map<String, List<Map<String, String>>> reportsOn(String date) throws IOException {
        Map<String, List<Map<String, String>>> byType = new LinkedHashMap<>();
        for (String type : TYPES) {
            byType.put(type, new ArrayList<>());
        }
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("stub.reports", dataFile("reports.csv"))));
        for (String line : lines.subList(Math.min(1, lines.size()), lines.size())) {
            String[] cells = line.split(",", FIELDS.length + 1);
            if (cells.length == FIELDS.length + 1 && byType.containsKey(cells[0]) && cells[1].equals(date)) {
                Map<String, String> report = new LinkedHashMap<>();
                for (int i = 0; i < FIELDS.length; i++) {
                    report.put(FIELDS[i], cells[i + 1]);
                }
                byType.get(cells[0]).add(report);
            }
        }
        return byType;
    }

    private static String reports(Map<String, String> query) throws IOException {
        return new Gson().toJson(reportsOn(query.getOrDefault("date", "")));
    }

    private static String counts(Map<String, String> query) throws IOException {
        Map<String, List<Map<String, String>>> counts = new LinkedHashMap<>();
        for (Map.Entry<String, List<Map<String, String>>> type : reportsOn(query.getOrDefault("date", "")).entrySet()) {
            counts.put(type.getKey(), Collections.singletonList(
                    Collections.singletonMap("count(*)", String.valueOf(type.getValue().size()))));
        }
        return new Gson().toJson(counts);
    }

    private static String signUp(Map<String, String> query) {
        String email = query.getOrDefault("email", "").trim();
        if (email.isEmpty()) {
            return "error";
        }
        return emails.add(email.toLowerCase()) ? "success" : "duplicate";
    }

    private static String updatePhone(Map<String, String> query) {
        String id = query.getOrDefault("registrationid", "");
        String state = query.getOrDefault("state", "");
        if (id.isEmpty() || !state.matches("[01](,[01]){49}")) {
            return "error";
        }
        Map<String, String> settings = new HashMap<>();
        settings.put("size", query.getOrDefault("size", ""));
        settings.put("active", query.getOrDefault("active", ""));
        settings.put("state", state);
        phones.put(id, settings);
        return "success";
    }
}
