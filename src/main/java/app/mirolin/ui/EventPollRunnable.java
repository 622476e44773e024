/*
 * Kind 0 long-polls the server's per-device events endpoint in a loop, and kinds 1 and 2 only move
 * focus to a layout or a text view. Each poll is a GET with timeout value 35000. A successful poll
 * marks the activity connected and posts connection events and new item events to the main thread
 * as ConnectionTask or DispatchTask actions. Any failure marks the connection lost and sleeps 4 s,
 * and an interrupt during that sleep ends the loop.
 */
package app.mirolin.ui;

import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.network.ApiClient;
import app.network.ApiException;
import app.network.Prefs;
import app.mirolin.MainActivity;
import app.network.Dispatcher;
import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EventPollRunnable implements Runnable {

    private final int kind;
    private final KeyEvent.Callback target;

    public EventPollRunnable(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        KeyEvent.Callback callback = target;
        switch (kind) {
            case 0:
                MainActivity activity = (MainActivity) callback;
                // The interrupt flag is tested only between polls; an interrupt during the
                // back-off sleep returns at once.
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        // The device id is read from Prefs on every pass, so a changed id is used
                        // from the next request.
                        String path = "/api/tv/" + Prefs.tvId() + "/events";
                        Intrinsics.checkNotNullParameter(path, "path");
                        HttpURLConnection connection = ApiClient.openConnection(35000, path, "GET");
                        JSONObject jsonObject;
                        try {
                            jsonObject = ApiClient.readResponse(connection);
                        } catch (ApiException e) {
                            throw e;
                        } catch (IOException ioError) {
                            throw new ApiException("网络不稳定，请重试", 0);
                        } finally {
                            connection.disconnect();
                        }
                        // Step 1 is posted only when the flag is not already TRUE, so a steady
                        // connection does not queue a redraw on every poll.
                        if (!Intrinsics.areEqual(activity.connected, Boolean.TRUE)) {
                            Dispatcher.runOnMain(new ConnectionTask(activity, 1));
                        }
                        JSONArray events = jsonObject.optJSONArray("events");
                        if (events != null) {
                            int length = events.length();
                            for (int index = 0; index < length; index++) {
                                JSONObject event = events.getJSONObject(index);
                                // A connected event goes to ConnectionTask step 2; every other
                                // event is handled by its id.
                                if (Intrinsics.areEqual(event.optString("type"), "connected")) {
                                    Dispatcher.runOnMain(new ConnectionTask(activity, 2));
                                } else {
                                    String itemId = event.optString("id");
                                    Intrinsics.checkNotNull(itemId);
                                    // Each event id is dispatched only once
                                    if (itemId.length() > 0 && activity.seenItems.add(itemId)) {
                                        // seenItems.add returns false for an id already present,
                                        // so an event repeated across polls is dispatched only the
                                        // first time; nothing in this loop clears the set.
                                        Dispatcher.runOnMain(new DispatchTask(activity, event, 1));
                                    }
                                }
                            }
                        }
                    } catch (Exception error) {
                        // Any exception lands here, including malformed JSON from getJSONObject. A
                        // 404 adds a new device registration (step 3) to the lost-connection update
                        // (step 4) that every failure posts.
                        if ((error instanceof ApiException) && ((ApiException) error).code == 404) {
                            Dispatcher.runOnMain(new ConnectionTask(activity, 3));
                        }
                        Dispatcher.runOnMain(new ConnectionTask(activity, 4));
                        try {
                            Thread.sleep(4000L);
                        } catch (InterruptedException interrupted) {
                            // An interrupt while backing off ends the poller for good.
                            return;
                        }
                    }
                }
                return;
            case 1:
                ((LinearLayout) callback).requestFocus();
                return;
            default:
                ((TextView) callback).requestFocus();
                return;
        }
    }

}
