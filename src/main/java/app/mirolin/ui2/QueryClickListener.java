/*
 * Click handler bound to one query string and a SearchPanel. Kind 0 replaces the typed input with
 * the query, refreshes the key display and searches at once, skipping the 160 ms debounce. Any
 * other kind hands the query to submitQuery, which records the typed input as recent and opens the
 * detail view.
 */
package app.mirolin.ui2;

import android.view.View;
import kotlin.jvm.internal.Intrinsics;

public final class QueryClickListener implements View.OnClickListener {
    public final int kind;
    public final SearchPanel panel;
    public final String query;

    public QueryClickListener(SearchPanel panel, String query, int kind) {
        this.kind = kind;
        this.panel = panel;
        this.query = query;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                SearchPanel panel = this.panel;
                StringBuilder sb = panel.input;
                sb.setLength(0);
                sb.append((CharSequence) this.query);
                panel.updateKeyState();
                panel.performSearch();
                return;
            default:
                String query = this.query;
                Intrinsics.checkNotNull(query);
                this.panel.submitQuery(query);
                return;
        }
    }
}
