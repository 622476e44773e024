/*
 * Cross-fades two labels over 150 ms when given a Boolean: true shows shownView and hides
 * hiddenView, and false does the reverse.
 */
package app.mirolin.ui2;

import android.widget.TextView;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class CountLabelToggle implements Function1 {
    public final TextView shownView;
    public final TextView hiddenView;
    public final SearchPanel panel;
    public final int index;
    public final int total;

    public CountLabelToggle(TextView shownView, TextView hiddenView, SearchPanel panel, int index, int total) {
        this.shownView = shownView;
        this.hiddenView = hiddenView;
        this.panel = panel;
        this.index = index;
        this.total = total;
    }

    @Override
    public final Object invoke(Object obj) {
        boolean shown = (Boolean) obj;
        this.shownView.animate().alpha(shown ? 1.0f : 0.0f).setDuration(150L).start();
        this.hiddenView.animate().alpha(!shown ? 1.0f : 0.0f).setDuration(150L).start();
        // Only true rewrites the panel subtitle as a position counter, e.g. index 3 and total 10
        // give "第 3 / 10 个". False leaves the subtitle with its last text.
        if (shown) {
            this.panel.subtitleText.setText("第 " + this.index + " / " + this.total + " 个");
        }
        return Unit.INSTANCE;
    }
}
