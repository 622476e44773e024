/*
 * Tests the search page. open switches to the SEARCH tab and returns its SearchPanel. Remote key
 * presses type the letters, and the tests poll the panel's title, count and result views. They
 * also check that choosing a hit opens its detail overlay and stores the query.
 */
package app.mirolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.mirolin.ui.Tab;
import app.mirolin.ui2.SearchPanel;
import app.network.Prefs;
import install.InstallDetailView;
import tv.Start;

/** The 查询 page: search by pinyin initials and open a hit. */
public class SearchPageTest extends TvTest {
    static SearchPanel open(MainActivity activity) {
        activity.switchTab(Tab.SEARCH, true);
        return (SearchPanel) activity.pages.get(Tab.SEARCH);
    }

    @Test
    public void lettersFromTheRemoteSearchByInitials() throws Exception {
        MainActivity activity = Start.launch();
        SearchPanel page = open(activity);
        // With nothing typed the popular codes are shown.
        assertTrue(Start.await(() -> find(page.resultContainer, "孩子爱看") != null, 5000));
        // "Y" and "S" are pinyin initials, and the title echoes them in capitals as "YS".
        press(activity, "Y,S");
        assertTrue(Start.await(() -> page.titleText.getText().toString().equals("“YS” 的结果"), 5000));
        assertNotNull(find(page.resultContainer, "影视大全"));
        assertNotNull(find(page.resultContainer, "电视直播"));
        // The subtitle counts the hits, here the two apps found above.
        assertEquals("2 个应用", page.subtitleText.getText().toString());
        // The input holds 12 letters at most.
        for (int i = 0; i < 11; i++) {
            Start.press(activity, "A");
        }
        // "Y", "S" and 11 "A"s make 13 letters; a length of 12 shows the thirteenth was dropped.
        assertEquals(12, page.input.length());
    }

    @Test
    public void aHitOpensItsDetailPageAndTheQueryIsRemembered() throws Exception {
        MainActivity activity = Start.launch();
        SearchPanel page = open(activity);
        press(activity, "T,P");
        assertTrue(Start.await(() -> find(page.resultContainer, "投屏助手") != null, 5000));
        click(activity, "投屏助手");
        assertTrue(Start.await(() -> activity.overlayStack.lastOrNull() instanceof InstallDetailView, 5000));
        // The detail overlay carries the hit's code, "5521" for this app.
        assertEquals("5521", ((InstallDetailView) activity.overlayStack.lastOrNull()).code);
        // The query is stored in lower case, as "tp" from keys "T,P", with the newest at index 0.
        assertEquals("tp", Prefs.recentQueries().get(0));
    }
}
