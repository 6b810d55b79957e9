package com.tencent.map.verify;

/**
 * The alphabet, checksum table and form checks that the key check in {@link a} runs on.
 */
final class i {
    /**
     * The 32 characters a code is written in; a 5-bit value picks one.
     */
    static final String a = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    /**
     * Table of the byte-wise CRC-16 (reflected polynomial 0xA001).
     */
    static final int[] b = new int[256];

    static {
        // Each entry is the byte run through 8 shift-and-xor rounds, e.g. b[0] = 0 and b[1] =
        // 0xC0C1. Every entry fits in 16 bits.
        for (int n = 0; n < 256; n++) {
            int c = n;
            for (int k = 0; k < 8; k++) {
                c = (c & 1) != 0 ? (c >>> 1) ^ 0xA001 : c >>> 1;
            }
            b[n] = c;
        }
    }

    private i() {
    }

    /**
     * The byte that a character adds to a checksum.
     */
    static int a(char c) {
        // Only the low 8 bits count, so 'A' (0x41) and U+0141 add the same byte.
        return c & 255;
    }

    /**
     * A package name: dot-separated parts, at least two, each a letter followed by letters, digits or '_'.
     */
    static boolean a(String packageName) {
        // matches must cover the whole string, so "com" alone or "a..b" fails.
        return packageName != null && packageName.matches("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)+");
    }

    /**
     * A code: 29 characters, all from the alphabet.
     */
    static boolean b(String code) {
        // Null or any length other than 29 is rejected before the scan.
        if (code == null || code.length() != 29) {
            return false;
        }
        for (int n = 0; n < code.length(); n++) {
            // The alphabet has no I, O, 0, 1 and no lowercase, so any of these fails.
            if (a.indexOf(code.charAt(n)) < 0) {
                return false;
            }
        }
        return true;
    }
}
