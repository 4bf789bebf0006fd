package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * Replacement for the file-sync service the client talks to, which can't be had here: the sign-in
 * page, the pod locator, the auth token service, the storage REST API (/v3), the key service
 * (/kms), the metadata service (/metadata), the data service (/data) and the web links' pages (/web/s), all on one loopback
 * address. It keeps users with their keys, contacts, a folder tree with the stored (encrypted)
 * file bytes, shares, web links with their policy, an activity feed its operations append to,
 * received feedback and registered clients. Tests and the program's start drive it through the
 * public methods.
 */
public final class SyncServer {
    static final String REDIRECT = "https://sync.example";
    private static final String[] RANKS = {"", "read", "write", "full_control", "owner"};

    static final class User {
        String identity, displayName, email, accessCode, podId;
        long org;
        int keyId;
    }

    static final class Contact {
        String identity, displayName, email, type;
    }

    static final class Node {
        String path, type, owner, sha256, target, id;
        byte[] data;
        long size, modified;
        int keyId;
        boolean deleted;
    }

    static final class Share {
        String path, grantee, level;
        boolean notified;
        long created;
    }

    static final class WebLink {
        String id, fileId, level, password;
        Long expires;
        long created;
        User creator;
        boolean expiryReported;
    }

    static final class Upload {
        String sha;
        long size, modified, total;
        int keyId;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
    }

    /** An HTTP failure: status plus an optional X-Error-Code. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String code;

        Fail(int status, String code) {
            super(status + " " + code);
            this.status = status;
            this.code = code;
        }
    }

    /** One answer: status, headers and body (no body for HEAD). */
    static final class Reply {
        final int status;
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] body;

        Reply(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }

        Reply header(String name, Object value) {
            headers.put(name, String.valueOf(value));
            return this;
        }
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "sync-server");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<Integer, String> keys = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final List<Contact> contacts = new ArrayList<>();
    private final TreeMap<String, Node> tree = new TreeMap<>();
    private final List<Share> shares = new ArrayList<>();
    private final List<WebLink> webLinks = new ArrayList<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final List<Map<String, Object>> feed = new ArrayList<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private final Map<String, Map<String, Object>> clients = new LinkedHashMap<>();
    private final Set<String> wiped = new HashSet<>();
    private final Map<String, Map<String, Object>> policies = new LinkedHashMap<>();
    private int nextId = 1;
    /** Key ids name one key across every server in the process, as the key service's ids do. */
    private static int nextKeyId = 1;

    private SyncServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    // ---------------------------------------------------------------- Java API

    /** Starts a server on a free loopback port. */
    public static SyncServer start() throws IOException {
        SyncServer s = new SyncServer();
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** "http://127.0.0.1:port", the value of the app's server address setting. */
    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Adds a user with a fresh default key and its root folder "/identity". */
    public synchronized void addUser(String identity, long organizationId, String displayName, String email,
                                     String accessCode, String podId) {
        User u = new User();
        u.identity = identity;
        u.org = organizationId;
        u.displayName = displayName;
        u.email = email;
        u.accessCode = accessCode;
        u.podId = podId;
        u.keyId = nextKeyId++;
        keys.put(u.keyId, ContentCipher.randomHex(32));
        users.put(identity, u);
        if (live("/" + identity) == null) {
            putNode("/" + identity, "folder", identity, System.currentTimeMillis());
        }
    }

    /** Adds an entry to the address book (type e.g. "regular_user" or "group"). */
    public synchronized void addContact(String identity, String displayName, String email, String type) {
        Contact c = new Contact();
        c.identity = identity;
        c.displayName = displayName;
        c.email = email;
        c.type = type;
        contacts.add(c);
    }

    /** Creates a folder and any missing parents; the owner is the path's first segment. */
    public synchronized void putFolder(String path) {
        mkdirs(path);
    }

    /** Stores a file encrypted with its owner's default key, creating missing parent folders. */
    public synchronized void putFile(String path, byte[] plaintext) throws GeneralSecurityException {
        User owner = users.get(ownerOf(path));
        mkdirs(parentOf(path));
        storeFile(owner, path, ContentCipher.encrypt(keys.get(owner.keyId), plaintext), plaintext.length,
                ContentCipher.sha256(plaintext), owner.keyId, System.currentTimeMillis());
    }

    /** The plaintext of a stored file, or null when there is none. */
    public synchronized byte[] readFile(String path) throws GeneralSecurityException {
        Node n = live(path);
        return n == null || !n.type.equals("file") ? null : ContentCipher.decrypt(keys.get(n.keyId), n.data);
    }

    /** Deletes an item and what it holds, as another client's delete does (kept as deleted). */
    public synchronized void delete(String path) {
        for (Node d : tree.subMap(key(path), true, key(path) + "/" + Character.MAX_VALUE, true).values()) {
            if (within(d.path, path)) {
                d.deleted = true;
            }
        }
        uploads.keySet().removeIf(k -> within(k, path));
    }

    /** Paths of the live items directly in a folder. */
    public synchronized List<String> list(String folderPath) {
        List<String> out = new ArrayList<>();
        for (Node n : children(folderPath, false)) {
            out.add(n.path);
        }
        return out;
    }

    /** Shares of an item, as served (grantee, level, notified and linked flags, ...). */
    public synchronized List<Map<String, Object>> permissions(String path) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Share s : sharesOf(path)) {
            out.add(shareJson(s));
        }
        return out;
    }

    /** Web links of an item, as served (id, level, password, expiration_date, creation_date). */
    public synchronized List<Map<String, Object>> links(String path) {
        List<Map<String, Object>> out = new ArrayList<>();
        Node n = live(path);
        for (WebLink w : webLinks) {
            if (n != null && w.fileId.equals(n.id)) {
                out.add(linkJson(w));
            }
        }
        return out;
    }

    public synchronized List<Map<String, Object>> feed() {
        return new ArrayList<>(feed);
    }

    /** Received feedback forms, one map of form fields each (plus "identity" of the sender). */
    public synchronized List<Map<String, String>> feedback() {
        return new ArrayList<>(feedback);
    }

    /** Registered clients by client id: the registration body plus "identity". */
    public synchronized Map<String, Map<String, Object>> clients() {
        return new LinkedHashMap<>(clients);
    }

    /** Tells a client to wipe itself: its next requests get 410. */
    public synchronized void wipeClient(String clientId) {
        wiped.add(clientId);
    }

    /**
     * Sets the policy for web links of one level (the level CreateWeblinkTask sends); maxExpirationDays 0
     * means no limit. Levels without a policy are unrestricted and absent from the merged policy.
     */
    public synchronized void setLinkPolicy(String level, boolean enabled, boolean passwordRequired, int maxExpirationDays) {
        policies.put(level, map("level", level, "is_enabled", enabled, "password_required", passwordRequired,
                "max_expiration_period", maxExpirationDays, "user_restriction", "none"));
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            Req q = new Req(ex, ex.getRequestBody().readAllBytes());
            synchronized (this) {
                r = route(q);
            }
        } catch (Fail f) {
            r = new Reply(f.status, null);
            if (f.code != null) {
                r.header("X-Error-Code", f.code);
            }
        } catch (RuntimeException | GeneralSecurityException e) {
            e.printStackTrace();
            r = new Reply(e instanceof IllegalArgumentException ? 400 : 500, null);
        }
        r.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        boolean head = ex.getRequestMethod().equals("HEAD");
        if (r.body == null || head || r.status == 204 || r.status == 308) {
            ex.sendResponseHeaders(r.status, -1);
        } else {
            ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(r.body);
            }
        }
        ex.close();
    }

    /** One request: method, path decoded once, raw query, headers and body. */
    final class Req {
        final String method, path, rawQuery, clientId;
        final HttpExchange ex;
        final byte[] body;

        Req(HttpExchange ex, byte[] body) {
            this.ex = ex;
            this.body = body;
            method = ex.getRequestMethod();
            path = decode(ex.getRequestURI().getRawPath());
            rawQuery = ex.getRequestURI().getRawQuery();
            clientId = ex.getRequestHeaders().getFirst("X-Client-ID");
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** A query value URL-decoded `times` times (twice for the values the client encodes twice). */
        String param(String name, int times) {
            if (rawQuery == null) {
                return null;
            }
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    String v = pair.substring(eq + 1);
                    for (int i = 0; i < times; i++) {
                        v = decode(v);
                    }
                    return v;
                }
            }
            return null;
        }

        int intParam(String name, int def) {
            String v = param(name, 1);
            return v == null || v.isEmpty() ? def : Integer.parseInt(v);
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        Map<String, Object> json() {
            return Json.object(text());
        }

        /** The signed-in user from the bearer token; 401 without one. */
        User user() {
            String auth = header("Authorization");
            String id = auth == null || !auth.startsWith("Bearer ") ? null : tokens.get(auth.substring(7).trim());
            if (id == null) {
                throw new Fail(401, null);
            }
            return users.get(id);
        }
    }

    static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    static Reply json(int status, Object value) {
        return new Reply(status, Json.write(value).getBytes(StandardCharsets.UTF_8))
                .header("Content-Type", "application/json; charset=utf-8");
    }

    static Reply ok() {
        return json(200, new LinkedHashMap<>());
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                m.put((String) kv[i], kv[i + 1]);
            }
        }
        return m;
    }

    static String iso(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    static long parseIso(String s) {
        return ZonedDateTime.parse(s, DateTimeFormatter.ISO_DATE_TIME).toInstant().toEpochMilli();
    }

    // ---------------------------------------------------------------- routing

    private Reply route(Req q) throws GeneralSecurityException {
        String p = q.path;
        String lp = p.toLowerCase(Locale.ROOT);
        if (lp.startsWith("/login/")) {
            return login(q);
        }
        if (lp.startsWith("/locator/v1.0/pods/")) {
            return locator(p.substring("/locator/v1.0/pods/".length()));
        }
        if (lp.equals("/auth/v3.0/token") && q.method.equals("POST")) {
            return token(q);
        }
        if (q.clientId != null && wiped.contains(q.clientId)) {
            throw new Fail(410, null);
        }
        if (lp.startsWith("/kms/key/") && q.method.equals("GET")) {
            q.user();
            String id = p.substring("/kms/key/".length());
            String material = id.matches("\\d+") ? keys.get(Integer.parseInt(id)) : null;
            if (material == null) {
                throw new Fail(404, null);
            }
            return json(200, map("id", id, "version", 1, "material", material));
        }
        if (lp.startsWith("/v3/")) {
            int slash = p.indexOf('/', 4);
            String res = (slash < 0 ? lp.substring(4) : lp.substring(4, slash));
            String rest = slash < 0 ? "" : trim(p.substring(slash));
            return storage(q, res, rest);
        }
        if (lp.startsWith("/metadata/v4.0/organizations/")) {
            return metadata(q, p.substring("/metadata/v4.0/organizations/".length()).split("/"));
        }
        if (lp.startsWith("/data/v4.0/organizations/")) {
            return preview(q, p.substring("/data/v4.0/organizations/".length()).split("/"));
        }
        if (lp.startsWith("/web/s/") && q.method.equals("GET")) {
            return webLinkPage(q, p.substring("/web/s/".length()));
        }
        throw new Fail(404, null);
    }

    /** The page a web link opens: the item's name; 401 without the link's password, 404 once stopped or expired. */
    private Reply webLinkPage(Req q, String id) {
        for (WebLink w : webLinks) {
            Node n = nodeById(w.fileId);
            if (n != null && (w.id.equals(id) || w.id.equals("externalshare_" + id))
                    && (w.expires == null || w.expires > System.currentTimeMillis())) {
                if (w.password != null && !w.password.equals(q.param("password", 1))) {
                    throw new Fail(401, null);
                }
                return new Reply(200, nameOf(n.path).getBytes(StandardCharsets.UTF_8));
            }
        }
        throw new Fail(404, null);
    }

    private Reply storage(Req q, String res, String p) throws GeneralSecurityException {
        String m = q.method;
        switch (res + " " + m) {
            case "client_status HEAD":
                return new Reply(200, null);
            case "client PUT":
                return registerClient(q, p.substring(1));
            case "user GET": {
                User u = q.user();
                return json(200, map("identity", u.identity, "organization_id", u.org, "display_name", u.displayName,
                        "email", u.email, "default_key_id", String.valueOf(u.keyId)));
            }
            case "feedback POST":
                return feedback(q);
            case "folder GET":
                return listFolder(q, p);
            case "folder PUT":
                return createFolder(q, p);
            case "folder DELETE":
            case "file DELETE":
            case "link DELETE":
                return delete(q, p);
            case "file HEAD":
            case "file GET":
                return fileGet(q, p);
            case "file PUT":
                return upload(q, p);
            case "spooled HEAD":
                return spooled(q, p);
            case "available_name GET":
                return availableName(q);
            case "objects PATCH":
                return move(q, p);
            case "objects GET":
                return search(q, p);
            case "link PUT":
                return createLink(q, p);
            case "contact GET":
                return searchContacts(q);
            case "permission PUT":
                return setPermission(q, p);
            case "permission PATCH":
                return acceptShare(q, p);
            case "permission DELETE":
                return unshare(q, p);
            case "permission GET":
                return sharesInvolving(q.user());
            case "activity GET":
                return activity(q);
            case "permission3 GET":
                return listPermissions(q, p);
            default:
                throw new Fail(404, null);
        }
    }

    // ---------------------------------------------------------------- sign-in, locator, token, clients

    private Reply login(Req q) {
        String redirect = q.param("redirect_uri", 1) != null ? q.param("redirect_uri", 1) : REDIRECT;
        if (q.method.equals("GET")) {
            String page = "<html><body><form method=\"post\"><input type=\"hidden\" name=\"IsUserLocated\" value=\"false\">"
                    + "<input type=\"email\" name=\"UserEmail\"><input type=\"submit\"></form></body></html>";
            return new Reply(200, page.getBytes(StandardCharsets.UTF_8)).header("Content-Type", "text/html; charset=utf-8");
        }
        String email = null;
        for (String pair : q.text().split("&")) {
            if (pair.startsWith("UserEmail=")) {
                email = URLDecoder.decode(pair.substring(10), StandardCharsets.UTF_8);
            }
        }
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(String.valueOf(email))) {
                return new Reply(302, null).header("Location", redirect + "/?accesscode=" + u.accessCode + "&pod_id=" + u.podId);
            }
        }
        return new Reply(302, null).header("Location", redirect + "/authError");
    }

    private Reply locator(String podId) {
        for (User u : users.values()) {
            if (u.podId.equalsIgnoreCase(podId)) {
                String a = address();
                return json(200, map("pod", map("id", u.podId, "auth_service_url", a + "/auth",
                        "storage_service_url", a + "/v3", "kms_url", a + "/kms", "web_app_url", a + "/web",
                        "metadata_service_url", a + "/metadata", "data_service_url", a + "/data",
                        "message_bus_url", a + "/bus")));
            }
        }
        throw new Fail(404, null);
    }

    private Reply token(Req q) {
        String auth = q.header("Authorization");
        for (User u : users.values()) {
            if (auth != null && auth.equals("Bearer " + u.accessCode)) {
                String token = ContentCipher.randomHex(20);
                // Tokens are kept for the server's whole life and never expire in this stub,
                // although the reply announces an expires_in of 3600 seconds.
                tokens.put(token, u.identity);
                return json(200, map("access_token", token, "expires_in", 3600, "token_type", "bearer"));
            }
        }
        throw new Fail(401, null);
    }

    private Reply registerClient(Req q, String clientId) {
        User u = q.user();
        Map<String, Object> body = q.json();
        body.put("identity", u.identity);
        boolean known = clients.containsKey(clientId);
        clients.put(clientId, body);
        return json(known ? 200 : 201, map("id", clientId));
    }

    private Reply feedback(Req q) {
        User u = q.user();
        String type = String.valueOf(q.header("Content-Type"));
        int b = type.indexOf("boundary=");
        if (!type.startsWith("multipart/form-data") || b < 0) {
            throw new Fail(400, null);
        }
        String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        Map<String, String> form = new LinkedHashMap<>();
        String body = new String(q.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (end < 0 || name < 0 || name > end) {
                continue;
            }
            String value = part.substring(end + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            form.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                    new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        form.put("identity", u.identity);
        feedback.add(form);
        return json(201, map());
    }

    // ---------------------------------------------------------------- tree helpers

    static String trim(String p) {
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    static String key(String path) {
        return trim(path).toLowerCase(Locale.ROOT);
    }

    static String parentOf(String path) {
        int i = trim(path).lastIndexOf('/');
        return i <= 0 ? "/" : path.substring(0, i);
    }

    static String nameOf(String path) {
        String t = trim(path);
        return t.substring(t.lastIndexOf('/') + 1);
    }

    static String ownerOf(String path) {
        String[] parts = trim(path).split("/");
        return parts.length > 1 ? parts[1] : "";
    }

    static boolean within(String path, String base) {
        String p = key(path), b = key(base);
        return p.equals(b) || p.startsWith(b + "/");
    }

    private Node live(String path) {
        Node n = tree.get(key(path));
        return n == null || n.deleted ? null : n;
    }

    private Node putNode(String path, String type, String owner, long modified) {
        Node n = new Node();
        n.path = trim(path);
        n.type = type;
        n.owner = owner;
        n.modified = modified;
        n.id = "f" + (nextId++);
        tree.put(key(path), n);
        return n;
    }

    private void mkdirs(String path) {
        if (!path.equals("/") && live(path) == null) {
            mkdirs(parentOf(path));
            putNode(path, "folder", ownerOf(path), System.currentTimeMillis());
        }
    }

    private List<Node> children(String folder, boolean withDeleted) {
        String prefix = key(folder) + "/";
        List<Node> out = new ArrayList<>();
        for (Node n : tree.subMap(prefix, prefix + Character.MAX_VALUE).values()) {
            if (n.path.indexOf('/', prefix.length()) < 0 && (withDeleted || !n.deleted)) {
                out.add(n);
            }
        }
        return out;
    }

    static int rank(String level) {
        for (int i = 0; i < RANKS.length; i++) {
            if (RANKS[i].equalsIgnoreCase(level)) {
                return i;
            }
        }
        return -1;
    }

    /** 4 for the owner, else the highest share level granted on the path or a folder above it. */
    private int access(User u, String path) {
        if (ownerOf(path).equalsIgnoreCase(u.identity)) {
            return 4;
        }
        int best = 0;
        for (Share s : shares) {
            if (s.grantee.equals(u.identity) && within(path, s.path)) {
                best = Math.max(best, rank(s.level));
            }
        }
        return best;
    }

    private void require(User u, String path, int level) {
        if (access(u, path) < level) {
            throw new Fail(403, null);
        }
    }

    /** The live item at the path after an access check; 403 / 404 otherwise. */
    private Node need(User u, String path, int level) {
        require(u, path, level);
        Node n = live(path);
        if (n == null) {
            throw new Fail(404, null);
        }
        return n;
    }

    private Node needParent(String path) {
        Node parent = live(parentOf(path));
        if (parent == null || !parent.type.equals("folder")) {
            throw new Fail(404, "MissingParentFolder");
        }
        return parent;
    }

    static void checkName(String name) {
        if (name.isEmpty() || name.equals(".") || name.equals("..") || name.matches(".*[\\\\/:*?\"<>|].*")) {
            throw new Fail(400, "InvalidName");
        }
    }

    private Map<String, Object> entry(Node n) {
        Map<String, Object> m = map("type", n.type, "path", n.path, "modification_date", iso(n.modified),
                "deleted", n.deleted);
        if (n.type.equals("file")) {
            m.put("sha256", n.sha256);
            m.put("size", n.size);
        } else if (n.type.equals("link")) {
            m.put("target_path", n.target);
        }
        return m;
    }

    /** Appends an activity (newest first) in the feed's served form. */
    private void event(String type, User actor, String path, Object... more) {
        Node n = live(path);
        Map<String, Object> e = map("type", type, "date", iso(System.currentTimeMillis()),
                "actor_identity", actor.identity, "actor_display_name", actor.displayName, "path", trim(path),
                "is_file", n != null && n.type.equals("file"));
        e.putAll(map(more));
        feed.add(0, e);
    }

    // ---------------------------------------------------------------- folders and items

    private Reply listFolder(Req q, String p) {
        Node n = need(q.user(), p, 1);
        if (!n.type.equals("folder")) {
            throw new Fail(404, null);
        }
        List<Object> out = new ArrayList<>();
        for (Node c : children(p, "1".equals(q.param("include_deleted", 2)))) {
            out.add(entry(c));
        }
        return json(200, out);
    }

    private Reply createFolder(Req q, String p) {
        User u = q.user();
        checkName(nameOf(p));
        require(u, p, 2);
        needParent(p);
        Node n = live(p);
        if (n != null) {
            if (!n.type.equals("folder")) {
                throw new Fail(409, "AlreadyExists");
            }
            return json(200, entry(n));
        }
        n = putNode(p, "folder", ownerOf(p), System.currentTimeMillis());
        event("folder_added", u, n.path);
        return json(201, entry(n));
    }

    private Reply delete(Req q, String p) {
        User u = q.user();
        Node n = need(u, p, 2);
        if (parentOf(p).equals("/")) {
            throw new Fail(403, null);
        }
        delete(p);
        return json(200, entry(n));
    }

    private Reply availableName(Req q) {
        User u = q.user();
        String initial = trim(q.param("initial_path", 1));
        require(u, parentOf(initial), 1);
        String name = nameOf(initial);
        int dot = "folder".equals(q.param("type", 1)) ? -1 : name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name, ext = dot > 0 ? name.substring(dot) : "";
        String parent = parentOf(initial).equals("/") ? "" : parentOf(initial);
        for (int i = 1; live(parent + "/" + name) != null; i++) {
            name = base + " (" + i + ")" + ext;
        }
        return json(200, map("name", name));
    }

    private Reply move(Req q, String src) {
        User u = q.user();
        Node n = need(u, src, 2);
        String dest = String.valueOf(q.json().get("path"));
        dest = trim(dest.startsWith("/") ? dest : parentOf(src) + "/" + dest);
        checkName(nameOf(dest));
        require(u, dest, 2);
        needParent(dest);
        if (parentOf(src).equals("/") || within(dest, src) && !key(dest).equals(key(src))) {
            throw new Fail(403, null);
        }
        if (live(dest) != null && !key(dest).equals(key(src))) {
            throw new Fail(409, "AlreadyExists");
        }
        String old = n.path;
        List<Node> moved = new ArrayList<>();
        tree.values().removeIf(d -> within(d.path, src) && !d.deleted && moved.add(d));
        for (Node d : moved) {
            d.path = dest + d.path.substring(src.length());
            tree.put(key(d.path), d);
        }
        for (Share s : shares) {
            if (within(s.path, src)) {
                s.path = dest + s.path.substring(src.length());
            }
        }
        for (Node l : tree.values()) {
            if (l.target != null && within(l.target, src)) {
                l.target = dest + l.target.substring(src.length());
            }
        }
        event("moved", u, n.path, "old_path", old);
        return json(200, entry(n));
    }

    private Reply search(Req q, String p) {
        User u = q.user();
        if (!p.endsWith("/**")) {
            throw new Fail(404, null);
        }
        String base = p.substring(0, p.length() - 3);
        if (base.startsWith("/*/")) {
            base = "/" + u.identity + base.substring(2);
        }
        require(u, base, 1);
        String text = String.valueOf(q.param("search_string", 1)).toLowerCase(Locale.ROOT);
        boolean trashed = "1".equals(q.param("include_trashed", 1));
        String prefix = key(base) + "/";
        List<Object> found = new ArrayList<>();
        for (Node n : tree.subMap(prefix, prefix + Character.MAX_VALUE).values()) {
            if ((trashed || !n.deleted) && nameOf(n.path).toLowerCase(Locale.ROOT).contains(text)) {
                Map<String, Object> e = entry(n);
                List<Object> perms = new ArrayList<>(permissions(n.path));
                if (!perms.isEmpty()) {
                    e.put("permissions", perms);
                }
                found.add(e);
            }
        }
        return json(200, map("total_item_count", found.size(),
                "items", page(found, q.intParam("page_number", 1), q.intParam("page_size", 50))));
    }

    static <T> List<T> page(List<T> all, int number, int size) {
        int from = Math.min(all.size(), Math.max(0, (number - 1) * size));
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private Reply createLink(Req q, String p) {
        User u = q.user();
        String target = trim(String.valueOf(q.json().get("target_path")));
        checkName(nameOf(p));
        require(u, p, 2);
        needParent(p);
        need(u, target, 1);
        if (live(p) != null) {
            throw new Fail(409, "AlreadyExists");
        }
        Node n = putNode(p, "link", ownerOf(p), System.currentTimeMillis());
        n.target = target;
        for (Share s : sharesOf(target)) {
            if (s.grantee.equals(u.identity)) {
                event("share_accepted", u, s.path);
            }
        }
        return json(201, entry(n));
    }

    // ---------------------------------------------------------------- file content

    private void storeFile(User actor, String path, byte[] data, long size, String sha, int keyId, long modified) {
        Node n = live(path);
        boolean added = n == null;
        if (added) {
            n = putNode(path, "file", ownerOf(path), modified);
        }
        n.data = data;
        n.size = size;
        n.sha256 = sha;
        n.keyId = keyId;
        n.modified = modified;
        event(added ? "file_added" : "file_updated", actor, n.path, "size", size, "modification_date", iso(modified));
    }

    private Reply fileGet(Req q, String p) {
        Node n = need(q.user(), p, 1);
        if (!n.type.equals("file")) {
            throw new Fail(404, null);
        }
        if (q.method.equals("HEAD")) {
            return new Reply(200, null).header("ETag", n.sha256).header("Content-Length", n.size)
                    .header("X-Key-ID", n.keyId).header("Last-Modified", httpDate(n.modified));
        }
        byte[] data = n.data;
        String range = q.header("Range");
        Reply r;
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring(6).split("-", -1);
            long start = Long.parseLong(se[0]);
            long end = se[1].isEmpty() ? data.length - 1 : Math.min(Long.parseLong(se[1]), data.length - 1);
            if (start >= data.length || start > end) {
                return new Reply(416, null).header("Content-Range", "bytes */" + data.length);
            }
            r = new Reply(206, Arrays.copyOfRange(data, (int) start, (int) end + 1))
                    .header("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        } else {
            r = new Reply(200, data);
        }
        return r.header("Content-Type", "application/octet-stream").header("ETag", n.sha256).header("X-Key-ID", n.keyId);
    }

    static String httpDate(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(millis));
    }

    private Reply upload(Req q, String p) {
        User u = q.user();
        checkName(nameOf(p));
        require(u, p, 2);
        needParent(p);
        Node existing = live(p);
        if (existing != null && !existing.type.equals("file")) {
            throw new Fail(409, "AlreadyExists");
        }
        String range = q.header("Content-Range");
        long start = 0, end = q.body.length - 1L, total = q.body.length;
        if (range != null) {
            String[] v = range.replace("bytes ", "").trim().split("[-/]");
            start = Long.parseLong(v[0]);
            end = Long.parseLong(v[1]);
            total = Long.parseLong(v[2]);
        }
        if (end - start + 1 != q.body.length) {
            throw new Fail(400, null);
        }
        Upload up = uploads.get(key(p));
        if (start == 0) {
            int keyId = Integer.parseInt(String.valueOf(q.header("X-Key-ID")));
            if (keyId != u.keyId) {
                throw new Fail(400, "ObsoleteKey");
            }
            up = new Upload();
            up.sha = q.header("X-Upload-SHA256");
            up.size = Long.parseLong(q.header("X-Size"));
            up.keyId = keyId;
            up.total = total;
            String lm = q.header("Last-Modified");
            up.modified = lm == null ? System.currentTimeMillis()
                    : ZonedDateTime.parse(lm, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli();
            uploads.put(key(p), up);
        } else if (up == null || !up.sha.equalsIgnoreCase(String.valueOf(q.header("X-If-Upload-SHA256")))) {
            throw new Fail(400, "WrongDigest");
        } else if (start != up.data.size() || total != up.total) {
            throw new Fail(416, null);
        }
        up.data.write(q.body, 0, q.body.length);
        if (end + 1 < total) {
            return new Reply(308, null).header("Range", "bytes=0-" + end);
        }
        uploads.remove(key(p));
        storeFile(u, p, up.data.toByteArray(), up.size, up.sha.toLowerCase(Locale.ROOT), up.keyId, up.modified);
        return json(existing == null ? 201 : 200, entry(live(p)));
    }

    private Reply spooled(Req q, String p) {
        User u = q.user();
        require(u, p, 2);
        Upload up = uploads.get(key(p));
        String sha = q.header("X-Upload-SHA256");
        if (up == null || sha == null || !sha.equalsIgnoreCase(up.sha)) {
            throw new Fail(404, null);
        }
        return new Reply(200, null).header("X-Upload-SHA256", up.sha).header("Content-Length", up.data.size());
    }

    private Reply preview(Req q, String[] seg) throws GeneralSecurityException {
        User u = q.user();
        if (seg.length != 4 || !seg[0].equals(String.valueOf(u.org)) || !seg[1].equalsIgnoreCase("previews")) {
            throw new Fail(404, null);
        }
        int size = Integer.parseInt(seg[3].replaceAll("\\D", ""));
        for (Node n : tree.values()) {
            if (!n.deleted && seg[2].equalsIgnoreCase(n.sha256) && access(u, n.path) > 0) {
                byte[] image = Thumbnail.square(ContentCipher.decrypt(keys.get(n.keyId), n.data), size);
                if (image == null) {
                    break;
                }
                return new Reply(200, ContentCipher.encrypt(keys.get(n.keyId), image))
                        .header("Content-Type", "application/octet-stream").header("X-Key-ID", n.keyId);
            }
        }
        throw new Fail(404, null);
    }

    // ---------------------------------------------------------------- sharing

    private List<Share> sharesOf(String path) {
        List<Share> out = new ArrayList<>();
        for (Share s : shares) {
            if (key(s.path).equals(key(path))) {
                out.add(s);
            }
        }
        return out;
    }

    private Contact grantee(String identity, String email) {
        List<Contact> all = new ArrayList<>(contacts);
        for (User u : users.values()) {
            Contact c = new Contact();
            c.identity = u.identity;
            c.displayName = u.displayName;
            c.email = u.email;
            c.type = "regular_user";
            all.add(0, c);
        }
        for (Contact c : all) {
            if (identity != null ? c.identity.equals(identity) : c.email.equalsIgnoreCase(String.valueOf(email))) {
                return c;
            }
        }
        return null;
    }

    private List<Contact> addressBook() {
        List<Contact> all = new ArrayList<>();
        for (User u : users.values()) {
            all.add(grantee(u.identity, null));
        }
        all.addAll(contacts);
        return all;
    }

    private Map<String, Object> shareJson(Share s) {
        Contact c = grantee(s.grantee, null);
        Node link = null;
        for (Node n : tree.values()) {
            if (!n.deleted && n.target != null && key(n.target).equals(key(s.path)) && ownerOf(n.path).equals(s.grantee)) {
                link = n;
            }
        }
        User owner = users.get(ownerOf(s.path));
        return map("grantee_identity", s.grantee, "grantee_display_name", c == null ? s.grantee : c.displayName,
                "grantee_type", c == null ? "regular_user" : c.type, "email", c == null ? null : c.email,
                "level", s.level, "is_linked", link != null, "is_grantee_notified", s.notified,
                "creation_date", iso(s.created), "path", s.path, "link_path", link != null ? link.path : s.path,
                "owner_display_name", owner == null ? ownerOf(s.path) : owner.displayName);
    }

    /** Shares granted to the user and shares on the user's own items. */
    private Reply sharesInvolving(User u) {
        List<Object> items = new ArrayList<>();
        for (Share s : shares) {
            if (s.grantee.equals(u.identity) || ownerOf(s.path).equals(u.identity)) {
                items.add(shareJson(s));
            }
        }
        return json(200, map("items", items));
    }

    /** The feed entries the user may see (own actions, items it can reach, shares naming it), newest first. */
    private Reply activity(Req q) {
        User u = q.user();
        long now = System.currentTimeMillis();
        for (WebLink w : webLinks) {
            Node n = nodeById(w.fileId);
            if (w.expires != null && w.expires < now && !w.expiryReported && n != null) {
                w.expiryReported = true;
                event("weblink_expired", w.creator, n.path, "level", w.level);
            }
        }
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> e : feed) {
            String path = (String) e.get("path");
            if (u.identity.equals(e.get("actor_identity")) || u.identity.equals(e.get("grantee_identity"))
                    || access(u, path) > 0) {
                Map<String, Object> m = new LinkedHashMap<>(e);
                m.put("link_path", path);
                for (Node l : tree.values()) {
                    if (!l.deleted && l.target != null && ownerOf(l.path).equals(u.identity) && within(path, l.target)) {
                        m.put("link_path", l.path + path.substring(l.target.length()));
                    }
                }
                items.add(m);
            }
        }
        return json(200, map("items", page(items, q.intParam("page_number", 1), q.intParam("page_size", 1000))));
    }

    private Reply listPermissions(Req q, String p) {
        User u = q.user();
        need(u, p, 1);
        List<Map<String, Object>> items = new ArrayList<>();
        User owner = users.get(ownerOf(p));
        if (owner != null) {
            items.add(map("grantee_identity", owner.identity, "grantee_display_name", owner.displayName,
                    "grantee_type", "regular_user", "email", owner.email, "level", "owner"));
        }
        for (Share s : shares) {
            if (within(p, s.path)) {
                items.add(shareJson(s));
            }
        }
        Comparator<Map<String, Object>> byName = Comparator.comparing(m -> String.valueOf(m.get("grantee_display_name")));
        items.sort("asc".equals(q.param("sort_type", 2)) ? byName : byName.reversed());
        return json(200, map("total_item_count", items.size(),
                "items", page(items, q.intParam("page_number", 1), q.intParam("page_size", 100))));
    }

    private Reply searchContacts(Req q) {
        User u = q.user();
        String text = q.param("search_string", 1) == null ? "" : q.param("search_string", 1).toLowerCase(Locale.ROOT);
        String types = q.param("type", 1);
        String forPath = q.param("include_explicit_permissions_for", 1);
        List<Map<String, Object>> items = new ArrayList<>();
        for (Contact c : addressBook()) {
            if (c.identity.equals(u.identity) || types != null && !("," + types + ",").contains("," + c.type + ",")
                    || !(c.displayName.toLowerCase(Locale.ROOT).contains(text) || c.email.toLowerCase(Locale.ROOT).contains(text))) {
                continue;
            }
            Map<String, Object> m = map("identity", c.identity, "display_name", c.displayName, "type", c.type, "email", c.email);
            if (forPath != null) {
                for (Share s : sharesOf(forPath)) {
                    if (s.grantee.equals(c.identity)) {
                        m.put("permission_level", s.level);
                    }
                }
            }
            items.add(m);
        }
        items.sort(Comparator.comparing(m -> String.valueOf(m.get("display_name")).toLowerCase(Locale.ROOT)));
        if ("desc".equals(q.param("sort_type", 1))) {
            Collections.reverse(items);
        }
        return json(200, map("total_item_count", items.size(),
                "items", page(items, q.intParam("page_number", 1), q.intParam("page_size", 50))));
    }

    private Reply setPermission(Req q, String p) {
        User u = q.user();
        need(u, p, 3);
        String id = q.param("grantee_identity", 2), email = q.param("grantee_email", 2);
        Contact c = grantee(id, email);
        if (c == null && id == null && email != null && email.contains("@")) {
            addContact("external_" + email, email, email, "invited_user");
            c = grantee(null, email);
        }
        if (c == null) {
            throw new Fail(404, null);
        }
        String level = String.valueOf(q.json().get("level")).toLowerCase(Locale.ROOT);
        if (c.identity.equals(ownerOf(p))) {
            throw new Fail(409, "AlreadyExists");
        }
        Share found = null;
        for (Share s : shares) {
            if (s.grantee.equals(c.identity) && within(p, s.path)) {
                if (!key(s.path).equals(key(p))) {
                    throw new Fail(409, "InheritedPermission");
                }
                found = s;
            }
        }
        if (level.isEmpty() || level.equals("null")) {
            if (found != null) {
                shares.remove(found);
                event("unshared", u, found.path, "grantee_identity", c.identity, "grantee_display_name", c.displayName);
            }
            return ok();
        }
        if (rank(level) < 1 || rank(level) > 3) {
            throw new Fail(400, null);
        }
        if (found == null) {
            found = new Share();
            found.path = trim(live(p).path);
            found.grantee = c.identity;
            found.created = System.currentTimeMillis();
            shares.add(found);
            found.level = level;
            event("shared", u, found.path, "grantee_identity", c.identity, "grantee_display_name", c.displayName, "level", level);
        } else {
            found.level = level;
            event("permission_set", u, found.path, "grantee_identity", c.identity, "grantee_display_name", c.displayName,
                    "level", level);
        }
        return json(200, shareJson(found));
    }

    private Reply acceptShare(Req q, String p) {
        User u = q.user();
        String grantee = q.param("grantee", 2) != null ? q.param("grantee", 2) : u.identity;
        if (!grantee.equals(u.identity)) {
            require(u, p, 3);
        }
        for (Share s : sharesOf(p)) {
            if (s.grantee.equals(grantee)) {
                Object notified = q.json().get("is_grantee_notified");
                if (notified instanceof Boolean) {
                    s.notified = (Boolean) notified;
                }
                return json(200, shareJson(s));
            }
        }
        throw new Fail(404, null);
    }

    private Reply unshare(Req q, String p) {
        User u = q.user();
        String grantee = q.param("grantee", 2);
        List<Share> gone = new ArrayList<>();
        for (Share s : sharesOf(p)) {
            if (grantee == null ? access(u, p) >= 3 || s.grantee.equals(u.identity) : s.grantee.equals(grantee)) {
                gone.add(s);
            }
        }
        if (gone.isEmpty()) {
            throw new Fail(404, null);
        }
        for (Share s : gone) {
            if (!s.grantee.equals(u.identity)) {
                require(u, p, 3);
            }
        }
        for (Share s : gone) {
            shares.remove(s);
            boolean self = s.grantee.equals(u.identity);
            event(self ? "collaboration_stopped" : "unshared", u, s.path, "grantee_identity", s.grantee,
                    "grantee_display_name", grantee(s.grantee, null) == null ? s.grantee : grantee(s.grantee, null).displayName);
        }
        return ok();
    }

    // ---------------------------------------------------------------- metadata: file ids, web links, policy

    private Reply metadata(Req q, String[] seg) {
        User u = q.user();
        if (seg.length < 3 || !seg[0].equals(String.valueOf(u.org))) {
            throw new Fail(403, null);
        }
        if (seg[1].equalsIgnoreCase("clients") && seg.length == 4 && seg[3].equalsIgnoreCase("merged_policy")) {
            return json(200, map("rules", new ArrayList<>(policies.values())));
        }
        if (!seg[1].equalsIgnoreCase("users") || !seg[2].equals(u.identity) || seg.length < 4
                || !seg[3].equalsIgnoreCase("files")) {
            throw new Fail(403, null);
        }
        if (seg.length == 4 && q.method.equals("GET")) {
            String owner = q.param("owner_path", 1);
            Node n = owner == null ? null : live(owner);
            List<Object> items = new ArrayList<>();
            if (n != null && access(u, n.path) > 0) {
                items.add(map("id", n.id, "path", n.path, "name", nameOf(n.path)));
            }
            return json(200, map("items", items));
        }
        String joined = String.join("/", Arrays.copyOfRange(seg, 4, seg.length));
        int ep = joined.toLowerCase(Locale.ROOT).lastIndexOf("explicit_permissions");
        if (ep < 1) {
            throw new Fail(404, null);
        }
        Node n = fileById(u, joined.substring(0, ep - 1));
        String permId = joined.substring(ep + "explicit_permissions".length());
        permId = permId.startsWith("/") ? permId.substring(1) : permId;
        if (permId.isEmpty()) {
            if (q.method.equals("GET")) {
                need(u, n.path, 1);
                return json(200, map("items", links(n.path)));
            }
            if (q.method.equals("POST")) {
                return createWebLink(q, u, n);
            }
            throw new Fail(405, null);
        }
        need(u, n.path, 3);
        WebLink w = null;
        for (WebLink x : webLinks) {
            if (x.id.equals(permId) && x.fileId.equals(n.id)) {
                w = x;
            }
        }
        if (w == null) {
            throw new Fail(404, null);
        }
        if (q.method.equals("DELETE")) {
            webLinks.remove(w);
            event("weblink_deleted", u, n.path, "level", w.level);
            return ok();
        }
        if (!q.method.equals("PATCH")) {
            throw new Fail(405, null);
        }
        Map<String, Object> body = q.json();
        WebLink next = linkFrom(body, w, w.level);
        w.password = next.password;
        w.expires = next.expires;
        event("weblink_updated", u, n.path, "level", w.level, "password", w.password);
        feed.get(0).put("expiration_date", w.expires == null ? null : iso(w.expires));
        return json(200, linkJson(w));
    }

    private Node nodeById(String id) {
        for (Node n : tree.values()) {
            if (!n.deleted && n.id.equals(id)) {
                return n;
            }
        }
        return null;
    }

    /** A file by its id, else by the client's fallback: URL-safe Base64 of the path below the user root. */
    private Node fileById(User u, String id) {
        Node byId = nodeById(id);
        if (byId != null) {
            return byId;
        }
        try {
            String rel = new String(Base64.getUrlDecoder().decode(id.trim()), StandardCharsets.UTF_8);
            Node n = live("/" + u.identity + (rel.startsWith("/") ? "" : "/") + rel);
            if (n != null) {
                return n;
            }
        } catch (IllegalArgumentException ignored) {
            // not Base64: an unknown id
        }
        throw new Fail(404, null);
    }

    /** Applies the body's password / expiration_date (present keys only) to a copy of a link. */
    private WebLink linkFrom(Map<String, Object> body, WebLink base, String level) {
        WebLink w = new WebLink();
        w.password = base == null ? null : base.password;
        w.expires = base == null ? null : base.expires;
        if (body.containsKey("password")) {
            Object pw = body.get("password");
            w.password = pw == null || pw.toString().isEmpty() ? null : pw.toString();
        }
        if (body.containsKey("expiration_date")) {
            Object ex = body.get("expiration_date");
            w.expires = ex == null || ex.toString().isEmpty() ? null : parseIso(ex.toString());
        }
        Map<String, Object> rule = policies.getOrDefault(level, map());
        if (Boolean.TRUE.equals(rule.get("password_required")) && w.password == null) {
            throw new Fail(400, null);
        }
        int maxDays = (Integer) rule.getOrDefault("max_expiration_period", 0);
        if (maxDays > 0 && (w.expires == null || w.expires > System.currentTimeMillis() + maxDays * 86_400_000L)) {
            throw new Fail(400, null);
        }
        return w;
    }

    private Reply createWebLink(Req q, User u, Node n) {
        need(u, n.path, 3);
        Map<String, Object> body = q.json();
        String level = String.valueOf(body.get("level"));
        if (Boolean.FALSE.equals(policies.getOrDefault(level, map()).get("is_enabled"))) {
            throw new Fail(403, "PolicyDisabled");
        }
        if (!"weblink".equals(body.get("type"))) {
            throw new Fail(400, null);
        }
        WebLink w = linkFrom(body, null, level);
        w.id = "externalshare_" + ContentCipher.randomHex(8);
        w.fileId = n.id;
        w.level = level;
        w.creator = u;
        w.created = System.currentTimeMillis();
        webLinks.add(w);
        event("weblink_created", u, n.path, "level", w.level);
        return json(201, linkJson(w));
    }

    private Map<String, Object> linkJson(WebLink w) {
        return map("id", w.id, "type", "weblink", "level", w.level, "password", w.password,
                "expiration_date", w.expires == null ? null : iso(w.expires), "creation_date", iso(w.created));
    }
}
