// Stand-in for the app's backend API: serves the JSON and media files of a folder and records posted events.
package com.sollavo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {
    private final File dir;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(8);
    private final List<String> events = new ArrayList<>();

    private ApiServer(File dir, int port) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static ApiServer start(File dir, int port) throws IOException {
        return new ApiServer(dir, port);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The bodies posted to /events/{name}, in the order they arrived. */
    public synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }

    public HttpServer getHttpServer() {
        return server;
    }

    private void handle(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().substring(1).split("/", -1);
        boolean post = "POST".equals(ex.getRequestMethod());
        if (post && parts.length == 2 && parts[0].equals("events") && !parts[1].isEmpty()) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                events.add(body);
            }
            send(ex, "{}".getBytes(StandardCharsets.UTF_8), "application/json");
        } else if (!post && parts.length == 1 && parts[0].equals("events")) {
            send(ex, ("[" + String.join(",", getEvents()) + "]").getBytes(StandardCharsets.UTF_8), "application/json");
        } else if (!post && parts.length == 1 && parts[0].equals("features")) {
            sendFile(ex, new File(dir, "features.json"), "application/json");
        } else if (!post && parts.length == 2 && (parts[0].equals("lists") || parts[0].equals("posts"))) {
            sendFile(ex, new File(dir, parts[0] + "/" + parts[1] + ".json"), "application/json");
        } else if (!post && parts.length == 2 && parts[0].equals("media")) {
            String type = URLConnection.guessContentTypeFromName(parts[1]);
            sendFile(ex, new File(dir, "media/" + parts[1]), type != null ? type : "application/octet-stream");
        } else {
            sendFile(ex, null, null);
        }
    }

    private void sendFile(HttpExchange ex, File file, String type) throws IOException {
        if (file == null || !file.isFile()) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    private void send(HttpExchange ex, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("API stand-in serving " + args[0] + " on http://localhost:" + args[1] + "/");
    }
}
