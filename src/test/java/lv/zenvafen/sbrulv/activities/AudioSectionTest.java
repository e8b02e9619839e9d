package lv.zenvafen.sbrulv.activities;

import android.view.View;
import android.widget.SeekBar;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import lessons.LessonsServer;
import lv.zenvafen.sbrulv.AppCase;
import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.events.ApiUpdateItemListSuccess;
import lv.zenvafen.sbrulv.utils.Helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AudioSectionTest extends AppCase {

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
        device.tap("btn_skip");
        untilShown(firstDialog);
    }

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
        assertTrue(device.screen().contains("[0] Урок 1 | (ic_arrow_right) |\n    [1] Урок 2 | (ic_lock) |"));
        device.tap("Урок 2");
        assertTrue(top() instanceof SubscribeActivity);
    }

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

    @Test
    public void aCourseDialogDownloadsItsSoundOnceAndPlaysPausesAndSeeks() {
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
        assertEquals("00:02", text(R.id.tv_time_start));
        assertEquals("01:02", text(R.id.tv_time_finish));
        device.tap("iv_play");
        assertTrue(device.screen().contains("iv_play (image): player_play"));
        SeekBar seekBar = (SeekBar) top().findViewById(R.id.seekbar);
        seekBar.setProgress(60000);
        assertEquals("00:05", text(R.id.tv_time_finish));
    }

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
        assertEquals("Иә | Да\r\nЖоқ | Нет\r\nМен түсінбеймін. | Я не понимаю.", text(R.id.tv_text));
        device.tap("iv_play");
        assertTrue(device.screen().contains("iv_play (image): player_pause"));
        pass(1);
        assertTrue(device.screen().contains("iv_play (image): ic_play"));
    }
}
