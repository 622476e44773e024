/*
 * Acts on one settings row's TextView, chosen by an integer code. Code 0 cycles overscan and
 * rescales the stage, code 2 cycles the TV name through PushPairingView.ROOM_NAMES, and code 1
 * shows the server connection state. The default code posts a checking message and passes a code-1 instance
 * to MainActivity.registerDevice, so the status display runs through that call. Both
 * constructors fill the same three fields and differ only in argument order.
 */
package app.mirolin.ui2;

import android.widget.TextView;

import app.network.Prefs;
import app.mirolin.MainActivity;
import app.mirolin.ui.AppUtils;
import app.mirolin.ui.PreflightTask;
import ui.Theme;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class SettingsRowAction implements Function0 {
    public final int action;
    public final TextView view;
    public final SettingsScreen host;

    public SettingsRowAction(TextView textView, SettingsScreen screen, int action) {
        this.action = action;
        switch (action) {
            default:
                this.host = screen;
                this.view = textView;
                return;
            case 1:
            case 2:
                this.view = textView;
                this.host = screen;
                return;
        }
    }

    @Override
    public final Object invoke() {
        TextView textView = this.view;
        SettingsScreen screen = this.host;
        switch (this.action) {
            case 0:
                // Cycles overscan: 0% -> 3% -> 5% -> 0%
                int current = Prefs.overscan();
                // Traced: 0 gives 3, 3 gives 5, and 5 or any other stored value gives 0.
                int next = current == 0 ? 3 : current != 3 ? 0 : 5;
                // Coercing to 0..5 keeps the stored value within the range the labels cover.
                Prefs.preferences().edit().putInt("overscan", AppUtils.coerceInInt(next, 0, 5)).apply();
                screen.activity.scaleStage(true);
                AppUtils.setAdaptiveTextColor(textView, Theme.colorOutline);
                // Reads the stored value back so the label shows exactly what was saved.
                int updated = Prefs.overscan();
                textView.setText(updated != 3 ? updated != 5 ? "标准 0%" : "防裁切 5%" : "适中 3%");
                screen.refreshValues();
                return Unit.INSTANCE;
            case 1:
                // Comparing with TRUE means a null connection state is shown as not connected, the
                // same as false.
                textView.setText(Intrinsics.areEqual(screen.activity.connected, Boolean.TRUE) ? "正常" : "未连接");
                MainActivity activity = screen.activity;
                Boolean connected = activity.connected;
                int color = Intrinsics.areEqual(connected, Boolean.TRUE) ? Theme.colorSuccess : Theme.colorWarning;
                AppUtils.setAdaptiveTextColor(textView, color);
                activity.showMessage(Intrinsics.areEqual(activity.connected, Boolean.TRUE) ? "服务器连接正常" : "无法连接 " + Prefs.serverUrl(), 2800L);
                return Unit.INSTANCE;
            case 2:
                List tvNames = PushPairingView.ROOM_NAMES;
                // An unknown stored name gives -1, so (-1 + 1) % size selects the first entry. The
                // last entry wraps to the first. An empty list would throw ArithmeticException at
                // the modulo.
                int currentIndex = tvNames.indexOf(Prefs.tvName());
                String nextName = (String) tvNames.get((currentIndex + 1) % tvNames.size());
                Intrinsics.checkNotNullParameter(nextName, "nextName");
                Prefs.preferences().edit().putString("tvName", nextName).apply();
                textView.setText(Prefs.tvName());
                screen.refreshValues();
                // The name change is followed by a registerDevice call carrying
                // PreflightTask(1).
                MainActivity.registerDevice(screen.activity, new PreflightTask(1), 1);
                return Unit.INSTANCE;
            default:
                screen.activity.showMessage("正在检测服务器连接…", 2800L);
                // Builds a code-1 instance on the same view, so the status text and colour are set
                // through registerDevice.
                MainActivity.registerDevice(screen.activity, new SettingsRowAction(textView, screen, 1), 1);
                return Unit.INSTANCE;
        }
    }

    public SettingsRowAction(SettingsScreen screen, TextView textView, int action) {
        this.action = action;
        this.host = screen;
        this.view = textView;
    }
}
