/*
 * Handles clicks on hero and collection tiles by keeping the tile's JSON entry and, on click,
 * passing that entry's "code" string to host.loadSection. Kinds 0 and 1 behave the same, and a
 * missing code is passed as an empty string.
 */
package app.mirolin.ui2;

import android.view.View;

import org.json.JSONObject;

public final class CodeClickListener implements View.OnClickListener {
    public final int kind;
    public final JSONObject entry;
    public final AppListPage host;

    public CodeClickListener(AppListPage host, JSONObject entry, int kind) {
        this.kind = kind;
        this.host = host;
        this.entry = entry;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                String heroCode = this.entry.optString("code");
                this.host.loadSection(heroCode);
                return;
            default:
                String collectionCode = this.entry.optString("code");
                this.host.loadSection(collectionCode);
                return;
        }
    }
}
