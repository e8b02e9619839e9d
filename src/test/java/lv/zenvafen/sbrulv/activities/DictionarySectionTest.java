/*
 * Robolectric tests of the Dictionary tab, driven through the device helper from AppCase.
 * openDictionary signs in as a guest and opens the first module so its words exist. It then edits
 * chosen Word rows directly in the database, goes back and taps the Dictionary tab. The tests read
 * the rendered screen text to check day grouping, the learned switch, and the per-word and
 * multi-choice menus. They also follow the learning, test, orthography and talk screens those
 * menus open, down to how their timers, recorder and metronome are released.
 */
package lv.zenvafen.sbrulv.activities;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import lv.zenvafen.sbrulv.AppCase;
import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.models.Word;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DictionarySectionTest extends AppCase {

    /**
     * Seconds in one day, the unit the word time stamps in openDictionary are counted in.
     */
    private static final int DAY = 24 * 60 * 60;

    /**
     * Loads the free module's words, marks some as the Test does (tested, time stamp, downloaded
     * sound; listed newest first), and opens the Dictionary tab.
     */
    private void openDictionary(Object... wordTestedDaysAgo) {
        skipSignIn();
        untilShown("Золотые слова");
        device.item("listView", 0);
        device.tap("btn_skip");
        untilShown("Выучено 0 из 5");
        // Current time in whole seconds, the unit these time stamps are set in.
        int now = (int) (System.currentTimeMillis() / 1000);
        // Arguments come in triples of word id, tested value and days ago, so the loop steps by
        // three and the argument count must be a multiple of three.
        for (int i = 0; i < wordTestedDaysAgo.length; i += 3) {
            Word word = Word.findById(Word.class, ((Integer) wordTestedDaysAgo[i]).longValue());
            word.setTested((Integer) wordTestedDaysAgo[i + 1]);
            // Days may be fractional, hence the Number cast: 1.96 days at i = 0 gives now − 169344
            // − 60. The extra minute keeps every stamp in the past, and subtracting i (0, 3, 6, …)
            // gives each word its own stamp, so earlier triples are newer.
            word.setTimeStamp(now - (int) (((Number) wordTestedDaysAgo[i + 2]).doubleValue() * DAY) - 60 - i);
            word.setAudio(new byte[]{1, 2, 3});
            word.save();
        }
        device.back();
        untilShown("Золотые слова");
        // The tab is opened only after every save, so the list is built from the edited rows.
        device.tap("tv_dictionary");
    }

    @Test
    public void theDictionaryGroupsWordsByDayNotLearnedFirstAndSwitchesToTheLearnedOnes() {
        // Tested 2 words are expected on the first tab and tested 1 words on the learned one. 1011
        // and 1012 are today, 1013–1015 three days ago, 1001 one day ago, and 1002 forty days ago,
        // which the expected text titles as one month.
        openDictionary(1011, 2, 0, 1012, 2, 0, 1013, 2, 3, 1014, 2, 3, 1015, 2, 3, 1001, 1, 1, 1002, 1, 40);
        String screen = device.screen();
        // Within a day the first triple's word sits above the second's, because its stamp is
        // newer.
        assertTrue(screen, screen.contains("[0] Сегодня | 2 |\n    [1] әке | (ic_more) |\n    [2] ана | (ic_more) |\n"
                + "    [3] 3 дней назад | 3 |\n    [4] ата | (ic_more) |\n    [5] әже | (ic_more) |\n    [6] аға | (ic_more) |\n"));
        device.tap("tv_switch_learned");
        assertTrue(device.screen().contains("[0] Вчера | 1 |\n    [1] сәлем | (ic_more) |\n"
                + "    [2] 1 месяцев назад | 1 |\n    [3] сәлеметсіз бе | (ic_more) |\n"));
    }

    @Test
    public void wordsLessThanADayApartGoUnderTheTitleOfTheirOwnDay() {
        // The two stamps are 0.08 days, about two hours, apart, yet the expected screen puts them
        // under different day titles.
        openDictionary(1011, 2, 1.96, 1012, 2, 2.04);
        String screen = device.screen();
        assertTrue(screen, screen.contains("[0] Вчера | 1 |\n    [1] әке | (ic_more) |\n"
                + "    [2] 2 дней назад | 1 |\n    [3] ана | (ic_more) |\n"));
    }

    @Test
    public void anEmptyDictionaryShowsTheEmptyLayout() {
        // With no triples no word is marked, so the tab shows its empty layout and no multi-choice
        // toggle.
        openDictionary();
        assertTrue(device.screen().contains("Здесь появятся слова, которые вы учите"));
        assertFalse(device.screen().contains("tv_multiChoiceOn"));
    }

    @Test
    public void aWordsMenuFollowsItsDictionaryAndOpensEachMethod() {
        // Row 0 holds 1011, the newer word, and row 1 holds 1001; their menus differ by
        // dictionary.
        openDictionary(1011, 2, 0, 1001, 2, 1);
        device.tap("context_menu@0");
        assertFalse(dialogText().contains("Правописание"));
        // Learning from 1011's menu goes straight to the root method, carrying only that id.
        device.tap("Заучивание");
        assertTrue(top() instanceof DictionaryRootMetodikActivity);
        assertEquals("[1011]", top().getIntent().getStringArrayListExtra("wordsId").toString());
        device.back();
        device.tap("context_menu@1");
        assertTrue(dialogText().contains("Правописание"));
        // For 1001 the same item opens the method chooser instead.
        device.tap("Заучивание");
        assertTrue(top() instanceof DictionaryChooseMetodikActivity);
        device.back();
        device.tap("context_menu@1");
        device.tap("Проверка");
        assertTrue(top() instanceof DictionaryTestMetodikActivity);
        device.back();
        device.tap("context_menu@1");
        device.tap("Правописание");
        assertTrue(top() instanceof DictionaryOrthograthyMetodikActivity);
        device.back();
        device.tap("context_menu@1");
        device.tap("Произношение");
        assertTrue(top() instanceof DictionaryTalkMetodikActivity);
        // The talk screen receives its colour and title as intent extras.
        assertEquals(getColor(), top().getIntent().getIntExtra("color", 0));
        assertEquals("Словарь", top().getIntent().getStringExtra("title"));
    }

    private int getColor() {
        return top().getResources().getColor(R.color.color_audio_orange);
    }

    @Test
    public void severalChosenWordsShareOneMenuWithOrthographyOnlyIfAllDictionariesHaveIt() {
        openDictionary(1011, 2, 0, 1001, 2, 1, 1002, 2, 1);
        device.tap("tv_multiChoiceOn");
        // Asking for actions with nothing chosen shows no dialog and leaves multi-choice mode, so
        // its toggle is back on screen.
        device.tap("tv_actions");
        assertTrue(device.screen().contains("tv_multiChoiceOn"));
        assertEquals(null, device.shownDialog());

        device.tap("tv_multiChoiceOn");
        // Both chosen words come from a dictionary whose menu includes orthography.
        device.tap("сәлем");
        device.tap("сәлеметсіз бе");
        device.tap("tv_actions");
        assertTrue(dialogText().contains("Правописание"));
        device.tap("Закрыть");
        // Adding a word from a dictionary without orthography drops that item from the shared
        // menu.
        device.tap("әке");
        device.tap("tv_actions");
        assertFalse(dialogText().contains("Правописание"));
        device.tap("Проверка");
        // The test screen receives the ids in list order, not tap order: tapped as 1001, 1002,
        // 1011 but passed with 1011 first.
        assertEquals("[1011, 1001, 1002]", top().getIntent().getStringArrayListExtra("wordsId").toString());
        device.back();
        // Starting a method leaves multi-choice mode.
        assertTrue(device.screen().contains("tv_multiChoiceOn"));

        device.tap("tv_multiChoiceOn");
        device.tap("әке");
        // Turning the mode off clears the choice, so turning it on again and asking for actions
        // shows no dialog.
        device.tap("tv_multiChoiceOff");
        device.tap("tv_multiChoiceOn");
        device.tap("tv_actions");
        assertEquals(null, device.shownDialog());
    }

    @Test
    public void aChosenWordStaysChosenWhenItsRowIsScrolledAwayAndBack() {
        // Thirteen words, all dated today, so that scrolling to item 13 takes the first row out of
        // view.
        openDictionary(1011, 2, 0, 1012, 2, 0, 1013, 2, 0, 1014, 2, 0, 1015, 2, 0, 1016, 2, 0, 1017, 2, 0,
                1018, 2, 0, 1001, 2, 0, 1002, 2, 0, 1003, 2, 0, 1004, 2, 0, 1005, 2, 0);
        device.tap("tv_multiChoiceOn");
        device.tap("checkBox@0");
        device.item("listView", 13);
        device.item("listView", 0);
        String screen = device.screen();
        // checkBox@0 is the first word's box; it is row 1 in the dump because the day title is row
        // 0.
        assertTrue(screen, screen.contains("[1] (ic_dictionary_checkbox_on) | әке |"));
    }

    @Test
    public void playingAgainAfterADragRunsOnlyTheNewAutoPlay() {
        openDictionary(1011, 2, 0);
        device.tap("context_menu@0");
        device.tap("Заучивание");
        untilShown("tv_word: әке");
        device.tap("btn_play@1");
        // The first playback runs for one second before the drag.
        pass(1);
        // A slow, short drag: the pager stays on the word.
        View pager = top().findViewById(R.id.viewPager);
        long time = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 200, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_MOVE, 160, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 2000, MotionEvent.ACTION_UP, 160, 100, 0));
        // After this play the screen must still be open at 0.8 s and must have moved to the finish
        // screen by 1.8 s, so the auto-play timing counts from this tap.
        device.tap("btn_play@1");
        pass(0.8);
        assertTrue(top() instanceof DictionaryRootMetodikActivity);
        pass(1);
        assertTrue(top() instanceof WordsFinishActivity);
    }

    @Test
    public void theTestLeavesOutAWordThatIsAloneInItsDictionary() {
        openDictionary(1001, 2, 0);
        // The query leaves 1001 as the only word with dictionary 11, so the test has nothing to
        // ask and finishes at once with zero progress.
        Word.deleteAll(Word.class, "dictionary = ? and word_id != ?", "11", "1001");
        device.tap("context_menu@0");
        device.tap("Проверка");
        assertTrue(top() instanceof WordsFinishActivity);
        assertEquals("0", text(R.id.tv_progress_number));
    }

    @Test
    public void aRecordingEndsWithTheLastWordAndWithTheTalkScreen() {
        openDictionary(1011, 2, 0);
        device.tap("context_menu@0");
        device.tap("Произношение");
        device.tap("btn_micro");
        device.tap("OK");
        device.tap("btn_micro");
        // Recording on the only word, then paging on and letting twelve seconds pass, must leave
        // the main looper with nothing scheduled.
        device.page("viewPager", 1);
        pass(12);
        // No timer tick is left waiting.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        device.tap("btn_training");
        device.tap("btn_micro");
        // The recorder is read by reflection from the shown fragment before back closes the
        // screen.
        MediaRecorder recorder = ReflectionHelpers.getField(shown(), "mediaRecorder");
        device.back();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }

    @Test
    public void theFastMethodsMetronomeIsReleasedWithItsScreen() {
        // Set before the screens open so the fast method starts with the metronome on.
        PreferenceManager.getDefaultSharedPreferences(top()).edit().putBoolean("sp_learning_words_metronom", true).apply();
        openDictionary(1001, 2, 0);
        device.tap("context_menu@0");
        device.tap("Заучивание");
        device.tap("btn_fastMetodik");
        MediaPlayer metronome = ReflectionHelpers.getField(shown(), "mediaPlayer");
        device.back();
        // END is the shadow player's state once the player has been released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(metronome).getState());
    }

    private Fragment shown() {
        // The fragment in the top activity's fragmentContainer, from which the recorder and
        // metronome tests read private fields.
        return ((FragmentActivity) top()).getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    @Test
    public void theDictionaryChainRunsFromRootToTalkAndTheTestMovesWordsBetweenTheTabs() {
        // Runs both words through root learning, test, orthography and talk in turn; each finish
        // screen's btn_training leads on to the next method.
        openDictionary(1011, 2, 0, 1012, 2, 0);
        device.tap("tv_multiChoiceOn");
        device.tap("әке");
        device.tap("ана");
        device.tap("tv_actions");
        device.tap("Заучивание");
        untilShown("tv_word: әке");
        device.tap("btn_play");
        assertTrue(device.screen().contains("sound: audioPlayer.mp3"));
        // Paging past the second word ends learning.
        device.page("viewPager", 2);
        assertTrue(top() instanceof WordsFinishActivity);
        device.tap("btn_training");
        assertTrue(top() instanceof DictionaryTestMetodikActivity);
        device.menu("item_help");
        device.back();
        device.screen();
        device.tap("әке");
        assertTrue(device.screen().contains("sound: audioPlayer.mp3"));
        pass(3);
        device.tap("ана");
        pass(3);
        // After both answers, three seconds apart, the progress reads 2, and 1012 is stored with
        // tested 1, the value the learned tab shows.
        assertEquals("2", text(R.id.tv_progress_number));
        assertEquals(1, Word.findById(Word.class, 1012L).isTested());
        device.tap("btn_training");
        assertTrue(top() instanceof DictionaryOrthograthyMetodikActivity);
        untilShown("tv_word: отец");
        device.type("et_translation", "әке");
        pass(1);
        // Skipping one word makes the finish button offer a retry; answering both words on the
        // retry moves on to the talk trainer.
        device.tap("tv_skip_word");
        assertEquals("Попробовать еще раз", text(R.id.btn_training));
        device.tap("btn_training");
        untilShown("tv_word: отец");
        device.type("et_translation", "әке");
        pass(1);
        device.type("et_translation", "ана");
        pass(1);
        assertEquals("Тренажер произношения", text(R.id.btn_training));
        device.tap("btn_training");
        assertTrue(top() instanceof DictionaryTalkMetodikActivity);
        device.page("viewPager", 2);
        // Finishing talk offers more training, and that button restarts the same screen.
        assertEquals("Потренироваться еще", text(R.id.btn_training));
        device.tap("btn_training");
        assertTrue(top() instanceof DictionaryTalkMetodikActivity);
        device.page("viewPager", 2);
        // The theme list returns to the main screen, where both words now appear as learned today.
        device.tap("tv_theme_list");
        assertTrue(top() instanceof MainActivity);
        device.tap("tv_switch_learned");
        String learned = device.screen();
        assertTrue(learned, learned.contains("[0] Сегодня | 2 |") && learned.contains("ана | (ic_more)")
                && learned.contains("әке | (ic_more)"));
    }
}
