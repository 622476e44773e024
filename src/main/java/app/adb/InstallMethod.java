/*
 * Ways a package can be installed, each with the label shown to the user.
 */
package app.adb;

public enum InstallMethod {
    ADB("本机 ADB"),
    SHIZUKU("Shizuku"),
    SYSTEM("系统安装器");

    public final String label;

    InstallMethod(String label) {
        this.label = label;
    }
}
