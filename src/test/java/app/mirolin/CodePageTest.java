/*
 * Exercises the 口令 page (CodeLookupPanel): entering a code with remote keys or on-screen keys, the
 * too-short warning, a lookup whose code is remembered in Prefs, expired and unknown codes,
 * Delete, Back and Clear, and a popular code whose result card opens the detail overlay.
 */
package app.mirolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.mirolin.ui.Tab;
import app.mirolin.ui2.CodeLookupPanel;
import kotlin.Pair;
import app.network.Prefs;
import install.InstallDetailView;
import tv.Start;

/** The 口令 page: look a code up, recover, correct it, pick one, open it, Back. */
public class CodePageTest extends TvTest {
    /**
     * keyViews is keyed by one-character strings, so every character of code must have an
     * on-screen key; the page settles once after all clicks.
     */
    static void type(CodeLookupPanel page, String code) {
        for (char c : code.toCharArray()) {
            page.keyViews.get(String.valueOf(c)).performClick();
        }
        Start.settle();
    }

    @Test
    public void aCodeTypedWithTheRemoteShowsItsCardAndIsRemembered() throws Exception {
        MainActivity activity = Start.launch();
        CodeLookupPanel page = (CodeLookupPanel) activity.pages.get(Tab.CODE);
        press(activity, "3");
        page.confirmKey.performClick();
        // With one digit entered, the toast counts what is missing: 4 characters less 1 gives 3.
        assertEquals("还差 3 位即可查询", toast(activity));
        press(activity, "8,2,7");
        assertTrue(Start.await(() -> page.result != null && find(page.resultsBox, "影视大全") != null, 5000));
        // The digits stay on the page after the lookup, and the code becomes the first entry of
        // Prefs.recentChannels(), a list of Pairs whose first element is the code.
        assertEquals("3827", page.digits.toString());
        assertEquals("3827", ((Pair) Prefs.recentChannels().get(0)).getFirst());
        assertNotNull(find(page.resultsBox, "影视 · v3.2.0"));
    }

    @Test
    public void anUnknownCodeOffersTheSearchAndAnExpiredOneARetry() throws Exception {
        MainActivity activity = Start.launch();
        CodeLookupPanel page = (CodeLookupPanel) activity.pages.get(Tab.CODE);
        type(page, "XP1R");
        // XP1R is answered as expired, and the result offers a retry instead of an app card.
        assertTrue(Start.await(() -> find(page.resultsBox, "已过期") != null, 5000));
        assertNotNull(find(page.resultsBox, "重试"));
        // Clearing first means 9999 is looked up on its own, not appended to XP1R.
        page.clearKey.performClick();
        press(activity, "9,9,9,9");
        assertTrue(Start.await(() -> find(page.resultsBox, "没有找到 9999") != null, 5000));
        click(activity, "按应用名查找");
        // The 按应用名查找 button moves the user to the search tab.
        assertSame(Tab.SEARCH, activity.currentTab);
    }

    @Test
    public void deleteAndBackRemoveOneCharacterAndClearEmptiesTheCode() throws Exception {
        MainActivity activity = Start.launch();
        CodeLookupPanel page = (CodeLookupPanel) activity.pages.get(Tab.CODE);
        press(activity, "3,8,2");
        // Delete and Back each drop the last character: 382 becomes 38, then 3.
        page.deleteKey.performClick();
        assertEquals("38", page.digits.toString());
        press(activity, "BACK");
        assertEquals("3", page.digits.toString());
        page.clearKey.performClick();
        assertEquals("", page.digits.toString());
        // On an empty code Delete does nothing and Back leaves the page for the tab bar.
        page.deleteKey.performClick();
        press(activity, "BACK");
        assertTrue(activity.tileViews.get(Tab.CODE).isFocused());
    }

    @Test
    public void aPopularCodeIsLookedUpAndOpened() throws Exception {
        MainActivity activity = Start.launch();
        CodeLookupPanel page = (CodeLookupPanel) activity.pages.get(Tab.CODE);
        assertTrue(Start.await(() -> find(page.suggestionList, "孩子爱看") != null, 5000));
        click(activity, "孩子爱看");
        // Choosing a popular card fills its code into the digits and starts the lookup, whose
        // result is awaited next.
        assertEquals("K1D5", page.digits.toString());
        assertTrue(Start.await(() -> page.result != null, 5000));
        // OK on the card opens the code's detail page; Back closes it again.
        click(activity, "3 个应用的合集");
        assertTrue(activity.overlayStack.lastOrNull() instanceof InstallDetailView);
        press(activity, "BACK");
        // Back closes the detail overlay, leaving the overlay stack empty.
        assertNull(activity.overlayStack.lastOrNull());
    }
}
