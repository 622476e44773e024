/*
 * Availability of the local ADB install path as stored in Installer.state. UNAVAILABLE is also
 * used when the check itself fails.
 */
package app.adb;

public enum InstallStatus {
    UNKNOWN, READY, NEEDS_APPROVAL, UNAVAILABLE
}
