/*
 * A stand-in for the app's SOAP web service, which cannot be had here. It keeps everything in
 * memory (users, SMS codes, events and their entries) and answers the functions the app calls
 * with the shapes the app reads. Its SMS gateway is a console print: F2 prints the code on stdout.
 *
 * Run: java stubs/server/standin/SoapServiceStandIn.java --port 8448 [--version N]
 *      [--moderators login1,login2] [--forum nick1:phone1,nick2:phone2]
 * The event type names are read from src/main/res/values/arrays.xml (relative to the working
 * directory).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Serves the app's SOAP calls from in-memory state over a local HTTP server, or in-process through
 * call(...). handle(...) takes the first element inside soap:Body as the function name and its
 * child elements as parameters named p1, p2 and so on; call(...) builds the same map but leaves
 * out null or empty arguments, which p(...) then reads as "". dispatch(...) runs under the
 * instance lock and routes by function name. A Failure becomes the text answer for string
 * functions, but a Fault for the table functions F6, F81, F82 and F83, whose rows resultXml(...)
 * wraps in a DataSet diffgram. Most functions identify the caller by password in p1 and login in
 * p2, so a user must first register: F2 stores a code for a phone number, and F22 checks that code
 * before it adds the user.
 */
public class SoapServiceStandIn {

    /** A SOAP fault: the HTTP reply is a soap:Fault with this message, call(...) throws it. */
    public static class Fault extends RuntimeException {
        public Fault(String message) { super(message); }
    }

    /** A refusal: an error text for string functions, a fault for table functions. */
    private static class Failure extends RuntimeException {
        Failure(String message) { super(message); }
    }

    private static final Set<String> TABLES = Set.of("F6", "F81", "F82", "F83");
    private static final int ON_SITE = 3, GOING = 1, MESSAGE = 7;
    private static final Path ARRAYS_FILE = Path.of("src", "main", "res", "values", "arrays.xml");
    private static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("HH:mm:ss").withZone(ZoneId.systemDefault());
    private static final String[] EVENT_FIELDS = {"AFID", "TI", "NI", "T", "ST", "AT", "AT1", "AT2",
            "AT3", "ME", "iY", "iX", "DI", "PR", "ED", "DF", "EDU", "PRU", "US", "sA", "MS"};
    private static final String[] ENTRY_FIELDS = {"AFID", "TI", "NI", "T", "ST", "ME", "iY", "iX", "DI", "US"};

    private static final class User {
        String login, password, device, nick, phone;
        int status;
        boolean nickConfirmed;
        Double lng, lat;
        long registered, lastF4b;
        final Set<Integer> alerted = new HashSet<>();
    }

    private static final class Event {
        int id, type;
        User author;
        long created;
        Long finished;
        boolean hidden;
        String at, at1, at2, at3, memo, address, accuracy;
        double lng, lat;
        final List<Entry> entries = new ArrayList<>();
    }

    private static final class Entry {
        int id, kind;
        Event event;
        User author;
        long time;
        boolean hidden;
        String text, accuracy;
        Double lng, lat;
    }

    private final HttpServer server;
    private final int version;
    private final Set<String> moderators;
    private final Map<String, String> forum;
    private Map<String, List<String>> arrays;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<Integer, Event> events = new LinkedHashMap<>();
    private final Map<Integer, Entry> entries = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int lastEventId, lastEntryId;

    private SoapServiceStandIn(HttpServer server, int version, Collection<String> moderators,
                               Map<String, String> forum) {
        this.server = server;
        this.version = version;
        this.moderators = new HashSet<>(moderators == null ? List.of() : moderators);
        this.forum = new HashMap<>(forum == null ? Map.of() : forum);
        this.arrays = readArrays();
    }

    public static SoapServiceStandIn start(int port, int version, Collection<String> moderators,
                                           Map<String, String> forumNickToPhone) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        SoapServiceStandIn standIn = new SoapServiceStandIn(server, version, moderators, forumNickToPhone);
        server.createContext("/", standIn::handle);
        server.start();
        return standIn;
    }

    public int port() { return server.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port() + "/MotoRouter.asmx"; }

    public void stop() { server.stop(0); }

    public synchronized String codeFor(String phone) { return codes.get(phone); }

    public Object call(String function, String... params) {
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i < params.length; i++)
            if (params[i] != null && !params[i].isEmpty()) p.put("p" + (i + 1), params[i]);
        return dispatch(function, p);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String xml;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) throw new Fault("Неверный запрос: нужен POST");
            Element function = parseFunction(body);
            Map<String, String> p = new HashMap<>();
            for (Node n = function.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element) p.put(localName(n), n.getTextContent());
            String fn = localName(function);
            xml = resultXml(fn, dispatch(fn, p));
        } catch (Fault f) {
            code = 500;
            xml = faultXml(f.getMessage());
        } catch (Exception e) {
            code = 500;
            xml = faultXml("Ошибка сервера: " + e);
        }
        byte[] out = xml.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private static Element parseFunction(byte[] body) {
        Document doc;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            DocumentBuilder builder = f.newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler());
            doc = builder.parse(new ByteArrayInputStream(body));
        } catch (Exception e) {
            throw new Fault("Неверный запрос: не разобран XML");
        }
        NodeList bodies = doc.getElementsByTagNameNS("*", "Body");
        if (bodies.getLength() == 0) throw new Fault("Неверный запрос: нет soap:Body");
        for (Node n = bodies.item(0).getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element) return (Element) n;
        throw new Fault("Неверный запрос: нет функции");
    }

    private static String localName(Node n) {
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>";
    }

    private static String faultXml(String text) {
        return envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + esc(text)
                + "</faultstring></soap:Fault>");
    }

    @SuppressWarnings("unchecked")
    private static String resultXml(String fn, Object result) {
        StringBuilder sb = new StringBuilder();
        sb.append('<').append(fn).append("Response xmlns=\"http://tempuri.org/\"><").append(fn).append("Result>");
        if (result instanceof String) {
            sb.append(esc((String) result));
        } else {
            sb.append("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" id=\"NewDataSet\"/>")
              .append("<diffgr:diffgram xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\"")
              .append(" xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\">")
              .append("<NewDataSet xmlns=\"\" msdata:IsDataSet=\"true\">");
            int i = 0;
            for (Map<String, String> row : (List<Map<String, String>>) result) {
                sb.append("<Table diffgr:id=\"Table").append(i + 1).append("\" msdata:rowOrder=\"").append(i++).append("\">");
                row.forEach((k, v) -> sb.append('<').append(k).append('>').append(esc(v)).append("</").append(k).append('>'));
                sb.append("</Table>");
            }
            sb.append("</NewDataSet></diffgr:diffgram>");
        }
        sb.append("</").append(fn).append("Result></").append(fn).append("Response>");
        return envelope(sb.toString());
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- dispatch ----

    private synchronized Object dispatch(String fn, Map<String, String> p) {
        try {
            return switch (fn) {
                case "F1a" -> f1a(p);
                case "F1b" -> f1b(p);
                case "F2" -> f2(p);
                case "F21" -> f21(p);
                case "F22" -> f22(p);
                case "F31n" -> f31(p, false);
                case "F31an" -> f31(p, true);
                case "F32" -> f32(p);
                case "F33" -> f33(p);
                case "F34" -> f34(p);
                case "F4b" -> f4b(p);
                case "F91" -> moderateEvent(p, false);
                case "F92" -> moderateEvent(p, true);
                case "F91a" -> moderateEntry(p, false);
                case "F92a" -> moderateEntry(p, true);
                case "F6" -> f6(p);
                case "F81" -> entryRows(p, ON_SITE);
                case "F82" -> entryRows(p, GOING);
                case "F83" -> entryRows(p, MESSAGE);
                default -> throw new Fault("Неизвестная функция: " + fn);
            };
        } catch (Failure f) {
            if (TABLES.contains(fn)) throw new Fault(f.getMessage());
            return f.getMessage();
        }
    }

    private static String p(Map<String, String> p, int n) {
        String v = p.get("p" + n);
        return v == null ? "" : v;
    }

    private User findCaller(Map<String, String> p) {
        User u = users.get(p(p, 2));
        return u != null && u.password.equals(p(p, 1)) ? u : null;
    }

    private User caller(Map<String, String> p) {
        User u = findCaller(p);
        if (u == null) throw new Failure("Ошибка: неверный логин или пароль.");
        return u;
    }

    private Event event(String id) {
        Event e = events.get(intOr(id, -1));
        if (e == null) throw new Failure("Ошибка: событие не найдено.");
        return e;
    }

    // ---- registration ----

    private String f1a(Map<String, String> p) {
        User u = findCaller(p);
        if (u == null) return "False";
        String status = u.status < 0 ? "-1" : String.format("%02d", u.status);
        return String.format("%05d", version) + status + "05" + "02" + (u.nickConfirmed ? "1" : "0");
    }

    private String f1b(Map<String, String> p) {
        User u = caller(p);
        if (!nickConfirmed(u))
            throw new Failure("Ник не подтвержден: на форуме нет ника " + u.nick + " с телефоном, указанным при регистрации.");
        u.nickConfirmed = true;
        return "True";
    }

    private boolean nickConfirmed(User u) {
        String phone = forum.get(u.nick);
        return phone != null && digits(phone).equals(digits(u.phone));
    }

    private static String digits(String s) { return s.replaceAll("\\D", ""); }

    private String f2(Map<String, String> p) {
        String phone = p(p, 4);
        if (!phone.matches("\\d{10,15}")) throw new Failure("Ошибка: неправильный номер телефона.");
        String code = Integer.toString(1000 + random.nextInt(9000));
        codes.put(phone, code);
        System.out.println("SMS to " + phone + ": code " + code);
        return "True";
    }

    private String f21(Map<String, String> p) {
        String code = codes.get(p(p, 4));
        if (code == null || !code.equals(p(p, 5))) throw new Failure("Ошибка: код не подходит к номеру телефона.");
        return "True";
    }

    private String f22(Map<String, String> p) {
        String password = p(p, 1), login = p(p, 2), phone = p(p, 4), nick = p(p, 6);
        String code = codes.get(phone);
        if (code == null || !code.equals(p(p, 5)))
            throw new Failure("Ошибка: код из СМС не подходит к номеру телефона.");
        if (login.isEmpty() || password.isEmpty() || nick.isEmpty())
            throw new Failure("Ошибка: нужно указать ник, логин и пароль.");
        if (users.containsKey(login)) throw new Failure("Ошибка: логин " + login + " уже занят.");
        for (User other : users.values())
            if (other.nick.equalsIgnoreCase(nick)) throw new Failure("Ошибка: ник " + nick + " уже занят.");
        User u = new User();
        u.login = login;
        u.password = password;
        u.device = p(p, 3);
        u.phone = phone;
        u.nick = nick;
        u.status = moderators.contains(login) ? 1 : 0;
        u.registered = System.currentTimeMillis();
        users.put(login, u);
        return "True";
    }

    // ---- events ----

    private String f31(Map<String, String> p, boolean finished) {
        User u = caller(p);
        int type = intOr(p(p, 4), -1);
        if (arrays.isEmpty()) arrays = readArrays();
        Event e = new Event();
        e.type = type;
        e.at = item("action_type_array", p(p, 4));
        e.at1 = e.at2 = e.at3 = "";
        switch (type) {
            case 0 -> {
                e.at1 = item("dtp_type_array", p(p, 5));
                e.at2 = item("postrad_type_array", p(p, 6));
                e.at3 = item("na_hodu_type_array", p(p, 7));
            }
            case 1 -> {
                e.at1 = item("polomka_type_array", p(p, 8));
                e.at2 = item("polomka_nugno_type_array", p(p, 9));
            }
            case 2 -> e.at1 = item("ugon_type_array", p(p, 10));
            case 3 -> e.at1 = item("prochee_type_array", p(p, 11));
            default -> throw new Failure("Ошибка: неизвестный тип события.");
        }
        Double lng = num(p(p, 13)), lat = num(p(p, 14));
        if (lng == null || lat == null) throw new Failure("Ошибка: не определено местоположение.");
        e.id = ++lastEventId;
        e.author = u;
        e.created = System.currentTimeMillis();
        e.finished = finished ? e.created : null;
        e.memo = p(p, 12);
        e.lng = lng;
        e.lat = lat;
        e.accuracy = p(p, 15);
        e.address = p(p, 16);
        events.put(e.id, e);
        return "True";
    }

    private String item(String array, String id) {
        List<String> items = arrays.get(array);
        if (items == null) throw new Failure("Ошибка: нет списка " + array + ".");
        int i = intOr(id, -1);
        if (i < 0 || i >= items.size()) throw new Failure("Ошибка: неверный выбор в списке " + array + ".");
        return items.get(i);
    }

    private List<Map<String, String>> f6(Map<String, String> p) {
        User u = caller(p);
        Double lng = num(p(p, 4)), lat = num(p(p, 5)), radius = num(p(p, 6));
        if (lng == null || lat == null) throw new Failure("Неверные координаты");
        if (radius == null) throw new Failure("Неверный радиус");
        List<Event> found = new ArrayList<>();
        for (Event e : events.values())
            if ((!e.hidden || u.status > 0) && km(lat, lng, e.lat, e.lng) <= radius) found.add(e);
        found.sort(Comparator.comparingLong((Event e) -> e.created).thenComparingInt(e -> e.id).reversed());
        List<Map<String, String>> rows = new ArrayList<>();
        for (Event e : found) {
            rows.add(row(EVENT_FIELDS, Integer.toString(e.id), time(e.created), e.author.nick, e.author.phone,
                    e.hidden ? "-1" : "0", e.at, e.at1, e.at2, e.at3, e.memo, Double.toString(e.lat),
                    Double.toString(e.lng), km1(km(lat, lng, e.lat, e.lng)),
                    Integer.toString(count(e, ON_SITE)), Integer.toString(count(e, GOING)),
                    e.finished == null ? "" : time(e.finished), has(e, u, GOING) ? "1" : "0",
                    has(e, u, ON_SITE) ? "1" : "0", Integer.toString(e.author.status), e.address,
                    Integer.toString(count(e, MESSAGE))));
        }
        return rows;
    }

    private static int count(Event e, int kind) {
        int n = 0;
        for (Entry x : e.entries) if (x.kind == kind && !x.hidden) n++;
        return n;
    }

    private static boolean has(Event e, User u, int kind) {
        for (Entry x : e.entries) if (x.kind == kind && x.author == u) return true;
        return false;
    }

    private String f32(Map<String, String> p) {
        User u = caller(p);
        Event e = event(p(p, 4));
        switch (p(p, 5)) {
            case "1" -> { if (!has(e, u, GOING)) addEntry(e, u, GOING, p(p, 6), p); }
            case "7" -> addEntry(e, u, MESSAGE, p(p, 6), p);
            default -> throw new Failure("Ошибка: неизвестный вид записи " + p(p, 5) + ".");
        }
        return "True";
    }

    private String f33(Map<String, String> p) {
        User u = caller(p);
        Event e = event(p(p, 4));
        if (!has(e, u, ON_SITE)) addEntry(e, u, ON_SITE, "", p);
        return "True";
    }

    private void addEntry(Event e, User u, int kind, String text, Map<String, String> p) {
        Entry x = new Entry();
        x.id = ++lastEntryId;
        x.kind = kind;
        x.event = e;
        x.author = u;
        x.time = System.currentTimeMillis();
        x.text = text;
        x.lng = num(p(p, 7));
        x.lat = num(p(p, 8));
        if (x.lng == null || x.lat == null) { x.lng = u.lng; x.lat = u.lat; }
        x.accuracy = p(p, 9);
        e.entries.add(x);
        entries.put(x.id, x);
    }

    private String f34(Map<String, String> p) {
        User u = caller(p);
        Event e = event(p(p, 4));
        if (e.author != u && u.status <= 0 && !has(e, u, ON_SITE))
            throw new Failure("Ошибка: завершить событие может только автор, модератор или тот, кто на месте.");
        if (e.finished == null) e.finished = System.currentTimeMillis();
        return "True";
    }

    private List<Map<String, String>> entryRows(Map<String, String> p, int kind) {
        User u = caller(p);
        Event e = event(p(p, 4));
        List<Map<String, String>> rows = new ArrayList<>();
        for (Entry x : e.entries) {
            if (x.kind != kind || (x.hidden && u.status <= 0)) continue;
            boolean placed = x.lat != null && x.lng != null;
            rows.add(row(ENTRY_FIELDS, Integer.toString(x.id), time(x.time), x.author.nick, x.author.phone,
                    x.hidden ? "-1" : "0", x.text, placed ? Double.toString(x.lat) : "",
                    placed ? Double.toString(x.lng) : "", placed ? km1(km(x.lat, x.lng, e.lat, e.lng)) : "",
                    Integer.toString(x.author.status)));
        }
        return rows;
    }

    // ---- moderation ----

    private User moderator(Map<String, String> p) {
        User u = caller(p);
        if (u.status <= 0) throw new Failure("Ошибка: это могут делать только модераторы.");
        return u;
    }

    private String moderateEvent(Map<String, String> p, boolean ban) {
        moderator(p);
        Event e = event(p(p, 4));
        if (ban) e.author.status = -1;
        else e.hidden = true;
        return "True";
    }

    private String moderateEntry(Map<String, String> p, boolean ban) {
        moderator(p);
        Entry x = entries.get(intOr(p(p, 4), -1));
        if (x == null) throw new Failure("Ошибка: запись не найдена.");
        if (ban) x.author.status = -1;
        else x.hidden = true;
        return "True";
    }

    // ---- background alerts ----

    private String f4b(Map<String, String> p) {
        User u = caller(p);
        Double lng = num(p(p, 5)), lat = num(p(p, 6));
        if (lng == null || lat == null) { lng = num(p(p, 7)); lat = num(p(p, 8)); }
        if (lng != null && lat != null) { u.lng = lng; u.lat = lat; }
        if ("NoGet".equals(p(p, 15))) return "x";
        long since = u.lastF4b > 0 ? u.lastF4b : u.registered;
        u.lastF4b = System.currentTimeMillis();
        if (u.lng == null || u.lat == null) return "x";
        Double r = num(p(p, 9));
        double radius = r == null ? 200 : r;
        Event best = null;
        for (Event e : events.values()) {
            if (e.author == u || e.hidden || e.created < since || u.alerted.contains(e.id)) continue;
            if (km(u.lat, u.lng, e.lat, e.lng) > radius) continue;
            if (best == null || e.created > best.created || (e.created == best.created && e.id > best.id)) best = e;
        }
        if (best == null) return "x";
        u.alerted.add(best.id);
        String where = best.address.isEmpty() ? best.memo : best.address;
        return "1" + (best.type == 0 ? "2" : "1") + "1" + "0" + "1" + "0" + (best.id % 10) + "0000"
                + best.at + " " + km1(km(u.lat, u.lng, best.lat, best.lng)) + " км: " + where;
    }

    // ---- helpers ----

    private static Map<String, String> row(String[] fields, String... values) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < fields.length; i++) row.put(fields[i], values[i] == null ? "" : values[i]);
        return row;
    }

    private static String time(long millis) { return TIME.format(Instant.ofEpochMilli(millis)); }

    private static Double num(String s) {
        try {
            double d = Double.parseDouble(s.trim());
            return Double.isFinite(d) ? d : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int intOr(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static String km1(double km) { return String.format(Locale.ROOT, "%.1f", km); }

    private static Map<String, List<String>> readArrays() {
        Map<String, List<String>> result = new HashMap<>();
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(ARRAYS_FILE.toFile());
            NodeList arrays = doc.getElementsByTagName("string-array");
            for (int i = 0; i < arrays.getLength(); i++) {
                Element array = (Element) arrays.item(i);
                NodeList items = array.getElementsByTagName("item");
                List<String> names = new ArrayList<>();
                for (int j = 0; j < items.getLength(); j++) names.add(items.item(j).getTextContent().trim());
                result.put(array.getAttribute("name"), names);
            }
        } catch (Exception e) {
            System.err.println("Cannot read " + ARRAYS_FILE.toAbsolutePath() + ": " + e);
        }
        return result;
    }

    // ---- command line ----

    public static void main(String[] args) throws IOException {
        int port = 8448, version = 1;
        List<String> moderators = new ArrayList<>();
        Map<String, String> forum = new TreeMap<>();
        for (int i = 0; i < args.length; i++) {
            String value = i + 1 < args.length ? args[i + 1] : null;
            if (value == null) usage("missing value for " + args[i]);
            switch (args[i++]) {
                case "--port" -> port = Integer.parseInt(value);
                case "--version" -> version = Integer.parseInt(value);
                case "--moderators" -> moderators.addAll(Arrays.asList(value.split(",")));
                case "--forum" -> {
                    for (String pair : value.split(",")) {
                        int colon = pair.indexOf(':');
                        if (colon < 1) usage("bad --forum pair: " + pair);
                        forum.put(pair.substring(0, colon), pair.substring(colon + 1));
                    }
                }
                default -> usage("unknown option " + args[i - 1]);
            }
        }
        SoapServiceStandIn standIn = start(port, version, moderators, forum);
        System.out.println(standIn.url());
    }

    private static void usage(String problem) {
        System.err.println(problem + "\nusage: java SoapServiceStandIn.java [--port N] [--version N]"
                + " [--moderators login1,login2] [--forum nick1:phone1,nick2:phone2]");
        System.exit(2);
    }
}
