/*
 * A callback class with six jobs, where kind picks the job and each job pairs a target with an
 * extra argument. The jobs are: applying a push-pairing status response to the activity, starting
 * a confirmed download, resetting an uninstall or delete confirmation on focus loss, reacting to
 * an uninstall outcome, and switching settings sections on focus. Kind 0 takes a Result; every
 * other kind takes a Boolean. Exceptions, including checked ones from JSON parsing, escape through
 * rethrow unwrapped.
 */
package app.mirolin.ui;

import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adb.DownloadTask;
import app.mirolin.MainActivity;
import app.mirolin.ui2.AppInfoCard;
import app.mirolin.ui2.InstallDialog;
import app.mirolin.ui2.PushPairingView;
import app.mirolin.ui2.SettingsScreen;
import app.mirolin.ui2.InstallSection;
import kotlin.Result.Failure;
import base.Result;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import install.InstallProgressPage;
import ui.Theme;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AppRowHandler implements Function1 {
    /**
     * Values 0 to 4 pick a case; any other value reaches the settings-section branch.
     */
    public final int kind;
    public final Object target;
    /**
     * The extra object for each kind: a callback, a download task, a text view, a card or a
     * section.
     */
    public final Object argument;

    /**
     * Fixes kind 3, the uninstall-outcome handler, with the activity as target and the card as
     * argument.
     */
    public AppRowHandler(MainActivity mainActivity, AppInfoCard appInfoCard, LinearLayout layout) {
        this.kind = 3;
        this.target = mainActivity;
        this.argument = appInfoCard;
    }

    @Override
    public final Object invoke(Object input) {
        try {
            // -1 is the ARGB color 0xFFFFFFFF, opaque white, used for focused text.
            int white = -1;
            Object argument = this.argument;
            Object target = this.target;
            switch (this.kind) {
                case 0: {
                    Result result = (Result) input;
                    Object value = result.value;
                    boolean failed = value instanceof Failure;
                    MainActivity activity = (MainActivity) target;
                    // A successful response overwrites all push fields. By the org.json opt
                    // methods, missing string keys become empty strings and a missing expiresAt
                    // becomes 0.
                    if (!failed) {
                        JSONObject object = (JSONObject) value;
                        activity.pushReady = Boolean.TRUE;
                        activity.pushCode = object.optString("pushCode");
                        activity.pushUrl = object.optString("pushUrl");
                        activity.pushExpiresAt = object.optLong("expiresAt");
                        JSONArray trustedArray = object.optJSONArray("trusted");
                        // The shared empty list stands in for either array when its key is absent,
                        // so neither device list is ever null.
                        List blocked = CollectionsKt.emptyList();
                        List trusted;
                        if (trustedArray == null) {
                            trusted = blocked;
                        } else {
                            int length = trustedArray.length();
                            ArrayList list = new ArrayList<>(length);
                            trusted = list;
                            for (int index = 0; index < length; index++) {
                                // getJSONObject throws if an element is not an object. That ends
                                // the update through rethrow after pushReady, the code, the url
                                // and the expiry are already set.
                                list.add(trustedArray.getJSONObject(index));
                            }
                        }
                        activity.trustedDevices = trusted;
                        JSONArray blockedArray = object.optJSONArray("blocked");
                        if (blockedArray != null) {
                            int length = blockedArray.length();
                            ArrayList list = new ArrayList<>(length);
                            blocked = list;
                            for (int index = 0; index < length; index++) {
                                list.add(blockedArray.getJSONObject(index));
                            }
                        }
                        activity.blockedDevices = blocked;
                    }
                    // On failure only pushReady changes, to false. The previous code, url and
                    // device lists stay as they were.
                    if (Result.exceptionOrNull(value) != null) {
                        activity.pushReady = Boolean.FALSE;
                    }
                    // The activity, the push page and the settings page are refreshed after either
                    // outcome, so each shows the current pairing state.
                    activity.refreshPushState();
                    LinkedHashMap pages = activity.pages;
                    Object pushPage = pages.get(Tab.PUSH);
                    PushPairingView pushPairingView = null;
                    if (pushPage instanceof PushPairingView) {
                        pushPairingView = (PushPairingView) pushPage;
                    }
                    if (pushPairingView != null) {
                        pushPairingView.refreshContent();
                    }
                    Object settingsPage = pages.get(Tab.SETTINGS);
                    SettingsScreen settingsScreen = null;
                    if (settingsPage instanceof SettingsScreen) {
                        settingsScreen = (SettingsScreen) settingsPage;
                    }
                    if (settingsScreen != null) {
                        settingsScreen.onShown();
                    }
                    Function0 callback = (Function0) argument;
                    // The follow-up action is optional; a null argument skips it.
                    if (callback != null) {
                        callback.invoke();
                    }
                    return Unit.INSTANCE;
                }
                case 1:
                    // Only a true confirmation attaches the task to the progress page and starts
                    // it. False does nothing.
                    if ((Boolean) input) {
                        InstallProgressPage page = (InstallProgressPage) target;
                        page.selectedTask = (DownloadTask) argument;
                        page.refresh();
                    }
                    return Unit.INSTANCE;
                case 2: {
                    boolean focused = (Boolean) input;
                    TextView view = (TextView) argument;
                    // Moving focus off the button cancels a pending two-step uninstall, so the
                    // next press must confirm again.
                    if (!focused) {
                        AppInfoCard appInfoCard = (AppInfoCard) target;
                        if (appInfoCard.uninstallArmed) {
                            appInfoCard.uninstallArmed = false;
                            view.setText("✕  卸载");
                        }
                    }
                    // Focused buttons get white text; unfocused ones get the theme's warning
                    // color.
                    view.setTextColor(!focused ? Theme.colorWarning : white);
                    return Unit.INSTANCE;
                }
                case 3: {
                    boolean uninstalled = (Boolean) input;
                    MainActivity activity = (MainActivity) target;
                    AppInfoCard appInfoCard = (AppInfoCard) argument;
                    // True means the silent uninstall worked: the user is told, and the card's
                    // onUninstalled action runs.
                    if (uninstalled) {
                        MainActivity.showMessage(activity, "已静默卸载 " + appInfoCard.app.label);
                        appInfoCard.onUninstalled.invoke();
                    } else {
                        // Falls back to the system uninstall dialog.
                        try {
                            // Any failure to start the dialog, such as no activity handling the
                            // intent, is swallowed so the callback still returns normally.
                            activity.startActivity(new Intent("android.intent.action.DELETE",
                                    Uri.parse("package:" + appInfoCard.app.packageName)));
                        } catch (Throwable ignored) {}
                    }
                    return Unit.INSTANCE;
                }
                case 4: {
                    boolean focused = (Boolean) input;
                    TextView view = (TextView) argument;
                    // Uses the same two-step confirm pattern as the uninstall button, here for
                    // deleting a local package file.
                    if (!focused) {
                        InstallDialog installDialog = (InstallDialog) target;
                        if (installDialog.armed) {
                            installDialog.armed = false;
                            view.setText("✕  删除此安装包文件");
                        }
                    }
                    view.setTextColor(!focused ? Theme.colorWarning : white);
                    return Unit.INSTANCE;
                }
                default:
                    if ((Boolean) input) {
                        SettingsScreen settingsScreen = (SettingsScreen) target;
                        InstallSection current = settingsScreen.currentPage;
                        InstallSection section = (InstallSection) argument;
                        // Selecting only on a change avoids selecting the section that is already
                        // current a second time.
                        if (current != section) {
                            settingsScreen.setPage(section);
                        }
                    }
                    return Unit.INSTANCE;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * General constructor. The caller must pass a target and argument of the types the chosen kind
     * casts to.
     */
    public AppRowHandler(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
