/*
 * Stand-in for the Quizlet API 2.0, which can't be reached from here; it is not the real
 * service. It listens on localhost only and answers the three requests that
 * ActivityQuizletSearchPublic and ActivityQuizletSetPreview send, from the sets in sets.json:
 *   GET /2.0/search/sets?q=<term>&per_page=<n>  sets whose title, description or cards hold the term
 *   GET /2.0/users/<name>/sets                  the sets that <name> created, as a JSON array
 *   GET /2.0/sets/<id>                          one set with its terms
 * The client_id parameter is accepted and not checked. Start: see README.md.
 */
package quizlet;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the data file once, keeps its sets in memory and serves requests on the loopback address
 * only. Every request under /2.0/ goes to answer, which splits the query string, matches the path
 * against the routes and builds each JSON reply from those sets. Search terms and creator names
 * match without regard to case. An unknown user or set id, or an unmatched path, gets a 404 status
 * with a JSON error object. Replies keep null fields, so a card without an image is sent with an
 * image of null.
 */
public class QuizletStandIn {

    private static final Pattern USER_SETS = Pattern.compile("/2\\.0/users/([^/]+)/sets");
    private static final Pattern SET = Pattern.compile("/2\\.0/sets/(\\d+)");

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final JsonArray sets;
    private final HttpServer server;

    /** Loads the sets of the data file and starts listening on localhost (port 0: a free one). */
    public QuizletStandIn(int port) throws IOException {
        String data = new String(Files.readAllBytes(Paths.get("stubs", "quizlet", "sets.json")), StandardCharsets.UTF_8);
        sets = JsonParser.parseString(data).getAsJsonObject().getAsJsonArray("sets");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/2.0/", this::answer);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] nameAndValue = pair.split("=", 2);
            query.put(nameAndValue[0], nameAndValue.length > 1 ? URLDecoder.decode(nameAndValue[1], "UTF-8") : "");
        }
        Matcher userSets = USER_SETS.matcher(path);
        Matcher set = SET.matcher(path);
        if (path.equals("/2.0/search/sets")) {
            send(exchange, 200, searchByTerm(query.getOrDefault("q", ""), Integer.parseInt(query.getOrDefault("per_page", "30"))));
        } else if (userSets.matches()) {
            JsonArray found = byCreator(URLDecoder.decode(userSets.group(1), "UTF-8"));
            send(exchange, found == null ? 404 : 200, found == null ? error(404, "user_not_found") : found);
        } else if (set.matches()) {
            JsonObject found = withTerms(Integer.parseInt(set.group(1)));
            send(exchange, found == null ? 404 : 200, found == null ? error(404, "item_not_found") : found);
        } else {
            send(exchange, 404, error(404, "not_found"));
        }
    }

    private JsonObject searchByTerm(String term, int perPage) {
        String wanted = term.toLowerCase(Locale.ROOT);
        JsonArray found = new JsonArray();
        for (JsonElement element : sets) {
            JsonObject set = element.getAsJsonObject();
            // the set's own texts and those of its cards
            StringBuilder texts = new StringBuilder(set.get("title").getAsString() + "\n" + set.get("description").getAsString());
            for (JsonElement card : set.getAsJsonArray("terms")) {
                texts.append("\n").append(card.getAsJsonObject().get("term").getAsString())
                        .append("\n").append(card.getAsJsonObject().get("definition").getAsString());
            }
            if (texts.toString().toLowerCase(Locale.ROOT).contains(wanted)) {
                found.add(summary(set));
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("total_results", found.size());
        result.addProperty("total_pages", Math.max(1, (found.size() + perPage - 1) / perPage));
        result.addProperty("page", 1);
        JsonArray firstPage = new JsonArray();
        for (int i = 0; i < Math.min(perPage, found.size()); i++) {
            firstPage.add(found.get(i));
        }
        result.add("sets", firstPage);
        return result;
    }

    /** The sets of a creator, or null when no set has that creator (an unknown user). */
    private JsonArray byCreator(String name) {
        JsonArray found = new JsonArray();
        for (JsonElement element : sets) {
            if (element.getAsJsonObject().get("created_by").getAsString().equalsIgnoreCase(name)) {
                found.add(summary(element.getAsJsonObject()));
            }
        }
        return found.size() == 0 ? null : found;
    }

    /** A set's summary with its terms, each with its rank (position in the set), or null. */
    private JsonObject withTerms(int id) {
        for (JsonElement element : sets) {
            JsonObject set = element.getAsJsonObject();
            if (set.get("id").getAsInt() == id) {
                JsonObject result = summary(set);
                JsonArray terms = new JsonArray();
                for (JsonElement termElement : set.getAsJsonArray("terms")) {
                    JsonObject term = termElement.getAsJsonObject().deepCopy();
                    term.addProperty("rank", terms.size());
                    if (!term.has("image")) {
                        term.add("image", JsonNull.INSTANCE);
                    }
                    terms.add(term);
                }
                result.add("terms", terms);
                return result;
            }
        }
        return null;
    }

    private static JsonObject summary(JsonObject set) {
        JsonObject summary = new JsonObject();
        for (String field : new String[] {"id", "title", "description", "created_by", "lang_terms", "lang_definitions"}) {
            summary.add(field, set.get(field));
        }
        summary.addProperty("term_count", set.getAsJsonArray("terms").size());
        return summary;
    }

    private static JsonObject error(int httpCode, String error) {
        JsonObject result = new JsonObject();
        result.addProperty("http_code", httpCode);
        result.addProperty("error", error);
        return result;
    }

    private void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        QuizletStandIn standIn = new QuizletStandIn(8089);
        System.out.println("Quizlet stand-in: http://localhost:" + standIn.getPort() + " (Ctrl+C stops it)");
    }
}
