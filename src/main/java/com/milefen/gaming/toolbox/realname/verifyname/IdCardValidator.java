package com.milefen.gaming.toolbox.realname.verifyname;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Checks an 18-character resident ID card number: 17 digits, a check character by
 * ISO 7064 MOD 11-2 ('X' for 10, lower-case 'x' accepted) and a real birth date
 * (yyyyMMdd, characters 7-14) that is not in the future.
 */
public class IdCardValidator {
    private static final int ID_CARD_LENGTH = 18;
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CHARS = "10X98765432";

    public static boolean isValid(String idCard) {
        if (idCard == null || idCard.length() != ID_CARD_LENGTH) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < ID_CARD_LENGTH - 1; i++) {
            char c = idCard.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
            sum += (c - '0') * WEIGHTS[i];
        }
        char check = Character.toUpperCase(idCard.charAt(ID_CARD_LENGTH - 1));
        if (check != CHECK_CHARS.charAt(sum % 11)) {
            return false;
        }
        return isValidBirthDate(idCard.substring(6, 14));
    }

    private static boolean isValidBirthDate(String birthDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(birthDate, position);
        if (date == null || position.getIndex() != birthDate.length()) {
            return false;
        }
        return !date.after(new Date());
    }
}
