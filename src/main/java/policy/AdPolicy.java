/*
 * Declares the two questions an ad policy answers; DefaultAdPolicy makes isBlocked the negation of
 * canShow.
 */
package policy;

/**
 * Decides whether ads may be shown at all. A blocking policy keeps every interstitial provider
 * that is not available out of the selection.
 */
public interface AdPolicy {
    boolean canShow();

    boolean isBlocked();
}
