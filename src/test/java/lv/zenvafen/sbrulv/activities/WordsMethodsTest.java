/*
 * Runs each word method of the first module from end to end through the device driver that AppCase
 * provides: root, fast, the test, orthography and talk, plus the chooser and the module screen
 * that chains them. Most tests first call allMethodsKnown, so that no description screen comes
 * between a tap and its method. They then open the module's content with openContent or
 * openFromMenu and act by tapping ids and shown texts. Assertions read the fragment in
 * fragmentContainer, the top activity and its extras, the screen text and the Word rows the app
 * stores. The chain tests skip the methods' own screens: answer hands the module screen a result
 * Intent built by result, as a finished method would.
 */
package lv.zenvafen.sbrulv.activities;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import lv.zenvafen.sbrulv.App;
import lv.zenvafen.sbrulv.AppCase;
import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.api.RestApi;
import lv.zenvafen.sbrulv.events.OnFinishLoadWordsNoSound;
import lv.zenvafen.sbrulv.fragments.ChooseMetodikFragment;
import lv.zenvafen.sbrulv.fragments.MetodikDescriptionFragment;
import lv.zenvafen.sbrulv.fragments.ModuleFragment;
import lv.zenvafen.sbrulv.fragments.WordsOrphographyMetodikFragment;
import lv.zenvafen.sbrulv.fragments.WordsTestMetodikFragment;
import lv.zenvafen.sbrulv.models.Word;
import lessons.LessonsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WordsMethodsTest extends AppCase {

    /** Opens the free module's content: Приветствия (row 0), Братья и сёстры (1), Родители (2). */
    private void openContent() {
        skipSignIn();
        untilShown("Золотые слова");
        // Row 0 of the module list is Золотые слова; btn_skip on its description opens the
        // content, and waiting for the first row's counter means the rows exist before callers tap
        // them.
        device.item("listView", 0);
        device.tap("btn_skip");
        untilShown("Выучено 0 из 5");
    }

    /** A method from a row's menu. */
    private void openFromMenu(int row, String method) {
        openContent();
        // The "@row" suffix picks the row-th menu button in screen order, so row 0 is Приветствия
        // and row 2 is Родители; the method entry is then tapped by its shown text.
        device.tap("context_menu@" + row);
        device.tap(method);
    }

    private Fragment shown() {
        // The fragment now in the module screen's container; the cast fails with
        // ClassCastException if the top activity is not a FragmentActivity.
        return ((FragmentActivity) top()).getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private void allMethodsKnown() {
        // With all five flags set, tapping a method opens it at once; without them, its
        // description screen comes first, as
        // theChooserShowsEachMethodsDescriptionOnlyBeforeItsFirstRun shows.
        App.getInstance().setRootLearnMetodik(true);
        App.getInstance().setFastLearnMetodik(true);
        App.getInstance().setTestMetodik(true);
        App.getInstance().setOrphographyMetodik(true);
        App.getInstance().setTalkMetodik(true);
    }

    private void learn(long... ids) {
        for (long id : ids) {
            Word word = Word.findById(Word.class, id);
            // 1 is the value the test method stores for a right answer (2 for a wrong one), so
            // later steps see these words as learned.
            word.setTested(1);
            word.save();
        }
    }

    @Test
    public void theChooserShowsEachMethodsDescriptionOnlyBeforeItsFirstRun() {
        openContent();
        device.tap("Приветствия");
        assertTrue(shown() instanceof ChooseMetodikFragment);
        device.tap("btn_fastMetodik");
        // No flag is set in this test, so the first run of fast meets its description screen.
        assertTrue(shown() instanceof MetodikDescriptionFragment);
        device.tap("btn_skip");
        assertTrue(top() instanceof WordsFastMetodikActivity);
        device.back();
        // Back from the fast activity lands on the content list, not on the chooser.
        assertTrue(shown() instanceof ModuleFragment);
        untilShown("Приветствия");
        device.tap("Приветствия");
        device.tap("btn_fastMetodik");
        // On the second run the description is skipped and the same tap opens the activity
        // directly.
        assertTrue(top() instanceof WordsFastMetodikActivity);
        // Приветствия belongs to dictionary 11, which reaches the activity as the dictionaryId
        // extra.
        assertEquals(11, top().getIntent().getIntExtra("dictionaryId", 0));
    }

    @Test
    public void rootShowsAndPlaysEachWordAndEndsOnTheFinishScreenThatLeadsToTheTest() {
        App.getInstance().setRootLearnMetodik(true);
        openContent();
        // With only the root flag set, tapping a row opens root for its division straight away;
        // Родители is division 41.
        device.tap("Родители");
        assertEquals(41, top().getIntent().getIntExtra("divisionsId", 0));
        untilShown("tv_word: әке\n    tv_translation: отец");
        assertTrue(Word.findById(Word.class, 1014L).getAudio().length > 0);
        device.page("viewPager", 1);
        String screen = device.screen();
        // The device notes every media source it is given; a stored file shows with its name and
        // byte length, so the page's sound comes from a file written by the app.
        assertTrue(screen, screen.contains("sound: audioPlayer.mp3 (4844 bytes)") && screen.contains("tv_word: ана"));
        device.tap("btn_play@1");
        pass(6);
        assertTrue(top() instanceof WordsFinishActivity);
        // Root ends on the finish screen, which counts the 4 words of Родители.
        assertEquals("4", text(R.id.tv_progress_number));
        device.tap("btn_training");
        // The test flag is unset here, so training first shows the test's description, and the
        // test then receives division 41.
        assertTrue(shown() instanceof MetodikDescriptionFragment);
        device.tap("btn_skip");
        assertTrue(shown() instanceof WordsTestMetodikFragment);
        assertEquals(41, shown().getArguments().getInt("divisionsId"));
    }

    @Test
    public void rootPlayedAgainAfterHelpTurnsOnePageAtATime() {
        App.getInstance().setRootLearnMetodik(true);
        openContent();
        device.tap("Родители");
        untilShown("tv_word: әке");
        device.tap("btn_play@1");
        // Half a second into playing, help covers root; after back and a second play, two seconds
        // must leave the pager on page 1, one page on from the start.
        pass(0.5);
        device.menu("item_help");
        device.back();
        device.tap("btn_play@1");
        pass(2);
        assertTrue(device.screen().contains("page 1 of 5"));
    }

    @Test
    public void fastShowsTimedCardsAndEndsOnTheFinishScreenThatLeadsToTheTest() {
        allMethodsKnown();
        openContent();
        device.tap("Приветствия");
        device.tap("btn_fastMetodik");
        // The first card of Приветствия is сәлем with its translation привет.
        assertEquals("сәлем", text(R.id.tv_word));
        assertEquals("привет", text(R.id.tv_translation));
        device.tap("btn_play");
        until(() -> top() instanceof WordsFinishActivity);
        // All 5 words of Приветствия are counted once the timed cards run out.
        assertEquals("5", text(R.id.tv_progress_number));
        device.tap("btn_training");
        // Unlike root's test with no flags set, the description is skipped here because the test
        // flag is set.
        assertTrue(shown() instanceof WordsTestMetodikFragment);
    }

    @Test
    public void fastKeepsItsStoredWordsWhenTheListComesLateAndWaitsWhileCovered() {
        allMethodsKnown();
        // The delay is stored as the string "1000", the way preference screens store list values.
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putString("lp_learning_words_delay", "1000").commit();
        openContent();
        device.tap("Приветствия");
        device.tap("btn_fastMetodik");
        // The content's word list answers only now, after the drill took its words from the store.
        RestApi.getInstance().updateItemList(App.getInstance().getUserToken(), new Integer[]{11, 12}, new Integer[]{41, 42});
        // Waiting one second lets the late list arrive; the first card must still be сәлем.
        device.waitFor(1);
        assertEquals("сәлем", text(R.id.tv_word));
        device.tap("btn_play");
        // The reference is kept because top() turns to the covering screen.
        Activity fast = top();
        // Another screen covers the drill while it plays.
        fast.startActivity(new Intent(fast, MetodikDescriptionActivity.class).putExtra("descriptionType", "TYPE_FAST_LEARN"));
        device.settle();
        pass(3);
        // Three seconds later, at a delay of 1000, the covered drill still shows only the second
        // word.
        assertEquals("сәлеметсіз бе", ((TextView) fast.findViewById(R.id.tv_word)).getText().toString());
        device.back();
        // Once uncovered, the drill goes on to the finish screen and counts all 5 words.
        until(() -> top() instanceof WordsFinishActivity);
        assertEquals("5", text(R.id.tv_progress_number));
    }

    @Test
    public void theTestStoresRightAndWrongAnswersOfItsDivisionAndCountsTheRightOnes() {
        allMethodsKnown();
        // Row 2's menu opens the test for Родители.
        openFromMenu(2, "Проверка");
        untilShown("tv_word: отец");
        device.tap("әке");
        assertTrue(device.screen().contains("(image): ic_check_true"));
        Word right = Word.findById(Word.class, 1011L);
        // A right answer stores tested 1 for word 1011 at once.
        assertEquals(1, right.isTested());
        // The time stamp is in seconds, so the current time in milliseconds is divided by 1000
        // before comparing, with a minute of slack.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - right.getTimeStamp()) < 60);
        pass(3);
        assertEquals("мать", text(R.id.tv_word));
        // Whichever of the two options is not ана gets tapped, so the answer is wrong whatever
        // order the options come in.
        device.tap(text(R.id.tv_translation_1).equals("ана") ? "tv_translation_2" : "tv_translation_1");
        assertTrue(device.screen().contains("(image): ic_check_false"));
        pass(4);
        // A wrong answer stores tested 2 for word 1012.
        assertEquals(2, Word.findById(Word.class, 1012L).isTested());
        device.tap("ата");
        pass(3);
        device.tap("әже");
        pass(3);
        assertEquals("3", text(R.id.tv_progress_number));
        // Three of the four words were answered right.
        assertEquals("из 4", text(R.id.tv_progress_number2));
        device.tap("btn_training");
        // With the orthography flag set, training from the test goes straight to the orthography
        // fragment.
        assertTrue(shown() instanceof WordsOrphographyMetodikFragment);
    }

    @Test
    public void aTestWhoseWordsComeFromTheServerAsksItsDivisionAndGoesOnWhenSoundsComeLate() throws Exception {
        allMethodsKnown();
        skipSignIn();
        untilShown("Золотые слова");
        device.item("listView", 0);
        // Nothing of the module is stored, so the test's words come from the server.
        LessonsServer.stop();
        device.tap("btn_skip");
        // With the server stopped, the content's button gives an error dialog, which is dismissed
        // before the server starts again.
        until(() -> dialogText().contains("OK"));
        device.tap("OK");
        LessonsServer.start();
        // A root result for dictionary 12 and division 41 makes the module open the test, which
        // then loads those words.
        answer(result(WordsFinishActivity.FRAGMENT_ROOT_METODIK, 0));
        RestApi.getInstance().updateItemList(App.getInstance().getUserToken(), new Integer[]{12}, new Integer[]{41});
        untilShown("tv_word: отец");
        device.tap("әке");
        pass(3);
        assertEquals("мать", text(R.id.tv_word));
        // The sounds' loading ends only after the first answer.
        EventBus.getDefault().post(new OnFinishLoadWordsNoSound());
        device.settle();
        // The late event does not reset the test: it stays on its second word.
        assertEquals("мать", text(R.id.tv_word));
    }

    @Test
    public void helpOpensTheMethodsDescriptionAndTheTestStillSoundsAfterIt() {
        allMethodsKnown();
        openFromMenu(2, "Проверка");
        untilShown("tv_word: отец");
        device.menu("item_help");
        assertTrue(top() instanceof MetodikDescriptionActivity);
        assertEquals("TYPE_TEST", top().getIntent().getStringExtra("descriptionType"));
        device.back();
        // Reading the screen empties the device's notes, so the sound check below sees only sounds
        // that start after the tap.
        device.screen();
        device.tap("әке");
        assertTrue(device.screen().contains("sound: audioPlayer.mp3"));
    }

    @Test
    public void orthographyCountsWordsWrittenWithoutAHintAndOffersARetryThenTalk() {
        allMethodsKnown();
        openContent();
        // Three words of Приветствия are marked as learned before orthography opens.
        learn(1001, 1002, 1003);
        device.tap("context_menu@0");
        device.tap("Правописание");
        untilShown("tv_word: привет");
        device.type("et_translation", "сәлем");
        // The right spelling is stored as soon as the last letter is typed: orthography 1 for word
        // 1001.
        assertEquals(1, Word.findById(Word.class, 1001L).isOrthography());
        pass(1);
        device.type("et_translation", "с");
        device.tap("iv_help");
        String hinted = device.screen();
        // With "с" typed, help fills in the next letter and shows the rest as dashes.
        assertTrue(hinted, hinted.contains("et_translation (field): сә-----------"));
        device.type("et_translation", "леметсіз бе");
        pass(1);
        // A word finished after a hint is stored with orthography 0, so it is not counted.
        assertEquals(0, Word.findById(Word.class, 1002L).isOrthography());
        device.tap("tv_skip_word");
        // Only сәлем counts: the second word needed a hint and the third was skipped.
        assertEquals("1", text(R.id.tv_progress_number));
        assertEquals("Попробовать еще раз", text(R.id.btn_training));
        device.tap("btn_training");
        // The retry offers the words not yet counted, starting with здравствуйте; once both are
        // written, the finish button leads to talk.
        untilShown("tv_word: здравствуйте");
        device.type("et_translation", "сәлеметсіз бе");
        pass(1);
        device.type("et_translation", "рақмет");
        pass(1);
        assertEquals("Тренажер произношения", text(R.id.btn_training));
        device.tap("btn_training");
        assertTrue(top() instanceof WordsTalkMetodikActivity);
    }

    @Test
    public void orthographyGivesAHintOnTheWordAfterASolvedOne() {
        allMethodsKnown();
        openContent();
        learn(1001, 1002);
        device.tap("context_menu@0");
        device.tap("Правописание");
        untilShown("tv_word: привет");
        device.type("et_translation", "сәлем");
        pass(1);
        device.tap("iv_help");
        String hinted = device.screen();
        // On an empty field, help gives only the first letter followed by dashes.
        assertTrue(hinted, hinted.contains("et_translation (field): с------------"));
    }

    @Test
    public void talkRecordsUpToTenSecondsPlaysItBackHidesWordsAndStartsAgain() {
        allMethodsKnown();
        openFromMenu(0, "Произношение");
        untilShown("tv_word: сәлем");
        device.tap("btn_micro");
        device.tap("OK");
        // The first mic tap asks for the permission; after OK, the device grants it and notes the
        // grant.
        assertTrue(device.screen().contains("permission granted: android.permission.RECORD_AUDIO"));
        device.tap("btn_micro");
        pass(5);
        assertTrue(device.screen().contains("btn_micro (image): ic_stop"));
        pass(6);
        // Five seconds into recording the button still shows stop; at eleven seconds it shows the
        // mic again, so recording ended on its own.
        assertTrue(device.screen().contains("btn_micro (image): ic_micro"));
        device.tap("btn_play_record");
        // Playback reads the recording from the app's cache directory.
        assertTrue(device.screen().contains("sound: " + top().getCacheDir()));

        device.tap("btn_delete");
        device.tap("Спрятать");
        // Спрятать in the delete dialog stores hide 1 for word 1001.
        assertEquals(1, Word.findById(Word.class, 1001L).isHide());
        pass(1);
        device.tap("btn_delete");
        // A second delete hides word 1002 without any dialog.
        assertEquals(null, device.shownDialog());
        assertEquals(1, Word.findById(Word.class, 1002L).isHide());
        pass(1);
        device.page("viewPager", 3);
        assertEquals("Потренироваться еще", text(R.id.btn_training));
        device.tap("btn_training");
        assertTrue(top() instanceof WordsTalkMetodikActivity);
        // Training again starts the talk activity afresh at page 0, with 4 pages now that two
        // words are hidden.
        assertTrue(device.screen().contains("page 0 of 4"));
    }

    @Test
    public void talkRecordedAgainAtOnceTimesOneRecordingAndTheEndStopsIt() {
        allMethodsKnown();
        openFromMenu(0, "Произношение");
        untilShown("tv_word: сәлем");
        device.tap("btn_micro");
        device.tap("OK");
        device.tap("btn_micro");
        pass(0.5);
        device.tap("btn_micro");
        device.tap("btn_micro");
        pass(3.5);
        // Three quick taps stop one recording and start another; 3.5 seconds later the timer reads
        // 00:03, counting from that last start only.
        assertEquals("00:03", text(R.id.tv_timer));
        // The end page is reached while recording.
        Activity talk = top();
        // Turning to page 5 while recording leads to the finish screen.
        device.page("viewPager", 5);
        assertTrue(top() instanceof WordsFinishActivity);
        ImageView micro = (ImageView) talk.findViewById(R.id.btn_micro);
        // Drawables are compared by constant state because each load gives a new Drawable object.
        assertEquals(talk.getResources().getDrawable(R.mipmap.ic_micro).getConstantState(), micro.getDrawable().getConstantState());
    }

    @Test
    public void talkShowsTheNextWordAfterAMiddleOneIsHidden() {
        allMethodsKnown();
        openFromMenu(0, "Произношение");
        untilShown("tv_word: сәлем");
        device.page("viewPager", 1);
        device.tap("btn_delete");
        device.tap("Спрятать");
        pass(1);
        String screen = device.screen();
        // Hiding the word on page 1 keeps the pager on page 1, which now shows the next word,
        // рақмет.
        assertTrue(screen, screen.contains("page 1 of 5") && screen.contains("tv_word: рақмет"));
    }

    @Test
    public void theThemeListLinkLeavesRootForTheContentAndTheOtherMethodsForTheModuleList() {
        allMethodsKnown();
        openContent();
        device.tap("Родители");
        untilShown("tv_word: әке");
        device.page("viewPager", 4);
        // From root's end page, the theme list link returns to the module's content.
        device.tap("tv_theme_list");
        assertTrue(shown() instanceof ModuleFragment);
        untilShown("Родители");
        device.tap("context_menu@2");
        device.tap("Проверка");
        untilShown("tv_word: отец");
        for (String word : new String[]{"әке", "ана", "ата", "әже"}) {
            device.tap(word);
            pass(3);
        }
        device.tap("tv_theme_list");
        // From the test's end, after all four right answers, the same link leaves the module for
        // MainActivity.
        assertTrue(top() instanceof MainActivity);
    }

    private Intent result(String fragmentName, int again) {
        // A result as a finished method would send it, for dictionary 12 and division 41; again 1
        // asks for the same method once more.
        return new Intent().putExtra("fragmentName", fragmentName).putExtra("dictionaryId", 12)
                .putExtra("divisionId", 41).putExtra("again", again);
    }

    private void answer(Intent data) {
        // The result reaches the top activity directly, with request code 20 and RESULT_OK, and
        // settling lets it swap its fragment or start an activity.
        shadowOf(top()).callOnActivityResult(20, Activity.RESULT_OK, data);
        device.settle();
    }

    @Test
    public void theModuleMovesTheChainOnByEachMethodsResult() {
        allMethodsKnown();
        openContent();
        Activity module = top();
        answer(result(WordsFinishActivity.FRAGMENT_ROOT_METODIK, 0));
        // Root and fast results both lead to the test; the test leads to orthography.
        assertTrue(shown() instanceof WordsTestMetodikFragment);
        answer(result(WordsFinishActivity.FRAGMENT_FAST_METODIK, 0));
        assertTrue(shown() instanceof WordsTestMetodikFragment);
        answer(result(WordsFinishActivity.FRAGMENT_TEST_METODIK, 0));
        assertTrue(shown() instanceof WordsOrphographyMetodikFragment);
        answer(result(WordsFinishActivity.FRAGMENT_ORPHOGRAPHY_METODIK, 1));
        // With again set to 1, orthography comes back; a null result returns to the content list.
        assertTrue(shown() instanceof WordsOrphographyMetodikFragment);
        answer(null);
        assertTrue(shown() instanceof ModuleFragment);
        answer(result(WordsFinishActivity.FRAGMENT_ORPHOGRAPHY_METODIK, 0));
        assertTrue(top() instanceof WordsTalkMetodikActivity);
        // Orthography leads to the talk activity for division 41; a talk result opens talk again.
        assertEquals(41, top().getIntent().getIntExtra("divisionsId", 0));
        device.back();
        answer(result(WordsFinishActivity.FRAGMENT_TALK_METODIK, 0));
        assertTrue(top() instanceof WordsTalkMetodikActivity);
        device.back();
        answer(new Intent().putExtra("fragmentName", WordsFinishActivity.CLOSE_MODULE_ACTIVITY));
        // CLOSE_MODULE_ACTIVITY as the fragmentName finishes the module screen.
        assertTrue(module.isFinishing());
    }

    @Test
    public void theModuleClosesOnTheCloseAction() {
        openContent();
        // The same constant under the action key also closes the module, and MainActivity is shown
        // again.
        answer(new Intent().putExtra("action", WordsFinishActivity.CLOSE_MODULE_ACTIVITY));
        assertTrue(top() instanceof MainActivity);
    }
}
