/*
 * Validates a package name and code pair in three stages, using a lazily created shared instance.
 * First come separate format checks from i.a and i.b. Next, a$1 checks the code against the
 * package name. Last comes a checksum over the code's first 27 characters, which must match
 * characters 27 and 28.
 */
package com.tencent.map.verify;

public final class a {
    private static a a_3 = null;

    private a() {
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized a a() {
        if (a_3 == null) {
            a_3 = new a();
        }
        return a_3;
    }

    public final boolean a(String sPackageName, String sCode) {
        if (!i.a(sPackageName)) {
            return false;
        }
        if (!i.b(sCode)) {
            return false;
        }
        if (!new a$1().a(sPackageName, sCode))
            return false;
        int checkSum = 0;
        // This uses the same table-driven checksum as a$1, but over the code itself, so the code
        // must be at least 29 characters long.
        for (int j = 0; j < 27; j++) {
            checkSum = i.b[(checkSum ^ i.a(sCode.charAt(j))) & 255] ^ ((checkSum >> 8) & 255);
        }
        char supposed0 = i.a.charAt(checkSum & 31);
        char supposed1 = i.a.charAt((checkSum >> 5) & 31);
        if (sCode.charAt(27) != supposed0 || sCode.charAt(28) != supposed1) {
            return false;
        }
        return true;
    }
}
