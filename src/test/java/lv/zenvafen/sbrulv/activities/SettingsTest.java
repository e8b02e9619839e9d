/*
 * Robolectric tests of SettingsActivity, opened from the main menu as a guest or after a login.
 * They read the rendered rows, toggle them, and check the values written to the default
 * SharedPreferences and how other screens follow them. The cases cover sounds over mobile data,
 * the fast method's pause, order, repeats and metronome, progress reset, sign-out, restoring
 * purchases and the about screen. Some rows are reached by list index, so those indices follow the
 * row order the first test asserts.
 */
package lv.zenvafen.sbrulv.activities;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;

import lv.zenvafen.sbrulv.App;
import lv.zenvafen.sbrulv.AppCase;
import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.models.MyPurchase;
import lv.zenvafen.sbrulv.models.Word;
import lv.zenvafen.sbrulv.models.WordsModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends AppCase {

    private void openSettingsAsGuest() {
        skipSignIn();
        untilShown("В дороге");
        device.menu("settings");
    }

    private SharedPreferences preferences() {
        // Default preferences of the top activity, where the settings rows store their values.
        return PreferenceManager.getDefaultSharedPreferences(top());
    }

    @Test
    public void settingsOpenFromTheMenuWithEveryRowAndTheGuestPrompt() {
        openSettingsAsGuest();
        assertTrue(top() instanceof SettingsActivity);
        String screen = device.screen();
        // Without a login the account row asks for authorization.
        assertTrue(screen, screen.contains("[1] E-mail | требуется авторизация |\n    [2] Восстановить покупки |"));
        assertTrue(screen.contains("[5] Загружать звук по мобильной сети: выключено |"));
        assertTrue(screen.contains("[8] Пауза между словами: 0,12 с |\n    [9] Показ: Слово-перевод |\n"
                + "    [10] Повторов: 1 |\n    [11] Метроном: выключено |\n    [12] Сбросить прогресс |"));
        assertTrue(screen.contains("[14] О программе |"));
    }

    @Test
    public void aUserSignsOutAndInAgainAndAGuestSignsInFromTheAccountRow() {
        logIn("old@example.com", "secret1");
        until(() -> dialogText().contains("iv_close"));
        device.tap("iv_close");
        untilShown("В дороге");
        device.menu("settings");
        // The account row shows the user's e-mail, and tapping it and confirming signs out.
        device.tap("old@example.com");
        device.tap("OK");
        assertTrue(top() instanceof FirstLaunchActivity);
        // Sign-out clears the token, returns the status to first launch and deletes the stored
        // modules.
        assertNull(App.getInstance().getUserToken());
        assertEquals(App.STATUS_FIRST_LAUNCH, App.getInstance().getUserStatus());
        assertEquals(0, WordsModule.count(WordsModule.class));
        device.back();
        // Back from the first launch screen leaves no activity.
        assertNull(top());

        device.launch();
        skipSignIn();
        device.menu("settings");
        // For a guest the account row opens the first launch screen to log in.
        device.tap("требуется авторизация");
        assertTrue(top() instanceof FirstLaunchActivity);
        logIn("old@example.com", "secret1");
        untilTop(MainActivity.class);
        assertEquals(App.STATUS_LOGIN, App.getInstance().getUserStatus());
    }

    @Test
    public void withMobileDataOnAMethodDownloadsItsSoundsOffWifi() {
        openSettingsAsGuest();
        device.tap("Загружать звук по мобильной сети: выключено");
        assertTrue(device.screen().contains("Загружать звук по мобильной сети: включено"));
        device.back();
        device.net("mobile");
        App.getInstance().setRootLearnMetodik(true);
        untilShown("В дороге");
        device.item("listView", 0);
        device.tap("btn_skip");
        untilShown("Родители");
        device.tap("Родители");
        // Non-empty audio for word 1014 shows that its sound was downloaded over mobile data.
        until(() -> Word.findById(Word.class, 1014L).getAudio().length > 0);

        device.up();
        device.back();
        untilShown("В дороге");
        device.menu("settings");
        device.tap("Загружать звук по мобильной сети: включено");
        // The default passed is true, so reading false proves the toggle wrote the value off.
        assertEquals(false, preferences().getBoolean("sp_downloadWith3G", true));
    }

    @Test
    public void theFastMethodFollowsTheLearningSettings() {
        openSettingsAsGuest();
        device.tap("Пауза между словами: 0,12 с");
        device.tap("1 с");
        device.tap("Показ: Слово-перевод");
        device.tap("Перевод-слово");
        // Rows 10 and 11 are repeats and metronome, reached by index.
        device.item("listView", 10);
        device.tap("3");
        device.item("listView", 11);
        device.tap("включено");
        // The one-second pause is stored as the string 1000.
        assertEquals("1000", preferences().getString("lp_learning_words_delay", ""));
        assertEquals("3", preferences().getString("lp_learning_words_number_of_repeats", ""));
        assertTrue(preferences().getBoolean("sp_learning_words_metronom", false));
        device.back();
        App.getInstance().setFastLearnMetodik(true);
        untilShown("В дороге");
        device.item("listView", 0);
        device.tap("btn_skip");
        untilShown("Приветствия");
        device.tap("Приветствия");
        device.tap("btn_fastMetodik");
        // Translation-first order puts the translation in tv_word and the word in tv_translation.
        assertEquals("привет", text(R.id.tv_word));
        assertEquals("сәлем", text(R.id.tv_translation));
    }

    @Test
    public void resetProgressEmptiesTheDictionaryAndBringsHiddenWordsBack() {
        openSettingsAsGuest();
        device.back();
        untilShown("В дороге");
        device.item("listView", 0);
        device.tap("btn_skip");
        untilShown("Приветствия");
        // Both words are marked tested, spelled and hidden directly in the database.
        for (long id : new long[]{1001, 1002}) {
            Word word = Word.findById(Word.class, id);
            word.setTested(2);
            word.setOrthography(1);
            word.setHide(1);
            word.save();
        }
        device.back();
        untilShown("В дороге");
        device.menu("settings");
        // Row 12 is reset progress, and OK confirms it.
        device.item("listView", 12);
        device.tap("OK");
        Word word = Word.findById(Word.class, 1002L);
        // All three fields of 1002 are expected back at zero.
        assertEquals(0, word.isTested() + word.isOrthography() + word.isHide());
        device.back();
        untilShown("В дороге");
        device.tap("tv_dictionary");
        // With nothing tested, the dictionary shows its empty layout.
        assertTrue(device.screen().contains("Здесь появятся слова, которые вы учите"));
    }

    @Test
    public void restoringWithTheStoreUnpaidRestoresNothingAndSaysSo() {
        openSettingsAsGuest();
        // The store is not set paid in this test, so restore finds nothing and stores no purchase.
        device.tap("Восстановить покупки");
        assertEquals("Покупок не найдено", toast());
        assertEquals(0, MyPurchase.count(MyPurchase.class));
    }

    @Test
    public void aboutOpensWithTheNameAndVersionAndCloses() {
        openSettingsAsGuest();
        // Row 14 opens the about screen, and up returns to settings.
        device.item("listView", 14);
        assertTrue(top() instanceof AboutProgrammActivity);
        assertEquals("Казахский язык", text(R.id.tv_title));
        assertEquals("Версия 2.1.0", text(R.id.tv_version));
        device.up();
        assertTrue(top() instanceof SettingsActivity);
    }
}
