// Stand-in for the app's Play Billing product wrapper playbilling.SkuDetails: a product and its
// price as the store describes it.
package playbilling;

/**
 * One store product and its displayed price.
 */
public class SkuDetails {

    private final String sku;
    private String price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Takes the price the store gives now; a product the store no longer describes keeps its price.
     */
    public void refresh() {
        SkuDetails current = BillingManager.getInstance().getSkuDetails(sku);
        if (current != null) {
            price = current.price;
        }
    }
}
