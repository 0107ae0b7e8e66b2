/* Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): it never fills an ad. */
package com.facebook.ads;

/**
 * Only destroy is declared here; the SDK's Ad interface also declares getPlacementId.
 */
public interface Ad {
    void destroy();
}
