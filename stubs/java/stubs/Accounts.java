// Part of the stand-in for the app's server: users, their service accounts and keys, and their synced state.
package stubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Users (from users.json: userId, username, password, email, realName, accounts, sections), the
 * service accounts one can sign in to (serviceAccounts) and the keys a service sign-in hands out,
 * which expire after keyLifetimes[service] seconds (0: never). A user's state has a revision that
 * each accepted put raises.
 */
@SuppressWarnings("unchecked")
final class Accounts {
    final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    final List<Map<String, Object>> serviceAccounts;
    final Map<String, Object> keyLifetimes;
    final Feeds feeds;
    /** key → {service, username, expires (ms, 0: never)} */
    final Map<String, Map<String, Object>> keys = new HashMap<>();
    long nextUserId = 1;

    Accounts(String usersJson, Feeds feeds) {
        this.feeds = feeds;
        Map<String, Object> data = Json.parseMap(usersJson);
        this.serviceAccounts = (List<Map<String, Object>>) data.get("serviceAccounts");
        this.keyLifetimes = (Map<String, Object>) data.get("keyLifetimes");
        for (Map<String, Object> u : (List<Map<String, Object>>) data.get("users")) {
            long id = ((Number) u.get("userId")).longValue();
            this.nextUserId = Math.max(this.nextUserId, id + 1);
            for (Map<String, Object> a : (List<Map<String, Object>>) u.get("accounts")) {
                a.put("key", issueKey((String) a.get("service"), (String) a.get("username"), Boolean.TRUE.equals(a.remove("keyExpired"))));
            }
            List<Object> sections = (List<Object>) u.remove("sections");
            if (sections != null) {
                u.put("state", Json.map("revision", 1L, "modified", System.currentTimeMillis() / 1000, "syncMarker", "m1", "contents", contents(sections)));
            }
            this.users.put(String.valueOf(id), u);
        }
    }

    Map<String, Object> user(String uid) {
        return this.users.get(uid);
    }

    private Map<String, Object> userNamed(String username) {
        for (Map<String, Object> each : this.users.values()) {
            if (username != null && username.equals(each.get("username"))) {
                return each;
            }
        }
        return null;
    }

    private String issueKey(String service, String username, boolean expired) {
        long life = ((Number) this.keyLifetimes.getOrDefault(service, 0L)).longValue();
        String key = UUID.randomUUID().toString();
        this.keys.put(key, Json.map("service", service, "username", username,
                "expires", expired ? 1L : life > 0 ? System.currentTimeMillis() + life * 1000 : 0L));
        return key;
    }

    /** true when the user has an account of the service with a key that has not expired */
    boolean hasValidKey(Map<String, Object> user, String service) {
        Map<String, Object> a = user == null ? null : account(user, service);
        Map<String, Object> k = a == null ? null : this.keys.get(a.get("key"));
        long expires = k == null ? 1L : (Long) k.get("expires");
        return expires == 0 || expires > System.currentTimeMillis();
    }

    private static Map<String, Object> account(Map<String, Object> user, String service) {
        for (Map<String, Object> a : (List<Map<String, Object>>) user.get("accounts")) {
            if (service.equals(a.get("service"))) {
                return a;
            }
        }
        return null;
    }

    private Map<String, Object> serviceAccount(String service, String username) {
        for (Map<String, Object> s : this.serviceAccounts) {
            if (service.equals(s.get("service")) && username != null && username.equals(s.get("username"))) {
                return s;
            }
        }
        return null;
    }

    private static Map<String, Object> fail(int code, String message) {
        return Json.map("success", false, "code", code, "message", message);
    }

    private Map<String, Object> newUser() {
        Map<String, Object> u = Json.map("userId", this.nextUserId++, "accounts", new ArrayList<>());
        this.users.put(String.valueOf(u.get("userId")), u);
        return u;
    }

    private static boolean hasSections(Map<String, Object> u) {
        Map<String, Object> state = (Map<String, Object>) u.get("state");
        Object sections = state == null ? null : ((Map<String, Object>) state.get("contents")).get("sections");
        return sections instanceof List && !((List<?>) sections).isEmpty();
    }

    /** login, createAccount, updateAccount, removeAccount and serviceLogin */
    Map<String, Object> account(String op, String uid, Map<String, Object> body) {
        Map<String, Object> current = user(uid);
        String username = (String) body.get("username");
        String service = (String) body.get("service");
        switch (op) {
            case "login": {
                Map<String, Object> u = userNamed(username);
                if (u == null || !u.get("password").equals(body.get("password"))) {
                    return fail(1102, "The username or password is not right.");
                }
                if (current != null && current != u && hasSections(current) && !Boolean.TRUE.equals(body.get("switch"))) {
                    return fail(2100, "This account belongs to another user.");
                }
                return info(u);
            }
            case "createAccount": {
                if (username == null || username.isEmpty() || body.get("password") == null || ((String) body.get("password")).isEmpty()) {
                    return fail(1100, "A username and a password are needed.");
                }
                if (userNamed(username) != null) {
                    return fail(1101, "That username is taken.");
                }
                Map<String, Object> u = current != null && current.get("username") == null ? current : newUser();
                for (String field : new String[] {"username", "password", "email", "realName"}) {
                    u.put(field, body.get(field));
                }
                return info(u);
            }
            case "updateAccount": {
                Map<String, Object> k = this.keys.get(body.get("key"));
                if (k == null || !k.get("service").equals(service) || !k.get("username").equals(username)) {
                    return fail(1103, "The service sign-in is not valid.");
                }
                Map<String, Object> owner = null;
                for (Map<String, Object> each : this.users.values()) {
                    Map<String, Object> a = account(each, service);
                    if (a != null && username.equals(a.get("username"))) {
                        owner = each;
                    }
                }
                if (current == null) {
                    current = owner != null ? owner : newUser();
                } else if (owner != null && owner != current) {
                    ((List<?>) owner.get("accounts")).remove(account(owner, service));
                }
                List<Map<String, Object>> accounts = (List<Map<String, Object>>) current.get("accounts");
                accounts.remove(account(current, service));
                accounts.add(Json.map("service", service, "username", username, "key", body.get("key")));
                addServiceSection(current, service);
                return info(current);
            }
            case "removeAccount": {
                if (current == null) {
                    return fail(1104, "Unknown user.");
                }
                ((List<?>) current.get("accounts")).remove(account(current, service));
                return info(current);
            }
            default: {
                Map<String, Object> s = serviceAccount(service, username);
                if (s == null || !s.get("password").equals(body.get("password"))) {
                    return fail(1102, "The username or password is not right.");
                }
                return Json.map("success", true, "key", issueKey(service, username, false));
            }
        }
    }

    /** the service's section (of sections.json) joins the user's state when it is not there; a user without one gets a state */
    private void addServiceSection(Map<String, Object> u, String service) {
        Map<String, Object> section = this.feeds.find(service);
        if (section == null) {
            return;
        }
        Map<String, Object> state = (Map<String, Object>) u.computeIfAbsent("state", k -> Json.map("revision", 0L, "syncMarker", "m0", "contents", contents(new ArrayList<>())));
        List<Map<String, Object>> sections = (List<Map<String, Object>>) ((Map<String, Object>) state.get("contents")).get("sections");
        for (Map<String, Object> s : sections) {
            if (service.equals(s.get("remoteId"))) {
                return;
            }
        }
        Map<String, Object> entry = new LinkedHashMap<>(section);
        entry.remove("items");
        sections.add(entry);
        state.put("revision", ((Number) state.get("revision")).longValue() + 1);
        state.put("modified", System.currentTimeMillis() / 1000);
    }

    /** the UserInfo reply: id, flipboard and service accounts, and the state */
    private Map<String, Object> info(Map<String, Object> u) {
        List<Object> accounts = new ArrayList<>();
        List<Object> readLater = new ArrayList<>();
        if (u.get("username") != null) {
            accounts.add(Json.map("service", "flipboard", "userId", String.valueOf(u.get("userId")), "name", u.get("realName"),
                    "screenName", u.get("username"), "email", u.get("email")));
        }
        for (Map<String, Object> a : (List<Map<String, Object>>) u.get("accounts")) {
            Map<String, Object> s = serviceAccount((String) a.get("service"), (String) a.get("username"));
            Map<String, Object> out = Json.map("service", a.get("service"), "userId", s.get("userId"), "name", s.get("name"),
                    "screenName", s.get("screenName"), "email", s.get("email"), "image", s.get("image"), "profile", s.get("profile"));
            (Boolean.TRUE.equals(s.get("readLater")) ? readLater : accounts).add(out);
        }
        return Json.map("success", true, "userId", u.get("userId"), "accounts", accounts, "readLaterAccounts", readLater,
                "items", List.of(stateReply(u, -1)));
    }

    Map<String, Object> userInfo(String uid) {
        Map<String, Object> u = user(uid);
        return u == null ? Json.map("success", false, "message", "Unknown user.") : info(u);
    }

    private static Map<String, Object> stateReply(Map<String, Object> u, int revision) {
        Map<String, Object> state = (Map<String, Object>) u.get("state");
        if (state == null) {
            return Json.map("success", true, "meta", Json.map("revision", 0L, "modified", 0L), "data", new LinkedHashMap<>());
        }
        Map<String, Object> meta = Json.map("revision", state.get("revision"), "modified", state.get("modified"));
        if (((Number) state.get("revision")).intValue() == revision) {
            return Json.map("success", true, "meta", meta, "data", Json.map("unmodified", true));
        }
        return Json.map("success", true, "meta", meta, "data", Json.map("unmodified", false, "syncMarker", state.get("syncMarker"), "contents", state.get("contents")));
    }

    Map<String, Object> getState(String uid, int revision) {
        Map<String, Object> u = user(uid);
        return u == null ? Json.map("success", false, "errorMessage", "Unknown user.") : stateReply(u, revision);
    }

    /** accepts the state when its revision is the server's (or the server has none), else answers the server's */
    Map<String, Object> putState(String uid, Map<String, Object> body) {
        Map<String, Object> u = user(uid);
        if (u == null) {
            return Json.map("success", false, "errorMessage", "Unknown user.");
        }
        Map<String, Object> state = (Map<String, Object>) u.get("state");
        Map<String, Object> meta = (Map<String, Object>) body.get("meta");
        long revision = meta == null || meta.get("revision") == null ? -1 : ((Number) meta.get("revision")).longValue();
        if (state != null && revision != ((Number) state.get("revision")).longValue()) {
            Map<String, Object> reply = stateReply(u, -1);
            reply.put("success", false);
            reply.put("errorMessage", "revision conflict");
            return reply;
        }
        Map<String, Object> data = body.get("data") instanceof Map ? (Map<String, Object>) body.get("data") : new LinkedHashMap<>();
        long next = state == null ? 1 : ((Number) state.get("revision")).longValue() + 1;
        Object contents = data.get("contents") != null ? data.get("contents") : contents(new ArrayList<>());
        u.put("state", Json.map("revision", next, "modified", System.currentTimeMillis() / 1000,
                "syncMarker", data.get("syncMarker") != null ? data.get("syncMarker") : "m" + next, "contents", contents));
        return Json.map("success", true, "newRevision", next);
    }

    /** a state's contents: the sections, with no mute rules or blocked authors */
    private static Map<String, Object> contents(List<Object> sections) {
        return Json.map("sections", sections, "mutes", new ArrayList<>(), "blockedAuthors", new ArrayList<>());
    }
}
