package com.belrolix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MCryptUtilTest {

    @Test
    public void theTokenIsAesOfTheTextPaddedWithZerosToWholeBlocks() throws Exception {
        MCryptUtil crypt = new MCryptUtil();
        assertEquals(32, crypt.getToken("").length());
        assertEquals(32, crypt.getToken("0123456789abcdef").length());
        assertEquals(64, crypt.getToken("0123456789abcdef0").length());
        assertEquals(crypt.getToken("abc"), crypt.getToken("abc\0"));
        assertNotEquals(crypt.getToken("abc"), crypt.getToken("abd"));
        assertTrue(crypt.getToken("abc").matches("[0-9a-f]{32}"));
    }

    @Test
    public void theTokenCoversTheBytesTheFormCarries() throws Exception {
        MCryptUtil crypt = new MCryptUtil();
        // The form goes out in ISO-8859-1: a character it lacks, like the narrow space some locales put in
        // a date, arrives as "?", and the service signs what arrives.
        assertEquals(crypt.getToken("Dec 17, 2026, 9:15:00?AM"), crypt.getToken("Dec 17, 2026, 9:15:00\u202fAM"));
        assertNotEquals(crypt.getToken("María"), crypt.getToken("Maria"));
    }
}
