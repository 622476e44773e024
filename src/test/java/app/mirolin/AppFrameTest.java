package app.mirolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.mirolin.ui.KeyPanel;
import app.mirolin.ui.Tab;
import app.mirolin.ui2.AppListPage;
import app.mirolin.ui2.CodeLookupPanel;
import app.mirolin.ui2.InstallPage;
import app.mirolin.ui2.PushPairingView;
import app.mirolin.ui2.SearchPanel;
import app.mirolin.ui2.SettingsScreen;
import tv.Start;

/** Job A1: the app starts on 口令, and the D-pad on the tab bar shows each tab's page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class AppFrameTest {
    @Test
    public void dpadOnTheTabBarShowsEachPage() {
        MainActivity activity = Start.launch();
        assertTrue(activity.pages.get(Tab.CODE) instanceof CodeLookupPanel);
        assertVisibleAlone(activity, Tab.CODE);

        // Back from the empty code page hands the focus to its tab.
        Start.press(activity, "BACK");
        assertTrue(activity.tileViews.get(Tab.CODE).isFocused());

        Class<?>[] pages = {SearchPanel.class, PushPairingView.class, AppListPage.class, InstallPage.class, SettingsScreen.class};
        for (int i = 1; i < Tab.values().length; i++) {
            Start.press(activity, "DPAD_RIGHT");
            Tab tab = Tab.values()[i];
            assertSame(tab, activity.currentTab);
            assertSame(pages[i - 1], activity.pages.get(tab).getClass());
            assertVisibleAlone(activity, tab);
            // Focus stays on the tab bar while the page follows it.
            assertTrue(activity.tileViews.get(tab).isFocused());
        }
    }

    private static void assertVisibleAlone(MainActivity activity, Tab shown) {
        for (java.util.Map.Entry<Tab, KeyPanel> page : activity.pages.entrySet()) {
            assertEquals(page.getKey() == shown ? View.VISIBLE : View.GONE, page.getValue().createLayout().getVisibility());
        }
    }
}
