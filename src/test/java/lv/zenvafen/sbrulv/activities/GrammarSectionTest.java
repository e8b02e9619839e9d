/*
 * Robolectric tests of the Grammar tab, whose Phonetics and Grammar rows stay hidden until a
 * module list arrives. Each row opens a topic list served by LessonsServer, reached through
 * openTopics. The tests check bought and locked topics, pages filled from a template with sound
 * links, the Wi-Fi rule for phonetics sounds, and the one-time alphabet download. Some tests post
 * ApiUpdateModuleList or ApiUpdateDictionaryList on the default EventBus themselves, to feed empty
 * replies that the screens must handle.
 */
package lv.zenvafen.sbrulv.activities;

import android.view.View;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;

import lessons.LessonsServer;
import lv.zenvafen.sbrulv.AppCase;
import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.events.ApiUpdateDictionaryList;
import lv.zenvafen.sbrulv.events.ApiUpdateModuleList;
import lv.zenvafen.sbrulv.models.AlphabetAudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GrammarSectionTest extends AppCase {

    /** Opens the Grammar tab, then its Phonetics (1) or Grammar (2) row and the topic list. */
    private void openTopics(int row) {
        skipSignIn();
        untilShown("Золотые слова");
        device.tap("tv_grammar");
        // The rows appear only once the module list arrives, so tapping earlier would find them
        // hidden.
        until(() -> top().findViewById(R.id.grammar_module_2).getVisibility() == View.VISIBLE);
        device.tap("grammar_module_" + row);
        device.tap("btn_skip");
        // Waits until the topic list has at least two rows.
        untilShown("[1] ");
    }

    @Test
    public void theGrammarTabShowsItsRowsOnceTheModuleListArrives() {
        skipSignIn();
        device.tap("tv_grammar");
        until(() -> top().findViewById(R.id.grammar_module_1).getVisibility() == View.VISIBLE);
        // Once the first row is visible, the second is expected to be visible as well.
        assertEquals(View.VISIBLE, top().findViewById(R.id.grammar_module_2).getVisibility());
    }

    @Test
    public void withNoModulesTheGrammarTabHidesBothRows() throws Exception {
        skipSignIn();
        untilShown("Золотые слова");
        LessonsServer.stop(); // keeps the server's own list away: the empty one below stands in for it
        device.tap("tv_grammar");
        // An empty result object counts as no modules, and both rows are hidden right after the
        // post, with no wait.
        EventBus.getDefault().post(new ApiUpdateModuleList(new JSONObject().put("result", new JSONObject())));
        assertEquals(View.GONE, top().findViewById(R.id.grammar_module_1).getVisibility());
        assertEquals(View.GONE, top().findViewById(R.id.grammar_module_2).getVisibility());
    }

    /** Posts a dictionary list with no dictionaries and waits until the topic list is empty. */
    private void replyNoDictionaries() throws Exception {
        EventBus.getDefault().post(new ApiUpdateDictionaryList(new JSONObject()
                .put("result", new JSONObject().put("dictionaries", new JSONObject()))));
        // The list counts as emptied once no dialog shows and no row 0 is left.
        until(() -> device.shownDialog() == null && !device.screen().contains("[0] "));
    }

    @Test
    public void anEmptyDictionaryListEmptiesTheGrammarAndPhoneticsTopicLists() throws Exception {
        openTopics(2);
        // The post comes after the loaded list is shown, so the empty reply must replace rows
        // already there.
        replyNoDictionaries();
        device.back();
        device.tap("grammar_module_1");
        device.tap("btn_skip");
        untilShown("[1] ");
        // The phonetics list is emptied the same way.
        replyNoDictionaries();
    }

    @Test
    public void grammarListsTopicsBoughtFirstLocksThePaidOneAndOpensAPageFromTheTemplate() {
        openTopics(2);
        assertTrue(top() instanceof GrammarGrammarActivity);
        // A bought topic shows an arrow and a paid one a lock; tapping the lock opens the
        // subscribe screen.
        assertTrue(device.screen().contains("[0] Личные местоимения | (ic_arrow_right) |\n    [1] Падежи | (ic_lock) |"));
        device.tap("Падежи");
        assertTrue(top() instanceof SubscribeActivity);
        device.back();
        untilShown("Падежи");
        device.tap("Личные местоимения");
        assertTrue(top() instanceof GrammarDialogItemActivity);
        String page = device.screen();
        // The page is filled from the template with the topic's text, and its word links point at
        // mp3 files.
        assertTrue(page, page.contains("webView (page): Личные местоимения в единственном числе: мен (я)"));
        assertTrue(page.contains("link \"мен\" -> http://localhost/mp3/g_men.mp3"));
    }

    @Test
    public void aPagesLinksPlayFromItsDictionaryOpenTheChildTopicAndShowThePopup() {
        openTopics(2);
        device.tap("Личные местоимения");
        device.tap("мен");
        // The address played differs from the link's own: it keeps the file name but sits under
        // the help audio path of the topic's dictionary.
        assertTrue(device.screen().contains("sound: http://audio.example/files/audio/help/21/snd/g_men.mp3"));
        // One link shows a popup dialog, and another opens a child topic page whose links play the
        // same way.
        device.tap("Сен или сіз?");
        assertTrue(dialogText().contains("Сен говорят близким."));
        device.tap("OK");
        device.tap("подробнее");
        assertTrue(top() instanceof GrammarDialogItemHtmlActivity);
        assertTrue(device.screen().contains("webView (page): біз (мы), сендер (вы), олар (они)."));
        device.tap("біз");
        assertTrue(device.screen().contains("sound: http://audio.example/files/audio/help/21/snd/g_biz.mp3"));
    }

    @Test
    public void phoneticsPlaysItsSoundsOnlyOnWifiAndListsItsTopics() {
        openTopics(1);
        assertTrue(top() instanceof GrammarPhoneticsActivity);
        assertTrue(device.screen().contains("[0] Алфавит | (ic_arrow_right) |\n    [1] Особые буквы | (ic_arrow_right) |\n"
                + "    [2] Сингармонизм | (ic_lock) |"));
        device.tap("Особые буквы");
        // On mobile data a sound tap gives a toast and plays nothing; after switching to Wi-Fi the
        // same tap plays.
        device.net("mobile");
        device.tap("Ә");
        assertEquals("Вы подключены только к мобильным сетям", toast());
        assertFalse(device.screen().contains("sound:"));
        device.net("wifi");
        device.tap("Ә");
        assertTrue(device.screen().contains("sound: http://audio.example/files/audio/help/22/snd/ph_ae.mp3"));
        // A topic row inside the phonetics page opens its own page in the web view.
        device.tap("Ғ и Қ");
        assertTrue(device.screen().contains("webView (page): Ғ и Қ произносятся глубоко в горле."));
    }

    @Test
    public void theAlphabetDownloadsItsLettersOnceAndPlaysATappedOne() {
        openTopics(1);
        device.tap("Алфавит");
        // Waits until all 26 letter sounds are stored and no dialog is left.
        until(() -> AlphabetAudio.count(AlphabetAudio.class) == 26 && device.shownDialog() == null);
        assertTrue(device.screen().contains("- (button): Zz"));
        device.tap("Bb");
        // The tapped letter plays from a local audioPlayer.mp3 file rather than a URL.
        assertTrue(device.screen().contains("sound: audioPlayer.mp3 (4844 bytes)"));
        device.back();
        untilShown("Алфавит");
        device.tap("Алфавит");
        // The second open shows no dialog, since the letters are already stored.
        assertEquals(null, device.shownDialog());
    }
}
