/*
 * The six main tabs in declaration order, each with its on-screen label. They also serve as keys
 * into the activity's page map.
 */
package app.mirolin.ui;

public enum Tab {
    CODE("口令"),
    SEARCH("查询"),
    PUSH("推送"),
    ESSENTIALS("装机必备"),
    APPS("我的应用"),
    SETTINGS("设置");

    public final String label;

    Tab(String label) {
        this.label = label;
    }
}
