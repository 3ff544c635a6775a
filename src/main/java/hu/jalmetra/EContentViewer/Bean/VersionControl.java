/*
 * Holds the app version string, its notification text and an int update_optional flag. Each value
 * is set through a constructor or a setter and returned unchanged.
 */
package hu.jalmetra.EContentViewer.Bean;

import hu.jalmetra.EContentViewer.db.Bean.BeanBase;

public class VersionControl extends BeanBase {
    private int update_optional;
    private String app_version;
    private String app_version_notification;

    /**
     * Leaves both strings null and update_optional at 0 until the setters are called.
     */
    public VersionControl() { }

    /**
     * The argument order differs from the field order: the flag comes last, after the version and
     * the notification.
     */
    public VersionControl(String app_version, String app_version_notification, int update_optional ) {

        this.app_version = app_version;
        this.app_version_notification = app_version_notification;
        this.update_optional = update_optional;
    }

    public int getUpdate_optional() {
        return update_optional;
    }

    public void setUpdate_optional(int update_optional) {
        this.update_optional = update_optional;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getApp_version_notification() {
        return app_version_notification;
    }

    public void setApp_version_notification(String app_version_notification) {
        this.app_version_notification = app_version_notification;
    }
}
