// Stand-in for Jira's REST API v2 (Jira Server/Data Center): serves, under /rest/api/2, the calls
// that JiraRestUtil makes, from in-memory state seeded from stubs/jira/jira-data.json.
package standin.jira;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every answer is computed from the seed data and from what earlier calls changed. Tests use
 * {@code JiraStandIn.start(0)}; main takes an optional port (default 8090) and data file.
 */
public class JiraStandIn {
    private static final ObjectMapper M = new ObjectMapper();
    private static final DateTimeFormatter TS =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ").withZone(ZoneOffset.UTC);
    private static final Pattern JQL_TOKEN =
            Pattern.compile("\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|'[^']*'|!=|[(),=]|[^\\s(),=!\"']+)");
    private static final Comparator<ObjectNode> KEY_ORDER = Comparator
            .comparing((ObjectNode i) -> prefix(i.get("key").asText()))
            .thenComparingInt(i -> number(i.get("key").asText()));

    private final HttpServer server;
    private final ObjectNode data;
    private final Map<String, ObjectNode> issues = new LinkedHashMap<>();
    private final String base;
    private volatile int pageLimit;

    private record Reply(int status, JsonNode body) {
    }

    /** Ends a request with Jira's error body. */
    private static final class Fail extends RuntimeException {
        final int status;
        final JsonNode body;

        Fail(int status, List<String> messages, Map<String, String> errors) {
            this.status = status;
            this.body = obj("errorMessages", messages, "errors", errors);
        }
    }

    /** A create field value that Jira would reject. */
    private static final class Invalid extends RuntimeException {
        Invalid(String message) {
            super(message);
        }
    }

    private JiraStandIn(int port, Path dataFile) throws IOException {
        data = (ObjectNode) M.readTree(dataFile.toFile());
        pageLimit = data.path("pageLimit").asInt(50);
        data.get("issues").forEach(i -> issues.put(i.get("key").asText(), (ObjectNode) i));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.start();
    }

    /** Starts on the port (0 = a free one) with fresh state from stubs/jira/jira-data.json. */
    public static JiraStandIn start(int port) throws IOException {
        return start(port, Path.of("stubs/jira/jira-data.json"));
    }

    public static JiraStandIn start(int port, Path dataFile) throws IOException {
        return new JiraStandIn(port, dataFile);
    }

    public String url() {
        return base;
    }

    /** Caps the maxResults of search pages. */
    public void setPageLimit(int limit) {
        pageLimit = limit;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        Path file = Path.of(args.length > 1 ? args[1] : "stubs/jira/jira-data.json");
        System.out.println("Jira stand-in listening on " + start(port, file).url());
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            r = route(ex);
        } catch (Fail f) {
            r = new Reply(f.status, f.body);
        } catch (RuntimeException e) {
            r = new Reply(500, new Fail(500, List.of(String.valueOf(e)), Map.of()).body);
        }
        byte[] bytes = r.body() == null ? null : M.writeValueAsBytes(r.body());
        if (bytes != null) {
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        }
        ex.sendResponseHeaders(r.status(), bytes == null ? -1 : bytes.length);
        if (bytes != null) {
            ex.getResponseBody().write(bytes);
        }
        ex.close();
    }

    private synchronized Reply route(HttpExchange ex) throws IOException {
        // This stub accepts only Basic credentials or a Bearer token of a seeded user, and rejects
        // every path without them. Jira also accepts session cookies and can serve some resources
        // anonymously when permissions allow.
        ObjectNode user = authenticate(ex.getRequestHeaders().getFirst("Authorization"));
        if (user == null) {
            throw fail(401, "You are not authenticated. Authentication required to perform this operation.");
        }
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
        String[] s = path.startsWith("/rest/api/2/") ? path.substring(12).split("/") : new String[0];
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        boolean get = ex.getRequestMethod().equals("GET");
        boolean post = ex.getRequestMethod().equals("POST");
        if (get && is(s, "myself")) {
            return ok(userRep(user));
        } else if (post && is(s, "issue")) {
            return createIssue(body(ex).path("fields"), user);
        } else if (get && is(s, "issue", "createmeta", "*", "issuetypes")) {
            ArrayNode types = map(typesOf(project(s[2])), JiraStandIn::typeRep);
            return ok(obj("values", types, "total", types.size(), "startAt", 0, "maxResults", 50));
        } else if (get && is(s, "issue", "createmeta", "*", "issuetypes", "*")) {
            return ok(createMeta(project(s[2]), s[4]));
        } else if (get && is(s, "issue", "*")) {
            return ok(issueRep(issue(s[1]), q.get("fields")));
        } else if (post && is(s, "issue", "*", "comment")) {
            return addComment(issue(s[1]), body(ex), user);
        } else if (get && is(s, "issue", "*", "transitions")) {
            return ok(obj("transitions", map(transitionsFrom(issue(s[1])),
                    t -> obj("id", t.get("id"), "name", t.get("name"), "to", statusRep(t.get("to").asText())))));
        } else if (post && is(s, "issue", "*", "transitions")) {
            return transition(issue(s[1]), body(ex), user);
        } else if (get && is(s, "project", "*")) {
            return ok(projectRep(project(s[1])));
        } else if (get && is(s, "project", "*", "versions")) {
            return ok(project(s[1]).get("versions").deepCopy());
        } else if (get && is(s, "project", "*", "statuses")) {
            ArrayNode statuses = map(data.get("statuses"), st -> statusRep(st.get("name").asText()));
            // Every issue type gets the full seeded status list here. Jira lists, for each issue
            // type, only the statuses of that type's workflow.
            return ok(map(typesOf(project(s[1])), t -> typeRep(t).set("statuses", statuses)));
        } else if (get && is(s, "project", "*", "role")) {
            ObjectNode p = project(s[1]);
            ObjectNode roles = M.createObjectNode();
            p.get("roles").forEach(r -> roles.put(r.asText(), base + "/rest/api/2/project/" + p.get("id").asText()
                    + "/role/" + data.get("roles").get(r.asText()).asText()));
            return ok(roles);
        } else if (get && is(s, "projects", "picker")) {
            return ok(projectPicker(q));
        } else if (get && is(s, "priority", "page")) {
            String text = q.getOrDefault("query", "").toLowerCase();
            ArrayNode list = map(data.get("priorities"), p -> p.get("name").asText().toLowerCase().contains(text) ? p.deepCopy() : null);
            return ok(obj("values", list, "total", list.size()));
        } else if (get && is(s, "user", "assignable", "search")) {
            String text = q.getOrDefault("username", "").toLowerCase();
            // The project parameter is always used here, so a request that names only issueKey
            // fails with 404. Jira accepts issueKey in place of project for this search.
            ArrayNode users = map(project(q.getOrDefault("project", "")).get("assignable"), n -> named("users", n.asText()));
            return ok(map(users, u -> u.get("name").asText().toLowerCase().startsWith(text)
                    || u.get("displayName").asText().toLowerCase().startsWith(text) ? userRep(u) : null));
        } else if (get && is(s, "search")) {
            return ok(search(q));
        }
        throw fail(404, "No " + ex.getRequestMethod() + " resource at " + path);
    }

    /** Basic name:password or Bearer personal access token of a user in the data file. */
    private ObjectNode authenticate(String header) {
        String h = header == null ? "" : header.trim();
        if (h.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return find("users", u -> h.substring(7).trim().equals(u.path("token").asText(null)));
        }
        try {
            String pair = h.regionMatches(true, 0, "Basic ", 0, 6)
                    ? new String(Base64.getDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8) : "";
            return find("users", u -> u.has("password") && pair.equals(u.get("name").asText() + ":" + u.get("password").asText()));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String part : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = part.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    private static JsonNode body(HttpExchange ex) throws IOException {
        try {
            JsonNode body = M.readTree(ex.getRequestBody());
            if (body == null || !body.isObject()) {
                throw fail(400, "The request body must be a JSON object.");
            }
            return body;
        } catch (JsonProcessingException e) {
            throw fail(400, "Unexpected content in the request body: " + e.getOriginalMessage());
        }
    }

    private static boolean is(String[] s, String... pattern) {
        for (int k = 0; k < s.length && s.length == pattern.length; k++) {
            if (!pattern[k].equals("*") && !pattern[k].equals(s[k])) {
                return false;
            }
        }
        return s.length == pattern.length;
    }

    private static Reply ok(JsonNode body) {
        return new Reply(200, body);
    }

    private static Fail fail(int status, String message) {
        return new Fail(status, List.of(message), Map.of());
    }

    private static Fail invalid(String field, String message) {
        return new Fail(400, List.of(), Map.of(field, message));
    }

    private static ObjectNode obj(Object... keyValues) {
        ObjectNode o = M.createObjectNode();
        for (int k = 0; k < keyValues.length; k += 2) {
            Object v = keyValues[k + 1];
            o.set((String) keyValues[k], v instanceof JsonNode ? (JsonNode) v : M.valueToTree(v));
        }
        return o;
    }

    private ObjectNode find(String array, Predicate<JsonNode> test) {
        for (JsonNode n : data.get(array)) {
            if (test.test(n)) {
                return (ObjectNode) n;
            }
        }
        return null;
    }

    private ObjectNode named(String array, String name) {
        return find(array, n -> n.get("name").asText().equals(name));
    }

    /**
     * The element a reference such as {"id": "3"} or {"name": "High"} points to, ignoring case. The
     * first of the properties that the reference carries decides; an unknown id does not fall back
     * to the name.
     */
    private static ObjectNode pick(Iterable<? extends JsonNode> source, JsonNode ref, String... props) {
        for (String prop : props) {
            JsonNode want = ref == null ? null : ref.get(prop);
            if (want != null && !want.isNull()) {
                for (JsonNode n : source) {
                    if (n.path(prop).asText().equalsIgnoreCase(want.asText())) {
                        return (ObjectNode) n;
                    }
                }
                return null;
            }
        }
        return null;
    }

    private static boolean contains(JsonNode array, String text) {
        for (JsonNode n : array) {
            if (n.asText().equals(text)) {
                return true;
            }
        }
        return false;
    }

    private ObjectNode project(String keyOrId) {
        ObjectNode p = find("projects", n -> n.get("key").asText().equalsIgnoreCase(keyOrId) || n.get("id").asText().equals(keyOrId));
        if (p == null) {
            throw fail(404, "No project could be found with key '" + keyOrId + "'.");
        }
        return p;
    }

    private ObjectNode projectOf(JsonNode issue) {
        return project(prefix(issue.get("key").asText()));
    }

    private ObjectNode issue(String keyOrId) {
        ObjectNode i = issues.getOrDefault(keyOrId.toUpperCase(), pick(issues.values(), obj("id", keyOrId), "id"));
        if (i == null) {
            throw fail(404, "Issue Does Not Exist");
        }
        return i;
    }

    private ArrayNode typesOf(ObjectNode project) {
        return map(project.get("issueTypes"), n -> named("issueTypes", n.asText()));
    }

    /** Maps each element, leaving out those mapped to null. */
    private static ArrayNode map(Iterable<? extends JsonNode> source, Function<JsonNode, JsonNode> f) {
        ArrayNode list = M.createArrayNode();
        for (JsonNode n : source) {
            JsonNode x = f.apply(n);
            if (x != null) {
                list.add(x);
            }
        }
        return list;
    }

    /** The create-metadata fields of an issue type (all issue types when a field lists none), by id. */
    private Map<String, ObjectNode> fieldsFor(ObjectNode type) {
        Map<String, ObjectNode> fields = new LinkedHashMap<>();
        data.get("fields").forEach(f -> {
            if (!f.has("types") || contains(f.get("types"), type.get("name").asText())) {
                fields.put(f.get("fieldId").asText(), (ObjectNode) f);
            }
        });
        return fields;
    }

    private ArrayNode transitionsFrom(ObjectNode issue) {
        // Transitions come from one global table filtered by the current status name. In Jira they
        // come from the workflow of the issue's type, and workflow conditions can hide them.
        return map(data.get("transitions"), t -> t.get("from").asText().equals(issue.get("status").asText()) ? t : null);
    }

    private static String prefix(String key) {
        return key.substring(0, key.lastIndexOf('-'));
    }

    private static int number(String key) {
        return Integer.parseInt(key.substring(key.lastIndexOf('-') + 1));
    }

    /** Null, empty and blank values count as not given. */
    private static boolean absent(JsonNode v) {
        return v == null || v.isNull() || v.isMissingNode() || (v.isArray() && v.isEmpty())
                || (v.isTextual() && v.asText().isBlank());
    }

    private static String now() {
        return TS.format(Instant.now());
    }

    private String self(JsonNode issue) {
        return base + "/rest/api/2/issue/" + issue.get("id").asText();
    }

    private ObjectNode userRep(JsonNode u) {
        String name = u.get("name").asText();
        return obj("self", base + "/rest/api/2/user?username=" + name, "key", name, "name", name,
                "emailAddress", u.get("emailAddress"), "displayName", u.get("displayName"), "active", true);
    }

    private JsonNode userRef(JsonNode name) {
        return absent(name) ? null : userRep(named("users", name.asText()));
    }

    private static ObjectNode projectRep(JsonNode p) {
        return obj("id", p.get("id"), "key", p.get("key"), "name", p.get("name"));
    }

    private static ObjectNode typeRep(JsonNode t) {
        return obj("id", t.get("id"), "name", t.get("name"), "subtask", t.path("subtask").asBoolean());
    }

    private ObjectNode statusRep(String name) {
        ObjectNode st = named("statuses", name);
        return obj("id", st.get("id"), "name", st.get("name"));
    }

    /** Custom field options get their self URL, through child and children too. */
    private JsonNode option(JsonNode v) {
        if (v != null && v.isArray()) {
            return map(v, this::option);
        }
        if (v == null || !v.isObject()) {
            return v;
        }
        ObjectNode o = obj("self", base + "/rest/api/2/customFieldOption/" + v.get("id").asText(),
                "value", v.get("value"), "id", v.get("id"));
        for (String nested : List.of("child", "children")) {
            if (v.has(nested)) {
                o.set(nested, option(v.get(nested)));
            }
        }
        return o;
    }

    /** The issue as Jira returns it, cut to the comma-separated fields when they are given. */
    private ObjectNode issueRep(ObjectNode i, String fieldList) {
        ObjectNode p = projectOf(i);
        ObjectNode type = named("issueTypes", i.get("issuetype").asText());
        ObjectNode f = obj("summary", i.get("summary"), "issuetype", typeRep(type), "project", projectRep(p),
                "status", statusRep(i.get("status").asText()));
        if (!absent(i.get("parent"))) {
            ObjectNode parent = issues.get(i.get("parent").asText());
            f.set("parent", obj("id", parent.get("id"), "key", parent.get("key"), "self", self(parent)));
        }
        f.set("priority", named("priorities", i.path("priority").asText()).deepCopy());
        f.set("resolution", absent(i.get("resolution")) ? null : named("resolutions", i.get("resolution").asText()).deepCopy());
        f.set("resolutiondate", i.get("resolutiondate"));
        f.set("labels", i.has("labels") ? i.get("labels").deepCopy() : M.createArrayNode());
        for (String plain : List.of("duedate", "description", "environment")) {
            f.set(plain, i.get(plain));
        }
        f.set("assignee", userRef(i.get("assignee")));
        f.set("reporter", userRef(i.get("reporter")));
        for (String versions : List.of("versions", "fixVersions")) {
            f.set(versions, map(i.path(versions), n -> pick(p.get("versions"), obj("name", n), "name").deepCopy()));
        }
        ArrayNode comments = map(i.path("comments"), c -> commentRep(i, c).setAll(obj("author", userRef(c.get("author")),
                "created", c.get("created"), "updated", c.get("created"))));
        f.set("comment", obj("comments", comments, "maxResults", comments.size(), "total", comments.size(), "startAt", 0));
        f.set("created", i.get("created"));
        f.set("updated", i.get("updated"));
        fieldsFor(type).forEach((id, def) -> {
            if (def.path("schema").has("custom")) {
                f.set(id, option(i.get(id)));
            }
        });
        // Only plain field names are honoured. A Jira exclusion such as "-comment" is retained
        // here as a literal name, so every field is dropped, and "*all,-comment" keeps all fields
        // because exclusions are ignored.
        if (fieldList != null && !fieldList.isBlank() && !fieldList.contains("*all") && !fieldList.contains("*navigable")) {
            f.retain(Arrays.asList(fieldList.trim().split("\\s*,\\s*")));
        }
        return obj("id", i.get("id"), "self", self(i), "key", i.get("key"), "fields", f);
    }

    private ObjectNode commentRep(ObjectNode issue, JsonNode c) {
        ObjectNode rep = obj("self", self(issue) + "/comment/" + c.get("id").asText(), "id", c.get("id"), "body", c.get("body"));
        if (c.has("visibility")) {
            rep.set("visibility", c.get("visibility"));
        }
        return rep;
    }

    private ObjectNode createMeta(ObjectNode p, String typeId) {
        ObjectNode type = pick(typesOf(p), obj("id", typeId), "id");
        if (type == null) {
            throw fail(404, "No issue type with id '" + typeId + "' in project " + p.get("key").asText() + ".");
        }
        ArrayNode values = M.createArrayNode();
        fieldsFor(type).forEach((id, def) -> {
            ObjectNode field = obj("required", def.path("required").asBoolean(), "schema", def.get("schema"),
                    "name", def.get("name"), "fieldId", id);
            JsonNode allowed = switch (id) {
                case "issuetype" -> M.createArrayNode().add(typeRep(type));
                case "project" -> M.createArrayNode().add(projectRep(p));
                case "priority" -> data.get("priorities").deepCopy();
                case "versions", "fixVersions" -> p.get("versions").deepCopy();
                default -> option(def.get("allowedValues"));
            };
            values.add(allowed == null ? field : field.set("allowedValues", allowed));
        });
        return obj("values", values, "total", values.size(), "startAt", 0, "maxResults", 50);
    }

    private ObjectNode projectPicker(Map<String, String> q) {
        String text = q.getOrDefault("query", "").trim().toLowerCase();
        boolean all = text.isEmpty() && "true".equalsIgnoreCase(q.get("allowEmptyQuery"));
        int max = intParam(q, "maxResults", 0);
        ArrayNode list = M.createArrayNode();
        int total = 0;
        for (JsonNode p : data.get("projects")) {
            if (all || (!text.isEmpty() && (p.get("key").asText().toLowerCase().contains(text)
                    || p.get("name").asText().toLowerCase().contains(text)))) {
                total++;
                if (max <= 0 || list.size() < max) {
                    list.add(projectRep(p));
                }
            }
        }
        return obj("projects", list, "total", total);
    }

    private static int intParam(Map<String, String> q, String name, int fallback) {
        String v = q.get(name);
        try {
            return v == null || v.isBlank() ? fallback : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw fail(400, "The value '" + v + "' of parameter '" + name + "' is not a number.");
        }
    }

    /** Checks the fields against the create metadata of the issue type and stores the issue. */
    private Reply createIssue(JsonNode f, ObjectNode user) {
        ObjectNode p = pick(data.get("projects"), f.get("project"), "id", "key");
        if (p == null) {
            throw invalid("project", "valid project is required");
        }
        ObjectNode type = pick(typesOf(p), f.get("issuetype"), "id", "name");
        if (type == null) {
            throw invalid("issuetype", "valid issue type is required");
        }
        Map<String, ObjectNode> meta = fieldsFor(type);
        Map<String, String> errors = new LinkedHashMap<>();
        ObjectNode issue = M.createObjectNode();
        for (Map.Entry<String, JsonNode> e : f.properties()) {
            String id = e.getKey();
            if (absent(e.getValue()) || id.equals("project") || id.equals("issuetype")) {
                continue;
            }
            try {
                if (!meta.containsKey(id)) {
                    throw new Invalid("Field '" + id + "' cannot be set. It is not on the appropriate screen, or unknown.");
                }
                issue.set(id, fieldValue(id, meta.get(id), e.getValue(), p));
            } catch (Invalid x) {
                errors.put(id, x.getMessage());
            }
        }
        meta.forEach((id, def) -> {
            if (def.path("required").asBoolean() && absent(f.get(id))) {
                errors.putIfAbsent(id, id.equals("summary") ? "You must specify a summary of the issue."
                        : def.get("name").asText() + " is required.");
            }
        });
        if (!errors.isEmpty()) {
            throw new Fail(400, List.of(), errors);
        }
        String key = p.get("key").asText() + "-" + (issues.values().stream().filter(i -> projectOf(i) == p)
                .mapToInt(i -> number(i.get("key").asText())).max().orElse(0) + 1);
        String id = String.valueOf(issues.values().stream().mapToLong(i -> i.get("id").asLong()).max().orElse(10000) + 1);
        issue.put("id", id).put("key", key).put("issuetype", type.get("name").asText())
                .put("status", data.get("statuses").get(0).get("name").asText()).put("created", now()).put("updated", now());
        if (!issue.has("priority")) {
            issue.set("priority", data.get("defaultPriority"));
        }
        if (!issue.has("reporter")) {
            issue.set("reporter", user.get("name"));
        }
        issues.put(key, issue);
        return new Reply(201, obj("id", id, "key", key, "self", self(issue)));
    }

    /** One create field checked against its metadata, returned as the issue stores it. */
    private JsonNode fieldValue(String id, ObjectNode def, JsonNode v, ObjectNode p) {
        switch (id) {
            case "summary", "description", "environment" -> {
                return text(v);
            }
            case "priority" -> {
                return found(pick(data.get("priorities"), v, "id", "name"), "The priority selected is invalid.").get("name");
            }
            case "duedate" -> {
                try {
                    LocalDate.parse(v.asText());
                    return v;
                } catch (RuntimeException e) {
                    throw new Invalid("Error parsing date string: " + v.asText());
                }
            }
            case "labels" -> {
                for (JsonNode label : array(v)) {
                    if (!label.isTextual() || !label.asText().matches("\\S+")) {
                        throw new Invalid("The label '" + label.asText() + "' contains spaces which is invalid.");
                    }
                }
                return v;
            }
            case "assignee", "reporter" -> {
                String name = v.path("name").asText();
                ObjectNode u = found(pick(data.get("users"), v, "name"), id.equals("reporter")
                        ? "The reporter specified is not a user." : "User '" + name + "' does not exist.");
                if (id.equals("assignee") && !contains(p.get("assignable"), u.get("name").asText())) {
                    throw new Invalid("User '" + name + "' cannot be assigned issues.");
                }
                return u.get("name");
            }
            case "versions", "fixVersions" -> {
                ArrayNode names = M.createArrayNode();
                for (JsonNode x : array(v)) {
                    String ref = x.hasNonNull("id") ? "id '" + x.get("id").asText() : "name '" + x.path("name").asText();
                    names.add(found(pick(p.get("versions"), x, "id", "name"), "Version " + ref + "' is not valid").get("name"));
                }
                return names;
            }
            case "parent" -> {
                ObjectNode parent = pick(issues.values(), v, "id", "key");
                if (parent == null || projectOf(parent) != p
                        || named("issueTypes", parent.get("issuetype").asText()).path("subtask").asBoolean()) {
                    throw new Invalid("Could not find issue by id or key.");
                }
                return parent.get("key");
            }
            default -> {
                return customValue(def, v);
            }
        }
    }

    /** Options must be among the allowed values (by id, else by value); a child among its parent's. */
    private static JsonNode customValue(ObjectNode def, JsonNode v) {
        JsonNode allowed = def.path("allowedValues");
        switch (def.path("schema").path("type").asText()) {
            case "option" -> {
                return idValue(option(allowed, v));
            }
            case "array" -> {
                return map(array(v), x -> idValue(option(allowed, x)));
            }
            case "option-with-child" -> {
                ObjectNode parent = option(allowed, v);
                return absent(v.get("child")) ? idValue(parent)
                        : idValue(parent).set("child", idValue(option(parent.path("children"), v.get("child"))));
            }
            default -> {
                return text(v);
            }
        }
    }

    private static ObjectNode option(JsonNode allowed, JsonNode v) {
        if (!v.hasNonNull("id") && !v.hasNonNull("value")) {
            throw new Invalid("Could not find valid 'id' or 'value' in the option object.");
        }
        String ref = v.hasNonNull("id") ? "id '" + v.get("id").asText() : "value '" + v.get("value").asText();
        return found(pick(allowed, v, "id", "value"), "Option " + ref + "' is not valid");
    }

    private static ObjectNode idValue(JsonNode option) {
        return obj("id", option.get("id"), "value", option.get("value"));
    }

    private static JsonNode text(JsonNode v) {
        if (!v.isTextual()) {
            throw new Invalid("Operation value must be a string");
        }
        return v;
    }

    private static JsonNode array(JsonNode v) {
        if (!v.isArray()) {
            throw new Invalid("data was not an array");
        }
        return v;
    }

    private static ObjectNode found(ObjectNode found, String message) {
        if (found == null) {
            throw new Invalid(message);
        }
        return found;
    }

    private ObjectNode storeComment(ObjectNode issue, JsonNode body, JsonNode visibility, ObjectNode user) {
        long id = 9999;
        for (ObjectNode i : issues.values()) {
            for (JsonNode c : i.path("comments")) {
                id = Math.max(id, c.get("id").asLong());
            }
        }
        ObjectNode c = obj("id", String.valueOf(id + 1), "author", user.get("name"), "body", body, "created", now());
        if (visibility != null) {
            c.set("visibility", visibility);
        }
        issue.withArray("comments").add(c);
        issue.put("updated", now());
        return c;
    }

    private Reply addComment(ObjectNode issue, JsonNode body, ObjectNode user) {
        if (absent(body.get("body"))) {
            throw invalid("comment", "Comment body can not be empty!");
        }
        JsonNode vis = body.get("visibility");
        ObjectNode visibility = null;
        if (!absent(vis)) {
            String role = vis.path("value").asText();
            ObjectNode p = projectOf(issue);
            if (!"role".equals(vis.path("type").asText()) || !contains(p.get("roles"), role)) {
                throw invalid("commentLevel", "Project role '" + role + "' is not a role of project " + p.get("key").asText() + ".");
            }
            visibility = obj("type", "role", "value", role);
        }
        return new Reply(201, commentRep(issue, storeComment(issue, body.get("body"), visibility, user)));
    }

    /**
     * Moves the issue. A resolution given is set with the current time as resolutiondate; entering a
     * done status otherwise resolves as the first resolution, and leaving one clears both.
     */
    private Reply transition(ObjectNode issue, JsonNode body, ObjectNode user) {
        String id = body.path("transition").path("id").asText("");
        JsonNode t = pick(transitionsFrom(issue), body.path("transition"), "id");
        if (t == null) {
            throw fail(400, "Transition id '" + id + "' is not valid for this issue.");
        }
        JsonNode res = body.path("fields").get("resolution");
        ObjectNode resolution = absent(res) ? null : pick(data.get("resolutions"), res, "id", "name");
        if (!absent(res) && resolution == null) {
            throw invalid("resolution", "Resolution '" + res.path("name").asText(res.path("id").asText()) + "' is not valid.");
        }
        List<JsonNode> comments = new ArrayList<>();
        for (JsonNode op : body.path("update").path("comment")) {
            if (absent(op.path("add").get("body"))) {
                throw invalid("comment", "Comment body can not be empty!");
            }
            comments.add(op.path("add").get("body"));
        }
        String to = t.get("to").asText();
        boolean done = "done".equals(named("statuses", to).path("category").asText());
        issue.put("status", to).put("updated", now());
        if (resolution != null || (absent(issue.get("resolution")) && done)) {
            ObjectNode r = resolution != null ? resolution : (ObjectNode) data.get("resolutions").get(0);
            issue.put("resolution", r.get("name").asText()).put("resolutiondate", now());
        } else if (!done) {
            issue.putNull("resolution").putNull("resolutiondate");
        }
        comments.forEach(c -> storeComment(issue, c, null, user));
        return new Reply(204, null);
    }

    private ObjectNode search(Map<String, String> q) {
        List<ObjectNode> hits = jql(q.getOrDefault("jql", ""));
        int startAt = Math.max(0, intParam(q, "startAt", 0));
        int max = intParam(q, "maxResults", pageLimit);
        // Larger requests are capped at pageLimit (50 unless the data file sets another). Jira
        // Server allows search pages well above 50.
        max = max < 0 || max > pageLimit ? pageLimit : max;
        ArrayNode list = M.createArrayNode();
        for (int k = startAt; k < Math.min(hits.size(), startAt + max); k++) {
            list.add(issueRep(hits.get(k), q.get("fields")));
        }
        return obj("startAt", startAt, "maxResults", max, "total", hits.size(), "issues", list);
    }

    /**
     * The JQL subset: "field = value" and "field in (v1, v2)" clauses joined by AND, on project,
     * issuetype, status, key and parent (values by name, key or id, possibly quoted), then an optional
     * ORDER BY key [ASC|DESC]. Key order (project, then number) is the default.
     */
    private List<ObjectNode> jql(String jql) {
        List<String> t = new ArrayList<>();
        Matcher m = JQL_TOKEN.matcher(jql);
        int k = 0;
        while (m.find() && m.start() == k) {
            t.add(m.group(1));
            k = m.end();
        }
        if (!jql.substring(k).isBlank()) {
            throw fail(400, "Error in the JQL Query: The character at position " + k + " is not expected.");
        }
        Predicate<ObjectNode> filter = i -> true;
        k = 0;
        while (k < t.size() && !t.get(k).equalsIgnoreCase("order")) {
            if (k > 0 && !t.get(k++).equalsIgnoreCase("and")) {
                throw fail(400, "Error in the JQL Query: the stand-in joins clauses with AND only, not '" + t.get(k - 1) + "'.");
            }
            String field = token(t, k++).toLowerCase();
            if (!List.of("project", "issuetype", "status", "key", "parent").contains(field)) {
                throw fail(400, "Error in the JQL Query: the stand-in does not support the field '" + field + "'.");
            }
            String op = token(t, k++).toLowerCase();
            List<String> values = new ArrayList<>();
            if (op.equals("=")) {
                values.add(value(t, k++));
            } else if (op.equals("in") && token(t, k++).equals("(")) {
                do {
                    values.add(value(t, k++));
                } while (token(t, k++).equals(","));
                if (!t.get(k - 1).equals(")")) {
                    throw fail(400, "Error in the JQL Query: Expecting ',' or ')' but got '" + t.get(k - 1) + "'.");
                }
            } else {
                // "!=" is tokenised but rejected here. Jira supports it, along with operators such
                // as "not in", "~" and "is", and with OR, NOT and parentheses.
                throw fail(400, "Error in the JQL Query: the stand-in supports '=' and 'in (...)' only, not '" + op + "'.");
            }
            filter = filter.and(i -> jqlIssueValues(field, i).stream().anyMatch(x -> values.stream().anyMatch(x::equalsIgnoreCase)));
        }
        Comparator<ObjectNode> order = KEY_ORDER;
        if (k < t.size()) {
            if (!token(t, k + 1).equalsIgnoreCase("by") || !token(t, k + 2).equalsIgnoreCase("key")
                    || t.size() > k + 4 || (t.size() == k + 4 && !t.get(k + 3).matches("(?i)asc|desc"))) {
                throw fail(400, "Error in the JQL Query: the stand-in supports ORDER BY key [ASC|DESC] only.");
            }
            order = t.size() == k + 4 && t.get(k + 3).equalsIgnoreCase("desc") ? KEY_ORDER.reversed() : KEY_ORDER;
        }
        return issues.values().stream().filter(filter).sorted(order).toList();
    }

    private static String token(List<String> t, int k) {
        if (k >= t.size()) {
            throw fail(400, "Error in the JQL Query: Expecting more input at the end of the query.");
        }
        return t.get(k);
    }

    private static String value(List<String> t, int k) {
        String v = token(t, k);
        if (List.of("(", ")", ",", "=", "!=").contains(v)) {
            throw fail(400, "Error in the JQL Query: Expecting a value but got '" + v + "'.");
        }
        return v.startsWith("\"") || v.startsWith("'") ? v.substring(1, v.length() - 1).replaceAll("\\\\(.)", "$1") : v;
    }

    /** The id, key and name that a clause on the field can match for the issue. */
    private List<String> jqlIssueValues(String field, ObjectNode i) {
        JsonNode n = switch (field) {
            case "project" -> projectOf(i);
            case "issuetype" -> named("issueTypes", i.get("issuetype").asText());
            case "status" -> named("statuses", i.get("status").asText());
            case "parent" -> absent(i.get("parent")) ? null : issues.get(i.get("parent").asText());
            default -> i;
        };
        List<String> list = new ArrayList<>();
        for (String prop : n == null ? List.<String>of() : List.of("id", "key", "name")) {
            if (n.has(prop)) {
                list.add(n.get(prop).asText());
            }
        }
        return list;
    }
}
