/*
 * Handles a press on one pushed item in the pending list. Both branches first remove the item from
 * the activity's pushedItems and then refresh the list, so the row is gone at once. Accepting
 * hands the item to acceptPushRequest. Rejecting posts {"action":"reject"} to
 * /api/push/<id>/respond in the background without waiting for the reply, then restores focus
 * after the refresh.
 */
package app.mirolin.ui2;

import android.view.View;

import java.util.ArrayList;

import org.json.JSONObject;

import app.network.Dispatcher;
import app.adb.ResultMapper;
import app.mirolin.ui.AppUtils;
import app.mirolin.ui.DispatchTask;
import app.mirolin.ui.LayoutUtils;

// Mode 0 accepts a pushed item; any other mode rejects it on the server.
public final class ItemClickListener implements View.OnClickListener {
    public final int mode;

    public final PushPairingView owner;

    public final JSONObject item;

    public ItemClickListener(PushPairingView owner, JSONObject item, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        try {
            switch (mode) {
                case 0:
                    {
                        PushPairingView owner = this.owner;
                        ArrayList list = owner.activity.pushedItems;
                        JSONObject item = this.item;
                        // JSONObject does not override equals, so remove matches only this same
                        // instance from the list.
                        list.remove(item);
                        AppUtils.acceptPushRequest(owner.activity, item, true);
                        owner.refreshPendingList();
                        return;
                    }
                default:
                    {
                        PushPairingView owner = this.owner;
                        ArrayList list = owner.activity.pushedItems;
                        JSONObject item = this.item;
                        list.remove(item);
                        // The id comes from the item's "id" field via optString.
                        String path = LayoutUtils.concat3("/api/push/", item.optString("id"), "/respond");
                        // JSONObject.put declares the checked JSONException, which is why the body
                        // sits inside the try block.
                        JSONObject body = new JSONObject().put("action", "reject");
                        Dispatcher.runAsync(new DispatchTask(path, body, 3), new ResultMapper(5));
                        owner.refreshPendingList();
                        owner.activity.restoreFocus();
                        return;
                    }
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns; writing throw in front of it only tells the compiler that
            // this path ends here.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
