/*
 * Stand-in for the news backend that Constants.baseurl names, which can't be had here. From the
 * items of stubs/backend/news.json it answers {"objects":[...]} to GET /headlines.feed,
 * /bottom.feed and /news.feed?page=P&ctype=C[&s=Q] (category C, 0 for all; Q in the title or
 * description; page P from 1 of 10 items), and GET /img/RRGGBB=sW[xH] with a PNG of that colour,
 * W wide and H (else W * 3 / 4) high. Values in the data that start with "/" are sent as
 * addresses on this server.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import javax.imageio.ImageIO;

public class NewsBackend {
    private static final int PAGESIZE = 10;

    /** The items of news.json, which a test may change. */
    public final JsonObject data;
    private final HttpServer server;

    /**
     * Starts on a free port of 127.0.0.1.
     */
    public NewsBackend() throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream("stubs/backend/news.json"), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(in).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        if (path.startsWith("/img/")) {
            body = image(path.substring("/img/".length()));
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            JsonArray items;
            if (path.equals("/headlines.feed")) {
                items = data.getAsJsonArray("headlines");
            } else if (path.equals("/bottom.feed")) {
                items = data.getAsJsonArray("banners");
            } else if (path.equals("/news.feed")) {
                items = news(query(exchange.getRequestURI().getRawQuery()));
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            JsonObject answer = new JsonObject();
            answer.add("objects", onServer(items, "http://" + exchange.getRequestHeaders().getFirst("Host")));
            body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private JsonArray news(Map<String, String> query) {
        int page = Integer.parseInt(query.get("page"));
        int ctype = Integer.parseInt(query.get("ctype"));
        String s = query.containsKey("s") ? query.get("s").toLowerCase() : null;
        JsonArray matching = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("news")) {
            JsonObject item = element.getAsJsonObject();
            String text = (item.get("title").getAsString() + "\n" + item.get("description").getAsString()).toLowerCase();
            if ((ctype == 0 || item.get("ctype").getAsInt() == ctype) && (s == null || text.contains(s))) {
                matching.add(item);
            }
        }
        JsonArray answer = new JsonArray();
        for (int i = (page - 1) * PAGESIZE; i >= 0 && i < Math.min(page * PAGESIZE, matching.size()); i++) {
            answer.add(matching.get(i));
        }
        return answer;
    }

    private static JsonArray onServer(JsonArray items, String address) {
        JsonArray copies = new JsonArray();
        for (JsonElement element : items) {
            JsonObject copy = new JsonObject();
            for (Entry<String, JsonElement> field : element.getAsJsonObject().entrySet()) {
                String value = field.getValue().getAsString();
                copy.add(field.getKey(), value.startsWith("/") ? new JsonPrimitive(address + value) : field.getValue());
            }
            copies.add(copy);
        }
        return copies;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        return query;
    }

    private static byte[] image(String name) throws IOException {
        String[] colourAndSize = name.split("=s");
        String[] size = colourAndSize[1].split("x");
        int width = Integer.parseInt(size[0]);
        int height = size.length > 1 ? Integer.parseInt(size[1]) : width * 3 / 4;
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, Integer.parseInt(colourAndSize[0], 16));
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
