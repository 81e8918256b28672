// A stand-in for the app's backend server, which can't be had here: the in-memory state
// (catalogue, accounts, sessions, orders, stored payment instruments, vouchers, auto top-ups).
// It is seeded from /stubs/backend/data.json. Callers hold the lock (synchronized on this object).
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class State {
    static final String MSISDN_TYPE = "application/request-transaction-msisdn.v1";
    static final long SESSION_TTL_MS = 30L * 60 * 1000;
    static final long TOKEN_TTL_MS = 90L * 24 * 3600 * 1000;

    static final class Account {
        final String username;
        String password; // null for a guest (e-mail only) account
        final List<JsonObject> cards = new ArrayList<>();
        final List<JsonObject> paypals = new ArrayList<>();
        final List<JsonObject> sepas = new ArrayList<>();
        final Map<String, JsonObject> autoTopUps = new LinkedHashMap<>(); // msisdn -> settings

        Account(String username, String password) {
            this.username = username;
            this.password = password;
        }
    }

    static final class Session {
        final String id;
        final Account account;
        final boolean restored; // created by auth.token: identity must be confirmed (511)
        boolean confirmed;
        boolean expired;
        long expiresAt;
        long lastOrderId;

        Session(String id, Account account, boolean restored) {
            this.id = id;
            this.account = account;
            this.restored = restored;
        }
    }

    static final class Token {
        final Account account;
        final String deviceId;
        final long expiresAt;

        Token(Account account, String deviceId, long expiresAt) {
            this.account = account;
            this.deviceId = deviceId;
            this.expiresAt = expiresAt;
        }
    }

    static final class Order {
        long id;
        Account account;
        String payment;
        long paymentCost;
        JsonObject product; // catalogue entry: name, title, amount, serviceAmount, image, requestType
        String msisdn;
        JsonObject discount; // code, title, value, or null
        JsonObject options;
        String status = "open";
        long created;
        String pageKey;
        String topupCode; // PIN code once paid
        String codeImage; // base64 PNG instead of the code, for a product marked "deliversImage"

        boolean direct() {
            return MSISDN_TYPE.equals(State.str(product, "requestType"));
        }

        long amount() {
            long total = product.get("amount").getAsLong() + product.get("serviceAmount").getAsLong()
                    + paymentCost - (discount == null ? 0 : discount.get("value").getAsLong());
            return Math.max(total, 0);
        }
    }

    /** A pending page that creates a stored payment instrument when it is fetched. */
    static final class PendingInstrument {
        final String type;
        final Account account;
        final String redirect;

        PendingInstrument(String type, Account account, String redirect) {
            this.type = type;
            this.account = account;
            this.redirect = redirect;
        }
    }

    final JsonArray providers;
    final JsonArray banners;
    final Map<String, JsonObject> paymentMethods = new LinkedHashMap<>();
    final JsonObject idealBanks;
    final Map<String, Long> vouchers = new HashMap<>();
    final Set<String> usedVouchers = new HashSet<>();
    final Map<String, JsonObject> discounts = new HashMap<>();
    final Map<String, Long> balances = new LinkedHashMap<>();
    final long balanceLimit;

    final Map<String, Account> accounts = new LinkedHashMap<>(); // lower-case username -> account
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Token> tokens = new HashMap<>();
    final Map<Long, Order> orders = new LinkedHashMap<>();
    final Map<String, PendingInstrument> pendingPages = new HashMap<>();
    final Map<String, String> resetCodes = new HashMap<>(); // lower-case username -> code
    final Map<String, Integer> failNext = new HashMap<>(); // method -> error code
    final JsonArray feedback = new JsonArray();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1001;
    private JsonObject extraProvider; // a test's second provider, or null

    State() {
        JsonObject data = loadSeed();
        providers = data.getAsJsonArray("providers");
        banners = data.getAsJsonArray("banners");
        idealBanks = data.getAsJsonObject("idealBanks");
        balanceLimit = data.get("balanceLimit").getAsLong();
        for (JsonElement m : data.getAsJsonArray("paymentMethods")) {
            paymentMethods.put(str(m.getAsJsonObject(), "name"), m.getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("vouchers").entrySet()) {
            vouchers.put(e.getKey(), e.getValue().getAsLong());
        }
        for (JsonElement d : data.getAsJsonArray("discounts")) {
            discounts.put(str(d.getAsJsonObject(), "code"), d.getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("balances").entrySet()) {
            balances.put(e.getKey(), e.getValue().getAsLong());
        }
        for (JsonElement a : data.getAsJsonArray("accounts")) {
            JsonObject o = a.getAsJsonObject();
            addAccount(str(o, "username"), str(o, "password"));
        }
    }

    private static JsonObject loadSeed() {
        InputStream in = State.class.getResourceAsStream("/stubs/backend/data.json");
        if (in == null) {
            throw new IllegalStateException("/stubs/backend/data.json is not on the classpath");
        }
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read /stubs/backend/data.json", e);
        }
    }

    // ---- accounts and sessions ----

    Account account(String username) {
        return username == null ? null : accounts.get(username.trim().toLowerCase());
    }

    Account addAccount(String username, String password) {
        Account a = new Account(username.trim(), password);
        accounts.put(a.username.toLowerCase(), a);
        return a;
    }

    void deleteAccount(Account a) {
        accounts.remove(a.username.toLowerCase());
        sessions.values().removeIf(s -> s.account == a);
        tokens.values().removeIf(t -> t.account == a);
    }

    /** Creates a session and a 90-day token; answers the LoginResult payload {token, session}. */
    JsonObject login(Account a, String deviceId, boolean restored) {
        Session s = new Session(randomHex(16), a, restored);
        s.expiresAt = System.currentTimeMillis() + SESSION_TTL_MS;
        sessions.put(s.id, s);
        String token = randomHex(20);
        tokens.put(token, new Token(a, deviceId, System.currentTimeMillis() + TOKEN_TTL_MS));
        JsonObject result = new JsonObject();
        result.addProperty("token", token);
        result.addProperty("session", s.id);
        return result;
    }

    int expireSessions(Account a) {
        int n = 0;
        for (Session s : sessions.values()) {
            if (s.account == a && !s.expired) {
                s.expired = true;
                n++;
            }
        }
        return n;
    }

    // ---- catalogue ----

    /**
     * Finds a product by name: a fixed product, or a custom amount named products-range.id_prefix
     * + whole euros within min..max (cents). Answers a catalogue-shaped product, or null.
     */
    JsonObject findProduct(String name) {
        if (name == null) {
            return null;
        }
        for (JsonElement p : providers) {
            for (JsonElement c : p.getAsJsonObject().getAsJsonArray("categories")) {
                JsonObject cat = c.getAsJsonObject();
                for (JsonElement pr : cat.getAsJsonArray("products")) {
                    if (name.equals(str(pr.getAsJsonObject(), "name"))) {
                        return pr.getAsJsonObject();
                    }
                }
                JsonObject range = cat.getAsJsonObject("products-range");
                String prefix = range == null ? null : str(range, "id_prefix");
                if (prefix != null && name.startsWith(prefix) && name.length() > prefix.length()) {
                    JsonObject custom = customProduct(cat, range, name, name.substring(prefix.length()));
                    if (custom != null) {
                        return custom;
                    }
                }
            }
        }
        return null;
    }

    private static JsonObject customProduct(JsonObject cat, JsonObject range, String name, String euros) {
        BigDecimal value;
        try {
            value = new BigDecimal(euros);
        } catch (NumberFormatException e) {
            return null;
        }
        if (value.signum() <= 0 || value.stripTrailingZeros().scale() > 0
                || value.movePointRight(2).compareTo(range.get("min").getAsBigDecimal()) < 0
                || value.movePointRight(2).compareTo(range.get("max").getAsBigDecimal()) > 0) {
            return null;
        }
        String price = value.stripTrailingZeros().toPlainString() + " €";
        JsonObject p = new JsonObject();
        p.addProperty("name", name);
        p.addProperty("title", str(cat, "title") == null ? price : str(cat, "title").replace(":price", price));
        p.addProperty("amount", value.longValue() * 100);
        p.addProperty("serviceAmount", 0);
        p.addProperty("image", str(cat, "image"));
        p.addProperty("requestType", str(range, "requestType"));
        return p;
    }

    /**
     * Adds (on) or removes a second provider for tests: a copy of the first named "congstar", with
     * no image, so the client lists it by its title.
     */
    void setExtraProvider(boolean on) {
        if (extraProvider != null) {
            providers.remove(extraProvider);
            extraProvider = null;
        }
        if (on) {
            extraProvider = providers.get(0).getAsJsonObject().deepCopy();
            extraProvider.addProperty("name", "congstar");
            extraProvider.addProperty("title", "Congstar");
            extraProvider.addProperty("image", "");
            // its custom amount category has only a friendly name
            JsonObject custom = extraProvider.getAsJsonArray("categories").get(0).getAsJsonObject();
            custom.remove("title");
            custom.addProperty("friendly-name", "Congstar Aufladung :price");
            providers.add(extraProvider);
        }
    }

    /** Credits a number's balance; answers the new balance. */
    long credit(String msisdn, long cents) {
        long balance = balance(msisdn) + cents;
        balances.put(normalize(msisdn), balance);
        return balance;
    }

    long balance(String msisdn) {
        Long b = balances.get(normalize(msisdn));
        return b == null ? 0 : b;
    }

    // ---- orders ----

    Order newOrder() {
        Order o = new Order();
        o.id = nextId();
        o.created = System.currentTimeMillis();
        o.pageKey = randomHex(8);
        orders.put(o.id, o);
        return o;
    }

    /** Marks an order paid and delivers it: a direct top-up, a generated PIN or an image of one. */
    void markPaid(Order o) {
        o.status = "paid";
        if (o.direct()) {
            credit(o.msisdn, o.product.get("amount").getAsLong());
        } else if (o.product.has("deliversImage") && o.product.get("deliversImage").getAsBoolean()) {
            try {
                o.codeImage = Base64.getEncoder().encodeToString(BackendStub.solidPng(64, 32, random.nextInt()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        } else {
            o.topupCode = randomDigits(16);
        }
    }

    /** The account's orders, newest first. */
    List<Order> ordersOf(Account a) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.account == a) {
                list.add(0, o);
            }
        }
        return list;
    }

    // ---- helpers ----

    long nextId() {
        return nextId++;
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /** Digits, optionally with a leading +, 8 to 15 digits. */
    static boolean validMsisdn(String msisdn) {
        return msisdn != null && msisdn.matches("\\+?[0-9]{8,15}");
    }

    static String normalize(String msisdn) {
        return msisdn.startsWith("+") ? msisdn.substring(1) : msisdn;
    }

    /** A string member, or null when missing or JSON null. */
    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
