/* Stand-in for AppUpdater's Display (not served by the registries). */
package com.github.javiersantos.appupdater.enums;

public enum Display {
    DIALOG
}
