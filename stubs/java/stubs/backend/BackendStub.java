// A stand-in for the app's backend server, which can't be had here. It is a small working
// replacement for tests and manual runs: an HTTP server on the loopback address that speaks the
// client's protocol from in-memory state seeded from /stubs/backend/data.json. Its payment pages
// are a billing stand-in: they never take money, and only a caller's own POST /stub/pay marks an
// order paid (POST /stub/cancel, cancelled by the payer).
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import stubs.backend.State.Account;
import stubs.backend.State.Order;
import stubs.backend.State.PendingInstrument;

/**
 * Routes (base URL http://127.0.0.1:&lt;port&gt;/):
 * POST /v2/ (JSON-RPC), POST or GET /product-list/&lt;app id&gt;.json, GET /banners/&lt;app id&gt;.json,
 * GET /img/&lt;name&gt;.png, GET /pages/pay?orderId=N&amp;key=K (payment page),
 * GET /pages/add?type=T&amp;key=K (stored-instrument page), and the test control API under /stub/.
 */
public final class BackendStub {
    static final String APP_ERROR_URL = "net.cytenix.alphacomm.telekom://checkout/error";
    private static final long MAX_CLOCK_SKEW_S = 300;

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Map<String, byte[]> images = new HashMap<>();
    private final HttpServer server;
    private final ExecutorService pool;
    private final String baseUrl;
    private final State state;
    private final Rpc rpc;

    private BackendStub(int port) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        String host = loopback instanceof Inet6Address ? "[" + loopback.getHostAddress() + "]" : loopback.getHostAddress();
        baseUrl = "http://" + host + ":" + server.getAddress().getPort() + "/";
        state = new State();
        rpc = new Rpc(state, baseUrl);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stub-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
    }

    /** Starts the stand-in on the loopback address; port 0 picks any free port. */
    public static BackendStub start(int port) {
        try {
            BackendStub stub = new BackendStub(port);
            stub.server.start();
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException("cannot start the backend stub on port " + port, e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base URL, for example http://127.0.0.1:8089/ (with the trailing slash). */
    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
        try {
            pool.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) {
        BackendStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Backend stub (a stand-in for the app's backend server) listening on " + stub.getBaseUrl());
    }

    // ---- routing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/v2/") || path.equals("/v2")) {
                handleRpc(ex);
            } else if (path.startsWith("/product-list/") && path.endsWith(".json")) {
                handleStatic(ex, "get.providers", "providers", state.providers);
            } else if (path.startsWith("/banners/") && path.endsWith(".json")) {
                handleStatic(ex, "get.banners", "banners", state.banners);
            } else if (path.startsWith("/img/") && path.endsWith(".png") && ex.getRequestMethod().equals("GET")) {
                send(ex, 200, "image/png", image(path.substring(5, path.length() - 4)));
            } else if (path.equals("/pages/pay")) {
                handlePaymentPage(ex);
            } else if (path.equals("/pages/add")) {
                handleInstrumentPage(ex);
            } else if (path.startsWith("/stub/")) {
                handleControl(ex, path.substring(6));
            } else {
                sendText(ex, 404, "Not found: " + path);
            }
        } catch (IOException e) {
            // the client went away or the stub is stopping: nothing to answer
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendText(ex, 500, "Backend stub error: " + e);
        } finally {
            ex.close();
        }
    }

    private void handleRpc(HttpExchange ex) throws IOException {
        JsonElement id = new JsonPrimitive(1);
        JsonElement result = null;
        RpcException error = null;
        try {
            if (!ex.getRequestMethod().equals("POST")) {
                throw new RpcException(30, "Invalid request: use POST");
            }
            JsonObject request;
            try {
                request = JsonParser.parseString(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8))
                        .getAsJsonObject();
            } catch (RuntimeException e) {
                throw new RpcException(30, "Invalid request: body is not a JSON object");
            }
            if (request.has("id")) {
                id = request.get("id");
            }
            checkClock(ex.getRequestHeaders().getFirst("X-Time"));
            String method = State.str(request, "method");
            JsonObject params = request.get("params") != null && request.get("params").isJsonObject()
                    ? request.getAsJsonObject("params") : new JsonObject();
            synchronized (state) {
                Integer forced = method == null ? null : state.failNext.remove(method);
                if (forced != null) {
                    throw forcedError(forced);
                }
                result = rpc.call(method, params);
            }
        } catch (RpcException e) {
            error = e;
        } catch (IllegalStateException | UnsupportedOperationException | ClassCastException | NumberFormatException e) {
            error = new RpcException(30, "Invalid request: " + e.getMessage()); // a param of the wrong JSON type
        } catch (RuntimeException e) {
            e.printStackTrace();
            error = new RpcException(10, "System unavailable: " + e);
        }
        JsonObject envelope = new JsonObject();
        envelope.add("id", id);
        envelope.add("result", error == null ? result : JsonNull.INSTANCE);
        if (error == null) {
            envelope.add("error", JsonNull.INSTANCE);
        } else {
            JsonObject err = new JsonObject();
            err.addProperty("code", error.code);
            err.addProperty("message", error.getMessage());
            err.add("data", error.data == null ? JsonNull.INSTANCE : error.data);
            envelope.add("error", err);
        }
        sendJson(ex, 200, envelope);
    }

    /** 403 with the server time when X-Time (epoch seconds) is more than 300 s off; no header, no check. */
    private static void checkClock(String xTime) throws RpcException {
        if (xTime == null) {
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        long sent;
        try {
            sent = Long.parseLong(xTime.trim());
        } catch (NumberFormatException e) {
            sent = Long.MIN_VALUE / 2;
        }
        if (Math.abs(now - sent) > MAX_CLOCK_SKEW_S) {
            throw forcedError(403);
        }
    }

    private static RpcException forcedError(int code) {
        if (code == 403) {
            JsonObject data = new JsonObject();
            data.addProperty("currentTime", System.currentTimeMillis() / 1000);
            return new RpcException(403, "Request is expired", data);
        }
        return new RpcException(code, "Error " + code + " (forced by the backend stub)");
    }

    /** The static product and banner files: no envelope; HTTP 500 with an empty body when a failure is queued. */
    private void handleStatic(HttpExchange ex, String name, String key, JsonArray data) throws IOException {
        JsonObject body = new JsonObject();
        synchronized (state) {
            if (state.failNext.remove(name) != null) {
                send(ex, 500, "application/json", new byte[0]);
                return;
            }
            body.add(key, rpc.absolutize(data));
        }
        sendJson(ex, 200, body);
    }

    // ---- payment and instrument pages ----

    /**
     * An order's payment page. It never takes money: an unpaid order is marked "error" (a bank
     * transfer stays "open") and the browser is sent to the app's failure URL. An order a test
     * already paid goes to the success URL. The iDEAL flow appends its own success/error URLs.
     */
    private void handlePaymentPage(HttpExchange ex) throws IOException {
        Map<String, String> q = rawQuery(ex);
        String location;
        synchronized (state) {
            Order o = state.orders.get(parseLong(decode(q.get("orderId"))));
            if (o == null || !o.pageKey.equals(decode(q.get("key")))) {
                sendText(ex, 404, "No such payment page");
                return;
            }
            if (o.status.equals("paid")) {
                location = q.containsKey("success") ? q.get("success") : Rpc.APP_SUCCESS_URL;
            } else {
                if (o.status.equals("open") && !o.payment.contains("banktransfer")) {
                    o.status = "error";
                }
                location = q.containsKey("error") ? q.get("error") : APP_ERROR_URL;
            }
        }
        redirect(ex, location);
    }

    /** A stored-instrument page: fetching it creates the card, agreement or mandate and redirects. */
    private void handleInstrumentPage(HttpExchange ex) throws IOException {
        Map<String, String> q = rawQuery(ex);
        String location;
        synchronized (state) {
            PendingInstrument pending = state.pendingPages.get(decode(q.get("key")));
            if (pending == null || !pending.type.equals(decode(q.get("type")))
                    || state.account(pending.account.username) != pending.account) {
                sendText(ex, 404, "No such page (unknown, already used, or the account is gone)");
                return;
            }
            state.pendingPages.remove(decode(q.get("key")));
            long id = rpc.addInstrument(pending);
            String param = pending.type.equals("paypal") ? "paypalId" : "aliasId";
            location = pending.redirect + (pending.redirect.contains("?") ? "&" : "?") + param + "=" + id;
        }
        redirect(ex, location);
    }

    // ---- control API for tests ----

    private void handleControl(HttpExchange ex, String action) throws IOException {
        Map<String, String> q = rawQuery(ex);
        JsonObject answer = new JsonObject();
        synchronized (state) {
            if (action.equals("pay") || action.equals("cancel")) {
                Order o = state.orders.get(parseLong(decode(q.get("orderId"))));
                if (o == null || o.status.equals("paid")) {
                    sendError(ex, o == null ? 404 : 409, o == null ? "no such order" : "order already paid");
                    return;
                }
                if (action.equals("pay")) {
                    state.markPaid(o);
                } else {
                    // The payer cancelled at the payment provider: the order is not paid.
                    o.status = "cancelled";
                }
                answer = rpc.orderDto(o);
            } else if (action.equals("expireSessions")) {
                Account a = state.account(decode(q.get("username")));
                if (a == null) {
                    sendError(ex, 404, "no such account");
                    return;
                }
                answer.addProperty("expired", state.expireSessions(a));
            } else if (action.equals("resetCode")) {
                Account a = state.account(decode(q.get("username")));
                String code = a == null ? null : state.resetCodes.get(a.username.toLowerCase());
                if (code == null) {
                    sendError(ex, 404, "no reset code for this account");
                    return;
                }
                answer.addProperty("username", a.username);
                answer.addProperty("resetCode", code);
            } else if (action.equals("feedback")) {
                sendJson(ex, 200, state.feedback.deepCopy());
                return;
            } else if (action.equals("failNext")) {
                String method = decode(q.get("method"));
                long code = parseLong(decode(q.get("code")));
                if (method == null || code <= 0) {
                    sendError(ex, 400, "need method and code");
                    return;
                }
                state.failNext.put(method, (int) code);
                answer.addProperty("method", method);
                answer.addProperty("code", code);
            } else if (action.equals("extraProvider")) {
                state.setExtraProvider("true".equals(decode(q.get("on"))));
                answer.addProperty("providers", state.providers.size());
            } else if (action.equals("state")) {
                answer = stateSummary();
            } else {
                sendError(ex, 404, "unknown control action " + action);
                return;
            }
        }
        sendJson(ex, 200, answer);
    }

    private JsonObject stateSummary() {
        JsonArray accounts = new JsonArray();
        for (Account a : state.accounts.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("username", a.username);
            o.addProperty("guest", a.password == null);
            o.addProperty("cards", a.cards.size());
            o.addProperty("paypal", a.paypals.size());
            o.addProperty("sepa", a.sepas.size());
            o.add("autoTopUps", gson.toJsonTree(a.autoTopUps.keySet()));
            accounts.add(o);
        }
        JsonArray orders = new JsonArray();
        for (Order o : state.orders.values()) {
            JsonObject dto = rpc.orderDto(o);
            dto.addProperty("username", o.account.username);
            orders.add(dto);
        }
        JsonObject summary = new JsonObject();
        summary.add("accounts", accounts);
        summary.add("orders", orders);
        summary.add("balances", gson.toJsonTree(state.balances));
        summary.add("usedVouchers", gson.toJsonTree(state.usedVouchers));
        return summary;
    }

    // ---- placeholder images ----

    /** A solid-colour PNG whose colour comes from the name; banners are wide, the rest square. */
    private byte[] image(String name) throws IOException {
        synchronized (images) {
            byte[] png = images.get(name);
            if (png == null) {
                boolean banner = name.startsWith("banner");
                png = solidPng(banner ? 640 : 96, banner ? 240 : 96, name.hashCode());
                images.put(name, png);
            }
            return png;
        }
    }

    /** Encodes a w x h RGB PNG of one colour (written by hand, so no AWT is loaded). */
    static byte[] solidPng(int w, int h, int seed) throws IOException {
        int r = 64 + (seed & 0x7f), g = 64 + ((seed >> 8) & 0x7f), b = 64 + ((seed >> 16) & 0x7f);
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) r;
                raw[i++] = (byte) g;
                raw[i++] = (byte) b;
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            z.write(raw);
        }
        ByteBuffer ihdr = ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ihdr.array());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(typeBytes);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---- HTTP helpers ----

    private void sendJson(HttpExchange ex, int status, JsonElement body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private void sendError(HttpExchange ex, int status, String message) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        sendJson(ex, status, o);
    }

    private static void sendText(HttpExchange ex, int status, String text) throws IOException {
        send(ex, status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        send(ex, 302, "text/html; charset=utf-8",
                ("<html><body><a href=\"" + location + "\">continue</a></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Query parameters, values still URL-encoded (the iDEAL flow appends raw app URLs). */
    private static Map<String, String> rawQuery(HttpExchange ex) {
        Map<String, String> map = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && !map.containsKey(pair.substring(0, eq))) {
                    map.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return map;
    }

    private static String decode(String value) {
        try {
            return value == null ? null : URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }

    private static long parseLong(String s) {
        try {
            return s == null ? -1 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
