/*
 * Abstract event with an optional code, a payload, a priority and optional product data; both
 * factories build an EventImpl with a null code and Priority.DEFAULT.
 */
package events;

public abstract class Event {
  public abstract Integer getCode();

  public abstract Object getPayload();

  public abstract Priority getPriority();

  public abstract ProductData getProductData();

    /**
     * The payload must be non-null; EventImpl throws NullPointerException otherwise.
     */
    public static Event ofPayload(Object payload) {
        return new EventImpl(
            null,
            payload,
            Priority.DEFAULT,
            null);
    }

    public static Event ofPayloadAndProduct(Object payload, ProductData productData) {
        return new EventImpl(
            null,
            payload,
            Priority.DEFAULT,
            productData);
    }
}
