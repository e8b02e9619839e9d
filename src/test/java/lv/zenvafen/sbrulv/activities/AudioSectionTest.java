/*
 * Drives the audio tab end to end: its three cards, their dialog lists, and the course, phrasebook
 * and teacher dialog screens with their players. Each test subscribes itself to the default
 * EventBus and counts ApiUpdateItemListSuccess posts, so the helpers can wait for an exact number
 * of list loads. Some tests post replies straight onto the bus to give a list a chosen state
 * without the server.
 */
package lv.zenvafen.sbrulv.activities;

import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

import lessons.LessonsServer;
import lv.zenvafen.sbrulv.AppCase;
import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.events.ApiUpdateDictionaryList;
import lv.zenvafen.sbrulv.events.ApiUpdateItemListSuccess;
import lv.zenvafen.sbrulv.events.ApiUpdateModuleList;
import lv.zenvafen.sbrulv.utils.Helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AudioSectionTest extends AppCase {

    /**
     * Skips sign-in and waits for the words tab's heading before switching to audio, then waits
     * for the third card's title.
     */
    private void openAudioTab() {
        skipSignIn();
        untilShown("Золотые слова");
        device.tap("tv_audio");
        untilShown("Уроки с преподавателем");
    }

    /** Opens a card's dialog list: course (1), phrasebook (2), teacher (3). */
    private void openList(int card, String firstDialog) {
        openAudioTab();
        device.tap("audio_module_" + card);
        // btn_skip leaves the card's description screen for its dialog list.
        device.tap("btn_skip");
        untilShown(firstDialog);
    }

    /** Dialogs replies that reached the app, counted to know when a list has loaded. */
    private int dialogsReplies;

    /**
     * Registering before each test and unregistering after it keeps the counter from outliving the
     * test and leaves no stale subscriber on the bus.
     */
    @Before
    public void countDialogsReplies() {
        EventBus.getDefault().register(this);
    }

    @After
    public void stopCounting() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onDialogsReply(ApiUpdateItemListSuccess reply) {
        dialogsReplies++;
    }

    /** From the audio tab, opens a card's dialog list and waits for the two loads it makes as it opens. */
    private void openCard(int card) {
        // The count is taken before the tap so earlier replies cannot satisfy the wait; because
        // the check is equality, a third reply arriving before the check makes the wait time out
        // and fail.
        int replies = dialogsReplies;
        device.tap("audio_module_" + card);
        device.tap("btn_skip");
        until(() -> dialogsReplies == replies + 2 && device.shownDialog() == null);
    }

    /** From a screen over a dialog list, goes back to the list and waits for its reload. */
    private void backToList() {
        // Only one reply is awaited here, against two in openCard, and no dialog may be open.
        int replies = dialogsReplies;
        device.back();
        until(() -> dialogsReplies == replies + 1 && device.shownDialog() == null);
    }

    /** A dialogs reply with one bought dialog, as the server gives it. */
    private void replyDialogs(int id, int dictionary, String title, String sound, String text) throws Exception {
        // Bought is fixed at 1, so the row is open rather than locked.
        JSONObject dialog = new JSONObject().put("id", id).put("dictionary", dictionary).put("title", title)
                .put("bought", 1).put("sound", sound).put("text", text);
        // Posting straight to the bus makes the list act as if the server had answered; settle
        // then runs the app's pending work so the new rows are in place before the caller taps.
        EventBus.getDefault().post(new ApiUpdateItemListSuccess(new JSONObject()
                .put("result", new JSONObject().put("dialogs", new JSONArray().put(dialog)))));
        device.settle();
    }

    private ListView listView() {
        return (ListView) top().findViewById(R.id.listView);
    }

    /**
     * Card 1 hides its bought button while card 2 offers access. With the server stopped,
     * reopening the tab shows a warning dialog, yet the rows and the card titles stay visible.
     */
    @Test
    public void theAudioTabShowsThreeCardsMarksTheClosedOneAndKeepsThemWithTheServerDown() {
        openAudioTab();
        String screen = device.screen();
        assertTrue(screen.contains("audio_module_title_1: Аудио курс"));
        assertTrue(screen.contains("audio_module_title_3: Уроки с преподавателем"));
        assertEquals(View.GONE, top().findViewById(R.id.audio_module_btn_bought_1).getVisibility());
        assertEquals("Открыть доступ", text(R.id.audio_module_btn_bought_2));

        device.tap("tv_words");
        untilShown("Золотые слова");
        LessonsServer.stop();
        device.tap("tv_audio");
        until(() -> dialogText().contains("Внимание"));
        assertEquals(View.VISIBLE, top().findViewById(R.id.rowsContainer).getVisibility());
        assertTrue(device.screen().contains("audio_module_title_2: Аудио разговорник"));
    }

    @Test
    public void aCardOpensItsDescriptionThenItsDialogsWithTheLockedOneLeadingToPremium() {
        openAudioTab();
        device.tap("audio_module_1");
        assertTrue(top() instanceof AudioCourseActivity);
        assertEquals("Аудиокурс", top().getIntent().getStringExtra("title"));
        device.tap("btn_skip");
        untilShown("Урок 1");
        // The screen dump writes each row as "[index] text | (icon) |", so this one string checks
        // the order and the arrow or lock icon of both rows.
        assertTrue(device.screen().contains("[0] Урок 1 | (ic_arrow_right) |\n    [1] Урок 2 | (ic_lock) |"));
        device.tap("Урок 2");
        assertTrue(top() instanceof SubscribeActivity);
    }

    /**
     * Empty module and dictionary replies must leave the cards in place and empty each list
     * without a subscriber throwing. The last assertion reads the EventBus log tag for error
     * entries, where EventBus reports exceptions from subscribers.
     */
    @Test
    public void emptyRepliesKeepTheCardsAndEmptyEachList() throws Exception {
        openAudioTab();
        EventBus.getDefault().post(new ApiUpdateModuleList(new JSONObject().put("result", new JSONObject())));
        for (int card = 1; card <= 3; card++) {
            // openCard waits for both dialog loads first, so the empty reply posted next is the
            // last state the list receives.
            openCard(card);
            EventBus.getDefault().post(new ApiUpdateDictionaryList(new JSONObject()
                    .put("result", new JSONObject().put("dictionaries", new JSONObject()))));
            until(() -> device.shownDialog() == null && listView().getCount() == 0);
            device.back();
        }
        assertTrue(device.screen().contains("audio_module_title_3: Уроки с преподавателем"));
        assertFalse(ShadowLog.getLogsForTag("EventBus").stream().anyMatch(log -> log.type == Log.ERROR));
    }

    /**
     * Each list is replaced by a one-row reply after returning from the premium screen; tapping
     * that row must open the card's own dialog activity, not fall back on a position from the
     * longer list.
     */
    @Test
    public void aListReloadedShorterAfterATapStillOpensItsRows() throws Exception {
        // Per card: first title, locked second title, dialog id, dictionary id, sound name, and
        // the activity its rows open.
        Object[][] cards = {{"Урок 1", "Урок 2", 1000, 31, "course_1", AudioCourseDialogActivity.class},
                {"Знакомство", "В магазине", 3000, 32, "phrase_1", AudioPhraseBookDialogActivity.class},
                {"Занятие 1", "Занятие 2", 5000, 33, "teacher_1", AudioTeacherDialogActivity.class}};
        openAudioTab();
        for (int card = 0; card < 3; card++) {
            Object[] c = cards[card];
            openCard(card + 1);
            device.tap((String) c[1]);
            assertTrue(top() instanceof SubscribeActivity);
            backToList();
            // The reply reuses the first title, so after the tap on the locked row the list is now
            // shorter than it was.
            replyDialogs((Integer) c[2], (Integer) c[3], (String) c[0], (String) c[4], "Иә | Да");
            device.tap((String) c[0]);
            assertTrue(((Class<?>) c[5]).isInstance(top()));
            until(() -> device.shownDialog() == null);
            backToList();
            device.back();
        }
    }

    /**
     * For the course and phrasebook cards, a reply dialog titled "Следующий" is opened first and
     * its lines are stored. The card's first dialog must then show its own line at row 1, not one
     * of those stored lines.
     */
    @Test
    public void aDialogShowsItsOwnLinesBesideTheStoredLinesOfTheNextDialog() throws Exception {
        Object[][] cards = {{"Урок 1", 1001, 31, "course_1", "[1] Сәлеметсіз бе! Қалыңыз қалай? | Здравствуйте! Как ваши дела? |"},
                {"Знакомство", 3001, 32, "phrase_1", "[1] Сәлем! | Привет! |"}};
        openAudioTab();
        for (int card = 0; card < 2; card++) {
            Object[] c = cards[card];
            openCard(card + 1);
            // Both lines of this text differ from the line checked below, so a row taken from it
            // fails the check.
            replyDialogs((Integer) c[1], (Integer) c[2], "Следующий", (String) c[3], "Иә | Да\r\nЖоқ | Нет");
            device.tap("Следующий");
            until(() -> device.shownDialog() == null);
            backToList();
            device.tap((String) c[0]);
            until(() -> device.shownDialog() == null);
            assertTrue(device.screen(), device.screen().contains((String) c[4]));
            backToList();
            device.back();
        }
    }

    /**
     * When preparing a sound fails, both the teacher and the phrasebook screens must keep the play
     * icon; each play button is tapped twice so a repeated attempt fails the same way.
     */
    @Test
    public void aSoundFileThatCannotBePlayedLeavesThePlayButtonAsItWas() throws Exception {
        // The device cannot open any sound file, as with a corrupt download.
        DataSource.setFileDescriptorTransform((fd, offset) -> "corrupt.mp3");
        // The shadow player raises this IOException for the single source that every file maps to
        // above, so any sound fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource("corrupt.mp3"), new IOException("Prepare failed.: status=0x1"));
        openList(3, "Занятие 1");
        device.tap("Занятие 1");
        // The sound is already saved before the tap, so the failure comes from playing it, not
        // from a missing file.
        until(() -> Helper.readAudioOnFile(5000) != null && device.shownDialog() == null);
        device.tap("iv_play");
        device.tap("iv_play");
        assertTrue(device.screen().contains("iv_play (image): player_play"));
        device.back();
        untilShown("Занятие 1");
        device.back();
        openCard(2);
        device.tap("Знакомство");
        until(() -> Helper.readAudioOnFile(3000) != null && device.shownDialog() == null);
        device.tap("iv_play");
        device.tap("iv_play");
        assertTrue(device.screen().contains("iv_play (image): player_play"));
    }

    /**
     * Bought rows come before the one unbought row. Among them, titles sort by text with numbers
     * compared as numbers: Урок 2 precedes Урок 10, and Урок 1+ precedes Урок 2.
     */
    @Test
    public void theDialogListPutsBoughtFirstThenTitlesByTextAndNumber() throws Exception {
        openList(1, "Урок 1");
        JSONArray dialogs = new JSONArray();
        String[][] rows = {{"91", "Урок 10", "1"}, {"92", "Урок 2", "1"}, {"93", "Вводный урок", "0"},
                {"94", "Урок 1+", "1"}, {"95", "Алфавит", "1"}};
        for (String[] row : rows) {
            dialogs.put(new JSONObject().put("id", Integer.parseInt(row[0])).put("dictionary", 31).put("title", row[1])
                    .put("bought", Integer.parseInt(row[2])).put("sound", "s").put("text", "a | b"));
        }
        EventBus.getDefault().post(new ApiUpdateItemListSuccess(new JSONObject()
                .put("result", new JSONObject().put("dialogs", dialogs))));
        String screen = device.screen();
        assertTrue(screen, screen.contains("[0] Алфавит | (ic_arrow_right) |\n    [1] Урок 1+ | (ic_arrow_right) |\n"
                + "    [2] Урок 2 | (ic_arrow_right) |\n    [3] Урок 10 | (ic_arrow_right) |\n    [4] Вводный урок | (ic_lock) |"));
    }

    /**
     * On mobile data, the dialog opens with a toast and its text, but no sound is saved. On Wi-Fi,
     * the sound is saved once, and the time labels follow the 65 s duration given to every source.
     */
    @Test
    public void aCourseDialogDownloadsItsSoundOnceAndPlaysPausesAndSeeks() {
        // MediaInfo(65000, 0) gives each source a 65 000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
        openList(1, "Урок 1");
        device.net("mobile");
        device.tap("Урок 1");
        assertEquals("Вы подключены только к мобильным сетям", toast());
        assertNull(Helper.readAudioOnFile(1000));
        assertTrue(device.screen().contains("[1] Сәлеметсіз бе! Қалыңыз қалай? | Здравствуйте! Как ваши дела? |"));
        device.back();
        device.net("wifi");
        untilShown("Урок 2");
        device.tap("Урок 1");
        until(() -> Helper.readAudioOnFile(1000) != null && device.shownDialog() == null);
        device.tap("iv_play");
        assertTrue(device.screen().contains("iv_play (image): player_pause"));
        pass(2);
        // pass(2) runs 2 000 / 16 = 125 settle steps, two seconds of app time, which shows as
        // 00:02.
        assertEquals("00:02", text(R.id.tv_time_start));
        assertEquals("01:02", text(R.id.tv_time_finish));
        device.tap("iv_play");
        assertTrue(device.screen().contains("iv_play (image): player_play"));
        SeekBar seekBar = (SeekBar) top().findViewById(R.id.seekbar);
        seekBar.setProgress(60000);
        // Seeking to 60 000 ms of the 65 000 ms sound leaves 5 000 ms, shown as 00:05, so the
        // finish label counts the time left.
        assertEquals("00:05", text(R.id.tv_time_finish));
    }

    /**
     * Upper-case lines become heading rows with no translation column, as rows 0 and 3 show.
     */
    @Test
    public void aPhrasebookDialogShowsUpperCaseLinesAsHeadings() {
        openList(2, "Знакомство");
        device.tap("Знакомство");
        assertTrue(top() instanceof AudioPhraseBookDialogActivity);
        until(() -> device.shownDialog() == null);
        assertTrue(device.screen().contains("[0] ПРИВЕТСТВИЕ |\n    [1] Сәлем! | Привет! |\n    [2] Қайырлы таң! | Доброе утро! |\n"
                + "    [3] ПРОЩАНИЕ |\n    [4] Көріскенше! | До встречи! |"));
        device.tap("iv_play");
        assertTrue(device.screen().contains("iv_play (image): player_pause"));
    }

    @Test
    public void aTeacherLessonShowsItsTextWithThePlayer() {
        openList(3, "Занятие 1");
        device.tap("Занятие 1");
        assertTrue(top() instanceof AudioTeacherDialogActivity);
        until(() -> Helper.readAudioOnFile(5000) != null && device.shownDialog() == null);
        // The text is compared whole, with its \r\n breaks, so the teacher screen shows the stored
        // text as one block rather than splitting it into rows.
        assertEquals("Иә | Да\r\nЖоқ | Нет\r\nМен түсінбеймін. | Я не понимаю.", text(R.id.tv_text));
        device.tap("iv_play");
        assertTrue(device.screen().contains("iv_play (image): player_pause"));
        pass(1);
        assertTrue(device.screen().contains("iv_play (image): ic_play"));
    }
}
