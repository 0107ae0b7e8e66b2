/* Stand-in for AppUpdater's UpdateFrom (not served by the registries). */
package com.github.javiersantos.appupdater.enums;

public enum UpdateFrom {
    GOOGLE_PLAY
}
