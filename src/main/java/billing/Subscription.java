/*
 * Holds the three values in package-private fields, with no accessors.
 */
package billing;

import java.util.Date;

/**
 * One subscription bought on this device: its SKU, when it ends and the account level it gives.
 */
public class Subscription {

    String sku;
    Date expiry;
    int level;

    public Subscription(String sku, Date expiry, int level) {
        this.sku = sku;
        this.expiry = expiry;
        this.level = level;
    }
}
