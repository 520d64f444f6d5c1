package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * The tools ops of the servers' replacement: herbs, prescriptions and their tags, acupoints with
 * their meridians and body areas, patent medicines, the case library and the articles, read from
 * stubs/server/data/tools_*.json. It answers their lists (filtered by what the user picked or typed,
 * paged by start and num), their suggestions and the books' (tcm_sugg by reqtype, in sections or as
 * one list; Chinese names match by substring, pinyin by the start of the full spelling or of the
 * initials, in any case) and their detail pages as small HTML pages that call the app's JSInvoker bridge.
 */
public class ToolOps {

    static final String HOST = "http://tcm.example";

    /** Rows per section in the combined search, and in a tool's own sectioned search. */
    static final int COMBINE_ROWS = 3;
    static final int SECTION_ROWS = 5;
    static final int LIST_ROWS = 15;

    public static void register(final StubServer server) {
        server.path("/tcm_sugg", new StubServer.Handler() {
            public Response handle(Request r) {
                JsonObject answer = suggest(server, r.param("reqtype", ""), query(r),
                        r.intParam("start", 0), r.intParam("num", LIST_ROWS));
                return answer == null ? null : Response.json(answer);
            }
        });
        server.op("zyb_search_herb", new StubServer.Handler() {
            public Response handle(Request r) {
                return Response.json(page(searchHerbs(server, json(r.param("query"))), r, 20));
            }
        });
        server.op("presc_tag", new StubServer.Handler() {
            public Response handle(Request r) {
                return Response.json(prescTag(server, r.param("name")));
            }
        });
        server.op("presc_recomm", new StubServer.Handler() {
            public Response handle(Request r) {
                JsonArray presc = new JsonArray();
                for (JsonObject p : objects(prescData(server).get("prescs"))) {
                    if (p.get("recommend").getAsBoolean()) {
                        presc.add(listRow(p, true));
                    }
                }
                JsonObject content = new JsonObject();
                content.add("presc", presc);
                JsonObject answer = StubServer.ok();
                answer.add("content", content);
                return Response.json(answer);
            }
        });
        server.op("zyb_presc_by_herb", new StubServer.Handler() {
            public Response handle(Request r) {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                String herb = herbName(server, r.param("id", ""));
                for (JsonObject p : objects(prescData(server).get("prescs"))) {
                    if (herb != null && hasHerb(p, herb)) {
                        rows.add(listRow(p, false));
                    }
                }
                return Response.json(page(rows, r, 100));
            }
        });
        server.op("zyb_point_homepage", new StubServer.Handler() {
            public Response handle(Request r) {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject p : points(server)) {
                    if (p.get("hot").getAsBoolean()) {
                        rows.add(pointRow(p));
                    }
                }
                return Response.json(page(rows, r, 100));
            }
        });
        server.op("zyb_point_list", new StubServer.Handler() {
            public Response handle(Request r) {
                // this answer carries its points at the top level, not under content
                JsonArray rows = new JsonArray();
                String meridian = r.param("tag", "");
                for (JsonObject p : points(server)) {
                    if (meridian.equals(string(p, "chan"))) {
                        rows.add(pointRow(p));
                    }
                }
                JsonObject answer = StubServer.ok();
                answer.add("points", rows);
                return Response.json(answer);
            }
        });
        server.op("zyb_point_disease_list", new StubServer.Handler() {
            public Response handle(Request r) {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                JsonObject area = area(server, r.param("name", ""));
                if (area != null) {
                    for (JsonObject disease : objects(area.get("diseases"))) {
                        JsonObject row = new JsonObject();
                        row.addProperty("sub_species", string(disease, "name"));
                        rows.add(row);
                    }
                }
                return Response.json(page(rows, r, 100));
            }
        });
        server.op("zyb_patent_presc_homepage", new StubServer.Handler() {
            public Response handle(Request r) {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject p : objects(server.data("tools_patents"))) {
                    if (p.get("home").getAsBoolean()) {
                        rows.add(listRow(p, false));
                    }
                }
                return Response.json(page(rows, r, 20));
            }
        });
        server.op("zyb_patent_presc_list", new StubServer.Handler() {
            public Response handle(Request r) {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                String type = r.param("type", "");
                for (JsonObject p : objects(server.data("tools_patents"))) {
                    if (type.isEmpty() || type.equals(string(p, "type"))) {
                        rows.add(listRow(p, false));
                    }
                }
                return Response.json(page(rows, r, 20));
            }
        });
        server.op("zyb_patent_presc_by_herb", new StubServer.Handler() {
            public Response handle(Request r) {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                String herb = herbName(server, r.param("id", ""));
                for (JsonObject p : objects(server.data("tools_patents"))) {
                    if (herb != null && hasHerb(p, herb)) {
                        rows.add(listRow(p, false));
                    }
                }
                return Response.json(page(rows, r, 20));
            }
        });
        server.op("zyb_case_list", new StubServer.Handler() {
            public Response handle(Request r) {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                String era = r.param("tag", "");
                for (JsonObject c : objects(server.data("tools_cases"))) {
                    if (era.isEmpty() || era.equals(string(c, "era"))) {
                        rows.add(caseRow(c));
                    }
                }
                return Response.json(page(rows, r, 20));
            }
        });
        server.op("zyb_search_case", new StubServer.Handler() {
            public Response handle(Request r) {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                String word = string(json(r.param("query")), "word");
                for (JsonObject c : objects(server.data("tools_cases"))) {
                    if (word != null && !word.isEmpty() && caseHas(c, word)) {
                        rows.add(caseRow(c));
                    }
                }
                return Response.json(page(rows, r, 20));
            }
        });
        server.op("ya_weiwen_list", new StubServer.Handler() {
            public Response handle(Request r) {
                JsonObject data = server.data("tools_articles").getAsJsonObject();
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject a : objects(data.get("articles"))) {
                    JsonObject row = new JsonObject();
                    for (String key : new String[]{"id", "title", "img", "account"}) {
                        row.addProperty(key, string(a, key));
                    }
                    row.addProperty("read_num", a.get("read_num").getAsInt());
                    row.addProperty("favor_id", "0");
                    row.addProperty("pub_day", a.get("pub_day").getAsLong());
                    row.addProperty("actual_url", HOST + "/weiwen/article/?id=" + string(a, "id"));
                    row.addProperty("url", HOST + "/weiwen/share/?id=" + string(a, "id"));
                    rows.add(row);
                }
                JsonObject answer = page(rows, r, 20);
                answer.addProperty("wver", string(data, "wver"));
                return Response.json(answer);
            }
        });
        registerPages(server);
    }

    // ---- suggestions

    /** One kind of suggestion: its section type, main type and reqtype. */
    static class Kind {
        final String type;
        final String mainType;
        final String reqtype;

        Kind(String type, String mainType, String reqtype) {
            this.type = type;
            this.mainType = mainType;
            this.reqtype = reqtype;
        }
    }

    static final Kind HERB = new Kind("中药", "中药", "herb");
    static final Kind EFFECT = new Kind("功效", "中药", "herb_class");
    static final Kind PRESC = new Kind("方剂", "方剂", "zyb_presc_suggestion");
    static final Kind PATENT = new Kind("中成药", "中成药", "ya_patent_presc");
    static final Kind POINT = new Kind("经络穴位", "经络穴位", "zyb_point");
    static final Kind DISEASE = new Kind("疾病", "经络穴位", "ya_points_disease");
    static final Kind CASE = new Kind("名家医案", "名家医案", "zyb_case_suggestion");
    static final Kind BOOK = new Kind("中医典籍", "中医典籍", "book");
    static final Kind[] KINDS = {HERB, EFFECT, PRESC, PATENT, POINT, DISEASE, CASE, BOOK};
    // sections of the combined search only: their own reqtypes are the audio's
    static final Kind AUDIO = new Kind("有声讲堂", "有声讲堂", "ya_audio");
    static final Kind ALBUM = new Kind("专辑", "有声讲堂", "ya_audio_album");

    /** The answer for a reqtype of the tools, or null for another area's reqtype. */
    static JsonObject suggest(StubServer server, String reqtype, String q, int start, int num) {
        if ("ya_yian_tool_combine".equals(reqtype)) {
            return sections(server, q, COMBINE_ROWS, HERB, EFFECT, PRESC, PATENT, POINT, DISEASE, CASE, BOOK, AUDIO, ALBUM);
        } else if ("herb_combine".equals(reqtype)) {
            return sections(server, q, SECTION_ROWS, HERB, EFFECT);
        } else if ("point_combine".equals(reqtype)) {
            return sections(server, q, SECTION_ROWS, POINT, DISEASE);
        }
        for (Kind kind : KINDS) {
            if (kind.reqtype.equals(reqtype)) {
                List<JsonObject> rows = matches(server, kind, q);
                JsonObject answer = StubServer.ok();
                answer.addProperty("total", rows.size());
                answer.add("content", slice(rows, start, num));
                return answer;
            }
        }
        return null;
    }

    static JsonObject sections(StubServer server, String q, int rows, Kind... kinds) {
        JsonArray content = new JsonArray();
        for (Kind kind : kinds) {
            List<JsonObject> found = matches(server, kind, q);
            if (found.isEmpty()) {
                continue;
            }
            JsonObject section = new JsonObject();
            section.addProperty("type", kind.type);
            section.addProperty("main_type", kind.mainType);
            section.addProperty("total", found.size());
            section.addProperty("more", found.size() > rows ? 1 : 0);
            section.add("content", slice(found, 0, rows));
            content.add(section);
        }
        JsonObject answer = StubServer.ok();
        answer.add("content", content);
        return answer;
    }

    /** The suggestions of one kind for what was typed; nothing for an empty box. */
    static List<JsonObject> matches(StubServer server, Kind kind, String q) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        if (q.trim().isEmpty()) {
            return rows;
        }
        if (kind == HERB) {
            for (JsonObject h : objects(server.data("tools_herbs"))) {
                if (named(h, q)) {
                    rows.add(sugg(string(h, "herb_id"), string(h, "name"), 0, herbPage(string(h, "herb_id"))));
                }
            }
        } else if (kind == EFFECT) {
            Set<String> effects = new LinkedHashSet<String>();
            for (JsonObject h : objects(server.data("tools_herbs"))) {
                for (String tag : strings(h.get("tag"))) {
                    if (tag.contains(q)) {
                        effects.add(tag);
                    }
                }
            }
            for (String effect : effects) {
                rows.add(sugg("", effect, 1, ""));
            }
        } else if (kind == PRESC) {
            for (JsonObject p : objects(prescData(server).get("prescs"))) {
                if (named(p, q)) {
                    rows.add(sugg(string(p, "id"), string(p, "name"), 0,
                            HOST + "/shifang/prescriptionDetail.php?presc_id=" + string(p, "id")));
                }
            }
        } else if (kind == PATENT) {
            for (JsonObject p : objects(server.data("tools_patents"))) {
                if (named(p, q)) {
                    rows.add(sugg(string(p, "id"), string(p, "name"), 0,
                            HOST + "/zhongyibang/yian/patent_presc_detail/?id=" + string(p, "id")));
                }
            }
        } else if (kind == POINT) {
            for (JsonObject p : points(server)) {
                if (named(p, q)) {
                    rows.add(sugg(string(p, "point_id"), string(p, "name"), 0,
                            HOST + "/zhongyibang/autognosis/point/?id=" + string(p, "point_id")));
                }
            }
        } else if (kind == DISEASE) {
            for (JsonObject area : objects(pointData(server).get("areas"))) {
                for (JsonObject disease : objects(area.get("diseases"))) {
                    String name = string(disease, "name");
                    if (name.contains(q)) {
                        rows.add(sugg(name, name, 0, HOST + "/zhongyibang/point/combine/?name=" + enc(name)));
                    }
                }
            }
        } else if (kind == CASE) {
            // the words a case search finds cases by: diseases and doctors
            Set<String> words = new LinkedHashSet<String>();
            for (JsonObject c : objects(server.data("tools_cases"))) {
                for (String word : new String[]{string(c, "disease"), string(c, "doctor")}) {
                    if (word.contains(q)) {
                        words.add(word);
                    }
                }
            }
            for (String word : words) {
                rows.add(sugg("", word, 1, ""));
            }
        } else if (kind == BOOK) {
            for (JsonObject b : objects(server.data("books"))) {
                if (string(b, "name").contains(q)) {
                    rows.add(sugg(string(b, "id"), string(b, "name"), 1, ""));
                }
            }
        } else if (kind == AUDIO || kind == ALBUM) {
            String field = kind == AUDIO ? "title" : "name";
            for (JsonObject a : objects(server.data("media_audio").getAsJsonObject().get(kind == AUDIO ? "audios" : "albums"))) {
                if (string(a, field).contains(q)) {
                    rows.add(sugg(string(a, "id"), string(a, field), 1, ""));
                }
            }
        }
        return rows;
    }

    static JsonObject sugg(String id, String keyword, int showType, String url) {
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        row.addProperty("keyword", keyword);
        row.addProperty("show_type", showType);
        row.addProperty("url", url);
        return row;
    }

    /** Whether an entry's name holds the query, or its pinyin (or the pinyin's initials) starts with it. */
    static boolean named(JsonObject entry, String q) {
        if (string(entry, "name").contains(q)) {
            return true;
        }
        String typed = q.toLowerCase(Locale.ROOT).replace(" ", "");
        if (typed.isEmpty() || !typed.matches("[a-z]+")) {
            return false;
        }
        String spelled = plain(string(entry, "name_tone_py"));
        StringBuilder initials = new StringBuilder();
        for (String syllable : spelled.split(" +")) {
            if (!syllable.isEmpty()) {
                initials.append(syllable.charAt(0));
            }
        }
        return spelled.replace(" ", "").startsWith(typed) || initials.toString().startsWith(typed);
    }

    /** Pinyin without its tone marks, in lower case: "gān cǎo" gives "gan cao". */
    static String plain(String pinyin) {
        String bare = Normalizer.normalize(pinyin, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return bare.toLowerCase(Locale.ROOT).trim();
    }

    // ---- herbs

    /** The herbs that pass the filter {"nature":[..],"taste":[..],"tag":[..],"word":..,"chan":[..]}. */
    static List<JsonObject> searchHerbs(StubServer server, JsonObject query) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        List<String> natures = strings(query.get("nature"));
        List<String> tastes = strings(query.get("taste"));
        List<String> tags = strings(query.get("tag"));
        List<String> chans = strings(query.get("chan"));
        String word = string(query, "word");
        for (JsonObject h : objects(server.data("tools_herbs"))) {
            if (!natures.isEmpty() && !natures.contains(string(h, "nature"))) {
                continue;
            }
            if (!tastes.isEmpty() && !anyOf(tastes, strings(h.get("taste")))) {
                continue;
            }
            if (!strings(h.get("tag")).containsAll(tags) || !strings(h.get("chan")).containsAll(chans)) {
                continue;
            }
            if (word != null && !word.isEmpty() && !named(h, word)) {
                continue;
            }
            JsonObject row = new JsonObject();
            for (String key : new String[]{"herb_id", "name", "name_tone_py", "img"}) {
                row.addProperty(key, string(h, key));
            }
            rows.add(row);
        }
        return rows;
    }

    static String herbName(StubServer server, String id) {
        return string(byId(server, "tools_herbs", null, "herb_id", id), "name");
    }

    static String herbPage(String id) {
        return HOST + "/shifang/herb.php?herb_id=" + id;
    }

    // ---- prescriptions and patent medicines

    static JsonObject prescData(StubServer server) {
        return server.data("tools_prescs").getAsJsonObject();
    }

    /**
     * Without a name: the first-level tags. With the name of a tag: its description, its sub-tags
     * and its prescriptions; with a sub-tag: its prescriptions.
     */
    static JsonObject prescTag(StubServer server, String name) {
        JsonObject content = new JsonObject();
        JsonArray second = new JsonArray();
        JsonArray presc = new JsonArray();
        String info = "";
        for (JsonObject tag : objects(prescData(server).get("tags"))) {
            if (name == null) {
                second.add(string(tag, "name"));
            } else if (name.equals(string(tag, "name"))) {
                info = string(tag, "info");
                for (String sub : strings(tag.get("sub"))) {
                    second.add(sub);
                }
            }
        }
        if (name != null) {
            for (JsonObject p : objects(prescData(server).get("prescs"))) {
                if (name.equals(string(p, "tag")) || name.equals(string(p, "sub"))) {
                    presc.add(listRow(p, true));
                }
            }
            content.addProperty("info", info);
            content.add("presc", presc);
        }
        content.add("secondClass", second);
        JsonObject answer = StubServer.ok();
        answer.add("content", content);
        return answer;
    }

    /** {id, name, function}; the tag lists carry the function as plain text, the others with its <br>. */
    static JsonObject listRow(JsonObject entry, boolean plainText) {
        JsonObject row = new JsonObject();
        row.addProperty("id", string(entry, "id"));
        row.addProperty("name", string(entry, "name"));
        String function = string(entry, "function");
        row.addProperty("function", plainText ? function.replace("<br>", "") : function);
        return row;
    }

    static boolean hasHerb(JsonObject entry, String herb) {
        for (JsonElement element : entry.getAsJsonArray("herbs")) {
            String name = element.isJsonObject() ? string(element.getAsJsonObject(), "name") : element.getAsString();
            if (herb.equals(name)) {
                return true;
            }
        }
        return false;
    }

    static JsonObject byId(StubServer server, String file, String member, String key, String id) {
        JsonElement data = server.data(file);
        for (JsonObject entry : objects(member == null ? data : data.getAsJsonObject().get(member))) {
            if (id.equals(string(entry, key))) {
                return entry;
            }
        }
        return null;
    }

    // ---- acupoints

    static JsonObject pointData(StubServer server) {
        return server.data("tools_points").getAsJsonObject();
    }

    static List<JsonObject> points(StubServer server) {
        return objects(pointData(server).get("points"));
    }

    static JsonObject pointRow(JsonObject p) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"point_id", "name", "name_tone_py"}) {
            row.addProperty(key, string(p, key));
        }
        return row;
    }

    static JsonObject area(StubServer server, String name) {
        for (JsonObject area : objects(pointData(server).get("areas"))) {
            if (name.equals(string(area, "name"))) {
                return area;
            }
        }
        return null;
    }

    static JsonObject disease(StubServer server, String name) {
        for (JsonObject area : objects(pointData(server).get("areas"))) {
            for (JsonObject disease : objects(area.get("diseases"))) {
                if (name.equals(string(disease, "name"))) {
                    return disease;
                }
            }
        }
        return null;
    }

    // ---- cases

    static JsonObject caseRow(JsonObject c) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"case_id", "title", "showing", "era"}) {
            row.addProperty(key, string(c, key));
        }
        return row;
    }

    static boolean caseHas(JsonObject c, String word) {
        for (String key : new String[]{"title", "showing", "disease", "doctor"}) {
            if (string(c, key).contains(word)) {
                return true;
            }
        }
        return false;
    }

    // ---- detail pages

    static void registerPages(final StubServer server) {
        server.path("/shifang/herb.php", new StubServer.Handler() {
            public Response handle(Request r) {
                JsonObject h = byId(server, "tools_herbs", null, "herb_id", r.param("herb_id", ""));
                if (h == null) {
                    return Response.notFound();
                }
                String name = string(h, "name");
                JsonObject presc = new JsonObject();
                presc.addProperty("title", "含" + name + "的方剂");
                presc.addProperty("id", string(h, "herb_id"));
                JsonObject patent = new JsonObject();
                patent.addProperty("title", "含" + name + "的中成药");
                patent.addProperty("id", string(h, "herb_id"));
                return html(name, "<p>" + string(h, "name_tone_py") + "</p>"
                        + "<p>性味：" + string(h, "nature") + "，" + join(strings(h.get("taste"))) + "</p>"
                        + "<p>归经：" + join(strings(h.get("chan"))) + "</p>"
                        + "<p>功效：" + join(strings(h.get("tag"))) + "</p>"
                        + link("showPrescriptionByHerb", presc, "含" + name + "的方剂")
                        + link("showPatentByHerb", patent, "含" + name + "的中成药"));
            }
        });
        server.path("/shifang/prescriptionDetail.php", new StubServer.Handler() {
            public Response handle(Request r) {
                JsonObject p = byId(server, "tools_prescs", "prescs", "id", r.param("presc_id", ""));
                if (p == null) {
                    return Response.notFound();
                }
                StringBuilder herbs = new StringBuilder();
                for (JsonObject herb : objects(p.get("herbs"))) {
                    herbs.append("<li>").append(string(herb, "name")).append(" ").append(string(herb, "weight")).append("</li>");
                }
                String data = attribute(p.get("herbs"));
                return html(string(p, "name"), share(string(p, "name"), string(p, "function").replace("<br>", ""))
                        + "<p>" + string(p, "function") + "</p><ul>" + herbs + "</ul>"
                        + "<p><a href=\"javascript:JSInvoker.editPrescription(JSON.stringify(" + data + "))\">用此方开方</a></p>"
                        + "<p><a href=\"javascript:JSInvoker.action('shifang', JSON.stringify(" + data + "))\">识方</a></p>");
            }
        });
        server.path("/zhongyibang/yian/patent_presc_detail/", new StubServer.Handler() {
            public Response handle(Request r) {
                JsonObject p = byId(server, "tools_patents", null, "id", r.param("id", ""));
                if (p == null) {
                    return Response.notFound();
                }
                return html(string(p, "name"), share(string(p, "name"), string(p, "function").replace("<br>", ""))
                        + "<p>【功能主治】" + string(p, "function") + "</p>"
                        + "<p>【成份】" + join(strings(p.get("herbs"))) + "</p>");
            }
        });
        server.path("/zhongyibang/autognosis/point/", new StubServer.Handler() {
            public Response handle(Request r) {
                JsonObject p = byId(server, "tools_points", "points", "point_id", r.param("id", ""));
                if (p == null) {
                    return Response.notFound();
                }
                return html(string(p, "name"), "<p>" + string(p, "name_tone_py") + "</p><p>归经：" + string(p, "chan")
                        + "</p><p>定位：" + string(p, "place") + "</p>");
            }
        });
        server.path("/zhongyibang/point/chans_detail", new StubServer.Handler() {
            public Response handle(Request r) {
                String meridian = r.param("tag", "");
                StringBuilder list = new StringBuilder();
                for (JsonObject p : points(server)) {
                    if (meridian.equals(string(p, "chan"))) {
                        list.append("<li>").append(string(p, "name")).append("</li>");
                    }
                }
                return list.length() == 0 ? Response.notFound() : html(meridian, "<ul>" + list + "</ul>");
            }
        });
        server.path("/zhongyibang/point/combine/", new StubServer.Handler() {
            public Response handle(Request r) {
                JsonObject disease = disease(server, r.param("name", ""));
                if (disease == null) {
                    return Response.notFound();
                }
                return html(string(disease, "name"), "<p>取穴：" + join(strings(disease.get("points"))) + "</p>");
            }
        });
        server.path("/zhongyibang/yian/case_detail/", new StubServer.Handler() {
            public Response handle(Request r) {
                JsonObject c = byId(server, "tools_cases", null, "case_id", r.param("id", ""));
                if (c == null) {
                    return Response.notFound();
                }
                return html(string(c, "title"), share(string(c, "title"), string(c, "showing"))
                        + "<p>" + string(c, "era") + " · " + string(c, "doctor") + "</p><p>" + string(c, "showing") + "</p>");
            }
        });
        StubServer.Handler article = new StubServer.Handler() {
            public Response handle(Request r) {
                JsonObject a = byId(server, "tools_articles", "articles", "id", r.param("id", ""));
                if (a == null) {
                    return Response.notFound();
                }
                JsonObject view = new JsonObject();
                view.addProperty("title", string(a, "title"));
                view.addProperty("summary", string(a, "body"));
                return html(string(a, "title"), "<p>" + string(a, "account") + "</p><p>" + string(a, "body") + "</p>"
                        + link("showShareView", view, "分享"));
            }
        };
        server.path("/weiwen/article/", article);
        server.path("/weiwen/share/", article);
    }

    static Response html(String title, String body) {
        return Response.text("text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
    }

    /** A script that offers the page for sharing (the app then shows its share button). */
    static String share(String title, String content) {
        JsonObject data = new JsonObject();
        data.addProperty("title", title);
        data.addProperty("content", content);
        data.addProperty("imgUrl", "");
        return "<script>if (window.JSInvoker) JSInvoker.action('share', JSON.stringify(" + data + "));</script>";
    }

    static String link(String action, JsonObject data, String text) {
        return "<p><a href=\"javascript:JSInvoker.action('" + action + "', JSON.stringify("
                + attribute(data) + "))\">" + text + "</a></p>";
    }

    /** JSON written into a double-quoted HTML attribute. */
    static String attribute(JsonElement data) {
        return data.toString().replace("&", "&amp;").replace("\"", "&quot;");
    }

    // ---- helpers

    static String query(Request r) {
        String q = r.param("query");
        return q != null ? q : r.param("querystr", "");
    }

    /** The rows from start, at most num of them, with their total. */
    static JsonObject page(List<JsonObject> rows, Request r, int defaultNum) {
        JsonObject answer = StubServer.ok();
        answer.addProperty("total", rows.size());
        answer.add("content", slice(rows, r.intParam("start", 0), r.intParam("num", defaultNum)));
        return answer;
    }

    static JsonArray slice(List<JsonObject> rows, int start, int num) {
        JsonArray array = new JsonArray();
        for (int i = Math.max(start, 0); i < rows.size() && i < start + num; i++) {
            array.add(rows.get(i));
        }
        return array;
    }

    static JsonObject json(String text) {
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    static List<JsonObject> objects(JsonElement element) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        if (element != null && element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                list.add(item.getAsJsonObject());
            }
        }
        return list;
    }

    static List<String> strings(JsonElement element) {
        List<String> list = new ArrayList<String>();
        if (element != null && element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                list.add(item.getAsString());
            }
        }
        return list;
    }

    static String string(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static boolean anyOf(List<String> wanted, List<String> have) {
        for (String one : wanted) {
            if (have.contains(one)) {
                return true;
            }
        }
        return false;
    }

    static String join(List<String> parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            text.append(text.length() == 0 ? "" : "、").append(part);
        }
        return text.toString();
    }

    static String enc(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }
}
