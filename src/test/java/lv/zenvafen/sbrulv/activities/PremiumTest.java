/*
 * Robolectric tests of the premium offer and purchases, where PaidStore decides whether a buy
 * succeeds. They check the subscribe screen for a locked module, and the offer dialog for old
 * users and for users who skipped sign-in. They also check that a paid purchase is stored as a
 * MyPurchase and unlocks paid modules, topics and lessons, and which stored purchases unlock
 * content. unpaid runs after every test, so a paid store set by one test does not carry into the
 * next.
 */
package lv.zenvafen.sbrulv.activities;

import android.view.View;

import org.junit.After;
import org.junit.Test;

import lv.zenvafen.sbrulv.App;
import lv.zenvafen.sbrulv.AppCase;
import lv.zenvafen.sbrulv.R;
import lv.zenvafen.sbrulv.models.MyPurchase;
import store.PaidStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PremiumTest extends AppCase {

    @After
    public void unpaid() {
        PaidStore.paid(false);
    }

    /**
     * Skips sign-in and waits for the module list, whose first row is В дороге.
     */
    private void skipAndCloseOffer() {
        skipSignIn();
        untilShown("В дороге");
    }

    @Test
    public void aLockedModuleOpensPremiumWhereABuyIsNotMade() {
        skipAndCloseOffer();
        // Row 1 is a locked module, so its skip button leads to the subscribe screen.
        device.item("listView", 1);
        device.tap("btn_skip");
        assertTrue(top() instanceof SubscribeActivity);
        assertTrue(device.screen().contains("tv_title: Месяц со скидкой\n  tv_price: $2.99"));
        // With the store unpaid the buy fails: a toast, nothing stored, and the module still
        // locked when tried again.
        device.tap("btn_buy@0");
        assertEquals("Покупка не совершена", toast());
        assertEquals(0, MyPurchase.count(MyPurchase.class));
        assertTrue(top() instanceof SubscribeActivity);
        device.back();
        device.tap("btn_skip");
        assertTrue(top() instanceof SubscribeActivity);
    }

    @Test
    public void theOldUserGetsTheOfferWithItsDiscountOnFourPagesAndItsButtonOpensPremium() {
        logIn("old@example.com", "secret1");
        until(() -> dialogText().contains("tv_discount: -45%"));
        assertTrue(dialogText().contains("page 0 of 4"));
        assertTrue(dialogText().contains("tv_description: Далее 1 месяц за $2.99"));
        // Showing the offer clears this flag.
        assertFalse(App.getInstance().isShowPopUp());
        device.tap("btn_select");
        assertTrue(top() instanceof SubscribeActivity);
        device.back();
        until(() -> device.shownDialog() == null);
    }

    @Test
    public void afterSkipTheOfferHasNoDiscountAndDoesNotComeBack() {
        device.tap("btn_skipStep");
        until(() -> dialogText().contains("iv_close"));
        // Without the old-user discount the badge is hidden, and the later monthly price is the
        // higher one.
        assertEquals(View.GONE, device.shownDialog().findViewById(R.id.tv_discount).getVisibility());
        assertTrue(dialogText().contains("tv_description: Далее 1 месяц за $4.99"));
        device.tap("iv_close");
        assertEquals(null, device.shownDialog());
        // Closing clears the premium popup flag, so a relaunch shows no offer.
        assertFalse(App.getInstance().isShowPopUpPremium());
        device.launch();
        assertEquals(null, device.shownDialog());
    }

    @Test
    public void aPaidPurchaseIsStoredSentAndOpensTheLockedModuleTopicAndDialog() {
        PaidStore.paid(true);
        skipAndCloseOffer();
        device.item("listView", 1);
        device.tap("btn_skip");
        // The third button buys the year product, which is stored and opens the module at once.
        device.tap("btn_buy@2");
        assertTrue(top() instanceof WordsModuleActivity);
        assertEquals("year", MyPurchase.first(MyPurchase.class).getProductId());
        device.back();
        // After buying, both modules are listed with progress instead of a lock.
        untilShown("[0] (img_moto) | В дороге | 0% |\n    [1] (img_gold_words) | Золотые слова | 0% |");
        device.item("listView", 0);
        device.tap("btn_skip");
        untilShown("Транспорт");

        device.back();
        untilShown("В дороге");
        device.tap("tv_grammar");
        until(() -> top().findViewById(R.id.grammar_module_2).getVisibility() == View.VISIBLE);
        device.tap("grammar_module_2");
        device.tap("btn_skip");
        // The paid grammar topic and the second audio lesson now show arrows and open.
        untilShown("Падежи | (ic_arrow_right)");
        device.back();
        device.tap("tv_audio");
        untilShown("Уроки с преподавателем");
        device.tap("audio_module_1");
        device.tap("btn_skip");
        untilShown("Урок 2 | (ic_arrow_right)");
        device.tap("Урок 2");
        assertTrue(top() instanceof AudioCourseDialogActivity);
    }

    @Test
    public void theServerUnlocksOnlyForAStoreSubscriptionWithAToken() {
        skipAndCloseOffer();
        // Purchases accumulate over the loop, so each round reads the list with all earlier ones
        // still stored. A month with no token and a lifetime product leave the row locked, and it
        // unlocks only once month.trial with a token is added.
        String[][] purchases = {{"month", ""}, {"lifetime", "t1"}, {"month.trial", "t2"}};
        String[] shown = {"Подробнее", "Подробнее", "0%"};
        for (int i = 0; i < purchases.length; i++) {
            new MyPurchase(purchases[i][0], purchases[i][1]).save();
            // Leaving and re-entering the words tab reloads the list.
            device.tap("tv_grammar");
            device.tap("tv_words");
            untilShown("В дороге | " + shown[i] + " |");
        }
    }
}
