// Stand-in for the app's backend, which can't be had here: a small HTTP server on 127.0.0.1 that keeps
// its users in memory and serves, under /api/, each route that the app posts to, JSON in and out.
package de.fenlanor.captchasolver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import de.fenlanor.captchasolver.ui.Consts;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BackendStandIn {
    /**
     * Every new account starts with this much energy, and each scratch that pays out costs one;
     * GIFT_ENERGY is added per due daily or hourly gift, and REF_ENERGY goes to both sides of an
     * accepted referral.
     */
    static final int START_ENERGY = 20;
    static final int GIFT_ENERGY = 10;
    static final int REF_ENERGY = 15;

    /**
     * One registered user, whose id is its 1-based position in accounts, set when it registers.
     */
    static class Account {
        int id;
        /**
         * A fresh random key per account; every route but User/Register must send it back as
         * API_Key with the matching ID.
         */
        String apiKey = UUID.randomUUID().toString();
        int energy = START_ENERGY;
        int coins;
        boolean hasRef;
        long lastDaily; // millis of the last gift; 0: none yet, so both are due
        long lastHourly;
    }

    /**
     * Index id - 1 holds the account with that id; entries are only ever appended, so ids stay
     * fixed.
     */
    private final List<Account> accounts = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;

    // Starts on 127.0.0.1 at the given port, or at a free one for 0.
    public BackendStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    /**
     * Reads the port from the bound address, so with port 0 this gives the port that was actually
     * chosen.
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * No range check here: callers must pass 1 to accounts.size(), as authenticate and enterRef
     * check first.
     */
    Account account(int id) {
        return accounts.get(id - 1);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject answer;
        try {
            // The route is the path after /api/, e.g. /api/User/Login gives "User/Login".
            String route = exchange.getRequestURI().getPath().substring("/api/".length());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // An empty body counts as {}; a body that is not a JSON object throws JSONException
            // and gets a 400 with an empty object.
            JSONObject request = new JSONObject(body.isEmpty() ? "{}" : body);
            if (route.equals("User/Register")) {
                Account account = new Account();
                accounts.add(account);
                // The id is set after adding, so it equals the new size: the first user gets 1.
                account.id = accounts.size();
                answer = user(account);
            } else {
                Account account = authenticate(request);
                if (account == null) {
                    status = 403;
                    answer = result(false, "Wrong ID or API key.");
                } else {
                    // Runs only after authentication, so an unknown route with bad credentials
                    // gets 403, not 404.
                    answer = answer(route, account, request);
                    if (answer == null) {
                        status = 404;
                        answer = result(false, "No such route.");
                    }
                }
            }
        } catch (JSONException e) {
            // Also reached when Payout/PayPal lacks an int Amount or Ref/EnterRef lacks Code,
            // since answer uses getInt and getString.
            status = 400;
            answer = new JSONObject();
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Account authenticate(JSONObject request) {
        // A missing ID gives 0, which fails the range check.
        int id = request.optInt("ID", 0);
        if (id < 1 || id > accounts.size())
            return null;
        Account account = account(id);
        return account.apiKey.equals(request.optString("API_Key")) ? account : null;
    }

    private JSONObject answer(String route, Account account, JSONObject request) throws JSONException {
        switch (route) {
            case "User/Login":
                return user(account);
            case "Scratch/StartScratching":
                return scratch(account);
            case "Video/DailyLoginVideo":
                return gift(account, true);
            case "Video/HourlyVideo":
                return gift(account, false);
            case "Payout/PayPal":
                return payout(account, request.getInt("Amount"));
            case "Ref/EnterRef":
                return enterRef(account, request.getString("Code"));
            default:
                return null;
        }
    }

    /**
     * LastLogin and LastVideo are seconds since the last gift of each kind, e.g. a gift 90 500 ms
     * ago gives 90; with no gift yet they count from the epoch.
     */
    private JSONObject user(Account account) throws JSONException {
        long now = System.currentTimeMillis();
        return new JSONObject()
                .put("ID", account.id)
                .put("API_Key", account.apiKey)
                .put("Scratches", account.energy)
                .put("HasRef", account.hasRef)
                .put("Diamonds", account.coins)
                .put("LastLogin", (now - account.lastDaily) / 1000)
                .put("LastVideo", (now - account.lastHourly) / 1000);
    }

    private JSONObject scratch(Account account) throws JSONException {
        JSONObject answer = new JSONObject();
        // Without energy the scratch still answers, with 0 in all three slots and energy left at
        // 0.
        boolean hasEnergy = account.energy > 0;
        if (hasEnergy)
            account.energy--;
        for (String slot : new String[]{"slot1", "slot2", "slot3"}) {
            // nextInt(100) gives 0 to 99, so each slot pays 1 to 100 coins.
            int coins = hasEnergy ? 1 + random.nextInt(100) : 0;
            account.coins += coins;
            answer.put(slot, coins);
        }
        return answer;
    }

    private JSONObject gift(Account account, boolean daily) throws JSONException {
        long now = System.currentTimeMillis();
        long last = daily ? account.lastDaily : account.lastHourly;
        // The Consts periods are in seconds; multiplying by 1000L makes the product a long, so it
        // can't overflow int.
        int period = daily ? Consts.LAST_LOGIN : Consts.LAST_VIDEO;
        int amount = 0;
        // Due once the period has passed, e.g. a period of 3600 needs 3 600 000 ms; with no
        // earlier gift the stored 0 makes it due at once.
        if (now - last >= period * 1000L) {
            amount = GIFT_ENERGY;
            account.energy += amount;
            if (daily)
                account.lastDaily = now;
            else
                account.lastHourly = now;
        }
        // When not due, amount is 0 and the timestamp is left alone, so the wait is not restarted.
        return new JSONObject().put("amount", amount);
    }

    private JSONObject payout(Account account, int amount) throws JSONException {
        if (amount <= 0)
            return result(false, "Please enter more than 0 coins.");
        if (amount > account.coins)
            return result(false, "You don't have enough coins.");
        // Coins are only taken after both checks pass.
        account.coins -= amount;
        return result(true, "Your payout of " + amount + " coins is on its way.");
    }

    private JSONObject enterRef(Account account, String code) throws JSONException {
        int friendId;
        try {
            // The code is the friend's id in hex, e.g. "1a" is 26; anything unparsable becomes 0,
            // which the range check below rejects.
            friendId = Integer.parseInt(code, 16);
        } catch (NumberFormatException e) {
            friendId = 0;
        }
        // Checked before validity, so once a code is accepted every later one gets this message.
        if (account.hasRef)
            return result(false, "You have entered a code already.").put("amount", 0);
        if (friendId == account.id || friendId < 1 || friendId > accounts.size())
            return result(false, "This code is not valid.").put("amount", 0);
        account.hasRef = true;
        account.energy += REF_ENERGY;
        // The friend gains energy too, but its own hasRef is untouched, so it can still enter a
        // code.
        account(friendId).energy += REF_ENERGY;
        return result(true, "You and your friend got " + REF_ENERGY + " Energy.").put("amount", REF_ENERGY);
    }

    private static JSONObject result(boolean success, String text) throws JSONException {
        return new JSONObject().put("success", success).put("additonalText", text);
    }
}
