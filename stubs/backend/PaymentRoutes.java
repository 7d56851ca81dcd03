/*
 * Part of the backend stand-in (see BackendServer): the rider's cards and wallet. No card
 * processor exists here: a card is kept as its last four digits, brand and expiry and is never
 * charged; a top-up adds its amount to the stored balance and writes a wallet history entry.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PaymentRoutes {

    /** Wallet history: how the amount came (comment) and whether it was added or deducted (status). */
    static final int COMMENT_ADDED_BY_CARD = 2;
    static final int COMMENT_USED_IN_TRIP = 4;
    static final int STATUS_ADDED = 1;
    static final int STATUS_DEDUCTED = 2;

    private final BackendServer server;

    private PaymentRoutes(BackendServer server) {
        this.server = server;
    }

    static void register(BackendServer server) {
        PaymentRoutes routes = new PaymentRoutes(server);
        server.route("user/get_cards", routes::cards);
        server.route("user/add_card", routes::addCard);
        server.route("user/set_default_card", routes::setDefaultCard);
        server.route("user/delete_card", routes::deleteCard);
        server.route("user/add_wallet_amount", routes::addWalletAmount);
        server.route("user/change_wallet_status", request -> {
            server.rider(request).put("is_use_wallet", request.body.optInt("is_use_wallet"));
            return BackendServer.ok();
        });
        server.route("user/get_wallet_history", request ->
                BackendServer.ok().put("wallet_history", history(server.rider(request))));
    }

    private static JSONArray cardsOf(JSONObject user) throws JSONException {
        if (!user.has("cards")) {
            user.put("cards", new JSONArray());
        }
        return user.getJSONArray("cards");
    }

    private static JSONArray history(JSONObject user) throws JSONException {
        if (!user.has("wallet_history")) {
            user.put("wallet_history", new JSONArray());
        }
        return user.getJSONArray("wallet_history");
    }

    private String currency(JSONObject user) throws JSONException {
        return user.optString("wallet_currency_code", server.catalogue().getJSONObject("payment").getString("wallet_currency_code"));
    }

    /**
     * Adds (status 1) or deducts (status 2) an amount from the rider's wallet and writes the
     * history entry, newest first. Trips that are paid from the wallet write theirs here too.
     */
    static JSONObject walletEntry(JSONObject user, String currency, int comment, int status, double amount, String description)
            throws JSONException {
        double total = user.optDouble("wallet", 0) + (status == STATUS_ADDED ? amount : -amount);
        user.put("wallet", total);
        JSONObject entry = new JSONObject().put("unique_id", history(user).length() + 1)
                .put("wallet_comment_id", comment).put("wallet_status", status).put("wallet_description", description)
                .put("added_wallet", amount).put("total_wallet_amount", total).put("current_rate", 1.0)
                .put("from_currency_code", currency).put("to_currency_code", currency)
                .put("created_at", BackendServer.now());
        JSONArray history = history(user);
        for (int i = history.length(); i > 0; i--) {
            history.put(i, history.get(i - 1));
        }
        history.put(0, entry);
        return entry;
    }

    private JSONObject card(JSONObject user, String cardId) throws Exception {
        JSONArray cards = cardsOf(user);
        for (int i = 0; i < cards.length(); i++) {
            if (cards.getJSONObject(i).getString("_id").equals(cardId)) {
                return cards.getJSONObject(i);
            }
        }
        throw new BackendServer.Failure(BackendServer.ERROR_NOT_FOUND);
    }

    private Object cards(BackendServer.Request request) throws Exception {
        JSONObject user = server.rider(request);
        return BackendServer.ok().put("card", cardsOf(user))
                .put("payment_gateway", server.catalogue().getJSONObject("payment").getJSONArray("payment_gateways"))
                .put("wallet", user.optDouble("wallet", 0)).put("wallet_currency_code", currency(user))
                .put("is_use_wallet", user.optInt("is_use_wallet"));
    }

    /** Keeps the last four digits, the brand (from the first digit) and the expiry; the first card is the default. */
    private Object addCard(BackendServer.Request request) throws Exception {
        JSONObject user = server.rider(request);
        String number = request.body.optString("card_number");
        int month = request.body.optInt("expiry_month");
        if (!number.matches("[0-9]{12,19}") || month < 1 || month > 12 || request.body.optInt("expiry_year") == 0) {
            throw new BackendServer.Failure(BackendServer.ERROR_BAD_REQUEST);
        }
        String brand = number.startsWith("4") ? "Visa" : number.startsWith("5") ? "Mastercard"
                : number.startsWith("3") ? "Amex" : "Card";
        JSONObject card = new JSONObject().put("_id", BackendServer.newId())
                .put("last_four", number.substring(number.length() - 4)).put("card_type", brand)
                .put("expiry_month", month).put("expiry_year", request.body.optInt("expiry_year"))
                .put("is_default", cardsOf(user).length() == 0 ? 1 : 0);
        cardsOf(user).put(card);
        return BackendServer.ok().put("card", card);
    }

    private Object setDefaultCard(BackendServer.Request request) throws Exception {
        JSONObject user = server.rider(request);
        JSONObject chosen = card(user, request.get("card_id"));
        JSONArray cards = cardsOf(user);
        for (int i = 0; i < cards.length(); i++) {
            cards.getJSONObject(i).put("is_default", 0);
        }
        chosen.put("is_default", 1);
        return BackendServer.ok();
    }

    /** Deleting the default card makes the first remaining one the default. */
    private Object deleteCard(BackendServer.Request request) throws Exception {
        JSONObject user = server.rider(request);
        JSONObject card = card(user, request.get("card_id"));
        JSONArray cards = cardsOf(user);
        for (int i = 0; i < cards.length(); i++) {
            if (cards.get(i) == card) {
                cards.remove(i);
                break;
            }
        }
        if (card.getInt("is_default") == 1 && cards.length() > 0) {
            cards.getJSONObject(0).put("is_default", 1);
        }
        return BackendServer.ok();
    }

    /** A top-up against one of the rider's cards: the amount is added to the balance, nothing is charged. */
    private Object addWalletAmount(BackendServer.Request request) throws Exception {
        JSONObject user = server.rider(request);
        JSONObject card = card(user, request.get("card_id"));
        double amount = request.body.optDouble("wallet", 0);
        if (!(amount > 0)) {
            throw new BackendServer.Failure(BackendServer.ERROR_BAD_REQUEST);
        }
        walletEntry(user, currency(user), COMMENT_ADDED_BY_CARD, STATUS_ADDED, amount,
                card.getString("card_type") + " **** " + card.getString("last_four"));
        return BackendServer.ok().put("wallet", user.getDouble("wallet")).put("wallet_currency_code", currency(user))
                .put("message", "Wallet amount added.");
    }
}
