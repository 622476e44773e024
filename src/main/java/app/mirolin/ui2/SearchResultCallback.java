/*
 * Handles the results of background work started by SearchPanel, with the behaviour chosen by
 * kind. Kind 0 expects one JSON object and opens an InstallDetailView overlay for it on the
 * panel's activity; on failure it shows the error message for 2800 ms instead. Any other kind
 * reads the "hot" array, keeps its first six entries as the panel's groups, and redraws them only
 * while nothing is typed.
 */
package app.mirolin.ui2;

import app.mirolin.MainActivity;
import kotlin.Result.Failure;
import base.Result;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import install.InstallDetailView;
import kotlin.jvm.functions.Function1;
import org.json.JSONObject;
import app.mirolin.ui.AppUtils;

public final class SearchResultCallback implements Function1 {
    public final int kind;
    public final SearchPanel panel;

    public SearchResultCallback(SearchPanel panel, int kind) {
        this.kind = kind;
        this.panel = panel;
    }

    @Override
    public final Object invoke(Object obj) {
        final SearchPanel panel = this.panel;
        switch (this.kind) {
            case 0:
                final Result result = (Result) obj;
                Object value = result.value;
                if (!(value instanceof Failure)) {
                    final JSONObject details = (JSONObject) value;
                    MainActivity activity = panel.activity;
                    activity.pushOverlay(new InstallDetailView(activity, details, "查询"));
                }
                // This check runs on its own, after the success branch: a Failure value yields its
                // throwable here, while a success yields null, so no message appears.
                final Throwable error = Result.exceptionOrNull(result.value);
                if (error != null) {
                    final MainActivity mainActivity = panel.activity;
                    String message = error.getMessage();
                    // A throwable without a message falls back to a fixed text, so the toast is
                    // never empty.
                    if (message == null) {
                        message = "打开失败";
                    }
                    mainActivity.showMessage(message, 2800L);
                }
                return Unit.INSTANCE;
            default:
                Result hotResult = (Result) obj;
                Object hotValue = hotResult.value;
                if (!(hotValue instanceof Failure)) {
                    panel.groups = CollectionsKt.take(AppUtils.toJsonObjectList(((JSONObject) hotValue).optJSONArray("hot")), 6);
                    // Skipping the redraw while input is present keeps a search in progress, or
                    // its results, from being replaced by the popular list.
                    if (panel.input.length() == 0) {
                        panel.renderGroups();
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
