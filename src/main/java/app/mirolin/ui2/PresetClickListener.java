/*
 * Turns a click into CodeLookupPanel input. Kind 0 appends presetDigits through appendDigit. Any
 * other kind replaces the whole digit buffer with presetDigits and starts a search at once.
 */
package app.mirolin.ui2;

import android.view.View;

/** 口令面板的数字点击监听器：追加数字，或填入整段口令并查询。 */
public final class PresetClickListener implements android.view.View.OnClickListener {
    public final int kind;
    public final CodeLookupPanel panel;
    public final String presetDigits;

    public PresetClickListener(CodeLookupPanel panel, String presetDigits, int kind) {
        this.kind = kind;
        this.panel = panel;
        this.presetDigits = presetDigits;
    }

    @Override
    public void onClick(View v) {
        switch (this.kind) {
            case 0:
                this.panel.appendDigit(this.presetDigits);
                break;
            default: {
                CodeLookupPanel lookup = this.panel;
                lookup.digits.setLength(0);
                lookup.digits.append(this.presetDigits);
                // Slots and the confirm key are refreshed from the new digits before startSearch
                // runs.
                lookup.updateSlots(false);
                lookup.updateConfirmKey();
                lookup.startSearch();
            }
        }
    }
}
