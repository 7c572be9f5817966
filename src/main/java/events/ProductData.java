/*
 * Abstract holder of an optional product id; ofProductId builds a ProductDataImpl and accepts
 * null.
 */
package events;

public abstract class ProductData {

    public abstract Integer getProductId();

    public static ProductData ofProductId(Integer productId) {
        return new ProductDataImpl(productId);
    }
}
