package lv.zenvafen.sbrulv.activities;

import org.junit.Test;

import lv.zenvafen.sbrulv.AppCase;
import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.models.Word;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DictionarySectionTest extends AppCase {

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
        int now = (int) (System.currentTimeMillis() / 1000);
        for (int i = 0; i < wordTestedDaysAgo.length; i += 3) {
            Word word = Word.findById(Word.class, ((Integer) wordTestedDaysAgo[i]).longValue());
            word.setTested((Integer) wordTestedDaysAgo[i + 1]);
            word.setTimeStamp(now - (Integer) wordTestedDaysAgo[i + 2] * DAY - 60 - i);
            word.setAudio(new byte[]{1, 2, 3});
            word.save();
        }
        device.back();
        untilShown("Золотые слова");
        device.tap("tv_dictionary");
    }

    @Test
    public void theDictionaryGroupsWordsByDayNotLearnedFirstAndSwitchesToTheLearnedOnes() {
        openDictionary(1011, 2, 0, 1012, 2, 0, 1013, 2, 3, 1014, 2, 3, 1015, 2, 3, 1001, 1, 1, 1002, 1, 40);
        String screen = device.screen();
        assertTrue(screen, screen.contains("[0] Сегодня | 2 |\n    [1] әке | (ic_more) |\n    [2] ана | (ic_more) |\n"
                + "    [3] 3 дней назад | 3 |\n    [4] ата | (ic_more) |\n    [5] әже | (ic_more) |\n    [6] аға | (ic_more) |\n"));
        device.tap("tv_switch_learned");
        assertTrue(device.screen().contains("[0] Вчера | 1 |\n    [1] сәлем | (ic_more) |\n"
                + "    [2] 1 месяцев назад | 1 |\n    [3] сәлеметсіз бе | (ic_more) |\n"));
    }

    @Test
    public void anEmptyDictionaryShowsTheEmptyLayout() {
        openDictionary();
        assertTrue(device.screen().contains("Здесь появятся слова, которые вы учите"));
        assertFalse(device.screen().contains("tv_multiChoiceOn"));
    }

    @Test
    public void aWordsMenuFollowsItsDictionaryAndOpensEachMethod() {
        openDictionary(1011, 2, 0, 1001, 2, 1);
        device.tap("context_menu@0");
        assertFalse(dialogText().contains("Правописание"));
        device.tap("Заучивание");
        assertTrue(top() instanceof DictionaryRootMetodikActivity);
        assertEquals("[1011]", top().getIntent().getStringArrayListExtra("wordsId").toString());
        device.back();
        device.tap("context_menu@1");
        assertTrue(dialogText().contains("Правописание"));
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
        device.tap("tv_actions");
        assertTrue(device.screen().contains("tv_multiChoiceOn"));
        assertEquals(null, device.shownDialog());

        device.tap("tv_multiChoiceOn");
        device.tap("сәлем");
        device.tap("сәлеметсіз бе");
        device.tap("tv_actions");
        assertTrue(dialogText().contains("Правописание"));
        device.tap("Закрыть");
        device.tap("әке");
        device.tap("tv_actions");
        assertFalse(dialogText().contains("Правописание"));
        device.tap("Проверка");
        assertEquals("[1011, 1001, 1002]", top().getIntent().getStringArrayListExtra("wordsId").toString());
        device.back();
        assertTrue(device.screen().contains("tv_multiChoiceOn"));

        device.tap("tv_multiChoiceOn");
        device.tap("әке");
        device.tap("tv_multiChoiceOff");
        device.tap("tv_multiChoiceOn");
        device.tap("tv_actions");
        assertEquals(null, device.shownDialog());
    }

    @Test
    public void theDictionaryChainRunsFromRootToTalkAndTheTestMovesWordsBetweenTheTabs() {
        openDictionary(1011, 2, 0, 1012, 2, 0);
        device.tap("tv_multiChoiceOn");
        device.tap("әке");
        device.tap("ана");
        device.tap("tv_actions");
        device.tap("Заучивание");
        untilShown("tv_word: әке");
        device.tap("btn_play");
        assertTrue(device.screen().contains("sound: audioPlayer.mp3"));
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
        assertEquals("2", text(R.id.tv_progress_number));
        assertEquals(1, Word.findById(Word.class, 1012L).isTested());
        device.tap("btn_training");
        assertTrue(top() instanceof DictionaryOrthograthyMetodikActivity);
        untilShown("tv_word: отец");
        device.type("et_translation", "әке");
        pass(1);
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
        assertEquals("Потренироваться еще", text(R.id.btn_training));
        device.tap("btn_training");
        assertTrue(top() instanceof DictionaryTalkMetodikActivity);
        device.page("viewPager", 2);
        device.tap("tv_theme_list");
        assertTrue(top() instanceof MainActivity);
        device.tap("tv_switch_learned");
        String learned = device.screen();
        assertTrue(learned, learned.contains("[0] Сегодня | 2 |") && learned.contains("ана | (ic_more)")
                && learned.contains("әке | (ic_more)"));
    }
}
