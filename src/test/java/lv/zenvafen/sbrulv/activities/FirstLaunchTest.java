/*
 * Robolectric tests of the first launch screen and its sign-in paths, each starting on
 * FirstLaunchActivity. They skip sign-in, or submit the login, register and forgot-password forms
 * against LessonsServer. Each test checks the toast or dialog the case produces, the status, token
 * and e-mail App keeps, and the popUp extra MainActivity is opened with. Server replies arrive
 * asynchronously, so those checks wait with until or untilTop rather than asserting at once.
 */
package lv.zenvafen.sbrulv.activities;

import org.junit.Test;

import lessons.LessonsServer;
import lv.zenvafen.sbrulv.App;
import lv.zenvafen.sbrulv.AppCase;
import lv.zenvafen.sbrulv.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class FirstLaunchTest extends AppCase {

    @Test
    public void firstStartShowsTheFirstLaunchScreen() {
        assertTrue(top() instanceof FirstLaunchActivity);
        assertNotNull(top().findViewById(R.id.btn_skipStep));
    }

    @Test
    public void skipOpensTheMainScreenWithThePremiumOfferAndTheNextStartGoesThere() {
        // Skip makes the user free and opens the main screen with the premium offer; the status
        // outlives a relaunch, which goes straight to the main screen.
        device.tap("btn_skipStep");
        assertEquals(App.STATUS_FREE_USER, App.getInstance().getUserStatus());
        assertTrue(top() instanceof MainActivity);
        assertEquals(FirstLaunchActivity.POP_UP_PREMIUM, top().getIntent().getStringExtra("popUp"));

        device.launch();
        assertTrue(top() instanceof MainActivity);
    }

    @Test
    public void loginFormChecksEachFieldInTurn() {
        // The first tap opens the login form and the second submits it empty.
        device.tap("btn_enter");
        device.tap("btn_enter");
        assertEquals("Ошибка. Все поля обязательны для заполнения", toast());
        retype("et_email", "old.example.com");
        device.tap("btn_enter");
        assertEquals("Ошибка. Е-мейл обязательно должен содержать '@'", toast());
        retype("et_email", "old@example.com");
        // A one-letter password gets the same message as an empty field.
        retype("et_password", "s");
        device.tap("btn_enter");
        assertEquals("Ошибка. Все поля обязательны для заполнения", toast());
        // Cyrillic letters in the password are refused with their own message.
        retype("et_password", "секрет");
        device.tap("btn_enter");
        assertEquals("Ошибка. Пароль не может содержать русские символы", toast());
    }

    @Test
    public void theOldUserLogsInAndGetsTheOfferForOldUsers() {
        logIn("old@example.com", "secret1");
        untilTop(MainActivity.class);
        // The stored token begins with the prefix the test server returns for this account,
        // followed by a bar.
        assertTrue(App.getInstance().getUserToken().startsWith("1042|"));
        assertEquals("old@example.com", App.getInstance().getUserEmail());
        assertEquals(App.STATUS_LOGIN, App.getInstance().getUserStatus());
        assertEquals(FirstLaunchActivity.POP_UP_FOR_OLD_USERS, top().getIntent().getStringExtra("popUp"));
    }

    @Test
    public void aWrongPasswordIsRefused() {
        logIn("old@example.com", "wrong1");
        // The refusal toast comes after the reply; the screen and the status stay as on first
        // launch.
        until(() -> "Авторизация безуспешна.".equals(toast()));
        assertTrue(top() instanceof FirstLaunchActivity);
        assertEquals(App.STATUS_FIRST_LAUNCH, App.getInstance().getUserStatus());
    }

    @Test
    public void registerChecksTheFormRefusesATakenEmailAndLogsANewUserIn() {
        // This first tap opens the form, and each later tap submits it, checking name, then
        // e-mail, then password, one message at a time.
        device.tap("btn_register");
        retype("et_name", "A");
        device.tap("btn_register");
        assertEquals("Неправильное имя", toast());
        retype("et_name", "Иван");
        retype("et_email", "ivan.example.com");
        device.tap("btn_register");
        assertEquals("Неправильный e-mail", toast());
        retype("et_email", "old@example.com");
        retype("et_password", "p");
        device.tap("btn_register");
        assertEquals("Неправильный пароль", toast());

        // Once the form is valid, an e-mail that is already registered is refused by the server.
        retype("et_password", "pass1");
        device.tap("btn_register");
        until(() -> "Такой e-mail уже зарегистрирован".equals(toast()));

        // nanoTime makes the address new on every run, so the registration succeeds.
        retype("et_email", "new" + System.nanoTime() + "@example.com");
        device.tap("btn_register");
        untilTop(MainActivity.class);
        assertEquals(App.STATUS_LOGIN, App.getInstance().getUserStatus());
        // The part of the new token before the bar must parse as an integer at or above the test's
        // bound.
        assertTrue(Integer.parseInt(App.getInstance().getUserToken().split("\\|")[0]) >= 243355);
        // A new account gets the premium offer, not the one for old users.
        assertEquals(FirstLaunchActivity.POP_UP_PREMIUM, top().getIntent().getStringExtra("popUp"));
    }

    @Test
    public void forgotPasswordAnswersAKnownAndAnUnknownEmail() {
        device.tap("btn_enter");
        device.type("et_email", "old@example.com");
        // A known e-mail gets a dialog with instructions, an unknown one a toast.
        device.tap("btn_forgetPassword");
        until(() -> dialogText().contains("Проверьте e-mail для дальнейших инструкций."));
        device.tap("OK");

        retype("et_email", "nobody@example.com");
        device.tap("btn_forgetPassword");
        until(() -> "Е-мейл не найден.".equals(toast()));
    }

    @Test
    public void upFromLoginAndRegisterReturnsToTheFirstLaunchScreen() {
        device.tap("btn_enter");
        // Up from either form returns to the screen with the skip button.
        device.up();
        assertNotNull(top().findViewById(R.id.btn_skipStep));
        device.tap("btn_register");
        device.up();
        assertNotNull(top().findViewById(R.id.btn_skipStep));
    }

    @Test
    public void withTheServerDownALoginGivesTheAuthorizationErrorAlert() {
        // With the server stopped the login cannot connect, and the alert includes the error class
        // name.
        LessonsServer.stop();
        logIn("old@example.com", "secret1");
        until(() -> dialogText().contains("Ошибка Авторизации"));
        assertTrue(dialogText().contains("NoConnectionError"));
    }
}
