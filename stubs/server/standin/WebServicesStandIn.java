/*
 * Stand-in for the web services that the app calls and this machine can't reach: the image search
 * pages, the search suggestions, the image-url lookup and the image files. It does that work for
 * real over a folder of image files (stubs/server/images), on this machine:
 *   /images/search?text=Q&p=N  page N (from 0) of the images that match Q, PAGE_SIZE a page, as
 *                              {"blocks":[{"html":...}]} whose .serp-item elements carry the
 *                              data-bem JSON that GoogleImageSearchApi reads
 *   /complete/search?q=Q       ["Q",[the names that start with Q]], as GoogleSuggestApi reads it
 *   /async/imgrc?q=Q&docid=D   a body with "rimg:<url of the image>&amp", as fetchImageUrl reads it:
 *                              the image named D, else the first that matches Q
 *   /files/NAME.png            the image file; /pages/NAME, a page that shows it
 * An image's name is its file name without ".png", dashes read as spaces ("apple-red.png" is
 * "apple red"); a query matches the names that hold each of its words. pointAppHere sets the
 * app's address settings (system properties) to this server.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class WebServicesStandIn {
    public static final int PAGE_SIZE = 20;

    private final List<Image> images = new ArrayList<>();
    private HttpServer server;
    private int port;

    static class Image {
        String name;
        File file;
        int width;
        int height;
    }

    public WebServicesStandIn(File folder) throws IOException {
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".png"));
        if (files == null) {
            throw new IOException("no image folder " + folder);
        }
        Arrays.sort(files);
        for (File file : files) {
            BufferedImage picture = ImageIO.read(file);
            Image image = new Image();
            image.file = file;
            image.name = file.getName().replace(".png", "").replace('-', ' ');
            image.width = picture.getWidth();
            image.height = picture.getHeight();
            images.add(image);
        }
    }

    /**
     * Starts serving on 127.0.0.1; port 0 takes a free one, and a stopped server may start again
     * on the port it had.
     */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/images/search", this::search);
        server.createContext("/complete/search", this::suggest);
        server.createContext("/async/imgrc", this::imageUrl);
        server.createContext("/files/", this::file);
        server.createContext("/pages/", this::page);
        server.start();
        this.port = server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return port;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + port + path;
    }

    public void pointAppHere() {
        System.setProperty("imagedownloader.search.url", url("/images/search"));
        System.setProperty("imagedownloader.suggest.url", url("/complete/search"));
        System.setProperty("imagedownloader.imgrc.url", url("/async/imgrc"));
    }

    List<Image> matching(String query) {
        List<String> words = Arrays.asList(query.toLowerCase().trim().split("\\s+"));
        List<Image> found = new ArrayList<>();
        for (Image image : images) {
            if (Arrays.asList(image.name.split(" ")).containsAll(words)) {
                found.add(image);
            }
        }
        return found;
    }

    private void search(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        List<Image> found = matching(params.getOrDefault("text", ""));
        int from = Math.min(found.size(), PAGE_SIZE * Integer.parseInt(params.getOrDefault("p", "0")));
        StringBuilder html = new StringBuilder();
        for (Image image : found.subList(from, Math.min(found.size(), from + PAGE_SIZE))) {
            String fileUrl = url("/files/" + image.file.getName());
            JsonObject item = new JsonObject();
            item.addProperty("img_href", fileUrl);
            JsonObject thumb = new JsonObject();
            thumb.addProperty("url", fileUrl);
            item.add("thumb", thumb);
            JsonObject snippet = new JsonObject();
            snippet.addProperty("title", image.name);
            snippet.addProperty("url", url("/pages/" + image.file.getName().replace(".png", "")));
            item.add("snippet", snippet);
            JsonObject size = new JsonObject();
            size.addProperty("w", image.width);
            size.addProperty("h", image.height);
            JsonArray preview = new JsonArray();
            preview.add(size);
            item.add("preview", preview);
            JsonObject bem = new JsonObject();
            bem.add("serp-item", item);
            html.append("<div class=\"serp-item\" data-bem='")
                    .append(new Gson().toJson(bem).replace("&", "&amp;").replace("'", "&#39;"))
                    .append("'></div>");
        }
        JsonObject block = new JsonObject();
        block.addProperty("html", html.toString());
        JsonArray blocks = new JsonArray();
        blocks.add(block);
        JsonObject body = new JsonObject();
        body.add("blocks", blocks);
        send(exchange, 200, "application/json", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private void suggest(HttpExchange exchange) throws IOException {
        String query = params(exchange).getOrDefault("q", "").toLowerCase();
        JsonArray names = new JsonArray();
        for (Image image : images) {
            if (image.name.startsWith(query) && names.size() < 10) {
                names.add(image.name);
            }
        }
        JsonArray body = new JsonArray();
        body.add(query);
        body.add(names);
        send(exchange, 200, "application/json", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private void imageUrl(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        List<Image> found = matching(params.getOrDefault("docid", "").replace('-', ' '));
        if (found.isEmpty()) {
            found = matching(params.getOrDefault("q", ""));
        }
        if (found.isEmpty()) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String body = ")]}'\n[\"rimg:" + url("/files/" + found.get(0).file.getName()) + "&amp;iact=rc\"]";
        send(exchange, 200, "text/plain", body.getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange exchange) throws IOException {
        Image image = named(exchange.getRequestURI().getPath().substring("/files/".length()).replace(".png", ""));
        if (image == null) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            send(exchange, 200, "image/png", Files.readAllBytes(image.file.toPath()));
        }
    }

    private void page(HttpExchange exchange) throws IOException {
        Image image = named(exchange.getRequestURI().getPath().substring("/pages/".length()));
        if (image == null) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            String html = "<!DOCTYPE html><html><body><h1>" + image.name + "</h1><img src=\"/files/"
                    + image.file.getName() + "\"></body></html>";
            send(exchange, 200, "text/html", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    private Image named(String fileName) {
        for (Image image : images) {
            if (image.name.equals(fileName.replace('-', ' '))) {
                return image;
            }
        }
        return null;
    }

    private static Map<String, String> params(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] parts = pair.split("=", 2);
                params.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
