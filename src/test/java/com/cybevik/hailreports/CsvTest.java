package com.cybevik.hailreports;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CsvTest {

    @Test
    public void csvLinesComeWithoutTheHeaderAndRemoveNullTrimsThem() throws Exception {
        byte[] csv = "size,city\n175,Wichita\n250,Enid\n".getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/reports.csv", exchange -> {
            exchange.sendResponseHeaders(200, csv.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(csv);
            }
        });
        server.start();
        try {
            String[] lines = new RetrieveCSV()
                    .execute("http://127.0.0.1:" + server.getAddress().getPort() + "/reports.csv").get();
            assertEquals(1000, lines.length);
            String[] expected = {"175,Wichita", "250,Enid"};
            assertArrayEquals(expected, MainActivity.removeNull(lines));
            assertArrayEquals(expected, MapSettings.removeNull(lines));
            assertArrayEquals(new String[] {"a"}, MapSettings.removeNull(new String[] {"a", null, "c"}));
        } finally {
            server.stop(0);
        }
    }
}
