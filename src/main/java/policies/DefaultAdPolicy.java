/*
 * Both answers come from ServerAccountSupport.instance.isFree(), read on each call; isBlocked is
 * always the opposite of canShow.
 */
package policies;

import billing.ServerAccountSupport;

import policy.AdPolicy;

/**
 * Ads go only to free accounts: a premium account blocks them.
 */
public class DefaultAdPolicy implements AdPolicy {

    @Override
    public boolean canShow() {
        return ServerAccountSupport.instance.isFree();
    }

    @Override
    public boolean isBlocked() {
        return !canShow();
    }
}
