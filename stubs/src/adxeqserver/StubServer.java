/*
 * Stand-in for the app's REST server, which can't be had here. It answers the GET calls that the
 * app's URLBuilder makes, with the JSON that the app's Entity classes parse, computed from
 * stubs/data/adxeq-server-data.json and from the users, tokens, follows, views and likes it keeps
 * in memory. Image fields point at solid-colour PNGs that it draws and serves itself.
 *
 * Start it on its own with (port 8080 by default):
 *   mvn -q test-compile org.codehaus.mojo:exec-maven-plugin:3.5.0:java -Dexec.classpathScope=test -Dexec.mainClass=adxeqserver.StubServer -Dexec.args=8080
 */
package adxeqserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class StubServer {
    static final long DAY = 24L * 60 * 60 * 1000;
    /** How far from a point a publisher counts as near, in kilometres. */
    static final double NEAR_KM = 2.0;

    static class City { int CityID; String Name; }
    static class District { int DistrictID; String Name; List<City> cities; }
    static class Country { int CountryID; String Code; String Name; List<District> districts; }
    static class AdType { int AdTypeID; String TypeName; }
    static class Publisher { int PublisherID; String Name, Category, country, color; int districtId, cityId; double lat, lon; }
    static class AdData { int AdID, PublisherID, AdTypeID, views, likes; String Title, Body, URL, color; double start, end; }
    static class Data { List<Country> countries; List<AdType> adTypes; List<Publisher> publishers; List<AdData> ads; }
    static class User { String name, email, password; Set<Integer> follows = new HashSet<>(); }

    private final Data data;
    private final long startedAt = System.currentTimeMillis();
    private final Map<String, User> usersByEmail = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Gson gson = new Gson();
    private HttpServer http;

    public StubServer() {
        data = gson.fromJson(new InputStreamReader(StubServer.class.getResourceAsStream("/adxeq-server-data.json"), StandardCharsets.UTF_8), Data.class);
    }

    /** Listens on 127.0.0.1 at the given port, 0 for a free one. */
    public StubServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    /** What the app's server setting takes to reach this stand-in. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("adxeq stand-in server on " + s.baseUrl() + " (run the app with -Dadxeq.server=" + s.baseUrl() + ")");
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        byte[] body;
        String type = "application/json; charset=utf-8";
        synchronized (this) {
            if (path.startsWith("/img/")) {
                body = png(path.substring(5).replace(".png", ""));
                type = "image/png";
            } else {
                Object answer = path.startsWith("/rest/api/") ? answer(path.substring(10).split("/"), q) : null;
                body = answer == null ? null
                        : (answer instanceof String ? (String) answer : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
            }
        }
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The answer to one call, or null for a call it does not know (404). */
    private Object answer(String[] p, Map<String, String> q) {
        String call = String.join("/", p);
        User user = usersByToken.get(p[0].equals("user") && p.length > 2 ? p[1] : q.getOrDefault("authtoken", ""));
        switch (call) {
            case "user/register": return register(q);
            case "user/login": return login(q);
            case "user/resetpassword": return String.valueOf(usersByEmail.containsKey(q.getOrDefault("email", "").toLowerCase()));
            case "region/countries": return data.countries.stream().map(c -> brief(c, new Country())).collect(Collectors.toList());
            case "ad/menulist": return adTypes(q.getOrDefault("at", ""));
            case "ad/mainlist": return mainList(q, user);
            case "publisher/all": return publishers(user);
            case "ad/notification": return String.valueOf(regionAds(q).stream().mapToInt(a -> a.AdID).max().orElse(0));
            case "ad/geonotification": return nearby(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon")));
        }
        if (call.matches("user/[^/]+/profile") && user != null) {
            Map<String, String> profile = new LinkedHashMap<>();
            profile.put("Name", user.name);
            profile.put("Email", user.email);
            return profile;
        }
        if (call.matches("user/[^/]+/publisher/\\d+/(add|remove)")) {
            Publisher pub = publisher(Integer.parseInt(p[3]));
            if (user == null || pub == null) return "false";
            if (p[4].equals("add")) user.follows.add(pub.PublisherID); else user.follows.remove(pub.PublisherID);
            return "true";
        }
        if (call.matches("region/[A-Za-z]+/districts")) {
            Country c = country(p[1]);
            return c == null ? new ArrayList<>() : c.districts.stream().map(d -> brief(d, new District())).collect(Collectors.toList());
        }
        if (call.matches("region/\\d+/cities")) {
            for (Country c : data.countries)
                for (District d : c.districts)
                    if (d.DistrictID == Integer.parseInt(p[1])) return d.cities;
            return new ArrayList<>();
        }
        if (call.matches("ad/\\d+(/like)?")) {
            AdData ad = data.ads.stream().filter(a -> a.AdID == Integer.parseInt(p[1])).findFirst().orElse(null);
            if (ad == null) return null;
            if (p.length == 3) {
                ad.likes++;
                return "OK";
            }
            ad.views++;
            return ad(ad);
        }
        return null;
    }

    private Country brief(Country c, Country out) {
        out.CountryID = c.CountryID;
        out.Code = c.Code;
        out.Name = c.Name;
        return out;
    }

    private District brief(District d, District out) {
        out.DistrictID = d.DistrictID;
        out.Name = d.Name;
        return out;
    }

    private Map<String, Object> register(Map<String, String> q) {
        String email = q.getOrDefault("email", "").toLowerCase();
        if (usersByEmail.containsKey(email)) return userResponse(null, null, 1);
        User u = new User();
        u.name = q.getOrDefault("name", "");
        u.email = email;
        u.password = q.getOrDefault("password", "");
        usersByEmail.put(email, u);
        return userResponse(u, newToken(u), 0);
    }

    private Map<String, Object> login(Map<String, String> q) {
        User u = usersByEmail.get(q.getOrDefault("email", "").toLowerCase());
        if (u == null || !u.password.equals(q.get("password"))) return userResponse(null, null, 2);
        return userResponse(u, newToken(u), 0);
    }

    private String newToken(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        usersByToken.put(token, u);
        return token;
    }

    private Map<String, Object> userResponse(User u, String token, int errorType) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("AuthToken", token == null ? "" : token);
        r.put("Name", u == null ? "" : u.name);
        r.put("ErrorType", errorType);
        return r;
    }

    private List<Map<String, Object>> adTypes(String at) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (AdType t : data.adTypes) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("AdTypeID", t.AdTypeID);
            m.put("TypeName", t.TypeName);
            m.put("IsChecked", at.contains(";" + t.AdTypeID + ";"));
            list.add(m);
        }
        return list;
    }

    private Map<String, Object> mainList(Map<String, String> q, User user) {
        Map<String, Object> home = new LinkedHashMap<>();
        if (country(q.getOrDefault("ccd", "")) == null) {
            home.put("ErrorType", 1);
            return home;
        }
        List<AdData> newest = regionAds(q).stream().sorted(Comparator.comparingDouble((AdData a) -> -a.start)).collect(Collectors.toList());
        long now = System.currentTimeMillis();
        home.put("ErrorType", 0);
        home.put("FollowList", ads(newest.stream().filter(a -> user != null && user.follows.contains(a.PublisherID)).collect(Collectors.toList())));
        home.put("NewIn", ads(newest));
        home.put("Ranking", ads(newest.stream().sorted(Comparator.comparingDouble((AdData a) -> -rank(a))).collect(Collectors.toList())));
        home.put("EndingSoon", ads(newest.stream().filter(a -> time(a.end) > now)
                .sorted(Comparator.comparingDouble((AdData a) -> a.end)).collect(Collectors.toList())));
        return home;
    }

    /** The started ads of the chosen country, district, city (0: all) and ad types (";2;5;"; empty or 0: all). */
    private List<AdData> regionAds(Map<String, String> q) {
        String ccd = q.getOrDefault("ccd", "");
        int did = intParam(q, "did"), cid = intParam(q, "cid");
        String at = q.getOrDefault("at", "");
        boolean allTypes = at.replace(";", "").isEmpty() || at.equals("0");
        long now = System.currentTimeMillis();
        List<AdData> list = new ArrayList<>();
        for (AdData a : data.ads) {
            Publisher pub = publisher(a.PublisherID);
            if (pub.country.equalsIgnoreCase(ccd) && (did == 0 || pub.districtId == did) && (cid == 0 || pub.cityId == cid)
                    && (allTypes || at.contains(";" + a.AdTypeID + ";")) && time(a.start) <= now)
                list.add(a);
        }
        return list;
    }

    private List<Map<String, Object>> publishers(User user) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Publisher p : data.publishers) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("PublisherID", p.PublisherID);
            m.put("Name", p.Name);
            m.put("Category", p.Category);
            m.put("ProfilePic", imageUrl("publisher-" + p.PublisherID));
            m.put("Followed", user != null && user.follows.contains(p.PublisherID));
            list.add(m);
        }
        return list;
    }

    /** The active ads whose publisher stands within NEAR_KM of the point. */
    private List<Map<String, Object>> nearby(double lat, double lon) {
        long now = System.currentTimeMillis();
        List<Map<String, Object>> list = new ArrayList<>();
        for (AdData a : data.ads) {
            Publisher pub = publisher(a.PublisherID);
            if (time(a.start) <= now && time(a.end) > now && km(lat, lon, pub.lat, pub.lon) <= NEAR_KM) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("AdID", a.AdID);
                m.put("PublisherName", pub.Name);
                m.put("PublisherPic", imageUrl("publisher-" + pub.PublisherID));
                list.add(m);
            }
        }
        return list;
    }

    private List<Map<String, Object>> ads(List<AdData> list) {
        return list.stream().map(this::ad).collect(Collectors.toList());
    }

    private Map<String, Object> ad(AdData a) {
        Publisher pub = publisher(a.PublisherID);
        long left = time(a.end) - System.currentTimeMillis();
        Map<String, Object> remaining = new LinkedHashMap<>();
        remaining.put("WarningType", left > DAY ? 1 : left > 0 ? 2 : 3);
        remaining.put("DaysCountDown", left > DAY ? (int) (left / DAY) : 0);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("AdID", a.AdID);
        m.put("Title", a.Title);
        m.put("Body", a.Body);
        m.put("MainImg", imageUrl("ad-" + a.AdID));
        m.put("PublisherPic", imageUrl("publisher-" + pub.PublisherID));
        m.put("PublisherName", pub.Name);
        m.put("PublisherID", pub.PublisherID);
        m.put("TotalViews", a.views);
        m.put("TotalLikes", a.likes);
        m.put("Rank", (float) rank(a));
        m.put("UIDateToShow", new SimpleDateFormat("dd.MM.yyyy").format(new Date(time(a.start))));
        m.put("RemainingTime", remaining);
        m.put("URL", a.URL);
        m.put("URLPPV", "");
        return m;
    }

    /** Likes weigh three views. */
    private double rank(AdData a) {
        return a.views + 3.0 * a.likes;
    }

    private long time(double days) {
        return startedAt + (long) (days * DAY);
    }

    private String imageUrl(String name) {
        return baseUrl() + "/img/" + name + ".png";
    }

    /** A 64-pixel square of the ad's or publisher's colour. */
    private byte[] png(String name) throws IOException {
        String color = null;
        for (Publisher p : data.publishers) if (name.equals("publisher-" + p.PublisherID)) color = p.color;
        for (AdData a : data.ads) if (name.equals("ad-" + a.AdID)) color = a.color;
        if (color == null) return null;
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(Color.decode(color));
        g.fillRect(0, 0, 64, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private Country country(String code) {
        return data.countries.stream().filter(c -> c.Code.equalsIgnoreCase(code)).findFirst().orElse(null);
    }

    private Publisher publisher(int id) {
        return data.publishers.stream().filter(p -> p.PublisherID == id).findFirst().orElse(null);
    }

    private static int intParam(Map<String, String> q, String name) {
        try {
            return Integer.parseInt(q.getOrDefault(name, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return q;
    }
}
