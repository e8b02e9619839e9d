/*
 * Checks the words section from the main screen down to a module's content, through the device
 * driver that AppCase provides. It covers the main screen's tabs, the order and progress of the
 * module list, a module's description and buttons, the content's grouped dictionaries with their
 * learned counts, and the row menus. Some tests post ApiUpdateModuleList or
 * ApiUpdateDictionaryList on EventBus with JSON they build, or change stored Word rows, to steer
 * what the screens show. openModuleContent and shown are the shared steps these tests run.
 */
package lv.zenvafen.sbrulv.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import lessons.LessonsServer;
import lv.zenvafen.sbrulv.App;
import lv.zenvafen.sbrulv.AppCase;
import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.events.ApiUpdateDictionaryList;
import lv.zenvafen.sbrulv.events.ApiUpdateModuleList;
import lv.zenvafen.sbrulv.fragments.AudioMainFragment;
import lv.zenvafen.sbrulv.fragments.ChooseMetodikFragment;
import lv.zenvafen.sbrulv.fragments.DictionaryMainFragment;
import lv.zenvafen.sbrulv.fragments.GrammarMainFragment;
import lv.zenvafen.sbrulv.fragments.ModuleFragment;
import lv.zenvafen.sbrulv.fragments.WordsFragment;
import lv.zenvafen.sbrulv.models.Dictionary;
import lv.zenvafen.sbrulv.models.Word;
import lv.zenvafen.sbrulv.models.WordsModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WordsSectionTest extends AppCase {

    private Fragment shown(int containerId) {
        // The fragment in the given container of the top activity; the main screen uses
        // fragmentContainer2 and the module screen uses fragmentContainer.
        return ((FragmentActivity) top()).getSupportFragmentManager().findFragmentById(containerId);
    }

    private void openModuleContent(int row) {
        skipSignIn();
        untilShown("Золотые слова");
        // The description screen comes first and btn_skip opens the content; the counter of the
        // first row shows once the content is loaded.
        device.item("listView", row);
        device.tap("btn_skip");
        untilShown("Выучено 0 из 5");
    }

    @Test
    public void eachTabOfTheMainScreenShowsItsSection() {
        skipSignIn();
        // The main screen opens on the words section; each tab text swaps the fragment in
        // fragmentContainer2.
        assertTrue(shown(R.id.fragmentContainer2) instanceof WordsFragment);
        untilShown("В дороге");
        device.tap("tv_grammar");
        assertTrue(shown(R.id.fragmentContainer2) instanceof GrammarMainFragment);
        device.tap("tv_audio");
        assertTrue(shown(R.id.fragmentContainer2) instanceof AudioMainFragment);
        untilShown("Уроки с преподавателем");
        device.tap("tv_dictionary");
        assertTrue(shown(R.id.fragmentContainer2) instanceof DictionaryMainFragment);
        device.tap("tv_words");
        assertTrue(shown(R.id.fragmentContainer2) instanceof WordsFragment);
    }

    @Test
    public void theModuleListShowsTheWordModulesBoughtFirstAndAPulledListStopsSpinning() {
        skipSignIn();
        // The bought Золотые слова comes first with its progress of 0%, and the unbought В дороге
        // shows Подробнее in place of a percentage.
        until(() -> device.screen().contains("[0] (img_gold_words) | Золотые слова | 0% |\n    [1] (img_moto) | В дороге | Подробнее |"));
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) top().findViewById(R.id.refreshLAyout);
        refresh.setRefreshing(true);
        // The listener is read from the layout's mListener field and called directly, as a pull
        // would call it.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void theListIsOrderedByBoughtThenNameAndShowsTheProgressOfBoughtModules() throws Exception {
        skipSignIn();
        // Waits until the server's two modules are shown before posting a list of its own.
        until(() -> ((ListView) top().findViewById(R.id.listView)).getCount() == 2);
        WordsModule stored = new WordsModule(7, "b", "", "", "", 1, 0, 1, 1);
        stored.setId(7L);
        stored.setWordsCount(4);
        stored.save();
        for (int i = 0; i < 3; i++) {
            Word word = new Word(900 + i, "w", "t", "s", "", 1, 0, 7);
            // Two of the three words are stored with tested 1 and one with 2, against a words
            // count of 4.
            word.setTested(i == 2 ? 2 : 1);
            word.save();
        }
        JSONObject result = new JSONObject()
                .put("1", module(5, "a", 0)).put("2", module(6, "Zeta", 1))
                .put("3", module(7, "b", 1)).put("4", module(8, "C", 0))
                .put("5", new JSONObject(module(9, "grammar", 1).toString()).put("type_parent", 2));
        EventBus.getDefault().post(new ApiUpdateModuleList(new JSONObject().put("result", result)));
        String screen = device.screen();
        // Bought modules come first, then names in case-insensitive order (b before Zeta, a before
        // C); b shows 50%, its two words with tested 1 out of 4, while the word with tested 2 does
        // not count.
        assertTrue(screen, screen.contains("[0] (img_shoping) | b | 50% |\n    [1] (img_holiday) | Zeta | 0% |\n"
                + "    [2] (img_getfriend) | a | Подробнее |\n    [3] (img_techer) | C | Подробнее |\n"));
    }

    private static JSONObject module(int id, String name, int bought) throws Exception {
        // A module entry shaped like the server's list items, with only id, name and bought set
        // apart from fixed values.
        return new JSONObject().put("id", id).put("name", name).put("long_name", name).put("description", "")
                .put("android_id", "").put("type_parent", 1).put("type_sub", 0).put("enabled", 1).put("bought", bought);
    }

    @Test
    public void withTheServerDownTheModuleListGivesTheErrorDialog() {
        LessonsServer.stop();
        // With the server down, skipping the start step leads to the Внимание dialog.
        device.tap("btn_skipStep");
        until(() -> dialogText().contains("Внимание"));
    }

    @Test
    public void aModuleOpensOnItsDescriptionAndItsButtonOpensTheContentWhenBought() {
        skipSignIn();
        untilShown("В дороге");
        device.item("listView", 0);
        assertTrue(top() instanceof WordsModuleActivity);
        assertEquals("Золотые слова", text(R.id.toolbarTitle));
        assertEquals("Самые нужные казахские слова на каждый день.", text(R.id.tv_description));
        assertTrue(device.screen().contains("imageDescription (image): img_gold_words"));
        device.tap("btn_skip");
        assertTrue(shown(R.id.fragmentContainer) instanceof ModuleFragment);
        untilShown("Выучено 0 из 5");

        device.back();
        // Back from the content returns to the module list once no dialog is open.
        until(() -> device.shownDialog() == null);
        device.item("listView", 1);
        device.tap("btn_skip");
        // Row 1, В дороге, is not bought, so its button opens SubscribeActivity in place of the
        // content.
        assertTrue(top() instanceof SubscribeActivity);
    }

    @Test
    public void theModuleContentGroupsDictionariesAndShowsProgress() {
        openModuleContent(0);
        // The group rows (Основная группа, Семья) show no counts or menu; each dictionary row
        // shows its learned count.
        assertTrue(device.screen().contains("[0] Основная группа |\n    [1] Приветствия | Выучено 0 из 5 | (ic_more) |\n"
                + "    [2] Семья |\n    [3] Братья и сёстры | Выучено 0 из 4 | (ic_more) |\n"
                + "    [4] Родители | Выучено 0 из 4 | (ic_more) |"));
        for (long id : new long[]{1001, 1002, 1011}) {
            Word word = Word.findById(Word.class, id);
            word.setTested(1);
            word.save();
        }
        device.back();
        // The module's count is the sum of its dictionaries: 5 + 4 + 4 = 13.
        assertEquals(13, WordsModule.findById(WordsModule.class, 322).getWordsCount());
        untilShown("Золотые слова | 23% |");
        device.item("listView", 0);
        device.tap("btn_skip");
        // With 3 of 13 words learned, the list and content show 23%, and Приветствия shows 2 of 5.
        untilShown("Выучено 2 из 5");
        assertEquals("23%", text(R.id.tv_progress));
        assertTrue(device.screen().contains("[4] Родители | Выучено 1 из 4"));
    }

    @Test
    public void eachDictionaryStoresTheCountOfItsOwnWords() {
        openModuleContent(0);
        assertEquals(5, Dictionary.findById(Dictionary.class, 11).getWordsCount());
        // Dictionary 11 is Приветствия with 5 words; dictionary 12 holds 8, the 4 of Братья и
        // сёстры plus the 4 of Родители.
        assertEquals(8, Dictionary.findById(Dictionary.class, 12).getWordsCount());
    }

    @Test
    public void aModuleWithoutDictionariesShowsAnEmptyContent() throws Exception {
        openModuleContent(0);
        EventBus.getDefault().post(new ApiUpdateDictionaryList(new JSONObject(
                "{\"result\": {\"dictionaries\": {}, \"divisions\": []}}")));
        // An empty dictionaries object gives a list with no rows.
        until(() -> device.screen().contains("listView (list, 0 rows)"));
    }

    @Test
    public void aSignedInUsersTokenStaysOutOfTheLog() {
        logIn("old@example.com", "secret1");
        until(() -> dialogText().contains("iv_close"));
        device.tap("iv_close");
        device.item("listView", 0);
        device.tap("btn_skip");
        untilShown("Выучено 0 из 5");
        String token = App.getInstance().getUserToken();
        // No log message may contain the signed-in user's token.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.tag, item.msg.contains(token));
    }

    @Test
    public void theRowMenuHasOrthographyOnlyWhereTheDictionaryHasItAndLearnOpensTheMethod() {
        openModuleContent(0);
        device.tap("context_menu@1");
        // Братья и сёстры, the second row with a menu, offers no Правописание.
        assertFalse(device.screen().contains("Правописание"));
        device.tap("Закрыть");
        assertFalse(device.screen().contains("Произношение"));
        device.tap("context_menu@0");
        // Приветствия offers Правописание, and Заучивание opens the method chooser.
        assertTrue(device.screen().contains("Правописание"));
        device.tap("Заучивание");
        assertTrue(shown(R.id.fragmentContainer) instanceof ChooseMetodikFragment);
    }
}
