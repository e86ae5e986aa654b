/*
 * Checks RetrieveCSV against a local HTTP server, along with the removeNull helpers of
 * MainActivity and MapSettings that trim its result. The fetch drops the header line and returns
 * an array padded with nulls to 1000 entries, and removeNull keeps only the entries before the
 * first null.
 */
package com.cybevik.hailreports;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CsvTest {

    @Test
    public void csvLinesComeWithoutTheHeaderAndRemoveNullTrimsThem() throws Exception {
        byte[] csv = "size,city\n175,Wichita\n250,Enid\n".getBytes(StandardCharsets.UTF_8);
        byte[] longCsv = ("size\n" + "175\n".repeat(1500)).getBytes(StandardCharsets.UTF_8);
        Map<String, byte[]> files = Map.of("/reports.csv", csv, "/long.csv", longCsv);
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String[] lines = new RetrieveCSV()
                    .execute("http://127.0.0.1:" + server.getAddress().getPort() + "/reports.csv").get();
            // Two data lines still give 1000 entries, because the rest are null.
            assertEquals(1000, lines.length);
            String[] expected = {"175,Wichita", "250,Enid"};
            assertArrayEquals(expected, MainActivity.removeNull(lines));
            assertArrayEquals(expected, MapSettings.removeNull(lines));
            // removeNull stops at the first null, so the "c" after it is dropped.
            assertArrayEquals(new String[] {"a"}, MapSettings.removeNull(new String[] {"a", null, "c"}));
            // Past 1000 lines the array grows, and a null still ends it.
            String[] longLines = new RetrieveCSV()
                    .execute("http://127.0.0.1:" + server.getAddress().getPort() + "/long.csv").get();
            // 1500 lines exceed 1000, so the array must have grown to hold them all.
            assertEquals(1500, MainActivity.removeNull(longLines).length);
        } finally {
            // stop(0) shuts the server down without waiting, and the finally block runs it even
            // when an assertion failed.
            server.stop(0);
        }
    }
}
