/*
 * Records whether a subscription is valid and when it ends, with the end kept as a plain string.
 */
package hu.jalmetra.EContentViewer.Bean;

import hu.jalmetra.EContentViewer.Enums;

public class Subscription {

    /**
     * Defaults to false, so a new instance reports NO_VALID_SUBSCRIPTION until setIsValid(true) is
     * called.
     */
    private boolean isValid = false;
    private String subscriptionEnd;

    public boolean getIsValid() {
        return isValid;
    }
    public void setIsValid(boolean value) {
        isValid = value;
    }

    public String getSubscriptionEnd() {
        return subscriptionEnd;
    }
    public void setSubscriptionEnd(String value) {
        subscriptionEnd = value;
    }

    /**
     * Only isValid is read here; subscriptionEnd is never consulted.
     */
    public Enums.SubscriptionState getState() {
        if (isValid) {
            return Enums.SubscriptionState.HAS_VALID_SUBSCRIPTION;
        } else {
            return Enums.SubscriptionState.NO_VALID_SUBSCRIPTION;
        }
    }
}
