package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * The audio and video ops of the servers' replacement: audio categories, albums by category
 * (paged), an album with its audio, one audio with its neighbours, the audio and video search
 * suggestions, video categories and videos by tag (paged), a video's page, and the media files
 * themselves (tiny placeholders: a second of silent MP3 for a lecture, an empty MP4 box for a
 * video) answering HEAD and Range requests. It also stands in for the video-address service at
 * v.evrovan.com/playservice/: that service commands the client to fetch pages until it knows the
 * address; this stand-in answers at once with the address from the data ("finish"), and with
 * "error" for a page it doesn't know. Albums, audio and videos are read from
 * stubs/server/data/media_audio.json and media_video.json.
 */
public class MediaOps {

    /** Rows per section in the combined audio suggestions, and in a one-type suggestion list. */
    static final int SECTION_ROWS = 3;
    static final int LIST_ROWS = 15;

    /** One MPEG-1 Layer III frame (128 kbit/s, 44.1 kHz, mono) is 417 bytes; 48 are about a second. */
    private static final int MP3_FRAME = 417;
    private static final int MP3_FRAMES = 48;

    public static void register(StubServer server) {
        final JsonObject audio = server.data("media_audio").getAsJsonObject();
        final JsonObject video = server.data("media_video").getAsJsonObject();

        server.op("zyb_audio_cate", new StubServer.Handler() {
            public Response handle(Request r) {
                return Response.json(content(audio.get("categories")));
            }
        });
        server.op("zyb_audio_album_list", new StubServer.Handler() {
            public Response handle(Request r) {
                return Response.json(content(albumList(audio, r.param("type", ""),
                        r.intParam("start", 0), r.intParam("num", 20))));
            }
        });
        server.op("zyb_audio_album_detail", new StubServer.Handler() {
            public Response handle(Request r) {
                return Response.json(albumDetail(audio, r.param("id", ""), r.intParam("start", 0), r.intParam("num", -1)));
            }
        });
        server.op("zyb_audio_detail", new StubServer.Handler() {
            public Response handle(Request r) {
                return Response.json(audioDetail(audio, r.param("id", "")));
            }
        });
        server.op("zyb_video_cate", new StubServer.Handler() {
            public Response handle(Request r) {
                return Response.json(content(video.get("categories")));
            }
        });
        server.op("zyb_video_list", new StubServer.Handler() {
            public Response handle(Request r) {
                return Response.json(content(videoList(video, r.param("tag", ""),
                        r.intParam("start", 0), r.intParam("num", 20))));
            }
        });
        server.path("/tcm_sugg", new StubServer.Handler() {
            public Response handle(Request r) {
                JsonObject answer = suggestions(audio, video, r.param("reqtype", ""), r.param("query", ""));
                return answer == null ? null : Response.json(answer);
            }
        });
        server.path("/zhongyibang/yian/video_detail/", new StubServer.Handler() {
            public Response handle(Request r) {
                String page = videoPage(video, r.param("id", ""));
                return page == null ? Response.notFound() : Response.text("text/html; charset=utf-8", page);
            }
        });
        server.path("/media/", new StubServer.Handler() {
            public Response handle(Request r) {
                return media(audio, video, r);
            }
        });
        server.path("/playservice/", new StubServer.Handler() {
            public Response handle(Request r) {
                return Response.json(detect(video, r.param("data")));
            }
        });
    }

    static JsonObject content(JsonElement content) {
        JsonObject answer = StubServer.ok();
        answer.add("content", content);
        return answer;
    }

    private static String str(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private static JsonArray page(List<JsonObject> rows, int start, int num) {
        JsonArray array = new JsonArray();
        for (int i = Math.max(start, 0); i < rows.size() && (num < 0 || array.size() < num); i++) {
            array.add(rows.get(i));
        }
        return array;
    }

    private static boolean matches(String text, String query) {
        return !query.isEmpty() && text.toLowerCase().contains(query.toLowerCase());
    }

    // ---- audio ----

    static JsonObject findAlbum(JsonObject audio, String id) {
        for (JsonElement album : audio.getAsJsonArray("albums")) {
            if (id.equals(str(album.getAsJsonObject(), "id"))) {
                return album.getAsJsonObject();
            }
        }
        return null;
    }

    /** The audio of an album in album order. */
    static List<JsonObject> albumAudios(JsonObject audio, String albumId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement element : audio.getAsJsonArray("audios")) {
            if (albumId.equals(str(element.getAsJsonObject(), "album_id"))) {
                list.add(element.getAsJsonObject());
            }
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return a.get("album_pos").getAsInt() - b.get("album_pos").getAsInt();
            }
        });
        return list;
    }

    static JsonObject albumInfo(JsonObject audio, JsonObject album) {
        JsonObject info = new JsonObject();
        info.addProperty("id", str(album, "id"));
        info.addProperty("name", str(album, "name"));
        info.addProperty("summary", str(album, "summary"));
        info.addProperty("favou_id", str(album, "favou_id"));
        info.addProperty("img", str(album, "img"));
        info.addProperty("total_audio_num", albumAudios(audio, str(album, "id")).size());
        info.addProperty("class_name", str(album, "class_name"));
        return info;
    }

    /** An audio as the app reads it; its picture and class are its album's. */
    static JsonObject audioInfo(JsonObject album, JsonObject item) {
        JsonObject info = new JsonObject();
        info.addProperty("id", str(item, "id"));
        info.addProperty("title", str(item, "title"));
        info.addProperty("img", str(album, "img"));
        info.addProperty("class_name", str(album, "class_name"));
        info.addProperty("album_pos", item.get("album_pos").getAsInt());
        info.addProperty("url", str(item, "url"));
        info.addProperty("duration", item.get("duration").getAsInt());
        info.addProperty("playnum", item.get("playnum").getAsInt());
        info.addProperty("album_id", str(album, "id"));
        return info;
    }

    /** Albums of a category ("" for all), paged. */
    static JsonArray albumList(JsonObject audio, String type, int start, int num) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement element : audio.getAsJsonArray("albums")) {
            JsonObject album = element.getAsJsonObject();
            if (type.isEmpty() || type.equals(str(album, "class_name"))) {
                JsonObject row = new JsonObject();
                row.addProperty("id", str(album, "id"));
                row.addProperty("name", str(album, "name"));
                row.addProperty("class_name", str(album, "class_name"));
                row.addProperty("playnum", album.get("playnum").getAsInt());
                row.addProperty("img", str(album, "img"));
                row.addProperty("summary", str(album, "summary"));
                rows.add(row);
            }
        }
        return page(rows, start, num);
    }

    /** An album and its audio; all of it, or a page when num is given. */
    static JsonObject albumDetail(JsonObject audio, String id, int start, int num) {
        JsonObject album = findAlbum(audio, id);
        if (album == null) {
            return StubServer.error(0);
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject item : albumAudios(audio, id)) {
            rows.add(audioInfo(album, item));
        }
        JsonObject content = new JsonObject();
        content.add("album_info", albumInfo(audio, album));
        content.add("album_audios", page(rows, start, num));
        return content(content);
    }

    /** One audio with its album and the ids of the audio before and after it in the album. */
    static JsonObject audioDetail(JsonObject audio, String id) {
        for (JsonElement element : audio.getAsJsonArray("audios")) {
            JsonObject item = element.getAsJsonObject();
            if (!id.equals(str(item, "id"))) {
                continue;
            }
            JsonObject album = findAlbum(audio, str(item, "album_id"));
            List<JsonObject> siblings = albumAudios(audio, str(album, "id"));
            int index = siblings.indexOf(item);
            JsonObject content = new JsonObject();
            content.add("album_info", albumInfo(audio, album));
            if (index > 0) {
                JsonObject pre = new JsonObject();
                pre.addProperty("id", str(siblings.get(index - 1), "id"));
                content.add("pre_audio_info", pre);
            }
            if (index < siblings.size() - 1) {
                JsonObject next = new JsonObject();
                next.addProperty("id", str(siblings.get(index + 1), "id"));
                content.add("next_audio_info", next);
            }
            content.add("audio_info", audioInfo(album, item));
            return content(content);
        }
        return StubServer.error(0);
    }

    // ---- video ----

    static JsonObject findVideo(JsonObject video, String id) {
        for (JsonElement element : video.getAsJsonArray("videos")) {
            if (id.equals(str(element.getAsJsonObject(), "video_id"))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    static String videoPageUrl(String id) {
        return "http://tcm.example/zhongyibang/yian/video_detail/?id=" + id;
    }

    /** Videos with a tag ("" for all), paged. */
    static JsonArray videoList(JsonObject video, String tag, int start, int num) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement element : video.getAsJsonArray("videos")) {
            JsonObject item = element.getAsJsonObject();
            if (tag.isEmpty() || tag.equals(str(item, "tag"))) {
                JsonObject row = new JsonObject();
                row.addProperty("video_id", str(item, "video_id"));
                row.addProperty("imagelink", str(item, "imagelink"));
                row.addProperty("duration", str(item, "duration"));
                row.addProperty("playnum", str(item, "playnum"));
                row.addProperty("title", str(item, "title"));
                rows.add(row);
            }
        }
        return page(rows, start, num);
    }

    /**
     * A video's page: its title and speaker, and the script that hands the page's bridge the
     * address of the video's page on the video site (videoInfo) and plays it on a tap (videoPlay).
     */
    static String videoPage(JsonObject video, String id) {
        JsonObject item = findVideo(video, id);
        if (item == null) {
            return null;
        }
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + str(item, "title") + "</title>\n"
                + "<script>\n"
                + "window.onload = function () { JSInvoker.action('videoInfo', '" + str(item, "page") + "'); };\n"
                + "function play() { JSInvoker.action('videoPlay', ''); }\n"
                + "</script></head>\n<body>\n"
                + "<h1>" + str(item, "title") + "</h1>\n"
                + "<p>主讲：" + str(item, "expert") + "　时长：" + str(item, "duration") + "</p>\n"
                + "<div onclick=\"play()\">播放视频</div>\n"
                + "</body></html>\n";
    }

    // ---- suggestions ----

    private static JsonObject sugg(String id, String keyword, int showType, String url) {
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        row.addProperty("keyword", keyword);
        row.addProperty("show_type", showType);
        if (url != null) {
            row.addProperty("url", url);
        }
        return row;
    }

    private static List<JsonObject> audioMatches(JsonObject audio, String query) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement element : audio.getAsJsonArray("audios")) {
            JsonObject item = element.getAsJsonObject();
            if (matches(str(item, "title"), query)) {
                rows.add(sugg(str(item, "id"), str(item, "title"), 1, null));
            }
        }
        return rows;
    }

    private static List<JsonObject> albumMatches(JsonObject audio, String query) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement element : audio.getAsJsonArray("albums")) {
            JsonObject album = element.getAsJsonObject();
            if (matches(str(album, "name"), query)) {
                rows.add(sugg(str(album, "id"), str(album, "name"), 1, null));
            }
        }
        return rows;
    }

    private static List<JsonObject> videoMatches(JsonObject video, String query) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement element : video.getAsJsonArray("videos")) {
            JsonObject item = element.getAsJsonObject();
            if (matches(str(item, "title"), query) || matches(str(item, "expert"), query)) {
                rows.add(sugg(str(item, "video_id"), str(item, "title"), 0, videoPageUrl(str(item, "video_id"))));
            }
        }
        return rows;
    }

    private static JsonObject list(List<JsonObject> rows) {
        JsonObject answer = StubServer.ok();
        answer.addProperty("total", rows.size());
        answer.add("content", page(rows, 0, LIST_ROWS));
        return answer;
    }

    private static JsonObject section(String type, List<JsonObject> rows) {
        JsonObject section = new JsonObject();
        section.addProperty("type", type);
        section.addProperty("main_type", "有声讲堂");
        section.addProperty("total", rows.size());
        section.addProperty("more", rows.size() > SECTION_ROWS ? 1 : 0);
        section.add("content", page(rows, 0, SECTION_ROWS));
        return section;
    }

    /**
     * Suggestions for the audio and video searches; null for the other kinds, which other areas
     * answer. ya_audio_combine is sectioned (audio, then albums); the others are plain lists.
     */
    static JsonObject suggestions(JsonObject audio, JsonObject video, String reqtype, String query) {
        query = query.trim();
        if ("ya_audio_combine".equals(reqtype)) {
            JsonArray sections = new JsonArray();
            sections.add(section("有声讲堂", audioMatches(audio, query)));
            sections.add(section("专辑", albumMatches(audio, query)));
            return content(sections);
        } else if ("ya_audio".equals(reqtype)) {
            return list(audioMatches(audio, query));
        } else if ("ya_audio_album".equals(reqtype)) {
            return list(albumMatches(audio, query));
        } else if ("ya_video_expert".equals(reqtype)) {
            return list(videoMatches(video, query));
        }
        return null;
    }

    // ---- media files ----

    /** A second of silence: MPEG-1 Layer III frames with empty side information and data. */
    static byte[] silentMp3() {
        byte[] bytes = new byte[MP3_FRAME * MP3_FRAMES];
        for (int i = 0; i < MP3_FRAMES; i++) {
            int at = i * MP3_FRAME;
            bytes[at] = (byte) 0xFF;
            bytes[at + 1] = (byte) 0xFB;
            bytes[at + 2] = (byte) 0x90;
            bytes[at + 3] = (byte) 0xC4;
        }
        return bytes;
    }

    /** Just an MP4 file-type box: enough to stand for a video that no one here decodes. */
    static byte[] emptyMp4() {
        return new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
    }

    static boolean knownUrl(JsonArray items, String field, String path) {
        for (JsonElement element : items) {
            if (str(element.getAsJsonObject(), field).endsWith(path)) {
                return true;
            }
        }
        return false;
    }

    /** A lecture or video file: whole, or the byte range asked for (206), or just its headers. */
    static Response media(JsonObject audio, JsonObject video, Request r) {
        byte[] file;
        String type;
        if (r.path.startsWith("/media/audio/") && knownUrl(audio.getAsJsonArray("audios"), "url", r.path)) {
            file = silentMp3();
            type = "audio/mpeg";
        } else if (r.path.startsWith("/media/video/") && knownUrl(video.getAsJsonArray("videos"), "video", r.path)) {
            file = emptyMp4();
            type = "video/mp4";
        } else {
            return Response.notFound();
        }
        Response response;
        String range = r.headers.get("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring("bytes=".length()).split("-", -1);
            int first = Integer.parseInt(bounds[0].trim());
            int last = bounds.length > 1 && !bounds[1].trim().isEmpty()
                    ? Math.min(Integer.parseInt(bounds[1].trim()), file.length - 1) : file.length - 1;
            if (first >= file.length || first > last) {
                response = new Response(416, type, new byte[0]);
                response.headers.put("Content-Range", "bytes */" + file.length);
                return response;
            }
            byte[] part = new byte[last - first + 1];
            System.arraycopy(file, first, part, 0, part.length);
            response = new Response(206, type, part);
            response.headers.put("Content-Range", "bytes " + first + "-" + last + "/" + file.length);
        } else {
            response = Response.bytes(type, file);
        }
        response.headers.put("Accept-Ranges", "bytes");
        if ("HEAD".equals(r.method)) {
            // a HEAD answer has the length of the body it would send, but no body
            Response head = new Response(response.status, type, new byte[0]);
            head.headers.putAll(response.headers);
            head.headers.put("Content-Length", String.valueOf(response.body.length));
            return head;
        }
        return response;
    }

    // ---- the video-address service ----

    private static JsonObject detectAnswer(String type, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("type", type);
        answer.addProperty("message", message);
        answer.add("appendix", new JsonObject());
        return answer;
    }

    /**
     * The client posts data=<request JSON> whose resource.url is the page of a video on a video
     * site. A page of a video in the data is answered with that video's address at once; any
     * other page, or a request without a resource, gets "error".
     */
    static JsonObject detect(JsonObject video, String data) {
        String page = null;
        try {
            JsonObject request = JsonParser.parseString(data).getAsJsonObject();
            page = str(request.getAsJsonObject("resource"), "url");
        } catch (Exception e) {
            return detectAnswer("error", "bad request");
        }
        for (JsonElement element : video.getAsJsonArray("videos")) {
            JsonObject item = element.getAsJsonObject();
            if (page.equals(str(item, "page"))) {
                JsonObject answer = detectAnswer("finish", "");
                JsonArray videos = new JsonArray();
                videos.add(str(item, "video"));
                JsonObject result = new JsonObject();
                result.add("videos", videos);
                JsonArray results = new JsonArray();
                results.add(result);
                answer.add("result_data", results);
                return answer;
            }
        }
        return detectAnswer("error", "unsupported page");
    }
}
