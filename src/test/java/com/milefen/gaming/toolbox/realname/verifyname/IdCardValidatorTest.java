/*
 * Checks IdCardValidator.isValid on ID numbers. A valid number has exactly 18 characters, digits
 * in the first 17, and a last character matching the check character, with X or x for 10. Its
 * birth date must be real and not in the future, with 29 February allowed only in a leap year.
 * Null, the empty string and the 15-character form are invalid.
 */
package com.milefen.gaming.toolbox.realname.verifyname;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IdCardValidatorTest {

    @Test
    public void checkCharacterBirthDateAndLength() {
        // This is the base case; the next line changes only its last character.
        assertTrue(IdCardValidator.isValid("110105199003071239"));
        assertFalse("wrong check digit", IdCardValidator.isValid("110105199003071238"));
        assertTrue("X for 10", IdCardValidator.isValid("11010119900307002X"));
        assertTrue("x for 10", IdCardValidator.isValid("11010119900307002x"));
        assertFalse("0 where X is due", IdCardValidator.isValid("110101199003070020"));
        assertFalse("X where a digit is due", IdCardValidator.isValid("11010519900307123X"));
        assertFalse("letter in the digits", IdCardValidator.isValid("1101A5199003071239"));

        assertTrue("29 February of a leap year", IdCardValidator.isValid("110105200002291235"));
        assertFalse("30 February", IdCardValidator.isValid("11010519900230001X"));
        assertFalse("month 13", IdCardValidator.isValid("11010519901301123X"));
        assertFalse("born in the future", IdCardValidator.isValid("110105209901011234"));

        assertFalse("17 characters", IdCardValidator.isValid("11010519900307123"));
        assertFalse("19 characters", IdCardValidator.isValid("1101051990030712390"));
        assertFalse("15-character old ID", IdCardValidator.isValid("110105900307123"));
        assertFalse(IdCardValidator.isValid(""));
        assertFalse(IdCardValidator.isValid(null));
    }
}
