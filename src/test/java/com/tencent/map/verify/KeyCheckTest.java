/*
 * Tests that malformed package names or codes fail both the separate format checks and the
 * combined check, and that passing the format checks alone is not enough.
 */
package com.tencent.map.verify;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class KeyCheckTest {
    private static final String PACKAGE = "com.ah12301.apptravel";
    private static final String WELL_FORMED = "ABCDEFGHJKLMNPQRSTUVWXYZ23456";

    @Test
    public void malformedPackageNamesAndCodesAreRefused() {
        for (String name : new String[]{null, "apptravel", "com..apptravel", "1com.apptravel", "com.app-travel"}) {
            assertFalse(name, i.a(name));
            assertFalse(name, a.a().a(name, WELL_FORMED));
        }
        // Each bad code differs from WELL_FORMED in one way: null, empty, one character short, one
        // extra, a leading '0', or lowercase.
        for (String code : new String[]{null, "", WELL_FORMED.substring(1), WELL_FORMED + "7",
                "0" + WELL_FORMED.substring(1), WELL_FORMED.toLowerCase()}) {
            assertFalse(code, i.b(code));
            assertFalse(code, a.a().a(PACKAGE, code));
        }
    }

    @Test
    public void wellFormedCodeWithWrongCheckCharactersIsRefused() {
        assertTrue(i.a(PACKAGE) && i.b(WELL_FORMED));
        assertFalse(a.a().a(PACKAGE, WELL_FORMED));
    }
}
