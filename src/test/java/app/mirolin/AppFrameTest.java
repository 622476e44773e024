/*
 * Checks the main activity's tab frame: launching starts on the code tab with only that page
 * showing, Back from the empty code page focuses its tab, and each DPAD_RIGHT moves to the next
 * Tab constant with its expected page class while focus stays on the tab bar. A second test waits
 * for the popular-code cards to load and checks that a card's icon holds a bitmap fetched from the
 * server.
 */
package app.mirolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;

import app.mirolin.ui.KeyPanel;
import app.mirolin.ui.Tab;
import app.mirolin.ui2.AppListPage;
import app.mirolin.ui2.CodeLookupPanel;
import app.mirolin.ui2.InstallPage;
import app.mirolin.ui2.PushPairingView;
import app.mirolin.ui2.SearchPanel;
import app.mirolin.ui2.SettingsScreen;
import tv.Start;

/** The app frame: switching tabs and the work it does by itself. */
public class AppFrameTest extends TvTest {
    @Test
    public void dpadOnTheTabBarShowsEachPage() throws Exception {
        MainActivity activity = Start.launch();
        assertTrue(activity.pages.get(Tab.CODE) instanceof CodeLookupPanel);
        assertVisibleAlone(activity, Tab.CODE);

        // Back from the empty code page hands the focus to its tab.
        Start.press(activity, "BACK");
        assertTrue(activity.tileViews.get(Tab.CODE).isFocused());

        // Holds the expected page class for Tab.values()[1] onward, so pages[i - 1] matches tab i;
        // adding or reordering a Tab constant means changing this array too.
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

    @Test
    public void appIconsAreFetchedFromTheServer() throws Exception {
        MainActivity activity = Start.launch();
        CodeLookupPanel page = (CodeLookupPanel) activity.pages.get(Tab.CODE);
        // The popular codes' cards show their first app's icon; 新电视必装 starts with 影视大全 (#D64545).
        assertTrue(Start.await(() -> find(page.suggestionList, "新电视必装") != null, 5000));
        // Goes up two parents from the card's title view to the card, whose child at index 1 is
        // taken as the icon view.
        ImageView icon = (ImageView) ((android.view.ViewGroup) find(page.suggestionList, "新电视必装").getParent().getParent()).getChildAt(1);
        assertTrue(Start.await(() -> icon.getDrawable() instanceof BitmapDrawable, 5000));
        // Reading a pixel checks the decoded bitmap's content, not just that some BitmapDrawable
        // was set.
        assertEquals(0xFFD64545, ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(10, 10));
    }

    /**
     * Checks every registered page, so any page other than the shown one that is VISIBLE or
     * INVISIBLE fails; only the shown tab's root may be VISIBLE, all others GONE.
     */
    private static void assertVisibleAlone(MainActivity activity, Tab shown) {
        for (java.util.Map.Entry<Tab, KeyPanel> page : activity.pages.entrySet()) {
            assertEquals(page.getKey() == shown ? View.VISIBLE : View.GONE, page.getValue().getRoot().getVisibility());
        }
    }
}
