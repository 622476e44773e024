/*
 * No-argument actions on a SearchPanel, selected by kind. Kind 0 deletes the last letter, and kind
 * 1 empties the input and lets the debounced search redraw the column. Any other kind runs the
 * search immediately; scheduleSearch posts this kind once its delay expires.
 */
package app.mirolin.ui2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ActionCallback implements Function0 {
    public final int kind;
    public final SearchPanel panel;

    public ActionCallback(SearchPanel panel, int kind) {
        this.kind = kind;
        this.panel = panel;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.panel.deleteLast();
                return Unit.INSTANCE;
            case 1:
                SearchPanel panel = this.panel;
                panel.input.setLength(0);
                panel.updateKeyState();
                panel.scheduleSearch();
                return Unit.INSTANCE;
            default:
                this.panel.performSearch();
                return Unit.INSTANCE;
        }
    }
}
