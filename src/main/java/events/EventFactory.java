/*
 * Creates an EventSender for a topic, payload class, payload encoding and settings.
 */
package events;

public interface EventFactory {

  EventSender create(String topic, Class payloadClass, Encoding payloadEncoding, EventSettings eventSettings);

}
