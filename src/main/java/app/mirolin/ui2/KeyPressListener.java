/*
 * Handles clicks on CodeLookupPanel keys, choosing the action by kind: 0 confirms, 1 opens the
 * current result, 2 deletes a digit and refocuses, 3 only deletes a digit, and any other value
 * resets the panel. Every case reads or writes the panel's fields directly.
 */
package app.mirolin.ui2;

import android.view.View;

import app.mirolin.MainActivity;
import install.InstallDetailView;
import ui.Theme;

import org.json.JSONObject;

/** 口令面板按键的点击监听器：查询、打开结果、删除一位或清空。 */
public final class KeyPressListener implements android.view.View.OnClickListener {
    public final int kind;
    public final CodeLookupPanel panel;

    public KeyPressListener(CodeLookupPanel panel, int kind) {
        this.kind = kind;
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        switch (this.kind) {
            case 0: {
                CodeLookupPanel lookup = this.panel;
                StringBuilder digits = lookup.digits;
                // Confirm needs four digits. With one digit entered, the toast says three are
                // missing and the slot row shakes. With four or more, an existing result opens its
                // detail view instead of searching again.
                if (digits.length() < 4) {
                    Theme.shakeView(lookup.slotRow);
                    MainActivity.showMessage(lookup.activity, "还差 " + (4 - digits.length()) + " 位即可查询");
                } else {
                    JSONObject result = lookup.result;
                    if (result != null) {
                        lookup.activity.pushOverlay(new InstallDetailView(lookup.activity, result, "口令"));
                    } else {
                        lookup.startSearch();
                    }
                }
                break;
            }
            case 1: {
                CodeLookupPanel lookup = panel;
                JSONObject result = lookup.result;
                if (result != null) {
                    lookup.activity.pushOverlay(new InstallDetailView(lookup.activity, lookup.result, "口令"));
                }

                break;
            }
            case 2: {
                CodeLookupPanel lookup = panel;
                lookup.deleteLastDigit();
                // After the delete, focus is reapplied to whatever getFocusTarget now returns; a
                // null target leaves focus where it was.
                View target = lookup.getFocusTarget();
                if (target != null) {
                    target.requestFocus();
                }

                break;
            }
            case 3:
                this.panel.deleteLastDigit();
                break;
            default: {
                CodeLookupPanel lookup = panel;
                lookup.digits.setLength(0);
                lookup.result = null;
                lookup.lookupFailed = false;
                // searchId is incremented along with the reset, so it no longer equals the value
                // in effect when any earlier search began.
                lookup.searchId++;
                lookup.updateSlots(false);
                lookup.updateConfirmKey();
                lookup.resultsBox.removeAllViews();
                lookup.refreshSuggestions();
            }
        }
    }
}
