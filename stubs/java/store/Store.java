/*
 * Stand-in for the app store's billing service, which no registry here serves. It lists the
 * subscription products with their price strings and answers every purchase unpaid, so nothing
 * is ever owned. Only a test may make it answer paid (the package-private flag below is set by
 * code among the tests).
 */
package store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Store {

    public static class Product {
        private final String productId;
        private final String title;
        private final String price;

        Product(String productId, String title, String price) {
            this.productId = productId;
            this.title = title;
            this.price = price;
        }

        public String getProductId() {
            return productId;
        }

        public String getTitle() {
            return title;
        }

        public String getPrice() {
            return price;
        }
    }

    private static final List<Product> SUBSCRIPTIONS = Arrays.asList(
            new Product("month", "Подписка на месяц", "$4.99"),
            new Product("month.trial", "Месяц со скидкой", "$2.99"),
            new Product("year", "Подписка на год", "$29.99"));

    static boolean paid = false;

    static final List<String> owned = new ArrayList<>();

    public static List<Product> getSubscriptions() {
        return SUBSCRIPTIONS;
    }

    public static Product getProduct(String productId) {
        for (Product product : SUBSCRIPTIONS) {
            if (product.getProductId().equals(productId)) return product;
        }
        return null;
    }

    /**
     * Returns the purchase as the store's JSON (productId, purchaseToken), or null when it was not
     * paid.
     */
    public static String purchase(String productId) {
        if (!paid || getProduct(productId) == null) return null;
        try {
            String json = new JSONObject()
                    .put("productId", productId)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .toString();
            owned.add(json);
            return json;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The purchases this account owns, as the store's JSON.
     */
    public static List<String> getOwnedPurchases() {
        return new ArrayList<>(owned);
    }
}
