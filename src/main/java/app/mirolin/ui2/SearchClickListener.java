/*
 * One listener with two actions, picked by openSearchTab: true switches the activity to the search
 * tab, and false calls the panel's startSearch again.
 */
package app.mirolin.ui2;

import android.view.View;

import app.mirolin.ui.Tab;

/** 跳转到搜索页，或重新发起口令查询。 */
public final class SearchClickListener implements android.view.View.OnClickListener {
    public final boolean openSearchTab;
    public final CodeLookupPanel panel;

    public SearchClickListener(boolean openSearchTab, CodeLookupPanel panel) {
        this.openSearchTab = openSearchTab;
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        if (this.openSearchTab) {
            this.panel.activity.switchTab(Tab.SEARCH, true);
        } else {
            this.panel.startSearch();
        }
    }
}
