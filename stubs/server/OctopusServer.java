// Server stand-in for the Octopus app (not part of the app): a plain-Java HTTP server on 127.0.0.1
// that speaks the app's protocol. Start: java stubs/server/OctopusServer.java PORT [DATA_FILE [STATE_FILE]]
// (defaults: stubs/server/data.json and state.json beside it). Every POST is routed by its "action"
// parameter; GET requests get the small pages the app's WebViews load, chosen by the compressed
// "octopus" header they carry: "avr" gives the ticket page (with its checklist), "avr_id" the route
// map, the catalogue path the parts catalogue, anything else the engineer's ticket list. Tickets, code books, stock,
// settings and users come from the data file (re-read when it changes); what the app sends (reports,
// trips, files, logs, locations) is kept in memory and in the state file. Payloads use the app's
// TextCodec encoding: zlib + Base64, with "hash" the lowercase hex MD5 of "data".
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class OctopusServer {
    private static final int KEEP = 1000; // entries kept per received log list
    private static final String[][] BOOKS = {{"tss", "tss_ver"}, {"codebooks", "jobs_codes_ver"},
            {"serialcontrol", "serialcontrol_hash"}, {"davalci", "davalci_ver"}, {"glum", "glum_ver"},
            {"suspectapp", "suspect_app_ver"}, {"hashtags", "hashtags_ver"}};
    // request key of a received list -> state key, and the "clear" word that empties the app's table
    private static final String[][] UPLOADS = {{"userlocations", "locations", "locations"},
            {"userlocationsv2", "locations_v2", "locationsv2"}, {"userlogs", "logs", "logs"},
            {"telemetry", "telemetry", "telemetry"}, {"scandata", "scandata", "scandata"},
            {"pidata", "pidata", "pidata"}, {"gobacks", "gobacks", "gobacks"}, {"wms", "wms", "wms"}};
    // the parts catalogue's path, as the app's catalogue button requests it
    private static final String CATALOGUE = "cGFydHNjYXRhbG9ndWU=";

    private final Path dataFile, stateFile, uploadDir;
    private Map<String, Object> data = new LinkedHashMap<>();
    private long dataStamp = -1;
    private final Map<String, Object> state;
    private HttpServer http;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data.json").toAbsolutePath();
        Path state = args.length > 2 ? Paths.get(args[2]).toAbsolutePath() : data.resolveSibling("state.json");
        OctopusServer server = new OctopusServer(data, state);
        server.start(port);
        System.out.println("Octopus server stand-in on http://127.0.0.1:" + server.port()
                + "  data: " + data + "  state: " + state);
    }

    @SuppressWarnings("unchecked")
    public OctopusServer(Path dataFile, Path stateFile) throws IOException {
        this.dataFile = dataFile;
        this.stateFile = stateFile;
        this.uploadDir = stateFile.resolveSibling("uploads");
        Object saved = Files.exists(stateFile) ? Json.parse(read(stateFile)) : null;
        state = saved instanceof Map ? (Map<String, Object>) saved : new LinkedHashMap<>();
        reloadData();
    }

    /** Port 0 takes a free port; port() tells which. */
    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            Map<String, String> params = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) parseForm(query, params);
            byte[] raw = readAll(ex.getRequestBody());
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            if (ctype != null && ctype.startsWith("multipart/form-data")) parseMultipart(raw, ctype, params, files);
            else if (raw.length > 0) parseForm(new String(raw, StandardCharsets.UTF_8), params);
            String reply;
            if ("POST".equals(ex.getRequestMethod()) && params.containsKey("action")) {
                reply = action(params, files);
                if (!reply.startsWith("{")) type = "text/plain; charset=utf-8";
            } else {
                reply = page(ex.getRequestURI().getPath(), ex.getRequestHeaders().getFirst("octopus"));
                type = "text/html; charset=utf-8";
            }
            body = reply.getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            type = "text/plain; charset=utf-8";
            body = ("server error: " + e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized String action(Map<String, String> p, Map<String, byte[]> files) throws IOException {
        reloadData();
        String action = p.get("action");
        // these callers read a plain body ("1", "0" or "999" for success), the others the protocol
        boolean plain = action.equals("filetransfer") || action.equals("SendDBFile") || action.equals("mc")
                || action.equals("wmlog") || action.equals("csv2");
        Map<String, Object> user = findUser(p.get("username"), p.get("userpassword"), "1".equals(p.get("uph")));
        if (user == null) {
            String denied = "Неверное имя пользователя или пароль";
            return plain ? denied : error("202", denied);
        }
        try {
            return route(action, user, p, files);
        } catch (IllegalArgumentException | ClassCastException | NullPointerException e) {
            return plain ? "Ошибка данных: " + e.getMessage() : error("202", "Common message error: " + e.getMessage());
        }
    }

    private String route(String action, Map<String, Object> user, Map<String, String> p, Map<String, byte[]> files) throws IOException {
        String name = str(user.get("username"));
        switch (action) {
            case "fullupdate": return fullUpdate(user, p);
            case "recordsupd": return protocol(map("recs", recsFor(user, p.get("AVR_No"))));
            case "history": return protocol(map("history", historyFor(p.get("serial"))));
            case "storeupdate": {
                List<Object> ce = stock(user, "CE");
                return protocol(map("CEstore", ce, "vers", map("storage_ce_hash", version(ce))));
            }
            case "mc": return mediumClose(user, p);
            case "clientrequest": return clientRequest(user, p, files);
            case "trafficv4": return traffic(user, p);
            case "wmlog": {
                Object wms = Json.parse(decompress(p.get("data")));
                keep(userState(name), "wms", wms instanceof Map ? ((Map<?, ?>) wms).get("wms") : wms);
                save();
                return "0";
            }
            case "csv2": {
                Map<String, Object> status = new LinkedHashMap<>(p);
                status.remove("userpassword");
                status.put("received", System.currentTimeMillis());
                userState(name).put("status", status);
                save();
                return "1";
            }
            case "filetransfer":
            case "SendDBFile": {
                byte[] file = files.get("data");
                if (file == null) return "0";
                String kind = action.equals("SendDBFile") ? "database" : "file";
                storeFile(name, kind, p.getOrDefault("data.filename", "upload.bin"), file);
                save();
                return "1";
            }
            default: return error("404", "Unknown action " + action);
        }
    }

    // ---------------------------------------------------------------- actions

    @SuppressWarnings("unchecked")
    private String fullUpdate(Map<String, Object> user, Map<String, String> p) throws IOException {
        String d = p.get("data");
        if (d == null || !md5(d).equals(p.get("hash"))) return error("205", "Message HASH error");
        Map<String, Object> in = (Map<String, Object>) Json.parse(decompress(d));
        String name = str(user.get("username"));
        Map<String, Object> us = userState(name);
        long now = System.currentTimeMillis();
        us.put("last_sync", now);
        for (String k : new String[]{"user", "settings", "vers", "app_list", "app_fake_gps", "dictionary", "deadlock"})
            if (in.containsKey(k)) us.put(k, in.get(k));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("servertime", now);

        // reports of finished tickets, with their child rows
        List<Object> completed = new ArrayList<>();
        for (Object o : list(in.get("done"))) {
            Map<String, Object> rec = (Map<String, Object>) o;
            String id = str(rec.get("avr_id"));
            if (ownTicket(user, id) == null) continue;
            Map<String, Object> report = new LinkedHashMap<>();
            report.put("record", rec);
            for (String k : new String[]{"done_jobs", "done_causes", "done_spares", "done_spares_req",
                    "done_spares_inc", "done_files", "done_checklist", "avraddlocs"})
                report.put(k, forAvr(in.get(k), id));
            Map<String, Object> ts = ticketState(id);
            ts.put("status", "done");
            ts.put("done_at", now);
            ts.put("report", report);
            ts.remove("trip");
            completed.add(id);
        }
        List<Object> kids = new ArrayList<>();
        for (Object o : list(in.get("avraddlocs"))) {
            Map<String, Object> loc = (Map<String, Object>) o;
            kids.add(str(loc.get("avr_id")) + "_" + str(loc.get("time")));
        }
        // trips in progress, and trips the app asks to forget
        for (Object o : list(in.get("avrtraffic"))) {
            Map<String, Object> trip = (Map<String, Object>) o;
            String id = str(trip.get("avr_id"));
            if (ownTicket(user, id) != null) ticketState(id).put("trip", trip);
        }
        List<Object> clear = new ArrayList<>();
        if (in.containsKey("avrtrafficqueueclear")) {
            for (Object o : list(in.get("avrtrafficqueueclear"))) ticketState(str(o)).remove("trip");
            clear.add("avrtrafficqueueclear");
        }
        for (String[] u : UPLOADS) {
            List<Object> rows = list(in.get(u[0]));
            if (rows.isEmpty()) continue;
            keep(us, u[1], rows);
            clear.add(u[2]);
        }

        // the ticket lists, computed from the data file and what the app holds
        List<Object> active = list(in.get("active"));
        List<Object> tickets = new ArrayList<>(), doned = new ArrayList<>(), rejected = new ArrayList<>();
        for (Object t : list(data.get("tickets"))) {
            Map<String, Object> ticket = (Map<String, Object>) t;
            String id = str(ticket.get("avr_id"));
            if (!name.equals(str(ticket.get("owner"))) || completed.contains(id)) continue;
            if ("rejected".equals(str(ticket.get("status")))) {
                if (active.contains(id)) rejected.add(id);
            } else if ("done".equals(str(ticketState(id).get("status")))) {
                if (active.contains(id)) doned.add(id);
            } else tickets.add(ticketJson(ticket));
        }
        for (Object id : active)
            if (ownTicket(user, str(id)) == null && !doned.contains(id)) doned.add(id);
        for (Object id : list(in.get("deadlock")))
            if (!doned.contains(id)) doned.add(id);
        out.put("avr", tickets);
        List<Object> recs = new ArrayList<>();
        List<Object> sent = list(us.get("recs_sent"));
        for (Object t : tickets) {
            for (Object r : recsFor(user, str(((Map<?, ?>) t).get("AVR_No")))) {
                Map<?, ?> rec = (Map<?, ?>) r;
                String key = rec.get("avr") + "|" + rec.get("date_time") + "|" + rec.get("rec_text");
                if (!sent.contains(key)) {
                    recs.add(rec);
                    sent.add(key);
                }
            }
        }
        us.put("recs_sent", sent);
        if (!recs.isEmpty()) out.put("recs", recs);
        if (!completed.isEmpty()) out.put("completed", completed);
        if (!doned.isEmpty()) out.put("doned", doned);
        if (!rejected.isEmpty()) out.put("rejected", rejected);
        if (!kids.isEmpty()) out.put("avraddlocs", kids);
        if (!clear.isEmpty()) out.put("clear", clear);
        // a trip the server holds but the app did not send is handed back for restoring
        if (!in.containsKey("avrtraffic")) {
            List<Object> trips = new ArrayList<>();
            for (Object id : active) {
                Object trip = ticketState(str(id)).get("trip");
                if (trip != null) trips.add(trip);
            }
            if (!trips.isEmpty()) out.put("avr_traffic", trips);
        }

        // profile, settings, and every book whose version the app does not hold yet
        Map<String, Object> profile = new LinkedHashMap<>(user);
        profile.remove("username");
        profile.remove("password");
        out.put("user", profile);
        if (data.containsKey("settings")) out.put("settings", data.get("settings"));
        Map<String, Object> held = in.get("vers") instanceof Map ? (Map<String, Object>) in.get("vers") : new HashMap<>();
        Map<String, Object> vers = new LinkedHashMap<>();
        for (String[] b : BOOKS) {
            if (!data.containsKey(b[0])) continue;
            offer(out, vers, held, b[1], data.get(b[0]), b[0]);
        }
        if (data.containsKey("check_items") || data.containsKey("check_codes")) {
            String v = version(map("items", data.get("check_items"), "codes", data.get("check_codes")));
            if (!v.equals(held.get("checklist_ver"))) {
                out.put("check_items", list(data.get("check_items")));
                out.put("check_codes", list(data.get("check_codes")));
                vers.put("checklist_ver", v);
            }
        }
        offer(out, vers, held, "storage_ce_hash", stock(user, "CE"), "CEstore");
        offer(out, vers, held, "storage_ut_hash", stock(user, "UT"), "UTstore");
        if (!vers.isEmpty()) out.put("vers", vers);
        save();
        return protocol(out);
    }

    private void offer(Map<String, Object> out, Map<String, Object> vers, Map<String, Object> held,
                       String verKey, Object book, String key) {
        String v = version(book);
        if (v.equals(held.get(verKey))) return;
        out.put(key, book);
        vers.put(verKey, v);
    }

    private String mediumClose(Map<String, Object> user, Map<String, String> p) throws IOException {
        String id = p.get("avr_id");
        if (ownTicket(user, id) == null || "done".equals(ticketState(id).get("status")))
            return "АВР " + id + " не найдена среди открытых";
        Map<String, Object> mc = new LinkedHashMap<>();
        for (String k : new String[]{"tripto", "arrive", "start", "finish", "desc", "code"}) mc.put(k, p.get(k));
        mc.put("received", System.currentTimeMillis());
        ticketState(id).put("medium_close", mc);
        save();
        return "999";
    }

    /** Keeps the engineer's request; an answer the dispatcher wrote into the data file is handed on. */
    @SuppressWarnings("unchecked")
    private String clientRequest(Map<String, Object> user, Map<String, String> p, Map<String, byte[]> files) throws IOException {
        String id = p.get("avr_id");
        Map<String, Object> ticket = ownTicket(user, id);
        if (ticket == null) return error("202", "АВР " + id + " не найдена");
        Map<String, Object> ts = ticketState(id);
        Map<String, Object> cr = ts.get("client_request") instanceof Map
                ? (Map<String, Object>) ts.get("client_request") : new LinkedHashMap<>();
        String request = str(p.get("request"));
        String prefix = request.equals("needtogo") ? "Need_To_Go" : request.equals("noaccess") ? "No_Access" : "Bad_Behavior";
        cr.put(prefix + "_Status", 1);
        if (p.containsKey(prefix + "_RequestTime")) cr.put(prefix + "_RequestTime", Long.parseLong(p.get(prefix + "_RequestTime")));
        if (p.containsKey(prefix + "_Request_Text")) cr.put(prefix + "_Request_Text", p.get(prefix + "_Request_Text"));
        if (p.containsKey("filedata") && !p.get("filedata").isEmpty())
            storeFile(str(user.get("username")), "client_request", p.getOrDefault("filename", id + ".jpg"),
                    Base64.getMimeDecoder().decode(p.get("filedata")));
        Object answers = ticket.get("client_answers");
        if (answers instanceof Map && ((Map<?, ?>) answers).containsKey(request) && !prefix.equals("Bad_Behavior")) {
            cr.put(prefix + "_Status", 2);
            cr.put(prefix + "_ResponseTime", System.currentTimeMillis());
            cr.put(prefix + "_Response_Text", str(((Map<?, ?>) answers).get(request)));
        }
        ts.put("client_request", cr);
        save();
        return Json.write(map("result", "5", "data", Json.write(cr), "msg", ""));
    }

    /** Addresses and distances of a trip, from the ticket's place and the coordinates sent. */
    @SuppressWarnings("unchecked")
    private String traffic(Map<String, Object> user, Map<String, String> p) throws IOException {
        Map<String, Object> in = (Map<String, Object>) Json.parse(decompress(p.get("data")));
        String id = str(in.get("avr_id"));
        Map<String, Object> ticket = ownTicket(user, id);
        if (ticket == null) return error("202", "АВР " + id + " не найдена");
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("time", String.valueOf(System.currentTimeMillis()));
        double[] here = coords(in.get("loc")), from = coords(in.get("lt")), at = coords(in.get("la"));
        double[] place = ticket.get("lat") != null ? new double[]{num(ticket.get("lat")), num(ticket.get("lon"))} : null;
        if (in.containsKey("n_ta") && from != null) out.put("tripto_address", addressAt(from));
        if (in.containsKey("n_aa")) out.put("arrive_address", str(ticket.get("Dev_Addr")));
        if (from != null && place != null) out.put("estimated_distance", km(from, place));
        if (from != null && here != null) out.put("elapsed_distance", km(from, here));
        if (from != null && at != null) out.put("total_distance", km(from, at));
        if (here != null) out.put("loc_address", addressAt(here));
        if (in.containsKey("ap")) {
            List<Object> added = new ArrayList<>();
            for (Object o : list(Json.parse(str(in.get("ap"))))) {
                Map<?, ?> point = (Map<?, ?>) o;
                double[] c = coords(point.get("l"));
                if (point.get("id") != null && c != null)
                    added.add(map("id", str(point.get("id")), "a", addressAt(c)));
            }
            if (!added.isEmpty()) out.put("ap_add", added);
        }
        Map<String, Object> ts = ticketState(id);
        Map<String, Object> kept = new LinkedHashMap<>(in);
        kept.put("received", System.currentTimeMillis());
        ts.put("traffic", kept);
        if (in.containsKey("avrtrafficqueueclear")) {
            for (Object o : list(Json.parse(str(in.get("avrtrafficqueueclear"))))) ticketState(str(o)).remove("trip");
            out.put("CQ", "1");
        }
        save();
        String d = compress(Json.write(out));
        return Json.write(map("result", "5", "data", d, "hash", md5(d), "msg", ""));
    }

    // ---------------------------------------------------------------- pages

    /** The app's WebViews send their request as the compressed JSON header "octopus". */
    @SuppressWarnings("unchecked")
    private synchronized String page(String path, String header) throws IOException {
        reloadData();
        if (header == null) {
            return html("Octopus", "<p>Сервер Octopus (замена): " + list(data.get("tickets")).size()
                    + " АВР в файле данных.</p>");
        }
        Map<String, Object> h = (Map<String, Object>) Json.parse(decompress(header));
        Map<String, Object> user = findUser(str(h.get("u")), str(h.get("p")), "1".equals(str(h.get("uph"))));
        if (user == null) return html("Octopus", "<p>Нет доступа: неверное имя пользователя или пароль.</p>");
        if (path.equals("/" + CATALOGUE)) return cataloguePage();
        if (h.containsKey("avr")) {
            Map<String, Object> t = findTicket(user, str(h.get("avr")));
            if (t != null) return ticketPage(t, str(h.get("avr_state")));
        } else if (h.containsKey("avr_id")) {
            Map<String, Object> t = ownTicket(user, str(h.get("avr_id")));
            if (t != null) return mapPage(t, h);
        }
        StringBuilder sb = new StringBuilder("<ul>");
        for (Object o : list(data.get("tickets"))) {
            Map<String, Object> t = (Map<String, Object>) o;
            if (!str(user.get("username")).equals(str(t.get("owner")))) continue;
            sb.append("<li>АВР ").append(esc(t.get("AVR_No"))).append(" — ").append(esc(t.get("Client_Name")))
                    .append(", ").append(esc(t.get("Dev_Addr"))).append(" (").append(esc(statusOf(t))).append(")</li>");
        }
        return html("АВР " + esc(user.get("fullname")), sb.append("</ul>").toString());
    }

    @SuppressWarnings("unchecked")
    private String ticketPage(Map<String, Object> t, String workState) {
        String id = str(t.get("avr_id"));
        Map<String, Object> ts = ticketState(id);
        StringBuilder sb = new StringBuilder("<table>");
        String[][] rows = {{"Заявка", "Ticket_No"}, {"Клиент", "Client_Name"}, {"Контакт", "Client_Resp_Name"},
                {"Телефон", "Client_Contacts"}, {"Адрес", "Dev_Addr"}, {"Оборудование", "Dev_Model"},
                {"Серийный номер", "Dev_Ser_No"}, {"Неисправность", "Problem_Desc"}, {"Вид работ", "Serv_Type"}};
        for (String[] r : rows)
            sb.append("<tr><th>").append(r[0]).append("</th><td>").append(esc(t.get(r[1]))).append("</td></tr>");
        sb.append("<tr><th>Состояние</th><td>").append(esc(statusOf(t)));
        if (!workState.isEmpty()) sb.append(", этап ").append(esc(workState));
        sb.append("</td></tr></table>");
        if (ts.get("medium_close") instanceof Map)
            sb.append("<p>Предварительно закрыта: ").append(esc(((Map<?, ?>) ts.get("medium_close")).get("desc"))).append("</p>");
        if (ts.get("report") instanceof Map) {
            Map<String, Object> rep = (Map<String, Object>) ts.get("report");
            Map<?, ?> rec = (Map<?, ?>) rep.get("record");
            sb.append("<h3>Отчёт</h3><p>").append(esc(rec.get("Work_Desc"))).append("</p><ul>");
            for (Object j : list(rep.get("done_jobs"))) sb.append("<li>").append(esc(((Map<?, ?>) j).get("text"))).append("</li>");
            for (Object s : list(rep.get("done_spares")))
                sb.append("<li>").append(esc(((Map<?, ?>) s).get("Spare_Part_Name"))).append(" × ")
                        .append(esc(((Map<?, ?>) s).get("Qty_Spare"))).append("</li>");
            sb.append("</ul><p>Файлов: ").append(list(rep.get("done_files")).size()).append("</p>");
        }
        List<Object> cid = list(t.get("cid"));
        if (!cid.isEmpty()) {
            sb.append("<h3>Чек-лист</h3><ol>");
            for (Object item : list(data.get("check_items")))
                if (cid.contains(str(((Map<?, ?>) item).get("id"))))
                    sb.append("<li>").append(esc(((Map<?, ?>) item).get("name"))).append(" — ")
                            .append(esc(((Map<?, ?>) item).get("descr"))).append("</li>");
            sb.append("</ol>");
        }
        List<Object> recs = list(t.get("recs"));
        if (!recs.isEmpty()) {
            sb.append("<h3>Комментарии</h3><ul>");
            for (Object r : recs)
                sb.append("<li>").append(esc(((Map<?, ?>) r).get("oper_name"))).append(": ")
                        .append(esc(((Map<?, ?>) r).get("rec_text"))).append("</li>");
            sb.append("</ul>");
        }
        return html("АВР " + esc(t.get("AVR_No")), sb.toString());
    }

    /** Every part of the data file's stock, once each by part number. */
    @SuppressWarnings("unchecked")
    private String cataloguePage() {
        Map<String, Map<String, Object>> parts = new LinkedHashMap<>();
        for (Object o : list(data.get("stock")))
            parts.putIfAbsent(str(((Map<?, ?>) o).get("Spare_Part_No")), (Map<String, Object>) o);
        StringBuilder sb = new StringBuilder("<table><tr><th>Артикул</th><th>Наименование</th><th>Группа</th><th>Код 1С</th></tr>");
        for (Map<String, Object> part : parts.values())
            sb.append("<tr><td>").append(esc(part.get("Spare_Part_No"))).append("</td><td>").append(esc(part.get("Spare_Part_Name")))
                    .append("</td><td>").append(esc(part.get("Group_Part_Name"))).append("</td><td>")
                    .append(esc(part.get("Cross_No_1C"))).append("</td></tr>");
        return html("Каталог запчастей", sb.append("</table>").toString());
    }

    /** A plain SVG plot of the ticket's place, the trip start, arrival, additional points and the engineer. */
    private String mapPage(Map<String, Object> t, Map<String, Object> h) {
        List<Object[]> points = new ArrayList<>();
        if (t.get("lat") != null) points.add(new Object[]{new double[]{num(t.get("lat")), num(t.get("lon"))}, "АВР", "#c62828"});
        addPoint(points, h.get("lt"), "Выезд", "#1565c0");
        addPoint(points, h.get("la"), "Прибытие", "#2e7d32");
        if (h.containsKey("ap"))
            for (Object o : list(Json.parse(str(h.get("ap"))))) addPoint(points, ((Map<?, ?>) o).get("l"), "Точка", "#6a1b9a");
        addPoint(points, h.get("loc"), "Я", "#ef6c00");
        double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
        for (Object[] pt : points) {
            double[] c = (double[]) pt[0];
            minLat = Math.min(minLat, c[0]); maxLat = Math.max(maxLat, c[0]);
            minLon = Math.min(minLon, c[1]); maxLon = Math.max(maxLon, c[1]);
        }
        double span = Math.max(Math.max(maxLat - minLat, maxLon - minLon), 0.005);
        StringBuilder sb = new StringBuilder("<svg viewBox='0 0 320 320' width='100%' style='background:#eceff1'>");
        for (Object[] pt : points) {
            double[] c = (double[]) pt[0];
            double x = 20 + (c[1] - minLon) / span * 280, y = 300 - (c[0] - minLat) / span * 280;
            sb.append(String.format(Locale.ROOT, "<circle cx='%.1f' cy='%.1f' r='6' fill='%s'/>", x, y, pt[2]))
                    .append(String.format(Locale.ROOT, "<text x='%.1f' y='%.1f' font-size='11'>%s</text>", x + 8, y + 4, pt[1]));
        }
        sb.append("</svg><p>").append(esc(t.get("Dev_Addr"))).append("</p>");
        double[] here = coords(h.get("loc"));
        if (here != null && t.get("lat") != null)
            sb.append("<p>До объекта: ").append(km(here, new double[]{num(t.get("lat")), num(t.get("lon"))})).append(" км</p>");
        return html("Маршрут АВР " + esc(t.get("AVR_No")), sb.toString());
    }

    private static void addPoint(List<Object[]> points, Object loc, String label, String color) {
        double[] c = coords(loc);
        if (c != null) points.add(new Object[]{c, label, color});
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'>"
                + "<title>" + title + "</title><style>body{font-family:sans-serif;margin:12px}th{text-align:left;"
                + "padding-right:8px;color:#555}</style></head><body><h2>" + title + "</h2>" + body + "</body></html>";
    }

    // ---------------------------------------------------------------- data and state

    @SuppressWarnings("unchecked")
    private void reloadData() throws IOException {
        long stamp = Files.getLastModifiedTime(dataFile).toMillis();
        if (stamp == dataStamp) return;
        data = (Map<String, Object>) Json.parse(read(dataFile));
        dataStamp = stamp;
    }

    private Map<String, Object> findUser(String username, String password, boolean hashed) {
        if (username == null || password == null) return null;
        for (Object o : list(data.get("users"))) {
            @SuppressWarnings("unchecked") Map<String, Object> u = (Map<String, Object>) o;
            if (!username.equals(str(u.get("username")))) continue;
            String pw = str(u.get("password"));
            return (hashed ? md5(pw) : pw).equals(password) ? u : null;
        }
        return null;
    }

    private Map<String, Object> ownTicket(Map<String, Object> user, String avrId) {
        for (Object o : list(data.get("tickets"))) {
            @SuppressWarnings("unchecked") Map<String, Object> t = (Map<String, Object>) o;
            if (str(t.get("avr_id")).equals(avrId) && str(t.get("owner")).equals(str(user.get("username")))) return t;
        }
        return null;
    }

    private Map<String, Object> findTicket(Map<String, Object> user, String key) {
        Map<String, Object> t = ownTicket(user, key);
        if (t != null) return t;
        for (Object o : list(data.get("tickets"))) {
            @SuppressWarnings("unchecked") Map<String, Object> c = (Map<String, Object>) o;
            if (str(c.get("AVR_No")).equals(key) && str(c.get("owner")).equals(str(user.get("username")))) return c;
        }
        return null;
    }

    private String statusOf(Map<String, Object> t) {
        Map<String, Object> ts = ticketState(str(t.get("avr_id")));
        if ("rejected".equals(str(t.get("status")))) return "отменена";
        if ("done".equals(ts.get("status"))) return "выполнена";
        if (ts.get("trip") != null) return "в работе";
        return "открыта";
    }

    /** The ticket as the app reads it: every field of the data file except the server's own. */
    private static Map<String, Object> ticketJson(Map<String, Object> t) {
        Map<String, Object> out = new LinkedHashMap<>(t);
        out.remove("status");
        out.remove("recs");
        out.remove("client_answers");
        return out;
    }

    @SuppressWarnings("unchecked")
    private List<Object> recsFor(Map<String, Object> user, String avrNo) {
        List<Object> out = new ArrayList<>();
        Map<String, Object> t = findTicket(user, str(avrNo));
        if (t == null) return out;
        for (Object o : list(t.get("recs"))) {
            Map<String, Object> r = new LinkedHashMap<>((Map<String, Object>) o);
            r.put("avr", str(t.get("AVR_No")));
            r.put("gettime", String.valueOf(System.currentTimeMillis()));
            out.add(r);
        }
        return out;
    }

    /** The data file's history for a serial number, plus the reports received for it. */
    @SuppressWarnings("unchecked")
    private List<Object> historyFor(String serial) {
        List<Object> out = new ArrayList<>();
        for (Object o : list(data.get("history"))) {
            if (!str(((Map<?, ?>) o).get("Serial_No")).equals(serial)) continue;
            Map<String, Object> h = new LinkedHashMap<>((Map<String, Object>) o);
            h.put("Date_Time_Finish", dateText(h.get("Date_Time_Finish")));
            out.add(h);
        }
        for (Object o : list(data.get("tickets"))) {
            Map<String, Object> t = (Map<String, Object>) o;
            Object rep = ticketState(str(t.get("avr_id"))).get("report");
            if (!str(t.get("Dev_Ser_No")).equals(serial) || !(rep instanceof Map)) continue;
            Map<?, ?> rec = (Map<?, ?>) ((Map<?, ?>) rep).get("record");
            List<Object> jobs = list(((Map<?, ?>) rep).get("done_jobs"));
            Map<String, Object> h = new LinkedHashMap<>();
            h.put("Serial_No", serial);
            h.put("AVR_No", str(t.get("AVR_No")));
            h.put("Date_Time_Finish", dateText(rec.get("Date_Time_Finish")));
            h.put("Serv_Code", str(t.get("Serv_Code")));
            h.put("Problem_Desc", str(t.get("Problem_Desc")));
            h.put("Work_Desc", str(rec.get("Work_Desc")));
            h.put("CE_Name", str(t.get("owner")));
            h.put("Work_Type_Code", jobs.isEmpty() ? "" : str(((Map<?, ?>) jobs.get(0)).get("code")));
            h.put("time", rec.get("Date_Time_Finish"));
            h.put("ufield", "");
            out.add(h);
        }
        return out;
    }

    private List<Object> stock(Map<String, Object> user, String type) {
        List<Object> out = new ArrayList<>();
        for (Object o : list(data.get("stock"))) {
            Map<?, ?> s = (Map<?, ?>) o;
            if (type.equals(str(s.get("type"))) && str(s.get("storage")).equals(str(user.get("storage")))) out.add(s);
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> ticketState(String avrId) {
        Map<String, Object> tickets = (Map<String, Object>) state.computeIfAbsent("tickets", k -> new LinkedHashMap<>());
        return (Map<String, Object>) tickets.computeIfAbsent(avrId, k -> new LinkedHashMap<>());
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> userState(String name) {
        Map<String, Object> users = (Map<String, Object>) state.computeIfAbsent("users", k -> new LinkedHashMap<>());
        return (Map<String, Object>) users.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    /** Appends received rows, keeping the newest KEEP. */
    private static void keep(Map<String, Object> where, String key, Object rows) {
        List<Object> all = new ArrayList<>(list(where.get(key)));
        all.addAll(list(rows));
        where.put(key, new ArrayList<>(all.subList(Math.max(0, all.size() - KEEP), all.size())));
    }

    @SuppressWarnings("unchecked")
    private void storeFile(String user, String kind, String name, byte[] content) throws IOException {
        String safe = Paths.get(name).getFileName().toString().replaceAll("[^\\w.\\-]", "_");
        Path dir = uploadDir.resolve(user).resolve(kind);
        Files.createDirectories(dir);
        Path file = dir.resolve(safe);
        Files.write(file, content);
        List<Object> files = (List<Object>) state.computeIfAbsent("files", k -> new ArrayList<>());
        files.add(map("user", user, "kind", kind, "name", safe, "size", (long) content.length,
                "path", file.toString(), "received", System.currentTimeMillis()));
    }

    private void save() throws IOException {
        Path tmp = stateFile.resolveSibling(stateFile.getFileName() + ".tmp");
        Files.write(tmp, Json.write(state).getBytes(StandardCharsets.UTF_8));
        Files.move(tmp, stateFile, StandardCopyOption.REPLACE_EXISTING);
    }

    private static List<Object> forAvr(Object rows, String avrId) {
        List<Object> out = new ArrayList<>();
        for (Object o : list(rows)) if (str(((Map<?, ?>) o).get("avr_id")).equals(avrId)) out.add(o);
        return out;
    }

    // ---------------------------------------------------------------- protocol

    private static String protocol(Map<String, Object> payload) {
        String d = compress(Json.write(payload));
        return Json.write(map("result", "1", "data", d, "hash", md5(d)));
    }

    private static String error(String code, String message) {
        return Json.write(map("result", "3", "code", code, "data", message));
    }

    static String compress(String text) {
        Deflater deflater = new Deflater();
        deflater.setInput(text.getBytes(StandardCharsets.UTF_8));
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) out.write(buf, 0, deflater.deflate(buf));
        deflater.end();
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    static String decompress(String text) {
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(Base64.getMimeDecoder().decode(text));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
                    throw new IllegalArgumentException("truncated data");
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (java.util.zip.DataFormatException e) {
            throw new IllegalArgumentException(e);
        } finally {
            inflater.end();
        }
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String version(Object book) {
        return md5(Json.write(book)).substring(0, 12);
    }

    // ---------------------------------------------------------------- helpers

    private static void parseForm(String body, Map<String, String> into) throws IOException {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Text parts become params; file parts go to files, their file name to params as NAME.filename. */
    private static void parseMultipart(byte[] body, String ctype, Map<String, String> params, Map<String, byte[]> files) {
        String boundary = ctype.substring(ctype.indexOf("boundary=") + 9).replace("\"", "").trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(head, "name"), filename = attr(head, "filename");
            if (name != null) {
                if (filename != null) {
                    files.put(name, content);
                    params.put(name + ".filename", filename);
                } else params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf("; " + key + "=\"");
        if (i < 0) return null;
        int s = i + key.length() + 4;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        if (from < 0) return -1;
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static double[] coords(Object loc) {
        String[] parts = str(loc).split(",");
        if (parts.length != 2) return null;
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The nearest ticket address within 300 m, else the coordinates themselves. */
    private String addressAt(double[] c) {
        String best = null;
        double bestKm = 0.3;
        for (Object o : list(data.get("tickets"))) {
            Map<?, ?> t = (Map<?, ?>) o;
            if (t.get("lat") == null) continue;
            double d = distance(c, new double[]{num(t.get("lat")), num(t.get("lon"))});
            if (d < bestKm) {
                bestKm = d;
                best = str(t.get("Dev_Addr"));
            }
        }
        return best != null ? best : String.format(Locale.ROOT, "%.5f, %.5f", c[0], c[1]);
    }

    /** The bare number of kilometres; the app adds its unit. */
    private static String km(double[] a, double[] b) {
        return String.format(Locale.ROOT, "%.1f", distance(a, b));
    }

    private static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLon = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a[0]))
                * Math.cos(Math.toRadians(b[0])) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** A time in milliseconds as the date text that the history screens show. */
    private static String dateText(Object millis) {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.ROOT).format(new Date((long) num(millis)));
    }

    private static double num(Object o) {
        return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(str(o));
    }

    private static String str(Object o) {
        return o == null ? "" : o instanceof Double && (Double) o == Math.rint((Double) o)
                ? String.valueOf(((Double) o).longValue()) : String.valueOf(o);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        if (o instanceof List) return (List<Object>) o;
        if (o instanceof String && ((String) o).startsWith("[")) return list(Json.parse((String) o));
        return new ArrayList<>();
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String esc(Object o) {
        return str(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
    }

    private static String read(Path p) throws IOException {
        return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Minimal JSON: objects become LinkedHashMap, arrays ArrayList, numbers Long or Double. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.ws();
            if (j.i != j.s.length()) throw new IllegalArgumentException("JSON: trailing text at " + j.i);
            return v;
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private Object value() {
            ws();
            if (i >= s.length()) throw new IllegalArgumentException("JSON: unexpected end");
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (s.charAt(i) == '}') { i++; return m; }
                while (true) {
                    ws();
                    String k = string();
                    ws();
                    expect(':');
                    m.put(k, value());
                    ws();
                    if (s.charAt(i) == ',') { i++; continue; }
                    expect('}');
                    return m;
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == ']') { i++; return l; }
                while (true) {
                    l.add(value());
                    ws();
                    if (s.charAt(i) == ',') { i++; continue; }
                    expect(']');
                    return l;
                }
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
            if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            int st = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(st, i);
            if (n.isEmpty()) throw new IllegalArgumentException("JSON: unexpected '" + c + "' at " + st);
            if (n.contains(".") || n.contains("e") || n.contains("E")) return Double.parseDouble(n);
            try {
                return Long.parseLong(n);
            } catch (NumberFormatException e) {
                return Double.parseDouble(n);
            }
        }

        private void expect(char c) {
            if (i >= s.length() || s.charAt(i) != c) throw new IllegalArgumentException("JSON: expected '" + c + "' at " + i);
            i++;
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return sb.toString();
                if (c != '\\') { sb.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: sb.append(e);
                }
            }
        }

        static String write(Object v) {
            StringBuilder sb = new StringBuilder();
            write(v, sb);
            return sb.toString();
        }

        private static void write(Object v, StringBuilder sb) {
            if (v == null) sb.append("null");
            else if (v instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) sb.append(',');
                    first = false;
                    quote(String.valueOf(e.getKey()), sb);
                    sb.append(':');
                    write(e.getValue(), sb);
                }
                sb.append('}');
            } else if (v instanceof List) {
                sb.append('[');
                boolean first = true;
                for (Object o : (List<?>) v) {
                    if (!first) sb.append(',');
                    first = false;
                    write(o, sb);
                }
                sb.append(']');
            } else if (v instanceof Number || v instanceof Boolean) sb.append(v);
            else quote(String.valueOf(v), sb);
        }

        private static void quote(String s, StringBuilder sb) {
            sb.append('"');
            for (char c : s.toCharArray()) {
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                        else sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}
