// STAND-IN SERVER, not a real service. It stands in for the app's outside services on a loopback port
// so that the app runs and is tested here: the app's own service (api.forecast-host.example), the
// World Weather Online premium weather API and three HERE services (suggest, geocode, weather alerts).
// The app reaches it through ServiceConfig.url when the system property weather.stub.host is set:
// http://127.0.0.1:<port>/<original host><original path and query>.
// Answers are computed from the request and the data files in stubs/server/data/ (read per request).
// JDK only. Run from the project's root:  java stubs/server/StubServer.java <port>

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.text.Normalizer;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {

    static Path dataDir = Paths.get("stubs/server/data");

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("StubServer listening on 127.0.0.1:" + port);
    }

    static class Reply {
        int status;
        Object body;

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String[] seg = path.substring(1).split("/", 2);
            String rest = seg.length > 1 ? "/" + seg[1] : "/";
            reply = null;
            switch (seg[0]) {
                case "api.forecast-host.example":
                    reply = ownService(rest);
                    break;
                case "api.worldweatheronline.com":
                    if (rest.equals("/premium/v1/weather.ashx")) reply = weather(q);
                    break;
                case "autocomplete.geocoder.ls.hereapi.com":
                    if (rest.equals("/6.2/suggest.json")) reply = hereKeyOk(q) ? suggest(q) : hereRefusal();
                    break;
                case "geocoder.ls.hereapi.com":
                    if (rest.equals("/6.2/geocode.json")) reply = hereKeyOk(q) ? geocode(q) : hereRefusal();
                    break;
                case "weather.ls.hereapi.com":
                    if (rest.equals("/weather/1.0/report.json") && "alerts".equals(q.get("product"))) {
                        reply = hereKeyOk(q) ? alerts(q) : hereRefusal();
                    }
                    break;
            }
            if (reply == null) reply = new Reply(404, map("error", "Not found", "path", path));
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, map("error", String.valueOf(e)));
        }
        byte[] bytes = json(reply.body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    // ---------------------------------------------------------------- the app's own service

    static Reply ownService(String rest) throws Exception {
        List<Object> list = new ArrayList<>();
        switch (rest) {
            case "/Service1.svc/wwo_key_list_ver":
                for (String k : lines("wwo_keys.txt")) list.add(map("key", k));
                return new Reply(200, map("wwo_key_list_verResult", list));
            case "/Service1.svc/here_key_list_ver":
                for (String k : lines("here_keys.txt")) list.add(map("key", desEncrypt(k)));
                return new Reply(200, map("here_key_list_verResult", list));
            case "/Service1.svc/onemli_gunler_ver":
                return new Reply(200, map("onemli_gunler_verResult", specialDays()));
            case "/Service1.svc/guncelleme_bilgisi_ver":
                Properties p = new Properties();
                try (Reader r = Files.newBufferedReader(dataDir.resolve("update.properties"), StandardCharsets.UTF_8)) {
                    p.load(r);
                }
                return new Reply(200, map("guncelleme_bilgisi_verResult",
                        map("versionCode", Integer.parseInt(p.getProperty("versionCode").trim()), "notes", p.getProperty("notes", ""))));
        }
        return null;
    }

    /**
     * As the app's DesCipher.encrypt: DES/CBC with key "CHANGEME" and its IV, PKCS5 padding. Sent in the
     * standard Base64 alphabet because the app decodes with android.util.Base64.DEFAULT, which skips
     * '-' and '_'; for the keys in data/here_keys.txt the two alphabets give the same text.
     */
    static String desEncrypt(String plain) throws Exception {
        byte[] iv = {50, 65, 84, 103, 115, 33, 71, 25};
        Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("CHANGEME".getBytes(StandardCharsets.UTF_8), "DES"), new IvParameterSpec(iv));
        return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    /** Rows of data/special_days.tsv, dated from today (server's time zone) plus the rows' day offsets. */
    static List<Object> specialDays() throws IOException {
        DateTimeFormatter f = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss");
        LocalDate today = LocalDate.now();
        List<Object> list = new ArrayList<>();
        for (String[] c : rows("special_days.tsv", 13)) {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("id", Integer.parseInt(c[0]));
            d.put("gun_adi", c[1]);
            d.put("bas_tarih", today.plusDays(Integer.parseInt(c[2])).atStartOfDay().format(f));
            d.put("bit_tarih", today.plusDays(Integer.parseInt(c[3])).atTime(23, 59, 59).format(f));
            d.put("tip", Integer.parseInt(c[4]));
            d.put("tarih_kisitlamali", Integer.parseInt(c[5]));
            d.put("max_gosterim_sayi", Integer.parseInt(c[6]));
            d.put("surum_kodu", Integer.parseInt(c[7]));
            d.put("resim_id", c[8]);
            d.put("aciklama", c[9]);
            d.put("mesaj", c[10]);
            d.put("mini_mesaj", c[11]);
            d.put("metin", c[12]);
            list.add(d);
        }
        return list;
    }

    // ---------------------------------------------------------------- gazetteer

    static class Place {
        String id, level, country, state, county, city, district, tz;
        double lat, lon;

        String[] parts() {
            return new String[] {country, state, county, city, district};
        }

        String ownName() {
            switch (level) {
                case "country": return country;
                case "state": return state;
                case "county": return county;
                case "district": return district;
                default: return city;
            }
        }

        /** "Türkiye, İstanbul, Kadıköy": the address parts from the country down, each name once. */
        String label() {
            List<String> names = new ArrayList<>();
            for (String s : parts()) if (s != null && !names.contains(s)) names.add(s);
            return String.join(", ", names);
        }
    }

    static List<Place> gazetteer() throws IOException {
        List<Place> list = new ArrayList<>();
        for (String[] c : rows("gazetteer.tsv", 10)) {
            Place p = new Place();
            p.id = c[0];
            p.level = c[1];
            p.country = dash(c[2]);
            p.state = dash(c[3]);
            p.county = dash(c[4]);
            p.city = dash(c[5]);
            p.district = dash(c[6]);
            p.lat = Double.parseDouble(c[7]);
            p.lon = Double.parseDouble(c[8]);
            p.tz = c[9];
            list.add(p);
        }
        return list;
    }

    static String dash(String s) {
        return s.equals("-") || s.isEmpty() ? null : s;
    }

    /** Case- and accent-blind form: "İSTANBUL", "Istanbul" and "istanbul" all become "istanbul". */
    static String fold(String s) {
        if (s == null) return "";
        s = Normalizer.normalize(s.replace('ı', 'i'), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return s.toLowerCase(Locale.ROOT).trim();
    }

    static Place nearest(double lat, double lon, double maxDegrees) throws IOException {
        Place best = null;
        double bestD = maxDegrees;
        for (Place p : gazetteer()) {
            double dx = (p.lon - lon) * Math.cos(Math.toRadians(lat)), dy = p.lat - lat;
            double d = Math.sqrt(dx * dx + dy * dy);
            if (d < bestD) {
                bestD = d;
                best = p;
            }
        }
        return best;
    }

    // ---------------------------------------------------------------- HERE

    static boolean hereKeyOk(Map<String, String> q) throws IOException {
        // A key passes only if it is listed in data/here_keys.txt, where the real HERE services
        // check it against their own accounts.
        return lines("here_keys.txt").contains(q.getOrDefault("apiKey", ""));
    }

    static Reply hereRefusal() {
        return new Reply(401, map("error", "Unauthorized", "error_description", "apiKey invalid. apiKey not found."));
    }

    static Reply suggest(Map<String, String> q) throws IOException {
        String text = fold(q.get("query"));
        int max = intOr(q.get("maxresults"), 5);
        List<Place> own = new ArrayList<>(), other = new ArrayList<>();
        if (!text.isEmpty()) {
            for (Place p : gazetteer()) {
                // Only prefixes of the label or of one address part are matched, and only against
                // the gazetteer rows, where HERE's suggest searches its own map data.
                boolean hit = fold(p.label()).startsWith(text);
                for (String s : p.parts()) hit |= s != null && fold(s).startsWith(text);
                if (hit) (fold(p.ownName()).startsWith(text) ? own : other).add(p);
            }
        }
        own.addAll(other);
        List<Object> list = new ArrayList<>();
        for (Place p : own) {
            if (list.size() >= max) break;
            Map<String, Object> address = new LinkedHashMap<>();
            String[] keys = {"country", "state", "county", "city", "district"};
            for (int i = 0; i < keys.length; i++) if (p.parts()[i] != null) address.put(keys[i], p.parts()[i]);
            list.add(map("label", p.label(), "locationId", p.id, "address", address, "matchLevel", p.level));
        }
        return new Reply(200, map("suggestions", list));
    }

    static Reply geocode(Map<String, String> q) throws IOException {
        List<Object> view = new ArrayList<>();
        for (Place p : gazetteer()) {
            if (p.id.equals(q.get("locationid"))) {
                // Only locationId and displayPosition are sent; HERE's geocoder also gives the
                // address, mapView, matchLevel and relevance, plus metaInfo beside view.
                Map<String, Object> location = map("locationId", p.id,
                        "displayPosition", map("latitude", p.lat, "longitude", p.lon));
                view.add(map("result", List.of(map("location", location))));
                break;
            }
        }
        return new Reply(200, map("response", map("view", view)));
    }

    /** Alerts of the areas in data/alert_areas.tsv that hold the position; segments dated from the place's local today. */
    static Reply alerts(Map<String, String> q) throws IOException {
        double lat = Double.parseDouble(q.get("latitude")), lon = Double.parseDouble(q.get("longitude"));
        boolean tr = "tr".equalsIgnoreCase(q.get("language"));
        LocalDate today = LocalDate.now(zoneAt(lat, lon));
        String[] names = {"M", "morning", "A", "afternoon", "E", "evening", "N", "night"};
        List<Object> list = new ArrayList<>();
        for (String[] c : rows("alert_areas.tsv", 9)) {
            if (lat < Double.parseDouble(c[1]) || lon < Double.parseDouble(c[2])
                    || lat > Double.parseDouble(c[3]) || lon > Double.parseDouble(c[4])) continue;
            List<Object> segments = new ArrayList<>();
            for (String s : c[6].trim().split("\\s+")) {
                String letter = s.substring(s.length() - 1);
                DayOfWeek dow = today.plusDays(Integer.parseInt(s.substring(0, s.length() - 1))).getDayOfWeek();
                String value = names[List.of(names).indexOf(letter) + 1];
                // day_of_week counts from Sunday = 1 to Saturday = 7.
                segments.add(map("value", value, "segment", letter, "day_of_week", String.valueOf(dow.getValue() % 7 + 1)));
            }
            list.add(map("timeSegment", segments, "type", c[5], "description", tr ? c[7] : c[8]));
        }
        return new Reply(200, map("alerts", map("alerts", list)));
    }

    // ---------------------------------------------------------------- World Weather Online

    // code, English by day, English by night, Turkish by day, Turkish by night
    static final String[][] CODES = {
        {"113", "Sunny", "Clear", "Güneşli", "Açık"},
        {"116", "Partly cloudy", "Partly cloudy", "Parçalı bulutlu", "Parçalı bulutlu"},
        {"119", "Cloudy", "Cloudy", "Bulutlu", "Bulutlu"},
        {"122", "Overcast", "Overcast", "Kapalı", "Kapalı"},
        {"143", "Mist", "Mist", "Puslu", "Puslu"},
        {"176", "Patchy rain possible", "Patchy rain possible", "Yer yer yağmur olasılığı", "Yer yer yağmur olasılığı"},
        {"179", "Patchy snow possible", "Patchy snow possible", "Yer yer kar olasılığı", "Yer yer kar olasılığı"},
        {"182", "Patchy sleet possible", "Patchy sleet possible", "Yer yer karla karışık yağmur olasılığı", "Yer yer karla karışık yağmur olasılığı"},
        {"200", "Thundery outbreaks possible", "Thundery outbreaks possible", "Gök gürültülü sağanak olasılığı", "Gök gürültülü sağanak olasılığı"},
        {"248", "Fog", "Fog", "Sisli", "Sisli"},
        {"263", "Patchy light drizzle", "Patchy light drizzle", "Yer yer hafif çisenti", "Yer yer hafif çisenti"},
        {"266", "Light drizzle", "Light drizzle", "Hafif çisenti", "Hafif çisenti"},
        {"293", "Patchy light rain", "Patchy light rain", "Yer yer hafif yağmur", "Yer yer hafif yağmur"},
        {"296", "Light rain", "Light rain", "Hafif yağmur", "Hafif yağmur"},
        {"302", "Moderate rain", "Moderate rain", "Orta şiddetli yağmur", "Orta şiddetli yağmur"},
        {"308", "Heavy rain", "Heavy rain", "Şiddetli yağmur", "Şiddetli yağmur"},
        {"326", "Light snow", "Light snow", "Hafif kar", "Hafif kar"},
        {"332", "Moderate snow", "Moderate snow", "Orta şiddetli kar", "Orta şiddetli kar"},
        {"338", "Heavy snow", "Heavy snow", "Yoğun kar", "Yoğun kar"},
        {"353", "Light rain shower", "Light rain shower", "Hafif sağanak", "Hafif sağanak"},
        {"356", "Moderate or heavy rain shower", "Moderate or heavy rain shower", "Orta veya kuvvetli sağanak", "Orta veya kuvvetli sağanak"},
        {"377", "Moderate or heavy showers of ice pellets", "Moderate or heavy showers of ice pellets", "Orta veya kuvvetli buz topağı sağanağı", "Orta veya kuvvetli buz topağı sağanağı"},
        {"386", "Patchy light rain with thunder", "Patchy light rain with thunder", "Yer yer gök gürültülü hafif yağmur", "Yer yer gök gürültülü hafif yağmur"},
        {"389", "Moderate or heavy rain with thunder", "Moderate or heavy rain with thunder", "Gök gürültülü orta veya kuvvetli yağmur", "Gök gürültülü orta veya kuvvetli yağmur"},
        {"395", "Moderate or heavy snow with thunder", "Moderate or heavy snow with thunder", "Gök gürültülü orta veya yoğun kar", "Gök gürültülü orta veya yoğun kar"},
    };
    static final int[] RAIN = {176, 263, 266, 293, 296, 302, 308, 353, 356, 200, 386, 389};
    static final int[] COOL_RAIN = {176, 263, 266, 293, 296, 302, 308, 353, 356};
    static final int[] SLEET = {182, 377};
    static final int[] SNOW = {179, 326, 332, 338, 395};
    static final int[] PRECIP_CODES = {176, 179, 182, 200, 263, 266, 293, 296, 302, 308, 326, 332, 338, 353, 356, 377, 386, 389, 395};
    static final double[] PRECIP_MM = {0.2, 0.2, 0.3, 0.8, 0.1, 0.3, 0.6, 1.0, 2.5, 6.0, 0.5, 1.5, 4.0, 1.2, 4.5, 1.5, 1.5, 5.0, 3.5};

    /** A point asked for: its coordinates, time zone and the key its pseudo-random weather hangs on. */
    static class Spot {
        double lat, lon;
        ZoneId zone;
        String key;
    }

    /** Time zone of the nearest gazetteer place within 8 degrees, else a whole-hour zone from the longitude. */
    static ZoneId zoneAt(double lat, double lon) throws IOException {
        Place p = nearest(lat, lon, 8);
        if (p != null) return ZoneId.of(p.tz);
        int h = (int) Math.round(lon / 15);
        return ZoneId.of(h == 0 ? "Etc/GMT" : "Etc/GMT" + (h > 0 ? "-" : "+") + Math.abs(h));
    }

    static Reply wwoError(String msg) {
        return new Reply(200, map("data", map("error", List.of(map("msg", msg)))));
    }

    static Reply weather(Map<String, String> q) throws IOException {
        if (!lines("wwo_keys.txt").contains(q.getOrDefault("key", ""))) return wwoError("API key is invalid");
        String text = q.getOrDefault("q", "").trim();
        Spot s = new Spot();
        // Only a decimal "lat,lon" pair or a whole gazetteer place name is understood here, where
        // World Weather Online also resolves postcodes, IP addresses and the place names it holds.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("^(-?\\d+(?:\\.\\d+)?)\\s*,\\s*(-?\\d+(?:\\.\\d+)?)$").matcher(text);
        if (m.matches()) {
            s.lat = Double.parseDouble(m.group(1));
            s.lon = Double.parseDouble(m.group(2));
        } else {
            Place found = null;
            for (Place p : gazetteer()) {
                if (fold(p.ownName()).equals(fold(text))) {
                    found = p;
                    break;
                }
            }
            if (found == null || text.isEmpty()) return wwoError("Unable to find any matching weather location to the query submitted!");
            s.lat = found.lat;
            s.lon = found.lon;
        }
        s.zone = zoneAt(s.lat, s.lon);
        s.key = String.format(Locale.US, "%.1f,%.1f", s.lat, s.lon);
        String lang = q.getOrDefault("lang", "en").toLowerCase(Locale.ROOT);
        int days = Math.max(0, Math.min(14, intOr(q.get("num_of_days"), 0)));

        ZonedDateTime now = ZonedDateTime.now(s.zone);
        LocalDate today = now.toLocalDate();
        // No request entry giving the query's type and text is written, though World Weather
        // Online puts one at the head of data.
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("time_zone", List.of(map("localtime", now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")),
                "zone", s.zone.getId())));

        Wx c = compute(s, today, now.getHour() + now.getMinute() / 60.0);
        Map<String, Object> cur = new LinkedHashMap<>();
        cur.put("temp_C", r(c.temp));
        putConditions(cur, c, lang, false);
        data.put("current_condition", List.of(cur));

        if (days > 0) {
            List<Object> weather = new ArrayList<>();
            for (int d = 0; d < days; d++) weather.add(day(s, today.plusDays(d), lang));
            data.put("weather", weather);
        }
        return new Reply(200, map("data", data));
    }

    static Map<String, Object> day(Spot s, LocalDate date, String lang) {
        double[] sun = sun(s, date);
        List<Object> hourly = new ArrayList<>();
        double max = -999, min = 999;
        // Always 24 one-hour entries: a tp interval, which the real API reads to set the spacing
        // of hourly entries, is never looked at.
        for (int h = 0; h < 24; h++) {
            Wx w = compute(s, date, h);
            max = Math.max(max, w.temp);
            min = Math.min(min, w.temp);
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("time", String.valueOf(h * 100));
            e.put("tempC", r(w.temp));
            putConditions(e, w, lang, true);
            hourly.add(e);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("date", date.toString());
        // Astronomy gives only sunrise and sunset, without World Weather Online's moon fields, and
        // the day carries no avgtempC, sunHour, totalSnow_cm or Fahrenheit values.
        d.put("astronomy", List.of(map("sunrise", clock(sun[0]), "sunset", clock(sun[1]))));
        d.put("maxtempC", r(max));
        d.put("mintempC", r(min));
        d.put("hourly", hourly);
        return d;
    }

    /** The fields current_condition and hourly entries share, in WWO's order. */
    static void putConditions(Map<String, Object> e, Wx w, String lang, boolean hourly) {
        // Only metric fields are written: tempF, windspeedMiles, weatherIconUrl and precipMM,
        // which World Weather Online also sends, are missing, so precip shapes temperature,
        // humidity, visibility and pressure but never reaches the reply itself.
        e.put("FeelsLikeC", r(w.feels));
        String[] names = null;
        for (String[] row : CODES) if (row[0].equals(String.valueOf(w.code))) names = row;
        String dir = new String[] {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"}[(int) Math.round(w.dir / 22.5) % 16];
        e.put("windspeedKmph", r(w.wind));
        e.put("winddirDegree", String.valueOf(w.dir));
        e.put("winddir16Point", dir);
        e.put("weatherCode", String.valueOf(w.code));
        e.put("weatherDesc", List.of(map("value", names[w.day ? 1 : 2])));
        // Only Turkish gets a translated lang_ field; other lang codes, which the real API
        // translates into their own lang_ fields, get the English text alone.
        if (lang.equals("tr")) e.put("lang_tr", List.of(map("value", names[w.day ? 3 : 4])));
        e.put("humidity", r(w.humidity));
        e.put("visibility", r(w.visibility));
        e.put("pressure", r(w.pressure));
        // cloudcover stays out of current_condition here, though World Weather Online sends it
        // there too.
        if (hourly) {
            e.put("cloudcover", r(w.cloud));
            e.put("chanceofrain", r(w.rainChance));
        }
        e.put("uvIndex", String.valueOf(w.uv));
    }

    static class Wx {
        int code, dir, uv;
        boolean day, snow;
        double temp, feels, wind, precip, humidity, visibility, pressure, cloud, rainChance;
    }

    /**
     * Weather at local clock hour h (fractional) of a date. Temperature: annual mean from latitude, a
     * seasonal swing by day of year (opposite in the south), a daily swing peaking at 15:00, and a
     * per-day offset. The day's character and each 3-hour block's code come from a hash of place and date.
     */
    static Wx compute(Spot s, LocalDate date, double h) {
        String dk = s.key + "|" + date;
        Wx w = new Wx();
        double alat = Math.abs(s.lat);
        double season = Math.cos(2 * Math.PI * (date.getDayOfYear() - 200) / 365.0) * (s.lat >= 0 ? 1 : -1);
        double regime = rnd(dk, "regime");
        double b = rnd(dk, "block" + (int) Math.floor(h / 3));
        double dayCloud = regime < 0.35 ? 0.15 : regime < 0.6 ? 0.6 : 0.9;
        double temp = 28 - 0.35 * alat + 0.22 * alat * season
                + ((1 - h / 24) * rnd(s.key + "|" + date, "temp") + h / 24 * rnd(s.key + "|" + date.plusDays(1), "temp") - 0.5) * 6
                + (5.5 - 3 * dayCloud) * Math.cos(2 * Math.PI * (h - 15) / 24);
        double[] sun = sun(s, date);
        w.day = h >= sun[0] && h < sun[1];

        if (regime < 0.35) w.code = b < 0.65 ? 113 : 116;
        else if (regime < 0.6) w.code = b < 0.3 ? 116 : b < 0.7 ? 119 : 122;
        else if (regime < 0.72) w.code = (h < 10 || h >= 20) ? (b < 0.5 ? 248 : 143) : (b < 0.5 ? 122 : 119);
        else if (b < 0.4) w.code = 122;
        else {
            int[] list = temp <= 0 ? SNOW : temp <= 2 ? SLEET : temp < 8 ? COOL_RAIN : RAIN;
            w.code = list[Math.min(list.length - 1, (int) ((b - 0.4) / 0.6 * list.length))];
        }
        for (int i = 0; i < PRECIP_CODES.length; i++) {
            if (PRECIP_CODES[i] == w.code) w.precip = PRECIP_MM[i] * (0.7 + 0.6 * rnd(dk, "mm" + (int) h));
        }
        boolean storm = w.code == 200 || w.code == 308 || w.code == 356 || w.code == 389 || w.code == 395 || w.code == 338;
        boolean fog = w.code == 143 || w.code == 248;
        w.snow = contains(SNOW, w.code) || contains(SLEET, w.code);
        if (w.precip > 0) temp -= 1.5;
        w.temp = temp;

        double v = rnd(dk, "v" + (int) h);
        w.cloud = w.code == 113 ? 10 * v : w.code == 116 ? 25 + 25 * v : w.code == 119 ? 55 + 25 * v : fog ? 100 : 85 + 15 * v;
        w.rainChance = w.precip > 0 && !w.snow ? 60 + 35 * v : regime >= 0.72 ? 30 + 20 * v : 20 * v * dayCloud;
        w.humidity = fog ? 95 + 5 * v : Math.max(20, Math.min(100, 45 + 35 * w.cloud / 100 + (w.precip > 0 ? 15 : 0)
                - 10 * Math.cos(2 * Math.PI * (h - 15) / 24)));
        w.wind = (5 + 20 * rnd(dk, "wind")) * (0.8 + 0.4 * v) * (fog ? 0.3 : 1) + (storm ? 10 : 0);
        w.dir = (int) Math.round((rnd(dk, "dir") * 360 + (v - 0.5) * 40 + 360) % 360) % 360;
        w.pressure = 1013 + (rnd(dk, "pressure") - 0.5) * 24 - (w.precip > 0 ? 6 : 0) - (storm ? 4 : 0);
        w.visibility = w.code == 248 ? (v < 0.5 ? 0 : 1) : w.code == 143 ? 2 + 2 * v : w.precip > 3 ? 3 : w.precip > 1 ? 6 : w.precip > 0 ? 8 : 10;
        if (w.temp <= 10 && w.wind > 4.8) {
            double p = Math.pow(w.wind, 0.16);
            w.feels = 13.12 + 0.6215 * w.temp - 11.37 * p + 0.3965 * w.temp * p;
        } else if (w.temp >= 27 && w.humidity > 40) {
            w.feels = w.temp + (w.humidity - 40) * 0.1;
        } else {
            w.feels = w.temp;
        }
        if (w.day) {
            double[] a = declinationAndNoon(s, date);
            double phi = Math.toRadians(s.lat);
            double sinAlt = Math.sin(phi) * Math.sin(a[0]) + Math.cos(phi) * Math.cos(a[0]) * Math.cos(Math.toRadians(15 * (h - a[1])));
            w.uv = (int) Math.round(11 * Math.pow(Math.max(0, sinAlt), 2) * (1 - 0.6 * w.cloud / 100));
        }
        return w;
    }

    /** Solar declination (radians) and solar noon in local clock hours. */
    static double[] declinationAndNoon(Spot s, LocalDate date) {
        double decl = Math.toRadians(-23.44 * Math.cos(2 * Math.PI * (date.getDayOfYear() + 10) / 365.0));
        double offset = s.zone.getRules().getOffset(LocalDateTime.of(date, LocalTime.NOON)).getTotalSeconds() / 3600.0;
        return new double[] {decl, 12 - (s.lon / 15 - offset)};
    }

    /** Sunrise and sunset in local clock hours. */
    static double[] sun(Spot s, LocalDate date) {
        double[] a = declinationAndNoon(s, date);
        double phi = Math.toRadians(s.lat);
        double cosH = (Math.sin(Math.toRadians(-0.83)) - Math.sin(phi) * Math.sin(a[0])) / (Math.cos(phi) * Math.cos(a[0]));
        double half = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosH)))) / 15;
        return new double[] {a[1] - half, a[1] + half};
    }

    static String clock(double hours) {
        int minutes = (int) Math.round(((hours % 24) + 24) % 24 * 60) % (24 * 60);
        return LocalTime.of(minutes / 60, minutes % 60).format(DateTimeFormatter.ofPattern("hh:mm a", Locale.US));
    }

    /** Deterministic value in [0, 1) from the strings (a splitmix64 step over their hash). */
    static double rnd(String a, String b) {
        long z = (a + "#" + b).hashCode() * 0x9E3779B97F4A7C15L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        z = z ^ (z >>> 31);
        return (z >>> 11) / (double) (1L << 53);
    }

    static boolean contains(int[] a, int v) {
        for (int x : a) if (x == v) return true;
        return false;
    }

    static String r(double d) {
        return String.valueOf(Math.round(d));
    }

    // ---------------------------------------------------------------- small helpers

    static int intOr(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    /** Non-empty lines of a data file that are not # comments, trimmed. */
    static List<String> lines(String file) throws IOException {
        List<String> out = new ArrayList<>();
        for (String l : Files.readAllLines(dataDir.resolve(file), StandardCharsets.UTF_8)) {
            if (!l.trim().isEmpty() && !l.trim().startsWith("#")) out.add(l.trim());
        }
        return out;
    }

    /** Tab-separated rows of a data file with at least n columns. */
    static List<String[]> rows(String file, int n) throws IOException {
        List<String[]> out = new ArrayList<>();
        for (String l : lines(file)) {
            String[] c = l.split("\t", -1);
            if (c.length >= n) out.add(c);
        }
        return out;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object o) {
        if (o == null) return "null";
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        if (o instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (sb.length() > 1) sb.append(',');
                sb.append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (o instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object x : (List<?>) o) {
                if (sb.length() > 1) sb.append(',');
                sb.append(json(x));
            }
            return sb.append(']').toString();
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : o.toString().toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }
}
