package com.lanneria.athit.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The picture viewer names a saved picture by CommonUtils.md5. */
public class CommonUtilsTest {

    @Test
    public void md5IsTheDigestInHex() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CommonUtils.md5("abc"));
    }
}
