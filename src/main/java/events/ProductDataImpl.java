/*
 * Immutable ProductData holding a product id that may be null; equality and hashing depend on that
 * id alone.
 */
package events;

final class ProductDataImpl extends ProductData {
  private final Integer productId;

  ProductDataImpl(Integer productId) {
    this.productId = productId;
  }

  @Override
  public Integer getProductId() {
    return productId;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any ProductData subclass with an equal id, or with both ids null, compares equal.
    if (o instanceof ProductData) {
      ProductData that = (ProductData) o;
      return ((this.productId == null) ? (that.getProductId() == null) : this.productId.equals(that.getProductId()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // A null id hashes to 1 * 1000003 = 1000003; otherwise the result is 1000003 XOR the id's
    // hash.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (productId == null) ? 0 : productId.hashCode();
    return h$;
  }

  @Override
  public String toString() {
    return "ProductData{"
        + "productId=" + productId
        + "}";
  }

}
