// A stand-in for the app's backend server, which can't be had here: the JSON-RPC methods of
// POST /v2/. Every answer is computed from the in-memory State and the request. The caller holds
// the State lock. Error codes follow the client's ErrorCodes table.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import stubs.backend.State.Account;
import stubs.backend.State.Order;
import stubs.backend.State.PendingInstrument;
import stubs.backend.State.Session;
import stubs.backend.State.Token;

final class Rpc {
    static final String APP_SUCCESS_URL = "net.cytenix.alphacomm.telekom://checkout/success";

    private final State state;
    private final String baseUrl; // ends with "/"

    Rpc(State state, String baseUrl) {
        this.state = state;
        this.baseUrl = baseUrl;
    }

    JsonElement call(String method, JsonObject p) throws RpcException {
        switch (method == null ? "" : method) {
            case "auth.register": return register(p);
            case "auth.login": return login(p);
            case "auth.token": return loginWithToken(p);
            case "auth.changePassword": return changePassword(p);
            case "auth.forgotPassword": return forgotPassword(p);
            case "auth.resetPassword": return resetPassword(p);
            case "auth.confirmidentity": return confirmIdentity(p);
            case "auth.delete": return deleteAccount(p);
            case "account.recentmsisdns": return recentMsisdns(p);
            case "feedback.rating": return feedback(p);
            case "get.paymentmethods": return paymentMethods(false);
            case "autotopup.paymentmethods": return paymentMethods(true);
            case "get.requiredfields": return requiredFields(p);
            case "get.idealbanks": return wrap("banks", state.idealBanks.deepCopy());
            case "discount.validate": return validateDiscount(p);
            case "voucher.topup": return voucherTopUp(p);
            case "order.create": return createOrder(p);
            case "order.status": return orderStatus(p);
            case "get.orders": return orders(p);
            case "order.resendReceipt": return resendReceipt(p);
            case "get.paymentlist": return paymentList(p);
            case "creditcard.get": return instruments(p, "creditcard");
            case "paypal.get": return instruments(p, "paypal");
            case "sepadirectdebit.get": return instruments(p, "sepa");
            case "creditcard.create": return createInstrument(p, "creditcard");
            case "paypal.create": return createInstrument(p, "paypal");
            case "sepadirectdebit.create": return createInstrument(p, "sepa");
            case "creditcard.delete": return deleteInstrument(p, "creditcard");
            case "paypal.delete": return deleteInstrument(p, "paypal");
            case "sepadirectdebit.delete": return deleteInstrument(p, "sepa");
            case "autotopup.getlist": return autoTopUpList(p);
            case "autotopup.get": return autoTopUp(p);
            case "autotopup.create": return createAutoTopUp(p);
            case "autotopup.update": return updateAutoTopUp(p);
            case "autotopup.delete": return deleteAutoTopUp(p);
            default: throw new RpcException(30, "Invalid request: unknown method " + method);
        }
    }

    // ---- auth / account ----

    private JsonElement register(JsonObject p) throws RpcException {
        String username = str(p, "username");
        String password = str(p, "password");
        if (username == null || !username.contains("@")) {
            throw new RpcException(505, "Invalid e-mail address");
        }
        if (password == null || password.isEmpty()) {
            throw new RpcException(499, "Unable to register: a password is required");
        }
        Account a = state.account(username);
        if (a != null && a.password != null) {
            throw new RpcException(110, "Account already exists");
        }
        if (a == null) {
            state.addAccount(username, password);
        } else {
            a.password = password; // a guest account becomes a full account
        }
        return new JsonObject();
    }

    private JsonElement login(JsonObject p) throws RpcException {
        String username = str(p, "username");
        Account a = state.account(username);
        if (!p.has("password")) { // guest (e-mail only) form
            if (username == null || !username.contains("@")) {
                throw new RpcException(505, "Invalid e-mail address");
            }
            if (a == null) {
                a = state.addAccount(username, null);
            } else if (a.password != null) {
                throw new RpcException(502, "Account requires a password");
            }
        } else if (a == null) {
            throw new RpcException(510, "Account not found");
        } else if (a.password == null || !a.password.equals(str(p, "password"))) {
            throw new RpcException(100, "Username or password incorrect");
        }
        return state.login(a, str(p, "deviceId"), false);
    }

    private JsonElement loginWithToken(JsonObject p) throws RpcException {
        Token t = state.tokens.get(String.valueOf(str(p, "token")));
        String deviceId = str(p, "deviceId");
        if (t == null || t.expiresAt < System.currentTimeMillis()
                || (t.deviceId != null && !t.deviceId.equals(deviceId))) {
            throw new RpcException(501, "Invalid credentials: unknown or expired token");
        }
        state.tokens.remove(str(p, "token"));
        Session old = state.sessions.get(String.valueOf(str(p, "session")));
        if (old != null) {
            old.expired = true;
        }
        return state.login(t.account, deviceId, true);
    }

    private JsonElement changePassword(JsonObject p) throws RpcException {
        Session s = session(p);
        requireConfirmed(s);
        String newPassword = str(p, "newpassword");
        if (s.account.password == null || !s.account.password.equals(str(p, "oldpassword"))) {
            throw new RpcException(100, "Username or password incorrect");
        }
        if (newPassword == null || newPassword.isEmpty()) {
            throw new RpcException(507, "Could not update account details: empty password");
        }
        s.account.password = newPassword;
        return wrap("result", new JsonPrimitive("Password changed"));
    }

    private JsonElement forgotPassword(JsonObject p) throws RpcException {
        Account a = state.account(str(p, "username"));
        if (a == null) {
            throw new RpcException(510, "Account not found");
        }
        String code = state.randomDigits(6);
        state.resetCodes.put(a.username.toLowerCase(), code);
        System.out.println("[backend stub] password reset code for " + a.username + ": " + code
                + " (no mail is sent)");
        return wrap("result", new JsonPrimitive("ok"));
    }

    private JsonElement resetPassword(JsonObject p) throws RpcException {
        Account a = state.account(str(p, "username"));
        String code = a == null ? null : state.resetCodes.get(a.username.toLowerCase());
        String newPassword = str(p, "newPassword");
        if (code == null || !code.equals(str(p, "resetKey")) || newPassword == null || newPassword.isEmpty()) {
            throw new RpcException(504, "Password reset failed");
        }
        state.resetCodes.remove(a.username.toLowerCase());
        a.password = newPassword;
        return wrap("result", new JsonPrimitive("ok"));
    }

    private JsonElement confirmIdentity(JsonObject p) throws RpcException {
        Session s = session(p);
        if (s.account.password == null || !s.account.password.equals(str(p, "password"))) {
            throw new RpcException(501, "Invalid credentials");
        }
        s.confirmed = true;
        return new JsonPrimitive(true);
    }

    private JsonElement deleteAccount(JsonObject p) throws RpcException {
        Session s = session(p);
        requireConfirmed(s);
        if (s.account.password == null || !s.account.password.equals(str(p, "password"))) {
            throw new RpcException(515, "Account could not be deleted: wrong password");
        }
        state.deleteAccount(s.account);
        return new JsonPrimitive(true);
    }

    private JsonElement recentMsisdns(JsonObject p) throws RpcException {
        Session s = session(p);
        Set<String> msisdns = new LinkedHashSet<>();
        for (Order o : state.ordersOf(s.account)) {
            if (o.msisdn != null) {
                msisdns.add(o.msisdn);
            }
        }
        JsonArray arr = new JsonArray();
        for (String m : msisdns) {
            arr.add(m);
        }
        return wrap("msisdns", arr);
    }

    private JsonElement feedback(JsonObject p) {
        Session s = state.sessions.get(String.valueOf(str(p, "session")));
        boolean valid = s != null && !s.expired && s.expiresAt >= System.currentTimeMillis();
        JsonObject entry = new JsonObject();
        entry.addProperty("rating", str(p, "rating"));
        entry.addProperty("message", str(p, "message"));
        entry.addProperty("username", valid ? s.account.username : null);
        entry.addProperty("date", formatDate(System.currentTimeMillis()));
        state.feedback.add(entry);
        return wrap("result", new JsonPrimitive(true));
    }

    // ---- catalogue, payment methods, discounts, vouchers ----

    private JsonElement paymentMethods(boolean autoTopUp) {
        JsonArray methods = new JsonArray();
        for (JsonObject m : state.paymentMethods.values()) {
            if (autoTopUp && !m.get("autotopup").getAsBoolean()) {
                continue;
            }
            JsonObject dto = new JsonObject();
            dto.addProperty("name", str(m, "name"));
            dto.addProperty("cost", m.get("cost").getAsLong());
            dto.addProperty("logoUrl", absolute(str(m, "logo")));
            dto.addProperty("enabled", true);
            methods.add(dto);
        }
        return wrap("methods", methods);
    }

    private JsonElement requiredFields(JsonObject p) throws RpcException {
        JsonObject m = state.paymentMethods.get(String.valueOf(str(p, "payment")));
        if (m == null) {
            throw new RpcException(250, "Field mapping error: unknown payment method " + str(p, "payment"));
        }
        return wrap("fields", m.getAsJsonArray("fields").deepCopy());
    }

    private JsonElement validateDiscount(JsonObject p) throws RpcException {
        JsonObject d = state.discounts.get(String.valueOf(str(p, "discountCode")));
        if (d == null) {
            throw new RpcException(303, "Invalid discount code");
        }
        JsonObject result = new JsonObject();
        result.addProperty("discountCode", str(d, "code"));
        result.addProperty("title", str(d, "title"));
        result.addProperty("discountValue", d.get("value").getAsLong());
        return result;
    }

    private JsonElement voucherTopUp(JsonObject p) {
        String msisdn = str(p, "msisdn");
        String pin = str(p, "pin");
        String status;
        long balance = 0;
        if (!State.validMsisdn(msisdn)) {
            status = "invalid_msisdn";
        } else {
            balance = state.balance(msisdn);
            Long value = pin == null ? null : state.vouchers.get(pin);
            if (value == null) {
                status = "invalid_voucher";
            } else if (state.usedVouchers.contains(pin)) {
                status = "failure";
            } else if (balance + value > state.balanceLimit) {
                status = "limit_exceeded";
            } else {
                state.usedVouchers.add(pin);
                balance = state.credit(msisdn, value);
                status = "success";
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("msisdn", msisdn);
        result.addProperty("status", status);
        result.addProperty("balance", balance);
        return result;
    }

    // ---- orders ----

    private JsonElement createOrder(JsonObject p) throws RpcException {
        Session s = session(p);
        String payment = str(p, "payment");
        JsonObject method = payment == null ? null : state.paymentMethods.get(payment);
        if (method == null) {
            throw new RpcException(301, "Payment method not available: " + payment);
        }
        JsonArray items = p.get("products") != null && p.get("products").isJsonArray()
                ? p.getAsJsonArray("products") : new JsonArray();
        if (items.size() == 0 || !items.get(0).isJsonObject()) {
            throw new RpcException(30, "Invalid request: no products");
        }
        JsonObject first = items.get(0).getAsJsonObject();
        JsonObject product = state.findProduct(str(first, "product"));
        if (product == null) {
            throw new RpcException(302, "Product not available: " + str(first, "product"));
        }
        String msisdn = str(first, "msisdn");
        boolean direct = State.MSISDN_TYPE.equals(str(product, "requestType"));
        if ((direct || msisdn != null) && !State.validMsisdn(msisdn)) {
            throw new RpcException(304, "Invalid phone number");
        }
        JsonObject discount = null;
        for (int i = 1; i < items.size(); i++) {
            JsonObject item = items.get(i).isJsonObject() ? items.get(i).getAsJsonObject() : new JsonObject();
            if (!"discount".equals(str(item, "product"))) {
                throw new RpcException(30, "Invalid request: unexpected product entry " + item);
            }
            discount = state.discounts.get(String.valueOf(str(item, "discountCode")));
            if (discount == null) {
                throw new RpcException(303, "Invalid discount code");
            }
        }
        JsonObject options = p.get("options") != null && p.get("options").isJsonObject()
                ? p.getAsJsonObject("options") : new JsonObject();
        checkPaymentOptions(s.account, payment, method, options);

        Order o = state.newOrder();
        o.account = s.account;
        o.payment = payment;
        o.paymentCost = method.get("cost").getAsLong();
        o.product = product;
        o.msisdn = msisdn;
        o.discount = discount;
        o.options = options;
        s.lastOrderId = o.id;
        return wrap("url", new JsonPrimitive(baseUrl + "pages/pay?orderId=" + o.id + "&key=" + o.pageKey));
    }

    /** The payment method's required fields must be in the options; stored instruments must exist. */
    private void checkPaymentOptions(Account a, String payment, JsonObject method, JsonObject options)
            throws RpcException {
        for (JsonElement f : method.getAsJsonArray("fields")) {
            String field = f.getAsString();
            String value = str(options, field);
            if (field.equals("msisdn")) {
                continue; // the client never sends it in the options
            }
            if (value == null || value.isEmpty()) {
                throw new RpcException(250, "Field mapping error: missing " + field);
            }
            if (field.equals("bank") && !state.idealBanks.has(value)) {
                throw new RpcException(301, "Payment not available: unknown bank " + value);
            }
        }
        String aliasId = str(options, "aliasId");
        if (payment.equals("creditcard") && find(a.cards, "cardId", aliasId) == null) {
            throw new RpcException(301, "Payment not available: no stored card " + aliasId);
        }
        String paypalId = str(options, "paypalId");
        if (payment.equals("paypal") && paypalId != null && find(a.paypals, "paypalId", paypalId) == null) {
            throw new RpcException(301, "Payment not available: no PayPal agreement " + paypalId);
        }
    }

    private JsonElement orderStatus(JsonObject p) throws RpcException {
        Session s = session(p);
        Long id = lng(p, "orderId");
        if (id == null || id <= 0) {
            id = s.lastOrderId;
            if (id == 0) { // e.g. a session restored by token: the account's newest order
                List<Order> list = state.ordersOf(s.account);
                id = list.isEmpty() ? 0L : list.get(0).id;
            }
        }
        return orderDto(ownOrder(s, id));
    }

    private JsonElement orders(JsonObject p) throws RpcException {
        Session s = session(p);
        Long limitParam = lng(p, "limit");
        Long pageParam = lng(p, "page");
        int limit = limitParam == null || limitParam <= 0 ? 20 : (int) Math.min(limitParam, 1000);
        int page = pageParam == null || pageParam < 1 ? 1 : (int) Math.min(pageParam, 1000000);
        List<Order> list = state.ordersOf(s.account);
        JsonArray arr = new JsonArray();
        for (int i = (page - 1) * limit; i < list.size() && i < page * limit; i++) {
            arr.add(orderDto(list.get(i)));
        }
        return wrap("orders", arr);
    }

    private JsonElement resendReceipt(JsonObject p) throws RpcException {
        Session s = session(p);
        Long id = lng(p, "orderId");
        Order o = ownOrder(s, id == null ? 0 : id);
        System.out.println("[backend stub] receipt for order " + o.id + " would go to " + o.account.username
                + " (no mail is sent)");
        return wrap("result", new JsonPrimitive("Receipt for order " + o.id + " sent to " + o.account.username));
    }

    private Order ownOrder(Session s, long id) throws RpcException {
        Order o = state.orders.get(id);
        if (o == null) {
            throw new RpcException(400, "Order not found");
        }
        if (o.account != s.account) {
            throw new RpcException(401, "Order is not from this customer");
        }
        return o;
    }

    /** The OrderDto the client parses. */
    JsonObject orderDto(Order o) {
        String itemStatus = o.status.equals("paid") ? "complete" : o.status;
        JsonObject core = new JsonObject();
        core.addProperty("status", itemStatus);
        core.addProperty("product", str(o.product, "name"));
        core.addProperty("title", str(o.product, "title"));
        // A shop top-up straight to the number; the client reads a delivery of exactly "direct" as
        // an auto top-up (Order.fillWith), and this stand-in makes no auto top-up orders.
        core.addProperty("delivery", o.direct() ? "direct-topup" : "pin");
        if (o.codeImage != null) {
            JsonObject file = wrap("fileContent", new JsonPrimitive(o.codeImage));
            file.addProperty("fileMimetype", "image/png");
            file.addProperty("fileExtension", "png");
            core.add("result", file);
        } else if (o.direct() || o.topupCode != null) {
            core.add("result", wrap("topupCode", new JsonPrimitive(o.direct() ? o.msisdn : o.topupCode)));
        } else {
            core.add("result", null);
        }
        core.addProperty("type", "product");
        core.addProperty("price", o.product.get("amount").getAsLong());
        core.addProperty("serviceAmount", o.product.get("serviceAmount").getAsLong());
        core.addProperty("image", absolute(str(o.product, "image")));
        JsonArray products = new JsonArray();
        products.add(core);
        if (o.discount != null) {
            JsonObject d = new JsonObject();
            d.addProperty("status", itemStatus);
            d.addProperty("product", "discount");
            d.addProperty("title", str(o.discount, "title"));
            d.addProperty("delivery", "discount");
            d.add("result", null);
            d.addProperty("type", "discount");
            d.addProperty("price", -o.discount.get("value").getAsLong());
            d.addProperty("serviceAmount", 0);
            d.add("image", null);
            products.add(d);
        }
        JsonObject method = new JsonObject();
        method.addProperty("id", o.payment);
        method.addProperty("name", o.payment);
        method.addProperty("price", o.paymentCost);
        JsonObject dto = new JsonObject();
        dto.addProperty("orderId", o.id);
        dto.add("products", products);
        dto.addProperty("status", o.status);
        dto.addProperty("date", formatDate(o.created));
        dto.addProperty("msisdn", o.msisdn);
        dto.add("paymentMethod", method);
        dto.addProperty("isGift", o.options.has("isGift") && o.options.get("isGift").isJsonPrimitive()
                && o.options.get("isGift").getAsString().equals("true"));
        dto.addProperty("amount", o.amount());
        return dto;
    }

    // ---- stored payment instruments ----

    private JsonElement paymentList(JsonObject p) throws RpcException {
        Account a = session(p).account;
        JsonObject result = new JsonObject();
        result.add("creditcard", array(a.cards));
        result.add("paypal", array(a.paypals));
        result.add("sepaDirectDebit", array(a.sepas));
        return result;
    }

    private JsonElement instruments(JsonObject p, String type) throws RpcException {
        List<JsonObject> list = list(session(p).account, type);
        if (list.isEmpty()) {
            int code = type.equals("creditcard") ? 610 : type.equals("paypal") ? 710 : 910;
            throw new RpcException(code, "No stored " + type + " data");
        }
        String key = type.equals("creditcard") ? "cards" : type.equals("paypal") ? "billingAgreements" : "sepaDirectDebits";
        return wrap(key, array(list));
    }

    private JsonElement createInstrument(JsonObject p, String type) throws RpcException {
        Account a = session(p).account;
        String redirect = str(p, "redirect");
        String key = state.randomHex(8);
        state.pendingPages.put(key, new PendingInstrument(type, a, redirect == null ? APP_SUCCESS_URL : redirect));
        return wrap("url", new JsonPrimitive(baseUrl + "pages/add?type=" + type + "&key=" + key));
    }

    /** Called by the page GET /pages/add: stores a made-up instrument; answers its id. */
    long addInstrument(PendingInstrument pending) {
        long id = state.nextId();
        Account a = pending.account;
        JsonObject o = new JsonObject();
        if (pending.type.equals("creditcard")) {
            o.addProperty("cardId", id);
            o.addProperty("cardNumber", "XXXXXXXXXXXX" + String.format("%04d", id % 10000));
            o.addProperty("cardBrand", "VISA");
            o.addProperty("cardName", a.username);
            o.addProperty("cardExp", "1230");
        } else if (pending.type.equals("paypal")) {
            o.addProperty("paypalId", id);
            o.addProperty("label", a.username);
            addAddress(o);
            o.addProperty("msisdn", "491701234567");
        } else {
            o.addProperty("sepaId", id);
            o.addProperty("accountHolder", "Erika Mustermann");
            o.addProperty("iban", "DE89370400440532013000");
            o.addProperty("bic", "COBADEFFXXX");
            o.addProperty("bankName", "Commerzbank");
            addAddress(o);
            o.addProperty("addition", "");
        }
        list(a, pending.type).add(o);
        return id;
    }

    private static void addAddress(JsonObject o) {
        o.addProperty("firstname", "Erika");
        o.addProperty("lastname", "Mustermann");
        o.addProperty("street", "Heidestrasse");
        o.addProperty("number", "17");
        o.addProperty("zipcode", "51147");
        o.addProperty("city", "Koeln");
    }

    private JsonElement deleteInstrument(JsonObject p, String type) throws RpcException {
        Account a = session(p).account;
        String idKey = type.equals("creditcard") ? "cardId" : type.equals("paypal") ? "paypalId" : "sepaId";
        JsonObject found = find(list(a, type), idKey, str(p, idKey));
        if (found == null) {
            int code = type.equals("creditcard") ? 620 : type.equals("paypal") ? 720 : 920;
            throw new RpcException(code, "Removal failed: no such " + type);
        }
        list(a, type).remove(found);
        return wrap("result", new JsonPrimitive(true));
    }

    private static List<JsonObject> list(Account a, String type) {
        return type.equals("creditcard") ? a.cards : type.equals("paypal") ? a.paypals : a.sepas;
    }

    private static JsonObject find(List<JsonObject> list, String idKey, String id) {
        for (JsonObject o : list) {
            if (o.get(idKey).getAsString().equals(id)) {
                return o;
            }
        }
        return null;
    }

    // ---- auto top-ups ----

    private JsonElement autoTopUpList(JsonObject p) throws RpcException {
        JsonArray arr = new JsonArray();
        for (String m : session(p).account.autoTopUps.keySet()) {
            arr.add(m);
        }
        return wrap("msisdns", arr);
    }

    private JsonElement autoTopUp(JsonObject p) throws RpcException {
        Account a = session(p).account;
        String msisdn = str(p, "msisdn");
        JsonObject t = msisdn == null ? null : a.autoTopUps.get(msisdn);
        if (t == null) {
            throw new RpcException(804, "Auto top-up registration not found");
        }
        JsonObject dto = t.deepCopy();
        dto.addProperty("balance", state.balance(msisdn));
        return dto;
    }

    private JsonElement createAutoTopUp(JsonObject p) throws RpcException {
        Account a = session(p).account;
        String msisdn = str(p, "msisdn");
        String payment = str(p, "payment");
        Long amount = lng(p, "amount");
        if (!State.validMsisdn(msisdn) || amount == null || amount <= 0
                || (payment != null && !state.paymentMethods.containsKey(payment))) {
            throw new RpcException(800, "Auto top-up registration failed");
        }
        if (a.autoTopUps.containsKey(msisdn)) {
            throw new RpcException(803, "Auto top-up already registered");
        }
        JsonElement options = p.get("options");
        Long alias = options != null && options.isJsonObject() ? lng(options.getAsJsonObject(), "paymentAlias") : null;
        JsonObject t = new JsonObject();
        t.addProperty("payment", payment);
        t.addProperty("paymentAlias", alias == null ? 0 : alias);
        t.addProperty("amount", amount);
        t.add("events", events(p.get("events")));
        a.autoTopUps.put(msisdn, t);
        return wrap("result", new JsonPrimitive(true));
    }

    private JsonElement updateAutoTopUp(JsonObject p) throws RpcException {
        Account a = session(p).account;
        JsonObject t = a.autoTopUps.get(String.valueOf(str(p, "msisdn")));
        if (t == null) {
            throw new RpcException(804, "Auto top-up registration not found");
        }
        t.add("events", events(p.get("events")));
        return wrap("result", new JsonPrimitive(true));
    }

    private JsonElement deleteAutoTopUp(JsonObject p) throws RpcException {
        Account a = session(p).account;
        if (a.autoTopUps.remove(String.valueOf(str(p, "msisdn"))) == null) {
            throw new RpcException(850, "Auto top-up removal failed: not registered");
        }
        return wrap("result", new JsonPrimitive(true));
    }

    private static JsonObject events(JsonElement e) {
        if (e != null && e.isJsonObject()) {
            return e.getAsJsonObject().deepCopy();
        }
        JsonObject events = new JsonObject();
        events.addProperty("lowBalance", false);
        events.addProperty("mrcCharging", false);
        events.add("calendar", null);
        return events;
    }

    // ---- helpers ----

    /** The valid session named by params.session: 60 when unknown, 600 when expired. */
    private Session session(JsonObject p) throws RpcException {
        Session s = state.sessions.get(String.valueOf(str(p, "session")));
        if (s == null) {
            throw new RpcException(60, "Missing or invalid session");
        }
        long now = System.currentTimeMillis();
        if (s.expired || s.expiresAt < now) {
            s.expired = true;
            throw new RpcException(600, "Session expired");
        }
        s.expiresAt = now + State.SESSION_TTL_MS;
        return s;
    }

    private static void requireConfirmed(Session s) throws RpcException {
        if (s.restored && !s.confirmed) {
            throw new RpcException(511, "Identity must be confirmed");
        }
    }

    /** Makes a path like "/img/x.png" absolute with the stub's base URL; leaves other values alone. */
    String absolute(String path) {
        return path != null && path.startsWith("/") ? baseUrl + path.substring(1) : path;
    }

    /** A deep copy of seed data with every string value starting with "/" made absolute. */
    JsonElement absolutize(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray arr = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                arr.add(absolutize(x));
            }
            return arr;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                o.add(m.getKey(), absolutize(m.getValue()));
            }
            return o;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            return new JsonPrimitive(absolute(e.getAsString()));
        }
        return e;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray arr = new JsonArray();
        for (JsonObject o : list) {
            arr.add(o.deepCopy());
        }
        return arr;
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static String str(JsonObject o, String key) {
        return State.str(o, key);
    }

    /** A number member (or numeric string), or null when missing or not a whole number. */
    private static Long lng(JsonObject o, String key) {
        try {
            String s = str(o, key);
            return s == null ? null : Long.valueOf(s.trim());
        } catch (NumberFormatException | UnsupportedOperationException | IllegalStateException e) {
            return null;
        }
    }

    static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
