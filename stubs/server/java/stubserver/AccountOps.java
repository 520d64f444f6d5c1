package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * The account ops of the servers' replacement: SMS codes (standing in for the SMS gateway, it
 * prints each code it sends in its log), registration, the three logins, password change, user
 * info, binding a phone or WeChat, log out, and the image upload. Accounts are kept in memory; an
 * account counts as logged in from its login until its log out. It also serves the head images
 * of the accounts and the H5 pages that Settings and Register open (about us, recommend the app,
 * the user agreement), made from stubs/server/data/account_pages.json.
 */
public class AccountOps {

    static final long CODE_LIFETIME = 5 * 60 * 1000L;
    static final long CODE_INTERVAL = 60 * 1000L;

    static class Account {
        String iuid;
        String personId;
        String phone = "";
        String secret;
        String wechat;
        String nickname;
        boolean online;
    }

    static class Code {
        String code;
        long sent;
    }

    private static final Map<String, Account> byUid = new HashMap<String, Account>();
    private static final Map<String, Code> codes = new HashMap<String, Code>();
    private static final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private static final Random random = new Random();
    private static int nextId = 1;

    /** The last SMS code sent to a phone, as the phone's owner would read it. */
    public static synchronized String lastCode(String phone) {
        Code code = codes.get(phone);
        return code == null ? null : code.code;
    }

    public static void register(StubServer server) {
        server.op("get_authcode", new StubServer.Handler() {
            public Response handle(Request r) {
                return Response.json(sendCode(r.param("uid", "")));
            }
        });
        server.op("sf_login_code", new StubServer.Handler() {
            public Response handle(Request r) {
                return Response.json(loginByCode(r.param("uid", ""), r.param("auth_code"), r.param("auth_sec")));
            }
        });
        server.op("sf_login_sec", new StubServer.Handler() {
            public Response handle(Request r) {
                return Response.json(loginBySecret(r.param("uid", ""), r.param("auth_sec")));
            }
        });
        server.op("sf_mod_sec", new StubServer.Handler() {
            public Response handle(Request r) {
                return Response.json(modifySecret(r.param("uid", ""), r.param("auth_code"), r.param("auth_sec")));
            }
        });
        server.op("sf_login_wechat", new StubServer.Handler() {
            public Response handle(Request r) {
                return Response.json(loginByWechat(r.param("uid", ""), r.param("access_token")));
            }
        });
        server.op("get_userinfo", new StubServer.Handler() {
            public Response handle(Request r) {
                return Response.json(userInfo(r.param("uid", "")));
            }
        });
        server.op("sf_bind_wechat", new StubServer.Handler() {
            public Response handle(Request r) {
                return Response.json(bindWechat(r.param("uid", ""), r.param("bind_uid", ""), r.param("access_token")));
            }
        });
        server.op("sf_bind_phone", new StubServer.Handler() {
            public Response handle(Request r) {
                return Response.json(bindPhone(r.param("uid", ""), r.param("bind_uid", ""), r.param("auth_code"), r.param("auth_sec")));
            }
        });
        server.op("sf_login_out", new StubServer.Handler() {
            public Response handle(Request r) {
                return Response.json(logout(r.param("uid", "")));
            }
        });
        server.op("yun_file_upload", new StubServer.Handler() {
            public Response handle(Request r) {
                return Response.json(upload(r.body, r.param("file_suffix", "jpg")));
            }
        });
        server.path("/upload/", new StubServer.Handler() {
            public Response handle(Request r) {
                byte[] bytes = uploaded(r.path);
                return bytes == null ? Response.notFound() : Response.bytes("image/jpeg", bytes);
            }
        });
        final File placeholder = new File(server.dataDir(), "placeholder.png");
        server.path("/head/", new StubServer.Handler() {
            public Response handle(Request r) throws Exception {
                String name = r.path.substring("/head/".length());
                String uid = name.contains(".") ? name.substring(0, name.indexOf('.')) : name;
                return hasAccount(uid) ? Response.bytes("image/png", Files.readAllBytes(placeholder.toPath())) : Response.notFound();
            }
        });
        for (final Map.Entry<String, JsonElement> page : server.data("account_pages").getAsJsonObject().entrySet()) {
            server.path(page.getKey(), new StubServer.Handler() {
                public Response handle(Request r) {
                    return r.path.equals(page.getKey()) ? Response.text("text/html; charset=utf-8", page(page.getValue().getAsJsonObject(), r)) : null;
                }
            });
        }
    }

    /** The account of a uid the app sends while that account is logged in, or null. */
    static synchronized Account account(String uid) {
        Account account = byUid.get(uid);
        return account != null && account.online ? account : null;
    }

    private static synchronized boolean hasAccount(String uid) {
        return byUid.containsKey(uid);
    }

    /** A page of account_pages.json: its title, its paragraphs, and the version the app sends. */
    static String page(JsonObject page, Request r) {
        String title = page.get("title").getAsString();
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(title)).append("</title></head><body><h1>").append(escape(title)).append("</h1>");
        for (JsonElement paragraph : page.getAsJsonArray("paragraphs")) {
            html.append("<p>").append(escape(paragraph.getAsString())).append("</p>");
        }
        if (r.param("ver") != null) {
            html.append("<p>版本 ").append(escape(r.param("ver"))).append("</p>");
        }
        return html.append("</body></html>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Account byPhone(String phone) {
        for (Account account : byUid.values()) {
            if (phone.equals(account.phone)) {
                return account;
            }
        }
        return null;
    }

    private static Account byWechat(String openId) {
        for (Account account : byUid.values()) {
            if (openId.equals(account.wechat)) {
                return account;
            }
        }
        return null;
    }

    private static Account create() {
        Account account = new Account();
        int id = nextId++;
        account.iuid = "u" + (100000 + id);
        account.personId = "p" + (100000 + id);
        byUid.put(account.iuid, account);
        return account;
    }

    static synchronized JsonObject sendCode(String phone) {
        if (!phone.matches("1\\d{10}")) {
            return StubServer.error(1);
        }
        Code last = codes.get(phone);
        long now = System.currentTimeMillis();
        if (last != null && now - last.sent < CODE_INTERVAL) {
            return StubServer.error(4);
        }
        Code code = new Code();
        code.code = String.format("%06d", random.nextInt(1000000));
        code.sent = now;
        codes.put(phone, code);
        StubServer.log("SMS to " + phone + ": 验证码 " + code.code);
        return StubServer.ok();
    }

    /** 0 when the code is the one sent to the phone and still fresh, else the errno. */
    private static int checkCode(String phone, String given) {
        Code code = codes.get(phone);
        if (code == null || given == null || !code.code.equals(given)) {
            return 13;
        }
        if (System.currentTimeMillis() - code.sent > CODE_LIFETIME) {
            return 14;
        }
        return 0;
    }

    private static JsonObject loggedIn(Account account) {
        JsonObject answer = StubServer.ok();
        answer.addProperty("uid", account.iuid);
        answer.addProperty("person_id", account.personId);
        answer.addProperty("iuid", account.iuid);
        answer.addProperty("verify_status", "0");
        account.online = true;
        return answer;
    }

    /** A code login, or a registration when a password comes with the code. */
    static synchronized JsonObject loginByCode(String phone, String code, String secret) {
        int errno = checkCode(phone, code);
        if (errno != 0) {
            return StubServer.error(errno);
        }
        Account account = byPhone(phone);
        if (account == null) {
            if (secret == null) {
                return StubServer.error(11);
            }
            account = create();
            account.phone = phone;
            account.nickname = "医生" + phone.substring(phone.length() - 4);
        }
        if (secret != null) {
            account.secret = secret;
        }
        codes.remove(phone);
        return loggedIn(account);
    }

    static synchronized JsonObject loginBySecret(String phone, String secret) {
        Account account = byPhone(phone);
        if (account == null) {
            return StubServer.error(11);
        }
        if (account.secret == null || !account.secret.equals(secret)) {
            return StubServer.error(12);
        }
        return loggedIn(account);
    }

    static synchronized JsonObject modifySecret(String phone, String code, String secret) {
        Account account = byPhone(phone);
        if (account == null) {
            return StubServer.error(11);
        }
        int errno = checkCode(phone, code);
        if (errno != 0) {
            return StubServer.error(errno);
        }
        account.secret = secret;
        codes.remove(phone);
        return loggedIn(account);
    }

    static synchronized JsonObject loginByWechat(String openId, String token) {
        if (openId.isEmpty() || token == null || token.isEmpty()) {
            return StubServer.error(0);
        }
        Account account = byWechat(openId);
        if (account == null) {
            account = create();
            account.wechat = openId;
            account.nickname = "微信用户" + account.iuid.substring(account.iuid.length() - 4);
        }
        return loggedIn(account);
    }

    static synchronized JsonObject logout(String uid) {
        Account account = account(uid);
        if (account == null) {
            return StubServer.error(11);
        }
        account.online = false;
        StubServer.log("logged out " + uid);
        return StubServer.ok();
    }

    static synchronized JsonObject userInfo(String uid) {
        Account account = account(uid);
        if (account == null) {
            return StubServer.error(11);
        }
        JsonObject content = new JsonObject();
        content.addProperty("nickname", account.nickname);
        content.addProperty("headurl", "http://img.example/head/" + account.iuid + ".jpg");
        content.addProperty("phone", account.phone);
        content.addProperty("wechat", account.wechat != null);
        JsonObject answer = StubServer.ok();
        answer.add("content", content);
        return answer;
    }

    static synchronized JsonObject bindWechat(String uid, String openId, String token) {
        Account account = account(uid);
        if (account == null) {
            return StubServer.error(11);
        }
        if (openId.isEmpty() || token == null || token.isEmpty()) {
            return StubServer.error(0);
        }
        Account other = byWechat(openId);
        if (other != null && other != account) {
            return StubServer.error(18);
        }
        account.wechat = openId;
        return StubServer.ok();
    }

    static synchronized JsonObject bindPhone(String uid, String phone, String code, String secret) {
        Account account = account(uid);
        if (account == null) {
            return StubServer.error(11);
        }
        int errno = checkCode(phone, code);
        if (errno != 0) {
            return StubServer.error(errno);
        }
        Account other = byPhone(phone);
        if (other != null && other != account) {
            return StubServer.error(19);
        }
        account.phone = phone;
        account.secret = secret;
        codes.remove(phone);
        return StubServer.ok();
    }

    static synchronized JsonObject upload(byte[] body, String suffix) {
        if (body == null || body.length == 0) {
            return StubServer.error(0);
        }
        String name = "/upload/" + (uploads.size() + 1) + "_" + System.currentTimeMillis() + "." + suffix;
        uploads.put(name, body);
        JsonObject answer = StubServer.ok();
        answer.addProperty("url", "http://img.example" + name);
        return answer;
    }

    static synchronized byte[] uploaded(String path) {
        return uploads.get(path);
    }

}
