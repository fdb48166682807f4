/*
 * Substring search that also accepts Hangul initials. A search character found in the 19-entry
 * initial-consonant table matches any Hangul syllable that begins with that consonant. Every other
 * character must match exactly.
 */
package com.solvira.timberbrowser.util;

public class SoundSearcher {
    /* 초성문자 + 한글 목록 */
    private static final char[] initialConsonants = {
            0x3131, 0x3132, 0x3134, 0x3137, 0x3138, 0x3139, 0x3141, 0x3142, 0x3143, 0x3145,
            0x3146, 0x3147, 0x3148, 0x3149, 0x314a, 0x314b, 0x314c, 0x314d, 0x314e
    };

    /* 초성문자 검색여부 판단 함수 */

    private static boolean isInitialConsonant(char c) {
        boolean res = false;
        for (char r : initialConsonants) {
            if (r == c) {
                res = true;
                break;
            }
        }
        return res;
    }

    /* 문자에서 초성문자를 뽑아오는 함수 */

    private static char getInitialConsonant(char c) {
        // Syllables are numbered from 0xAC00 as (initial*21 + medial)*28 + final, so dividing by
        // 588 gives the initial's index 0..18. Only call this for characters that pass
        // isHangulSyllable.
        int hanBegin = (c - 0xAC00);
        int index = hanBegin / (21 * 28);
        return initialConsonants[index];
    }

    /* 한글 문자여부 판단 함수 */

    private static boolean isHangulSyllable(char c) {
        return 0xAC00 <= c && c <= 0xD7A3;
    }

    /* 초성문자 검색 함수 */

    public static boolean matchString(String value, String search) {
        int t = 0;
        // seof is the last start offset. A search longer than the value returns false, while an
        // empty search returns true at offset 0.
        int seof = value.length() - search.length();
        int slen = search.length();
        if (seof >= 0) {
            for (int i = 0; i <= seof; i++) {
                t = 0;
                while (t < slen) {
                    // A table consonant only uses the initial rule when the value character is a
                    // Hangul syllable. Otherwise it falls through to the exact-match test.
                    if (isInitialConsonant(search.charAt(t)) && isHangulSyllable((value.charAt(i + t)))) {
                        if (getInitialConsonant(value.charAt(i + t)) == search.charAt(t)) {
                            t++;
                            continue;
                        }
                    } else {
                        if (value.charAt(i + t) == search.charAt(t)) {
                            t++;
                            continue;
                        }
                    }
                    break;
                }
                if (t == slen) return true;
            }
        }
        return false;
    }

}
