/*
 * Checks the format rules of UserUtils and the mapping of Bmob error codes to message ids in
 * ErrorUtils, without building any activity.
 */
package net.cybelia.star.account;

import net.cybelia.star.R;
import net.cybelia.star.util.ErrorUtils;
import net.cybelia.star.util.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserRulesTest {

    @Test
    public void userNameIsALetterThenFiveToFifteenWordCharacters() {
        // Valid names run 6 to 16 characters: xiao_1 has 6 and a123456789012345 has 16, while
        // xiao1 (5 characters) and the 17-character name fail.
        assertTrue(UserUtils.isUserName("xiao_1"));
        assertTrue(UserUtils.isUserName("a123456789012345"));
        assertFalse(UserUtils.isUserName("xiao1"));
        assertFalse(UserUtils.isUserName("a1234567890123456"));
        assertFalse(UserUtils.isUserName("1xiaoming"));
        assertFalse(UserUtils.isUserName("xiao-ming"));
    }

    @Test
    public void passwordHoldsNoWhitespace() {
        assertTrue(UserUtils.isPassword("p@ss:word"));
        assertFalse(UserUtils.isPassword("pass word"));
        assertFalse(UserUtils.isPassword("password\t"));
    }

    @Test
    public void mobileEmailAndQQFormats() {
        // A mobile needs exactly 11 digits and an accepted prefix: 138 and 147 pass, 154 and 128
        // fail.
        assertTrue(UserUtils.isMobile("13800000001"));
        assertTrue(UserUtils.isMobile("14700000001"));
        assertFalse(UserUtils.isMobile("15400000001"));
        assertFalse(UserUtils.isMobile("12800000001"));
        assertFalse(UserUtils.isMobile("1380000000"));
        assertFalse(UserUtils.isMobile("138000000012"));
        assertTrue(UserUtils.isEmail("xiao.ming-1@mail.example.com"));
        assertFalse(UserUtils.isEmail("xiaoming@example"));
        assertFalse(UserUtils.isEmail("xiao ming@example.com"));
        // A QQ number takes 5 to 15 digits with no leading zero.
        assertTrue(UserUtils.isQQ("10000"));
        assertTrue(UserUtils.isQQ("123456789012345"));
        assertFalse(UserUtils.isQQ("9999"));
        assertFalse(UserUtils.isQQ("01234567"));
        assertFalse(UserUtils.isQQ("1234567890123456"));
    }

    @Test
    public void errorCodesMapToMessages() {
        int[] codes = {202, 203, 205, 206, 207, 209, 210};
        int[] messages = {R.string.error202, R.string.error203, R.string.error205, R.string.error206,
                R.string.error207, R.string.error209, R.string.error210};
        for (int i = 0; i < codes.length; i++) {
            // A null context is enough for these lookups; each listed code maps to its own string
            // id.
            assertEquals(messages[i], ErrorUtils.getError(null, codes[i]));
        }
        // Unmapped codes such as 101 and 208 return 0, so 0 means the code has no message of its
        // own.
        assertEquals(0, ErrorUtils.getError(null, 101));
        assertEquals(0, ErrorUtils.getError(null, 208));
    }
}
