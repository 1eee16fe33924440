/*
 * Checks that CheckForUpdates.Version compares dotted versions part by part as numbers, treats
 * trailing zero parts as equal, ranks any version above null, and rejects null or non-numeric
 * text.
 */
package com.mivonia.professionalChinese.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class CheckForUpdatesVersionTest {

    private static int compare(String a, String b) {
        return new CheckForUpdates.Version(a).compareTo(new CheckForUpdates.Version(b));
    }

    @Test
    public void ordersVersionsPartByPartNumerically() {
        // As numbers 10 beats 9, though as text "1.9" would sort after "1.10".
        assertEquals(1, compare("1.10", "1.9"));
        assertEquals(-1, compare("1.0.0", "1.0.1"));
        // "1" counts as equal to "1.0", as if padded with zeros.
        assertEquals(0, compare("1.0", "1"));
        assertEquals(1, new CheckForUpdates.Version("1").compareTo(null));
        assertEquals(new CheckForUpdates.Version("2.0"), new CheckForUpdates.Version("2"));
    }

    @Test
    public void rejectsWhatIsNotADottedNumber() {
        // A suffix such as "-beta" fails the parse.
        assertThrows(IllegalArgumentException.class, () -> new CheckForUpdates.Version("1.0-beta"));
        assertThrows(IllegalArgumentException.class, () -> new CheckForUpdates.Version(null));
    }
}
