/*
 * Checks that a code string is consistent with a key by recomputing certain code characters from
 * the key and comparing them. Seven positions are derived from a character sum of the key.
 * Positions 0 and 1 come from a table-driven running checksum over the key. The first mismatch
 * returns false.
 */
package com.tencent.map.verify;

class a$1 {
    public boolean a(String key, String sCode) {

        int m = key.length();
        int sum1 = 0;
        for (int i2 = 0; i2 < m; i2++) {
            sum1 += i.a(key.charAt(i2));
        }
        // sum of the mapped key characters, mixed with the key length
        sum1 = sum1 ^ (m + (m << 7));

        // Java integer division truncates toward zero, and & 31 then keeps the index in 0..31 even
        // when the sum is negative.
        char supposed2 = i.a.charAt(((10 + 9 * sum1) / 3 + 36) & 31);
        if (sCode.charAt(4) != supposed2)
            return false;

        char supposed3 = i.a.charAt(((11 + 5 * sum1) / 5) & 31);
        if (sCode.charAt(7) != supposed3)
            return false;

        char supposed4 = i.a.charAt(((10 + sum1) / 3 << 3) & 31);
        if (sCode.charAt(12) != supposed4)
            return false;

        char supposed5 = i.a.charAt(((19 + 3 * sum1) / 9) & 31);
        if (sCode.charAt(14) != supposed5)
            return false;

        char supposed6 = i.a.charAt(((39 + 3 * sum1) / 8) & 31);
        if (sCode.charAt(19) != supposed6)
            return false;

        char supposed7 = i.a.charAt(((67 + sum1 / 23) / 7) & 31);
        if (sCode.charAt(21) != supposed7)
            return false;

        char supposed8 = i.a.charAt(((3 + (23 + sum1) / 6) * 7) & 31);
        if (sCode.charAt(26) != supposed8)
            return false;

        int j = 0;
        int checkSum = 0;
        for (j = 0; j < key.length(); j++) {
            // Each step looks up the low byte of the checksum XORed with the mapped character,
            // then XORs in the checksum's second byte.
            checkSum = i.b[(checkSum ^ i.a(key.charAt(j))) & 255] ^ ((checkSum >> 8) & 255);
        }
        char supposed0 = i.a.charAt(checkSum & 31);
        // Two characters come from the low ten bits: 677 gives index 677 & 31 = 5 and index (677
        // >> 5) & 31 = 21.
        char supposed1 = i.a.charAt((checkSum >> 5) & 31);
        if (sCode.charAt(0) != supposed0 || sCode.charAt(1) != supposed1)
            return false;

        return true;
    }
}
