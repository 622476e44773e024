/*
 * Lists the settings screen's pages, each carrying its display label text.
 */
package app.mirolin.ui2;

public enum InstallSection {
    INSTALL("安装方式"),
    DISPLAY("显示与声音"),
    STORAGE("存储"),
    DEVICE("这台电视"),
    ABOUT("关于与诊断");

    public final String label;

    InstallSection(String label) {
        this.label = label;
    }
}
