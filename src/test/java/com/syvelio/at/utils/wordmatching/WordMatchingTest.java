/*
 * Checks WordMatching's comparison of Latin-letter names with Persian spellings, using isMatch for
 * single words and isMatchLongWord for names of several words, in either letter case.
 */
package com.syvelio.at.utils.wordmatching;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class WordMatchingTest {

    private final WordMatching wm = new WordMatching();

    @Test
    void matchesNamesWithAndWithoutLeadingDoubleLetter() {
        assertTrue(wm.isMatch("SHIRIN", "شیرین"));
        assertTrue(wm.isMatch("KHOSRO", "خسرو"));
        assertTrue(wm.isMatch("chamran", "چمران"));
        // This Persian spelling ends in the Arabic form of yeh, unlike the Persian yeh in the
        // other words, and still matches.
        assertTrue(wm.isMatch("BAHRAMI", "بهرامي"));
        assertTrue(wm.isMatchLongWord("SAGHA", "سقا"));
        assertTrue(wm.isMatchLongWord("kaveh nouri", "کاوه نوری"));
    }

    @Test
    void differentNamesDoNotMatch() {
        assertFalse(wm.isMatch("SHIRIN", "شهرام"));
        // A single Latin word does not match a two-word Persian name.
        assertFalse(wm.isMatchLongWord("dariush", "داریوش بهرامی"));
    }
}
