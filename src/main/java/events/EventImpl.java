/*
 * Immutable Event built by the Event factories, holding a nullable code and productData and a
 * required payload and priority, both checked when constructed. Equality and hashing cover all
 * four fields and compare against any Event through its getters, so the other object does not have
 * to be an EventImpl.
 */
package events;

final class EventImpl extends Event {
  private final Integer code;
  private final Object payload;
  private final Priority priority;
  private final ProductData productData;

  EventImpl(Integer code, Object payload, Priority priority, ProductData productData) {
    this.code = code;
    if (payload == null) {
      throw new NullPointerException("Null payload");
    }
    this.payload = payload;
    if (priority == null) {
      throw new NullPointerException("Null priority");
    }
    this.priority = priority;
    this.productData = productData;
  }

  @Override
  public Integer getCode() {
    return code;
  }

  @Override
  public Object getPayload() {
    return payload;
  }

  @Override
  public Priority getPriority() {
    return priority;
  }

  @Override
  public ProductData getProductData() {
    return productData;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // A different Event subclass with the same four values is equal; the nullable code and
    // productData match only null to null or by equals.
    if (o instanceof Event) {
      Event that = (Event) o;
      return ((this.code == null) ? (that.getCode() == null) : this.code.equals(that.getCode()))
          && this.payload.equals(that.getPayload())
          && this.priority.equals(that.getPriority())
          && ((this.productData == null) ? (that.getProductData() == null) : this.productData.equals(that.getProductData()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is folded in as h = (h * 1000003) ^ fieldHash in declaration order, with 0 used
    // for a null code or productData, so objects that are equal by equals share a hash.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (code == null) ? 0 : code.hashCode();
    h$ *= 1000003;
    h$ ^= payload.hashCode();
    h$ *= 1000003;
    h$ ^= priority.hashCode();
    h$ *= 1000003;
    h$ ^= (productData == null) ? 0 : productData.hashCode();
    return h$;
  }

  @Override
  public String toString() {
    return "Event{"
        + "code=" + code + ", "
        + "payload=" + payload + ", "
        + "priority=" + priority + ", "
        + "productData=" + productData
        + "}";
  }

}
