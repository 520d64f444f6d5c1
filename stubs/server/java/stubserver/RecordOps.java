package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * The case-record ops of the servers' replacement. Each logged-in user's folders (ya_directory_*)
 * and cases (ya_consilia_*) are kept in memory, so a user who logs in on a new install gets them
 * back; deleting a folder moves its cases to the default folder "-1". Search and the patient
 * suggestions read the user's own cases. Note templates (sf_note_add, sf_note_update) are kept
 * per user. Herbs, classical prescriptions and disease names come from records-herbs.json,
 * records-prescriptions.json and records-diseases.json: herb suggestions by pinyin and herb
 * information for the herb editor, prescription templates, classical prescriptions to import,
 * and the prescription matching (op match by herbs; op match_pic by photo, where a photo is
 * recognised when its average colour is that of a prescription photo on file). Each match is kept
 * under its match id, which /shifang/prescription.php shows.
 */
public class RecordOps {

    static final String DEFAULT_DIR = "-1";

    private static final Map<String, LinkedHashMap<String, JsonObject>> folders = new HashMap<String, LinkedHashMap<String, JsonObject>>();
    private static final Map<String, LinkedHashMap<String, JsonObject>> cases = new HashMap<String, LinkedHashMap<String, JsonObject>>();
    private static final Map<String, LinkedHashMap<String, String>> notes = new HashMap<String, LinkedHashMap<String, String>>();
    private static final Set<String> shared = new HashSet<String>();
    private static final Map<String, Match> matches = new HashMap<String, Match>();
    private static int nextMatch = 1;

    /** A prescription the matching found, with the herbs it was found from (none for a photo). */
    static class Match {
        JsonObject prescription;
        Map<String, String> herbs = new LinkedHashMap<String, String>();
    }

    /** The folders the server holds for a user, as the app would list them. */
    public static synchronized List<JsonObject> folders(String uid) {
        return copies(folders.get(uid));
    }

    /** The cases the server holds for a user. */
    public static synchronized List<JsonObject> cases(String uid) {
        return copies(cases.get(uid));
    }

    /** The note templates a user saved, by id. */
    public static synchronized Map<String, String> notes(String uid) {
        LinkedHashMap<String, String> userNotes = notes.get(uid);
        return userNotes == null ? new HashMap<String, String>() : new LinkedHashMap<String, String>(userNotes);
    }

    public static void register(final StubServer server) {
        server.op("ya_directory_update", new StubServer.Handler() {
            public Response handle(Request r) {
                return Response.json(save(folders, r.param("uid", ""), r.param("content")));
            }
        });
        server.op("ya_directory_del", new StubServer.Handler() {
            public Response handle(Request r) {
                return Response.json(deleteFolder(r.param("uid", ""), r.param("id")));
            }
        });
        server.op("ya_directory_list", new StubServer.Handler() {
            public Response handle(Request r) {
                return Response.json(list(folders, r.param("uid", "")));
            }
        });
        server.op("ya_consilia_update", new StubServer.Handler() {
            public Response handle(Request r) {
                return Response.json(save(cases, r.param("uid", ""), r.param("content")));
            }
        });
        server.op("ya_consilia_del", new StubServer.Handler() {
            public Response handle(Request r) {
                return Response.json(deleteCase(r.param("uid", ""), r.param("id")));
            }
        });
        server.op("ya_consilia_list", new StubServer.Handler() {
            public Response handle(Request r) {
                return Response.json(list(cases, r.param("uid", "")));
            }
        });
        server.op("ya_consilia_search", new StubServer.Handler() {
            public Response handle(Request r) {
                return Response.json(search(r.param("uid", ""), r.param("query", "")));
            }
        });
        server.op("ya_consilia_share", new StubServer.Handler() {
            public Response handle(Request r) {
                return Response.json(share(r.param("uid", ""), r.param("id")));
            }
        });
        server.op("sf_note_add", new StubServer.Handler() {
            public Response handle(Request r) {
                return Response.json(saveNote(r.param("uid", ""), r.param("id"), r.param("content"), false));
            }
        });
        server.op("sf_note_update", new StubServer.Handler() {
            public Response handle(Request r) {
                return Response.json(saveNote(r.param("uid", ""), r.param("id"), r.param("content"), true));
            }
        });
        server.op("ya_presc_search", new StubServer.Handler() {
            public Response handle(Request r) {
                return Response.json(templates(server, r.param("query", "")));
            }
        });
        server.op("presc", new StubServer.Handler() {
            public Response handle(Request r) {
                return Response.json(prescription(server, r.param("id", "")));
            }
        });
        server.op("match_pic", new StubServer.Handler() {
            public Response handle(Request r) throws Exception {
                return Response.json(matchPhoto(server, r.body));
            }
        });
        // Suggestions and herb information: tcm.example/tcm_sugg and medicine.example/tcm_sugg,
        // by reqtype, or by op for the herb information.
        server.path("/tcm_sugg", new StubServer.Handler() {
            public Response handle(Request r) {
                JsonObject answer = suggestion(server, r);
                return answer == null ? null : Response.json(answer);
            }
        });
        server.path("/tcm/", new StubServer.Handler() {
            public Response handle(Request r) {
                if (!"match".equals(r.param("op"))) {
                    return null;
                }
                return Response.json(matchHerbs(server, r));
            }
        });
        server.path("/shifang/prescription.php", new StubServer.Handler() {
            public Response handle(Request r) {
                String page = matchPage(r.param("id", ""));
                return page == null ? Response.notFound() : Response.text("text/html; charset=utf-8", page);
            }
        });
        server.path("/zhongyibang/yian/share", new StubServer.Handler() {
            public Response handle(Request r) {
                String page = sharePage(r.param("id", ""));
                return page == null ? Response.notFound() : Response.text("text/html; charset=utf-8", page);
            }
        });
    }

    // ---- folders and cases, per user ----

    /** Keeps a folder or case sent as JSON under its id; it must be the user's own. */
    static synchronized JsonObject save(Map<String, LinkedHashMap<String, JsonObject>> store, String uid, String content) {
        if (AccountOps.account(uid) == null) {
            return StubServer.error(11);
        }
        JsonObject item;
        try {
            item = JsonParser.parseString(content).getAsJsonObject();
        } catch (Exception e) {
            return StubServer.error(1);
        }
        String id = string(item, "id");
        if (id == null || !uid.equals(string(item, "uid"))) {
            return StubServer.error(1);
        }
        userStore(store, uid).put(id, item);
        return StubServer.ok();
    }

    static synchronized JsonObject list(Map<String, LinkedHashMap<String, JsonObject>> store, String uid) {
        if (AccountOps.account(uid) == null) {
            return StubServer.error(11);
        }
        JsonArray content = new JsonArray();
        for (JsonObject item : newestFirst(store.get(uid))) {
            content.add(item);
        }
        JsonObject answer = StubServer.ok();
        answer.add("content", content);
        return answer;
    }

    /** Deleting a folder the server no longer has is done already, so it answers ok too. */
    static synchronized JsonObject deleteFolder(String uid, String id) {
        if (AccountOps.account(uid) == null) {
            return StubServer.error(11);
        }
        if (id == null || DEFAULT_DIR.equals(id)) {
            return StubServer.error(1);
        }
        userStore(folders, uid).remove(id);
        for (JsonObject item : userStore(cases, uid).values()) {
            if (id.equals(string(item, "own_dir"))) {
                item.addProperty("own_dir", DEFAULT_DIR);
            }
        }
        return StubServer.ok();
    }

    static synchronized JsonObject deleteCase(String uid, String id) {
        if (AccountOps.account(uid) == null) {
            return StubServer.error(11);
        }
        if (id == null) {
            return StubServer.error(1);
        }
        userStore(cases, uid).remove(id);
        shared.remove(id);
        return StubServer.ok();
    }

    /** query is {"word": text[, "own_dir": folder]}; the word is looked for in every written field. */
    static synchronized JsonObject search(String uid, String query) {
        if (AccountOps.account(uid) == null) {
            return StubServer.error(11);
        }
        String word;
        String dir;
        try {
            JsonObject q = JsonParser.parseString(query).getAsJsonObject();
            word = string(q, "word");
            dir = string(q, "own_dir");
        } catch (Exception e) {
            return StubServer.error(1);
        }
        JsonArray content = new JsonArray();
        if (word != null && word.trim().length() > 0) {
            word = word.trim();
            for (JsonObject item : newestFirst(cases.get(uid))) {
                if (dir != null && !dir.equals(string(item, "own_dir"))) {
                    continue;
                }
                if (caseText(item).contains(word)) {
                    content.add(item);
                }
            }
        }
        JsonObject answer = StubServer.ok();
        answer.add("content", content);
        return answer;
    }

    static synchronized JsonObject share(String uid, String id) {
        if (id == null || AccountOps.account(uid) == null || !userStore(cases, uid).containsKey(id)) {
            return StubServer.error(1);
        }
        shared.add(id);
        return StubServer.ok();
    }

    static synchronized String sharePage(String id) {
        if (!shared.contains(id)) {
            return null;
        }
        for (LinkedHashMap<String, JsonObject> userCases : cases.values()) {
            JsonObject item = userCases.get(id);
            if (item != null) {
                String name = string(item, "patient_name");
                StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>分享医案</title></head><body>");
                page.append("<h1>").append(html(string(item, "disease_name"))).append("</h1>");
                page.append("<p>").append(name == null || name.isEmpty() ? "无名氏" : html(name.substring(0, 1)) + "某").append("</p>");
                page.append("<p>").append(html(caseText(item))).append("</p></body></html>");
                return page.toString();
            }
        }
        return null;
    }

    /** The words a case holds: patient, disease, judgement, the description's text and the herbs. */
    private static String caseText(JsonObject item) {
        StringBuilder text = new StringBuilder();
        text.append(orEmpty(string(item, "patient_name"))).append('\n');
        text.append(orEmpty(string(item, "disease_name"))).append('\n');
        text.append(orEmpty(string(item, "disease_judge"))).append('\n');
        try {
            JsonObject showing = JsonParser.parseString(string(item, "disease_showing")).getAsJsonObject();
            text.append(showing.getAsJsonObject("content").get("text").getAsString().replace('\u0007', '\n')).append('\n');
        } catch (Exception e) {
            // no description
        }
        try {
            JsonObject prescription = JsonParser.parseString(string(item, "prescription")).getAsJsonObject();
            for (JsonElement herb : prescription.getAsJsonArray("text")) {
                text.append(string(herb.getAsJsonObject(), "title")).append('\n');
            }
        } catch (Exception e) {
            // no herbs
        }
        return text.toString();
    }

    // ---- note templates ----

    static synchronized JsonObject saveNote(String uid, String id, String content, boolean update) {
        if (AccountOps.account(uid) == null) {
            return StubServer.error(11);
        }
        if (id == null || id.isEmpty() || content == null || content.trim().isEmpty()) {
            return StubServer.error(1);
        }
        LinkedHashMap<String, String> userNotes = notes.get(uid);
        if (userNotes == null) {
            userNotes = new LinkedHashMap<String, String>();
            notes.put(uid, userNotes);
        }
        if (update != userNotes.containsKey(id)) {
            // adding an id that is there, or updating one that is not
            return StubServer.error(1);
        }
        userNotes.put(id, content);
        return StubServer.ok();
    }

    // ---- suggestions ----

    static JsonObject suggestion(StubServer server, Request r) {
        String reqtype = r.param("reqtype");
        String query = r.param("querystr", "").trim();
        int num = r.intParam("num", 10);
        if ("mszy_get_herbinfo".equals(r.param("op"))) {
            JsonObject herb = find(server.data("records-herbs"), "id", r.param("id", ""));
            if (herb == null) {
                return StubServer.error(1);
            }
            JsonObject answer = StubServer.ok();
            answer.addProperty("id", string(herb, "id"));
            answer.addProperty("hint", string(herb, "hint"));
            answer.addProperty("warning", string(herb, "warning"));
            return answer;
        }
        JsonArray content = new JsonArray();
        if ("zyb_disease_to_office".equals(reqtype)) {
            for (JsonElement element : server.data("records-diseases").getAsJsonArray()) {
                JsonObject disease = element.getAsJsonObject();
                if (!query.isEmpty() && string(disease, "keyword").contains(query)) {
                    content.add(disease);
                }
            }
        } else if ("ya_user_consilia".equals(reqtype)) {
            content = patients(r.param("uid", ""), query);
        } else if ("mszy_herb".equals(reqtype) || "shifang_suggestion".equals(reqtype)) {
            for (JsonElement element : server.data("records-herbs").getAsJsonArray()) {
                JsonObject herb = element.getAsJsonObject();
                if (content.size() < num && spelled(herb, query)) {
                    JsonObject sugg = new JsonObject();
                    sugg.addProperty("keyword", string(herb, "name"));
                    sugg.addProperty("herb_id", string(herb, "id"));
                    content.add(sugg);
                }
            }
        } else if ("classical_presc_suggestion".equals(reqtype)) {
            for (JsonElement element : server.data("records-prescriptions").getAsJsonArray()) {
                JsonObject presc = element.getAsJsonObject();
                if (spelled(presc, query)) {
                    JsonObject sugg = new JsonObject();
                    sugg.addProperty("presc_id", string(presc, "id"));
                    sugg.addProperty("keyword", string(presc, "name"));
                    content.add(sugg);
                }
            }
        } else {
            // another area's suggestion
            return null;
        }
        JsonObject answer = StubServer.ok();
        answer.addProperty("querystring", r.param("querystr", ""));
        answer.addProperty("total", content.size());
        answer.add("content", content);
        return answer;
    }

    /** The user's patients whose name holds the query, each once, as last written down. */
    static synchronized JsonArray patients(String uid, String query) {
        JsonArray content = new JsonArray();
        Set<String> seen = new HashSet<String>();
        if (query.isEmpty()) {
            return content;
        }
        for (JsonObject item : newestFirst(cases.get(uid))) {
            String name = string(item, "patient_name");
            if (name != null && name.contains(query) && seen.add(name)) {
                JsonObject patient = new JsonObject();
                patient.addProperty("patient_name", name);
                patient.add("patient_sex", item.get("patient_sex"));
                patient.add("patient_age", item.get("patient_age"));
                content.add(patient);
            }
        }
        return content;
    }

    /**
     * Whether a herb's or prescription's name holds the query, or its pinyin ("dang gui") starts
     * with it, written whole ("danggui") or by initials ("dg").
     */
    private static boolean spelled(JsonObject entry, String query) {
        if (query.isEmpty()) {
            return false;
        }
        if (string(entry, "name").contains(query)) {
            return true;
        }
        String q = query.toLowerCase();
        String[] syllables = string(entry, "pinyin").split(" ");
        StringBuilder whole = new StringBuilder();
        StringBuilder initials = new StringBuilder();
        for (String syllable : syllables) {
            whole.append(syllable);
            initials.append(syllable.charAt(0));
        }
        return whole.toString().startsWith(q) || initials.toString().startsWith(q);
    }

    // ---- prescriptions: templates, import, matching ----

    /** Classical prescriptions whose name or one of whose herbs holds the query, as templates. */
    static JsonObject templates(StubServer server, String query) {
        JsonArray content = new JsonArray();
        query = query.trim();
        for (JsonElement element : server.data("records-prescriptions").getAsJsonArray()) {
            JsonObject presc = element.getAsJsonObject();
            boolean hit = !query.isEmpty() && string(presc, "name").contains(query);
            JsonArray herbs = new JsonArray();
            for (JsonElement h : presc.getAsJsonArray("herbs")) {
                JsonObject herb = new JsonObject();
                herb.addProperty("name", string(h.getAsJsonObject(), "name"));
                herb.add("weight", h.getAsJsonObject().get("weight"));
                herbs.add(herb);
                hit |= !query.isEmpty() && query.equals(string(h.getAsJsonObject(), "name"));
            }
            if (hit) {
                JsonObject template = new JsonObject();
                template.addProperty("name", string(presc, "name"));
                template.add("herb", herbs);
                content.add(template);
            }
        }
        JsonObject answer = StubServer.ok();
        answer.add("content", content);
        return answer;
    }

    static JsonObject prescription(StubServer server, String id) {
        JsonObject presc = find(server.data("records-prescriptions"), "id", id);
        if (presc == null) {
            return StubServer.error(1);
        }
        JsonObject detail = new JsonObject();
        detail.addProperty("id", string(presc, "id"));
        detail.addProperty("name", string(presc, "name"));
        detail.addProperty("function", string(presc, "function"));
        JsonArray herbs = new JsonArray();
        for (JsonElement h : presc.getAsJsonArray("herbs")) {
            JsonObject herb = new JsonObject();
            herb.addProperty("herb_id", string(h.getAsJsonObject(), "herb_id"));
            herb.addProperty("name", string(h.getAsJsonObject(), "name"));
            herb.addProperty("weight", weight(h.getAsJsonObject().get("weight").getAsFloat()));
            herbs.add(herb);
        }
        detail.add("herb", herbs);
        JsonArray list = new JsonArray();
        list.add(detail);
        JsonObject content = new JsonObject();
        content.add("presc", list);
        JsonObject answer = StubServer.ok();
        answer.add("content", content);
        return answer;
    }

    /**
     * The body is h1=name&w1=weight&h2=...; the classical prescription sharing most herbs with
     * it is the match, when they share at least two and at least half of the herbs named on
     * either side.
     */
    static JsonObject matchHerbs(StubServer server, Request r) {
        Map<String, String> herbs = new LinkedHashMap<String, String>();
        for (int i = 1; r.param("h" + i) != null; i++) {
            String name = r.param("h" + i).trim();
            if (!name.isEmpty()) {
                herbs.put(name, r.param("w" + i, "0"));
            }
        }
        JsonObject best = null;
        double bestScore = 0;
        for (JsonElement element : server.data("records-prescriptions").getAsJsonArray()) {
            JsonObject presc = element.getAsJsonObject();
            Set<String> union = new HashSet<String>(herbs.keySet());
            int common = 0;
            for (JsonElement h : presc.getAsJsonArray("herbs")) {
                String name = string(h.getAsJsonObject(), "name");
                if (herbs.containsKey(name)) {
                    common++;
                }
                union.add(name);
            }
            double score = common / (double) union.size();
            if (common >= 2 && score >= 0.5 && score > bestScore) {
                best = presc;
                bestScore = score;
            }
        }
        if (best == null) {
            return StubServer.error(2);
        }
        return matched(best, herbs);
    }

    /**
     * Stands in for reading a photographed prescription: the photo is recognised as the
     * prescription whose photo on file has nearly the same average colour.
     */
    static JsonObject matchPhoto(StubServer server, byte[] body) throws Exception {
        int[] colour = body == null ? null : averageColour(ImageIO.read(new ByteArrayInputStream(body)));
        if (colour == null) {
            return StubServer.error(1);
        }
        for (JsonElement element : server.data("records-prescriptions").getAsJsonArray()) {
            JsonObject presc = element.getAsJsonObject();
            int[] known = averageColour(ImageIO.read(new File(server.dataDir(), string(presc, "photo"))));
            if (known != null && Math.abs(known[0] - colour[0]) < 24 && Math.abs(known[1] - colour[1]) < 24
                    && Math.abs(known[2] - colour[2]) < 24) {
                return matched(presc, new LinkedHashMap<String, String>());
            }
        }
        return StubServer.error(2);
    }

    private static int[] averageColour(BufferedImage image) {
        if (image == null) {
            return null;
        }
        long[] sum = new long[3];
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                sum[0] += (rgb >> 16) & 0xff;
                sum[1] += (rgb >> 8) & 0xff;
                sum[2] += rgb & 0xff;
            }
        }
        long n = (long) image.getWidth() * image.getHeight();
        return n == 0 ? null : new int[]{(int) (sum[0] / n), (int) (sum[1] / n), (int) (sum[2] / n)};
    }

    private static synchronized JsonObject matched(JsonObject presc, Map<String, String> herbs) {
        Match match = new Match();
        match.prescription = presc;
        match.herbs = herbs;
        String id = "m" + (nextMatch++);
        matches.put(id, match);
        JsonObject answer = StubServer.ok();
        answer.addProperty("match_id", id);
        return answer;
    }

    /** The result page: the prescription found, and how the herbs given differ from it. */
    static synchronized String matchPage(String id) {
        Match match = matches.get(id);
        if (match == null) {
            return null;
        }
        JsonObject presc = match.prescription;
        StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                .append(html(string(presc, "name"))).append("</title></head><body>");
        page.append("<h1>").append(html(string(presc, "name"))).append("</h1>");
        page.append("<p>").append(html(string(presc, "source"))).append(" ").append(html(string(presc, "function"))).append("</p><ul>");
        Set<String> named = new HashSet<String>();
        for (JsonElement h : presc.getAsJsonArray("herbs")) {
            String name = string(h.getAsJsonObject(), "name");
            named.add(name);
            page.append("<li>").append(html(name)).append(" ").append(weight(h.getAsJsonObject().get("weight").getAsFloat())).append("克");
            if (!match.herbs.isEmpty() && !match.herbs.containsKey(name)) {
                page.append("（处方缺）");
            }
            page.append("</li>");
        }
        page.append("</ul>");
        List<String> extra = new ArrayList<String>();
        for (String name : match.herbs.keySet()) {
            if (!named.contains(name)) {
                extra.add(html(name));
            }
        }
        if (!extra.isEmpty()) {
            page.append("<p>处方多出：").append(String.join("、", extra)).append("</p>");
        }
        return page.append("</body></html>").toString();
    }

    // ---- helpers ----

    private static LinkedHashMap<String, JsonObject> userStore(Map<String, LinkedHashMap<String, JsonObject>> store, String uid) {
        LinkedHashMap<String, JsonObject> items = store.get(uid);
        if (items == null) {
            items = new LinkedHashMap<String, JsonObject>();
            store.put(uid, items);
        }
        return items;
    }

    private static List<JsonObject> newestFirst(Map<String, JsonObject> items) {
        List<JsonObject> list = copies(items);
        Collections.sort(list, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(time(b), time(a));
            }
        });
        return list;
    }

    private static long time(JsonObject item) {
        try {
            return item.get("update_time").getAsLong();
        } catch (Exception e) {
            return 0;
        }
    }

    private static List<JsonObject> copies(Map<String, JsonObject> items) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        if (items != null) {
            for (JsonObject item : items.values()) {
                list.add(item.deepCopy());
            }
        }
        return list;
    }

    private static JsonObject find(JsonElement data, String key, String value) {
        for (JsonElement element : data.getAsJsonArray()) {
            if (value.equals(string(element.getAsJsonObject(), key))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static String string(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static String orEmpty(String text) {
        return text == null ? "" : text;
    }

    /** 9.0 as "9", 4.5 as "4.5". */
    private static String weight(float weight) {
        return weight == (int) weight ? String.valueOf((int) weight) : String.valueOf(weight);
    }

    private static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
