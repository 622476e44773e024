/*
 * A long-press listener whose kind picks the action: kind 0 runs a DispatchTask, and any other
 * kind clears a CodeLookupPanel's input and results.
 */
package app.mirolin.ui2;

import android.view.View;

import app.mirolin.ui.DispatchTask;

public final class LongClickHandler implements View.OnLongClickListener {
    public final int kind;
    public final Object target;

    public LongClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        switch (this.kind) {
            case 0:
                ((DispatchTask) this.target).invoke();
                // Returning true marks the long press as handled, so the view does not also
                // deliver a click.
                return true;
            default:
                CodeLookupPanel codeLookupPanel = (CodeLookupPanel) this.target;
                codeLookupPanel.digits.setLength(0);
                codeLookupPanel.result = null;
                codeLookupPanel.lookupFailed = false;
                // searchId is incremented, not reset, and the views are redrawn only after all
                // state is cleared.
                codeLookupPanel.searchId++;
                codeLookupPanel.updateSlots(false);
                codeLookupPanel.updateConfirmKey();
                codeLookupPanel.resultsBox.removeAllViews();
                codeLookupPanel.refreshSuggestions();
                return true;
        }
    }
}
