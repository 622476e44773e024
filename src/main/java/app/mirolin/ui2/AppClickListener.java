/*
 * Handles clicks on single-app tiles: HomePageBuilder uses kind 0 for rank tiles and kind 1 for
 * section tiles. On click, the app's code goes to host.loadSection, and a null code makes the
 * click do nothing. Both kinds behave the same.
 */
package app.mirolin.ui2;

import android.view.View;

import app.network.AppInfo;

public final class AppClickListener implements View.OnClickListener {
    public final AppInfo app;
    public final int kind;
    public final AppListPage host;

    public AppClickListener(AppInfo app, AppListPage host, int kind) {
        this.kind = kind;
        this.app = app;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                String code = this.app.code;
                if (code != null) {
                    this.host.loadSection(code);
                    return;
                }
                return;
            default:
                String appCode = this.app.code;
                if (appCode != null) {
                    this.host.loadSection(appCode);
                    return;
                }
                return;
        }
    }
}
