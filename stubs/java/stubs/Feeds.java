// Part of the stand-in for the app's server: section feeds (from sections.json) and search.
package stubs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The sections of sections.json (remoteId, unreadRemoteId, title, service, isPrivate, imageUrl,
 * items), each section's items kept newest first. A private section needs the user's account of
 * its service with a live key, else its feed ends with "relogin". The cover stories section has no
 * items of its own: it gathers the newest items of the public sections the user follows (all public
 * sections when the user follows none of them).
 */
@SuppressWarnings("unchecked")
final class Feeds {
    static final String COVER = "auth/flipboard/coverstories";
    static final int PAGE = 8;
    final StubServer server;
    final List<Map<String, Object>> sections;

    Feeds(StubServer server, String sectionsJson) {
        this.server = server;
        this.sections = (List<Map<String, Object>>) Json.parseMap(sectionsJson).get("sections");
        for (Map<String, Object> s : this.sections) {
            List<Map<String, Object>> items = (List<Map<String, Object>>) s.computeIfAbsent("items", k -> new ArrayList<>());
            items.sort(newestFirst());
            for (Map<String, Object> item : items) {
                item.putIfAbsent("sectionInfo", Json.map("remoteId", s.get("remoteId"), "title", s.get("title"), "service", s.get("service")));
            }
        }
    }

    private static Comparator<Map<String, Object>> newestFirst() {
        return Comparator.comparingLong((Map<String, Object> m) -> ((Number) m.get("dateCreated")).longValue()).reversed();
    }

    Map<String, Object> find(String remoteId) {
        for (Map<String, Object> s : this.sections) {
            if (s.get("remoteId").equals(remoteId) || remoteId.equals(s.get("unreadRemoteId"))) {
                return s;
            }
        }
        return null;
    }

    /** begin, up to PAGE items after the given one (newest first), end; null for an unknown section */
    List<Object> feed(Map<String, Object> user, String remoteId, String after) {
        Map<String, Object> s = remoteId == null ? null : find(remoteId);
        if (s == null) {
            return null;
        }
        List<Object> out = new ArrayList<>();
        out.add(Json.map("type", "begin", "sectionInfo", Json.map("remoteId", s.get("remoteId"), "unreadRemoteId", s.get("unreadRemoteId"),
                "service", s.get("service"), "isPrivate", Boolean.TRUE.equals(s.get("isPrivate")), "title", s.get("title"), "imageUrl", s.get("imageUrl"))));
        if (Boolean.TRUE.equals(s.get("isPrivate")) && !this.server.accounts.hasValidKey(user, (String) s.get("service"))) {
            out.add(Json.map("type", "end", "action", "relogin", "reloginService", Json.map("id", s.get("service"))));
            return out;
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> item : COVER.equals(remoteId) ? coverItems(user) : (List<Map<String, Object>>) s.get("items")) {
            if (!remoteId.equals(s.get("unreadRemoteId")) || !Boolean.TRUE.equals(item.get("isRead"))) {
                items.add(item);
            }
        }
        int start = 0;
        if (after != null) {
            while (start < items.size() && !after.equals(items.get(start).get("id"))) {
                start++;
            }
            start++;
        }
        int end = Math.min(items.size(), start + PAGE);
        out.addAll(items.subList(Math.min(start, end), end));
        out.add(Json.map("type", "end", "eof", end >= items.size()));
        return out;
    }

    private List<Map<String, Object>> coverItems(Map<String, Object> user) {
        List<String> followed = new ArrayList<>();
        Map<String, Object> state = user == null ? null : (Map<String, Object>) user.get("state");
        List<Map<String, Object>> tocs = state == null ? null : (List<Map<String, Object>>) ((Map<String, Object>) state.get("contents")).get("sections");
        for (Map<String, Object> toc : tocs == null ? List.<Map<String, Object>>of() : tocs) {
            followed.add(String.valueOf(toc.get("remoteId")));
        }
        List<Map<String, Object>> publicSections = new ArrayList<>(), followedPublic = new ArrayList<>();
        for (Map<String, Object> s : this.sections) {
            if (!Boolean.TRUE.equals(s.get("isPrivate")) && !COVER.equals(s.get("remoteId"))) {
                publicSections.add(s);
                if (followed.contains(s.get("remoteId"))) {
                    followedPublic.add(s);
                }
            }
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> s : followedPublic.isEmpty() ? publicSections : followedPublic) {
            List<Map<String, Object>> own = (List<Map<String, Object>>) s.get("items");
            items.addAll(own.subList(0, Math.min(3, own.size())));
        }
        items.sort(newestFirst());
        return items;
    }

    /** items/<id>.html: the item as a web page (its link target); null when there is no such item */
    String page(String path) {
        String id = path.substring("items/".length()).replace(".html", "");
        for (Map<String, Object> s : this.sections) {
            for (Map<String, Object> item : (List<Map<String, Object>>) s.get("items")) {
                if (id.equals(item.get("id"))) {
                    return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + item.getOrDefault("title", s.get("title"))
                            + "</title></head><body><h1>" + item.getOrDefault("title", "") + "</h1><p>" + item.getOrDefault("author", "")
                            + "</p>" + item.getOrDefault("text", "") + "</body></html>";
                }
            }
        }
        return null;
    }

    /** the sections and services whose title or id holds the text (any case) */
    List<Object> search(String text) throws IOException {
        String q = text.trim().toLowerCase(Locale.ROOT);
        List<Object> out = new ArrayList<>();
        if (q.isEmpty()) {
            return out;
        }
        for (Map<String, Object> s : this.sections) {
            if (!COVER.equals(s.get("remoteId")) && (matches(s.get("title"), q) || matches(s.get("remoteId"), q))) {
                out.add(Json.map("remoteId", s.get("remoteId"), "title", s.get("title"), "service", s.get("service"), "imageUrl", s.get("imageUrl")));
            }
        }
        Map<String, Object> catalog = Json.parseMap(StubServer.read(new File(this.server.dir, "services.json")));
        for (Map<String, Object> s : (List<Map<String, Object>>) catalog.get("services")) {
            boolean listed = false;
            for (Object o : out) {
                listed |= s.get("id").equals(((Map<String, Object>) o).get("remoteId"));
            }
            if (!listed && (matches(s.get("id"), q) || matches(s.get("displayName"), q))) {
                out.add(Json.map("remoteId", s.get("id"), "title", s.get("displayName"), "service", s.get("id"), "imageUrl", s.get("imageUrl")));
            }
        }
        return out;
    }

    private static boolean matches(Object field, String q) {
        return field != null && field.toString().toLowerCase(Locale.ROOT).contains(q);
    }
}
