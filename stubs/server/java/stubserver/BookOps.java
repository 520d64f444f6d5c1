package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * The book ops of the servers' replacement: the book market (zyb_search_book with its four filter
 * groups; its book suggestions are ToolOps'), a book's details, directory and text (zyb_book_detail,
 * zyb_book_dirlist, zyb_book_content; directory and text go out DESede-encoded in Base64, as the
 * app decodes them with the key its native library gives), each user's shelf (favou_list,
 * favou_add, favou_del), notes and text-error reports (ya_anno_add, ya_anno_del), the note image
 * (util/note.php) and the pages a shared book link opens. The books are read from
 * data/books.json and their text from data/books_text.json; shelves and notes are kept in memory.
 * A user is the uid the app sends, or its device (mid) when it sends none.
 */
public class BookOps {

    /** The key book directories and contents are encoded with. */
    static final String SECURE_KEY = "zyb-book-dir-content-key";

    /** One book of the data: its entry, its whole text and its directory. */
    static class Book {
        JsonObject entry;
        String text;
        JsonArray directory = new JsonArray();
    }

    private static final String[] FILTERS = {"book_type", "book_depart", "book_section", "book_author"};

    private static final Map<String, Book> books = new LinkedHashMap<String, Book>();
    // user -> (fav id -> book id), in the order added
    private static final Map<String, LinkedHashMap<String, String>> shelves = new HashMap<String, LinkedHashMap<String, String>>();
    // uid -> (note id -> the note as the app sent it)
    private static final Map<String, LinkedHashMap<String, JsonObject>> notes = new HashMap<String, LinkedHashMap<String, JsonObject>>();
    private static final List<JsonObject> corrections = new ArrayList<JsonObject>();
    private static final List<Map<String, String>> noteImages = new ArrayList<Map<String, String>>();
    private static int nextFavId = 1;

    public static void register(final StubServer server) {
        load(server);
        server.op("zyb_search_book", new StubServer.Handler() {
            public Response handle(Request r) {
                return Response.json(search(user(r), r.param("query", "{}"), r.intParam("start", 0), r.intParam("num", 10)));
            }
        });
        server.op("zyb_book_detail", new StubServer.Handler() {
            public Response handle(Request r) {
                return Response.json(detail(user(r), r.param("id")));
            }
        });
        server.op("zyb_book_dirlist", new StubServer.Handler() {
            public Response handle(Request r) {
                return Response.json(directory(r.param("id")));
            }
        });
        server.op("zyb_book_content", new StubServer.Handler() {
            public Response handle(Request r) {
                return Response.json(content(r.param("id"), r.intParam("start", 0), r.intParam("end", -1), r.param("callback_id")));
            }
        });
        server.op("favou_list", new StubServer.Handler() {
            public Response handle(Request r) {
                return Response.json(shelf(user(r), r.param("type"), r.intParam("start", 0), r.intParam("num", 100)));
            }
        });
        server.op("favou_add", new StubServer.Handler() {
            public Response handle(Request r) {
                return Response.json(addToShelf(user(r), r.param("type"), r.param("id"), r.param("callback_id")));
            }
        });
        server.op("favou_del", new StubServer.Handler() {
            public Response handle(Request r) {
                return Response.json(removeFromShelf(user(r), r.param("type"), r.param("id", "")));
            }
        });
        server.op("ya_anno_add", new StubServer.Handler() {
            public Response handle(Request r) {
                return Response.json(addNote(r.param("uid", ""), r.param("callback_id"), r.param("content")));
            }
        });
        server.op("ya_anno_del", new StubServer.Handler() {
            public Response handle(Request r) {
                return Response.json(deleteNote(r.param("uid", ""), r.param("id")));
            }
        });
        StubServer.Handler noteImage = new StubServer.Handler() {
            public Response handle(Request r) {
                return Response.json(noteImage(r.params));
            }
        };
        server.path("/util/note.php", noteImage);
        server.path("/yian/util/note.php", noteImage);
        server.path("/book/download", new StubServer.Handler() {
            public Response handle(Request r) {
                return "app.example".equals(r.host) ? sharedPage(r.param("book_id")) : null;
            }
        });
        server.path("/download", new StubServer.Handler() {
            public Response handle(Request r) {
                return "reader.example".equals(r.host) ? sharedPage(r.param("book_id")) : null;
            }
        });
    }

    /**
     * Reads the books and builds each one's text and directory: a section is its title on a line
     * of its own followed by its paragraphs, one a line, and a line break parts it from the next;
     * start and end are the section's place in the book's text, title_end where its body begins.
     */
    private static synchronized void load(StubServer server) {
        books.clear();
        JsonObject texts = server.data("books_text").getAsJsonObject();
        for (JsonElement element : server.data("books").getAsJsonArray()) {
            Book book = new Book();
            book.entry = element.getAsJsonObject();
            String id = book.entry.get("id").getAsString();
            StringBuilder text = new StringBuilder();
            int n = 0;
            for (JsonElement sectionElement : texts.getAsJsonArray(id)) {
                JsonObject section = sectionElement.getAsJsonObject();
                String title = section.get("title").getAsString();
                if (text.length() > 0) {
                    text.append('\n');
                }
                int start = text.length();
                text.append(title);
                for (JsonElement paragraph : section.getAsJsonArray("paragraphs")) {
                    text.append('\n').append(paragraph.getAsString());
                }
                JsonObject item = new JsonObject();
                item.addProperty("title", title);
                item.addProperty("tag", "");
                item.addProperty("section_num", String.valueOf(++n));
                item.addProperty("title_start", start);
                item.addProperty("title_end", start + title.length());
                item.addProperty("start", start);
                item.addProperty("end", text.length());
                item.addProperty("level", 1);
                item.addProperty("list_num", n);
                book.directory.add(item);
            }
            book.text = text.toString();
            books.put(id, book);
        }
    }

    private static String user(Request r) {
        String uid = r.param("uid");
        return uid != null && uid.length() > 0 ? uid : "mid:" + r.param("mid", "");
    }

    /** The book as the app parses it, with the user's fav id ("0" when it is not on the shelf). */
    private static JsonObject bookJson(Book book, String user) {
        JsonObject json = new JsonObject();
        for (String key : new String[]{"id", "book_name", "name", "img", "type", "info", "author", "dynasty", "abs", "createTime", "grade"}) {
            json.add(key, book.entry.get(key));
        }
        json.addProperty("favou_id", favId(user, book.entry.get("id").getAsString()));
        return json;
    }

    private static String favId(String user, String bookId) {
        LinkedHashMap<String, String> shelf = shelves.get(user);
        if (shelf != null) {
            for (Map.Entry<String, String> entry : shelf.entrySet()) {
                if (entry.getValue().equals(bookId)) {
                    return entry.getKey();
                }
            }
        }
        return "0";
    }

    /**
     * A book matches when, for each group the query names, one of its values is among the
     * group's choices (the author group is matched against the book's author).
     */
    static synchronized JsonObject search(String user, String query, int start, int num) {
        JsonObject filters;
        try {
            filters = JsonParser.parseString(query).getAsJsonObject();
        } catch (Exception e) {
            return StubServer.error(0);
        }
        List<Book> found = new ArrayList<Book>();
        for (Book book : books.values()) {
            boolean match = true;
            for (String group : FILTERS) {
                JsonArray chosen = filters.has(group) ? filters.getAsJsonArray(group) : null;
                if (chosen == null || chosen.size() == 0) {
                    continue;
                }
                JsonArray values;
                if ("book_author".equals(group)) {
                    values = new JsonArray();
                    values.add(book.entry.get("author"));
                } else {
                    values = book.entry.getAsJsonArray(group);
                }
                boolean any = false;
                for (JsonElement value : values) {
                    any |= chosen.contains(value);
                }
                match &= any;
            }
            if (match) {
                found.add(book);
            }
        }
        JsonArray content = new JsonArray();
        for (int i = Math.max(start, 0); i < found.size() && i < start + num; i++) {
            content.add(bookJson(found.get(i), user));
        }
        JsonObject answer = StubServer.ok();
        answer.addProperty("total_num", found.size());
        answer.add("content", content);
        return answer;
    }

    static synchronized JsonObject detail(String user, String id) {
        Book book = books.get(id);
        if (book == null) {
            return StubServer.error(0);
        }
        JsonObject answer = StubServer.ok();
        answer.add("content", bookJson(book, user));
        return answer;
    }

    static synchronized JsonObject directory(String id) {
        Book book = books.get(id);
        if (book == null) {
            return StubServer.error(0);
        }
        JsonObject answer = StubServer.ok();
        answer.addProperty("content", encode(book.directory.toString()));
        return answer;
    }

    /** The text from start to end, or to the end of the book when no end is given. */
    static synchronized JsonObject content(String id, int start, int end, String callbackId) {
        Book book = books.get(id);
        if (end < 0) {
            end = book == null ? 0 : book.text.length();
        }
        if (book == null || start < 0 || start > end || end > book.text.length()) {
            return StubServer.error(0);
        }
        JsonObject answer = StubServer.ok();
        if (callbackId != null) {
            answer.addProperty("callback_id", Integer.parseInt(callbackId));
        }
        answer.addProperty("content", encode(book.text.substring(start, end)));
        return answer;
    }

    /** The user's books, the one added last first. */
    static synchronized JsonObject shelf(String user, String type, int start, int num) {
        if (!"book".equals(type)) {
            return StubServer.error(0);
        }
        List<String> ids = new ArrayList<String>();
        LinkedHashMap<String, String> shelf = shelves.get(user);
        if (shelf != null) {
            ids.addAll(shelf.values());
        }
        JsonArray content = new JsonArray();
        for (int i = ids.size() - 1 - Math.max(start, 0); i >= 0 && content.size() < num; i--) {
            content.add(bookJson(books.get(ids.get(i)), user));
        }
        JsonObject answer = StubServer.ok();
        answer.add("content", content);
        return answer;
    }

    /** Puts the book on the user's shelf, or gives its fav id when it is there already. */
    public static synchronized JsonObject addToShelf(String user, String type, String bookId, String callbackId) {
        if (!"book".equals(type) || !books.containsKey(bookId)) {
            return StubServer.error(0);
        }
        String favId = favId(user, bookId);
        if ("0".equals(favId)) {
            favId = String.valueOf(nextFavId++);
            LinkedHashMap<String, String> shelf = shelves.get(user);
            if (shelf == null) {
                shelf = new LinkedHashMap<String, String>();
                shelves.put(user, shelf);
            }
            shelf.put(favId, bookId);
        }
        JsonObject content = new JsonObject();
        content.addProperty("id", favId);
        JsonObject answer = StubServer.ok();
        if (callbackId != null) {
            answer.addProperty("callback_id", Integer.parseInt(callbackId));
        }
        answer.add("content", content);
        return answer;
    }

    /** Takes the fav ids ("12;34") off the user's shelf; refused when none of them is there. */
    static synchronized JsonObject removeFromShelf(String user, String type, String favIds) {
        LinkedHashMap<String, String> shelf = shelves.get(user);
        if (!"book".equals(type) || shelf == null) {
            return StubServer.error(0);
        }
        boolean removed = false;
        for (String favId : favIds.split(";")) {
            removed |= shelf.remove(favId) != null;
        }
        return removed ? StubServer.ok() : StubServer.error(0);
    }

    /**
     * Keeps a note of a logged-in user under its id (a later one with the same id replaces it),
     * or a text-error report (type "correct") from anyone.
     */
    static synchronized JsonObject addNote(String uid, String callbackId, String content) {
        JsonObject note;
        try {
            note = JsonParser.parseString(content).getAsJsonObject();
        } catch (Exception e) {
            return StubServer.error(0);
        }
        if (!note.has("id") || !note.has("resource_id")) {
            return StubServer.error(0);
        }
        if ("correct".equals(note.get("type").getAsString())) {
            note.addProperty("uid", uid);
            corrections.add(note);
        } else {
            if (AccountOps.account(uid) == null) {
                return StubServer.error(11);
            }
            LinkedHashMap<String, JsonObject> userNotes = notes.get(uid);
            if (userNotes == null) {
                userNotes = new LinkedHashMap<String, JsonObject>();
                notes.put(uid, userNotes);
            }
            userNotes.put(note.get("id").getAsString(), note);
        }
        JsonObject answer = StubServer.ok();
        answer.addProperty("callback_id", callbackId);
        return answer;
    }

    /** Drops a note of a logged-in user; a note it doesn't hold counts as dropped. */
    static synchronized JsonObject deleteNote(String uid, String id) {
        if (AccountOps.account(uid) == null || id == null) {
            return StubServer.error(11);
        }
        LinkedHashMap<String, JsonObject> userNotes = notes.get(uid);
        if (userNotes != null) {
            userNotes.remove(id);
        }
        return StubServer.ok();
    }

    /** Makes the picture of a note (the quoted text is needed) and answers its address. */
    static synchronized JsonObject noteImage(Map<String, String> params) {
        String text = params.get("text");
        if (text == null || text.length() == 0) {
            return StubServer.error(0);
        }
        noteImages.add(new HashMap<String, String>(params));
        JsonObject answer = StubServer.ok();
        answer.addProperty("url", "http://img.example/note/" + noteImages.size() + ".png");
        return answer;
    }

    /** The page a shared book link opens. */
    static synchronized Response sharedPage(String id) {
        Book book = id == null ? null : books.get(id);
        if (book == null) {
            return Response.notFound();
        }
        String name = book.entry.get("book_name").getAsString();
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body>"
                + "<h1>" + name + "</h1><p>" + book.entry.get("dynasty").getAsString() + " "
                + book.entry.get("author").getAsString() + "</p><p>"
                + book.entry.get("abs").getAsString().replace("\\n", "<br>") + "</p>"
                + "<p>下载应用，阅读全书</p></body></html>";
        return Response.text("text/html; charset=utf-8", html);
    }

    static String encode(String text) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DESede");
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, factory.generateSecret(new DESedeKeySpec(SECURE_KEY.getBytes(StandardCharsets.UTF_8))));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // What the tests read back: what the server now holds.

    /** The book ids on a user's shelf, the one added last first. */
    public static synchronized List<String> shelfOf(String user) {
        List<String> ids = new ArrayList<String>();
        LinkedHashMap<String, String> shelf = shelves.get(user);
        if (shelf != null) {
            for (String id : shelf.values()) {
                ids.add(0, id);
            }
        }
        return ids;
    }

    /** A logged-in user's notes, as the app sent them. */
    public static synchronized List<JsonObject> notesOf(String uid) {
        LinkedHashMap<String, JsonObject> userNotes = notes.get(uid);
        return userNotes == null ? new ArrayList<JsonObject>() : new ArrayList<JsonObject>(userNotes.values());
    }

    /** The text-error reports received. */
    public static synchronized List<JsonObject> corrections() {
        return new ArrayList<JsonObject>(corrections);
    }

    /** The text of a book, as its sections cut it. */
    public static synchronized String text(String id) {
        return books.get(id).text;
    }

    /** Empties the shelves and notes, so that each test starts from its own state. */
    public static synchronized void reset() {
        shelves.clear();
        notes.clear();
        corrections.clear();
        noteImages.clear();
    }
}
