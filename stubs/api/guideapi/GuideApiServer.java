/*
 * Stand-in for the guide API server and the spare-parts store page, which can't be had here.
 * It answers on this machine from a catalog JSON file: GET /api?cid=...&var1=... with the
 * {"status":...,"data":...} envelope the app reads, /store with a page of the catalog's products,
 * and /images/NAME with the files of stubs/api/images.
 */
package guideapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GuideApiServer {
    public static final String DEFAULT_CATALOG = "stubs/api/catalog.json";
    private static final File IMAGES = new File("stubs/api/images");
    private static final ObjectMapper JSON = new ObjectMapper();

    private final Map<String, Object> catalog;
    private final HttpServer server;

    /**
     * Reads the catalog and starts serving on localhost at the given port.
     */
    public GuideApiServer(File catalogFile, int port) throws IOException {
        catalog = JSON.readValue(catalogFile, Map.class);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api", this::api);
        server.createContext("/store", this::store);
        server.createContext("/images/", this::image);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Usage: GuideApiServer [catalog.json] [port] */
    public static void main(String[] args) throws IOException {
        File catalogFile = new File(args.length > 0 ? args[0] : DEFAULT_CATALOG);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8647;
        new GuideApiServer(catalogFile, port);
        System.out.println("Guide API stand-in on http://localhost:" + port + "/api with " + catalogFile);
    }

    private List<Map<String, Object>> list(Map<String, Object> node, String key) {
        Object value = node.get(key);
        return value == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) value;
    }

    private List<Map<String, Object>> guides() {
        return list(catalog, "guides");
    }

    /** A guide as a list shows it: everything but its device, cover and steps. */
    private Map<String, Object> preview(Map<String, Object> guide) {
        Map<String, Object> preview = new LinkedHashMap<String, Object>(guide);
        preview.remove("device");
        preview.remove("cover");
        preview.remove("steps");
        return preview;
    }

    /** The ids of the devices a family holds, under its brands' ranges or directly. */
    private List<String> deviceIds(Map<String, Object> family) {
        List<String> ids = new ArrayList<String>();
        for (Map<String, Object> brand : list(family, "brands")) {
            List<Map<String, Object>> devices = new ArrayList<Map<String, Object>>(list(brand, "devices"));
            for (Map<String, Object> range : list(brand, "sousgamme")) {
                devices.addAll(list(range, "devices"));
            }
            for (Map<String, Object> device : devices) {
                ids.add((String) device.get("id"));
            }
        }
        return ids;
    }

    /** The answer's data for a request, or null when the cid or the id is unknown. */
    private Object answer(String cid, String var1) {
        switch (cid) {
            case "menu":
                return list(catalog, "families");
            case "top":
                List<Map<String, Object>> selections = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> family : list(catalog, "families")) {
                    List<String> devices = deviceIds(family);
                    List<Map<String, Object>> top = new ArrayList<Map<String, Object>>();
                    for (Map<String, Object> guide : guides()) {
                        if (devices.contains(guide.get("device"))) {
                            top.add(preview(guide));
                        }
                    }
                    top.sort(Comparator.comparingInt((Map<String, Object> p) -> Integer.parseInt((String) p.get("views"))).reversed());
                    Map<String, Object> selection = new LinkedHashMap<String, Object>();
                    selection.put("id", family.get("id"));
                    selection.put("libelle", family.get("libelle"));
                    selection.put("top", top);
                    selections.add(selection);
                }
                return selections;
            case "previews":
                boolean known = false;
                for (Map<String, Object> family : list(catalog, "families")) {
                    known |= deviceIds(family).contains(var1);
                }
                if (!known) {
                    return null;
                }
                List<Map<String, Object>> previews = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> guide : guides()) {
                    if (var1.equals(guide.get("device"))) {
                        previews.add(preview(guide));
                    }
                }
                return previews;
            case "guide":
                for (Map<String, Object> guide : guides()) {
                    if (var1.equals(guide.get("id"))) {
                        Map<String, Object> pages = new HashMap<String, Object>();
                        pages.put("cover", guide.get("cover"));
                        pages.put("steps", guide.get("steps"));
                        return pages;
                    }
                }
                return null;
            default:
                return null;
        }
    }

    private void api(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String cid = query.get("cid");
        boolean needsId = "previews".equals(cid) || "guide".equals(cid);
        if (cid == null || (needsId && query.get("var1") == null)) {
            send(exchange, 400, "text/plain", "missing cid or var1".getBytes("UTF-8"));
            return;
        }
        Object data = answer(cid, query.get("var1"));
        Map<String, Object> envelope = new LinkedHashMap<String, Object>();
        envelope.put("status", data != null ? "ok" : "error");
        envelope.put("data", data);
        send(exchange, 200, "application/json", JSON.writeValueAsBytes(envelope));
    }

    private void store(HttpExchange exchange) throws IOException {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>Pi\u00e8ces d\u00e9tach\u00e9es</title></head><body><h1>Pi\u00e8ces d\u00e9tach\u00e9es</h1><ul>");
        List<Object> listed = new ArrayList<Object>();
        for (Map<String, Object> guide : guides()) {
            for (String kind : new String[]{"kits", "parts", "tools"}) {
                for (Map<String, Object> product : list(guide, kind)) {
                    if (!listed.contains(product.get("url"))) {
                        listed.add(product.get("url"));
                        html.append("<li><a href=\"").append(product.get("url")).append("\">").append(product.get("product-name"))
                                .append("</a> ").append(product.get("price")).append(" \u20ac</li>");
                    }
                }
            }
        }
        send(exchange, 200, "text/html; charset=utf-8", html.append("</ul></body></html>").toString().getBytes("UTF-8"));
    }

    private void image(HttpExchange exchange) throws IOException {
        File file = new File(IMAGES, new File(exchange.getRequestURI().getPath()).getName());
        if (file.isFile()) {
            send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/plain", "no such image".getBytes("UTF-8"));
        }
    }

    private void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
