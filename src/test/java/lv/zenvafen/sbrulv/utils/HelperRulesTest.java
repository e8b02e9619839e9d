/*
 * Fixes Helper's form and account rules by checking literal inputs at both sides of each bound.
 */
package lv.zenvafen.sbrulv.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The form and account rules that sign-in rests on. */
public class HelperRulesTest {

    @Test
    public void emailNeedsAnAtAfterItsFirstCharacter() {
        assertTrue(Helper.isEmailValid("a@b"));
        assertFalse(Helper.isEmailValid("@ab"));
        assertFalse(Helper.isEmailValid("ab"));
        assertFalse(Helper.isEmailValid(""));
    }

    @Test
    public void nameAndPasswordNeedTwoCharacters() {
        assertFalse(Helper.isNameValid("a"));
        assertTrue(Helper.isNameValid("ab"));
        assertFalse(Helper.isPasswordValid(""));
        assertFalse(Helper.isPasswordValid("a"));
        assertTrue(Helper.isPasswordValid("ab"));
    }

    @Test
    public void onlyCyrillicPasswordsMatchTheLettersRule() {
        assertTrue(Helper.isPasswordCyrillic("пароль"));
        assertTrue(Helper.isPasswordCyrillic("Ёжик"));
        assertFalse(Helper.isPasswordCyrillic("secret1"));
        // A single Latin letter makes an otherwise Cyrillic password fail.
        assertFalse(Helper.isPasswordCyrillic("парольA"));
    }

    @Test
    public void oldUsersHaveIdsBelow243355() {
        assertEquals(1042, Helper.getUserID("1042|abc"));
        assertTrue(Helper.isTrueUserID("243354|abc"));
        // getUserID reads the number before the bar; 243354 passes and 243355 fails, so the bound
        // is exclusive, and a non-numeric, empty or null id also fails.
        assertFalse(Helper.isTrueUserID("243355|abc"));
        assertFalse(Helper.isTrueUserID("x|abc"));
        assertFalse(Helper.isTrueUserID("|abc"));
        assertFalse(Helper.isTrueUserID(null));
    }
}
