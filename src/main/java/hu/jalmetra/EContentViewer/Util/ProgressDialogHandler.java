/*
 * Sends broadcasts with action "receiver", limited to this app's package by setPackage.
 * sendMessage carries a "message" text extra and setSpin a "spin" flag. Each broadcast holds only
 * one of the two extras, so a receiver must check which one is present.
 */
package hu.jalmetra.EContentViewer.Util;

import android.content.Intent;

import hu.jalmetra.EContentViewer.ApplicationContext;

public class ProgressDialogHandler {
    public static void sendMessage(String message) {
        Intent intent = new Intent("receiver");
        intent.putExtra("message", message);
        intent.setPackage(ApplicationContext.getAppContext().getPackageName());
        ApplicationContext.getAppContext().sendBroadcast(intent);
    }

    public static void setSpin(boolean spin) {
        Intent intent = new Intent("receiver");
        intent.putExtra("spin", spin);
        intent.setPackage(ApplicationContext.getAppContext().getPackageName());
        ApplicationContext.getAppContext().sendBroadcast(intent);
    }
}
