/*
 * Checks that LanguageManager answers string keys in the language last set, switching whenever
 * setLanguage is called again. German answers in German. Portuguese answers from the "PO" column,
 * and a language the table lacks, Finnish here, answers in English.
 */
package com.ixvotec.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanguageManagerTest {

    @Test
    public void answersInTheChosenLanguageUntilItChanges() {
        Context context = RuntimeEnvironment.getApplication();
        LanguageManager manager = LanguageManager.getInstance();
        manager.setLanguage(context, "en", "US");
        assertEquals("Share", manager.getString("share_title"));
        manager.setLanguage(context, "de", "DE");
        assertEquals("Teilen", manager.getString("share_title"));
        // An unknown key gives null, not the key itself or an English fallback.
        assertNull(manager.getString("no_such_key"));
        // Portuguese reads the "PO" column; a language the table lacks reads English.
        manager.setLanguage(context, "pt", "BR");
        assertEquals("Compartilhar", manager.getString("share_title"));
        manager.setLanguage(context, "fi", "FI");
        // After German and Portuguese, Finnish still falls back to English rather than keeping the
        // previous language.
        assertEquals("Share", manager.getString("share_title"));
    }
}
