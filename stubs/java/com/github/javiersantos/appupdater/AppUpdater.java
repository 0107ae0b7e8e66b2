/*
 * Stand-in for com.github.javiersantos.appupdater.AppUpdater (not served by the registries), with
 * only the members the app calls: start() shows the update dialog, which leads to the store page.
 */
package com.github.javiersantos.appupdater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.UpdateFrom;

public class AppUpdater {

    private final Context context;

    public AppUpdater(Context context) {
        this.context = context;
    }

    public AppUpdater setUpdateFrom(UpdateFrom updateFrom) {
        return this;
    }

    public AppUpdater setDisplay(Display display) {
        return this;
    }

    public AppUpdater showAppUpdated(Boolean showAppUpdated) {
        return this;
    }

    public void start() {
        new AlertDialog.Builder(context)
                .setTitle("Update available")
                .setMessage("A new version of this app is available.")
                .setPositiveButton("Update", (dialog, which) -> context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()))))
                .setNegativeButton("No, thanks", null)
                .show();
    }
}
