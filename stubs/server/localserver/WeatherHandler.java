// The weather service under /weather/ (the app's weather_base_url): the AccuWeather-style v1 paths the
// app's weather beans read, answered from the cities of weather-cities.json. Names and weather texts
// follow the request's language (en_US -> en, English when the file has none), forecast
// temperatures its metric flag (°C or °F), dates today's date.
package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Each request is routed in handle by its path below /weather/, answered from the read-only city
 * data loaded once in the constructor, built as nested Maps, Lists and arrays through map(), and
 * written as JSON by send.
 */
class WeatherHandler implements HttpHandler {
    static final String CITIES = "stubs/server/weather-cities.json";
    private final Gson gson = new Gson();
    private final JsonObject data;

    WeatherHandler() throws IOException {
        // The file is read only here, so edits to it are seen only by a handler built afterwards;
        // a missing or malformed file makes the constructor, and so LocalServer.start, throw.
        data = gson.fromJson(new String(Files.readAllBytes(Paths.get(CITIES)), StandardCharsets.UTF_8), JsonObject.class);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // The context is registered as "/weather/", so the prefix is always present:
        // "/weather/locations/v1/cities/search" becomes "locations/v1/cities/search".
        String path = exchange.getRequestURI().getPath().substring("/weather/".length());
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        // Only the part before the first '_' or '-' is kept: "en_US" gives "en" and "zh-TW" gives
        // "zh"; with no language parameter it is "en".
        String language = query.getOrDefault("language", "en").split("[_-]")[0].toLowerCase(Locale.ROOT);
        Object answer;
        if (path.equals("location/v1/ip")) {
            JsonObject ip = data.getAsJsonObject("ipLocation");
            // Unlike the other paths, this answer is wrapped in a status/data envelope.
            answer = map("status", 0, "data", ip);
        } else if (path.equals("locations/v1/cities/search")) {
            // names are matched with their spaces removed, as the app sends "NewYork" for "New York"
            String q = query.getOrDefault("q", "").replace(" ", "").toLowerCase(Locale.ROOT);
            List<Object> found = new ArrayList<>();
            for (JsonElement city : data.getAsJsonArray("cities")) {
                for (Map.Entry<String, JsonElement> name : city.getAsJsonObject().getAsJsonObject("names").entrySet()) {
                    // A city matches when any of its names, in any language, starts with the
                    // query; an empty query matches nothing and gives []. "new york" and "NewYork"
                    // both become "newyork". The break adds a city once even when several of its
                    // names match.
                    if (!q.isEmpty() && name.getValue().getAsString().replace(" ", "").toLowerCase(Locale.ROOT).startsWith(q)) {
                        found.add(city(city.getAsJsonObject(), language));
                        break;
                    }
                }
            }
            answer = found;
        } else if (path.equals("locations/v1/cities/geoposition/search")) {
            String[] position = query.getOrDefault("q", "").split(",");
            // "40.7,-74.0" splits into two parts and picks the nearest city; anything else with
            // other than exactly two parts gets 400.
            if (position.length != 2) {
                send(exchange, 400, map("Code", "400", "Message", "q must be latitude,longitude", "Reference", path));
                return;
            }
            answer = city(nearest(Double.parseDouble(position[0]), Double.parseDouble(position[1])), language);
        } else if (path.startsWith("currentconditions/v1/") || path.startsWith("forecasts/v1/daily/5day/")) {
            // The location key is the last path segment: "currentconditions/v1/349727" looks up
            // "349727".
            JsonObject city = byKey(path.substring(path.lastIndexOf('/') + 1));
            if (city == null) {
                send(exchange, 400, map("Code", "400", "Message", "Invalid location key", "Reference", path));
                return;
            }
            // metric is read only for forecasts; when it is absent, parseBoolean gets null and
            // returns false, so forecasts default to °F. Current conditions always carry both
            // units.
            answer = path.startsWith("currentconditions/")
                    ? current(city, language)
                    : daily(city, language, Boolean.parseBoolean(query.get("metric")));
        } else {
            send(exchange, 404, map("Code", "404", "Message", "Unknown path", "Reference", path));
            return;
        }
        send(exchange, 200, answer);
    }

    private Object city(JsonObject city, String language) {
        JsonObject country = city.getAsJsonObject("country");
        JsonObject area = city.getAsJsonObject("area");
        String key = city.get("key").getAsString();
        // LocalizedName follows the request language with English fallback, EnglishName is always
        // the "en" text, and CanonicalLocationKey repeats Key.
        return map("Key", key,
                "LocalizedName", text(city.getAsJsonObject("names"), language),
                "EnglishName", text(city.getAsJsonObject("names"), "en"),
                "Country", map("ID", country.get("id").getAsString(), "LocalizedName", text(country, language),
                        "EnglishName", text(country, "en")),
                "AdministrativeArea", map("ID", area.get("id").getAsString(), "LocalizedName", text(area, language),
                        "EnglishName", text(area, "en")),
                "Details", map("CanonicalLocationKey", key));
    }

    private Object current(JsonObject city, String language) {
        double celsius = city.get("tempC").getAsDouble();
        ZonedDateTime now = ZonedDateTime.now();
        int icon = city.get("icon").getAsInt();
        // The current conditions are answered as a one-element array, timed now in the server's
        // default zone.
        return new Object[]{map("LocalObservationDateTime", now.toOffsetDateTime().toString(),
                "EpochTime", now.toEpochSecond(),
                "WeatherText", weatherText(icon, language), "WeatherIcon", icon,
                "RelativeHumidity", city.get("humidity").getAsInt(),
                "UVIndex", city.get("uv").getAsInt(),
                "Temperature", map("Metric", map("Value", celsius, "Unit", "C", "UnitType", 17),
                        "Imperial", map("Value", fahrenheit(celsius), "Unit", "F", "UnitType", 18)),
                "Wind", map("Speed", map("Metric", map("Value", city.get("windKmh").getAsDouble(), "Unit", "km/h"))))};
    }

    private Object daily(JsonObject city, String language, boolean metric) {
        List<Object> days = new ArrayList<>();
        JsonArray figures = city.getAsJsonArray("days");
        // Each entry of "days" is an array of minimum °C, maximum °C and icon, so the forecast has
        // as many days as the file lists.
        for (int i = 0; i < figures.size(); i++) {
            JsonArray day = figures.get(i).getAsJsonArray();
            // Day i is dated today plus i days at 07:00 in the server's default zone, so day 0 is
            // always today.
            OffsetDateTime date = LocalDate.now().plusDays(i).atTime(7, 0).atZone(ZoneId.systemDefault()).toOffsetDateTime();
            int icon = day.get(2).getAsInt();
            days.add(map("Date", date.toString(), "EpochDate", date.toEpochSecond(),
                    "Temperature", map("Minimum", temperature(day.get(0).getAsDouble(), metric),
                            "Maximum", temperature(day.get(1).getAsDouble(), metric)),
                    "Day", map("Icon", icon, "IconPhrase", weatherText(icon, language))));
        }
        return map("DailyForecasts", days);
    }

    private static Object temperature(double celsius, boolean metric) {
        return metric ? map("Value", celsius, "Unit", "C", "UnitType", 17)
                : map("Value", fahrenheit(celsius), "Unit", "F", "UnitType", 18);
    }

    static double fahrenheit(double celsius) {
        // Rounded to one decimal: 21.3 °C gives 70.34, times 10 is 703.4, rounded 703, so 70.3 °F.
        return Math.round((celsius * 9 / 5 + 32) * 10) / 10.0;
    }

    private String weatherText(int icon, String language) {
        JsonObject texts = data.getAsJsonObject("texts").getAsJsonObject(String.valueOf(icon));
        // An icon with no entry under "texts" gives an empty phrase instead of failing.
        return texts == null ? "" : text(texts, language);
    }

    private static String text(JsonObject names, String language) {
        // The requested language's text when present, otherwise the "en" entry.
        return (names.has(language) ? names.get(language) : names.get("en")).getAsString();
    }

    private JsonObject byKey(String key) {
        // Keys are compared as exact strings; the first city with that key wins.
        for (JsonElement city : data.getAsJsonArray("cities")) {
            if (city.getAsJsonObject().get("key").getAsString().equals(key)) {
                return city.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject nearest(double latitude, double longitude) {
        JsonObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JsonElement element : data.getAsJsonArray("cities")) {
            JsonObject city = element.getAsJsonObject();
            double dLat = city.get("latitude").getAsDouble() - latitude;
            double dLon = city.get("longitude").getAsDouble() - longitude;
            // Squared differences in degrees are compared, since the square root would not change
            // which city is closest; the strict < keeps the earlier city on a tie, and no cities
            // gives null.
            if (dLat * dLat + dLon * dLon < bestDistance) {
                bestDistance = dLat * dLat + dLon * dLon;
                best = city;
            }
        }
        return best;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Arguments alternate key, value, so their count must be even; LinkedHashMap keeps the
        // JSON fields in call order.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        // A null query gives an empty map.
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs without '=' or with an empty name (eq <= 0) are dropped; a repeated name keeps
            // its last value, and URLDecoder turns '+' into a space, so "q=new+york" gives "new
            // york".
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private void send(HttpExchange exchange, int code, Object answer) throws IOException {
        // The body is serialized first so that its exact length can go in Content-Length before
        // any byte is written.
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
