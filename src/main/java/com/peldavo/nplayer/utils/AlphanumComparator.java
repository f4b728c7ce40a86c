/*
 * Orders strings so that runs of ASCII digits compare by numeric value and other text through a
 * Collator, putting "file9" before "file10". compare cuts both strings into alternating digit and
 * non-digit chunks with getChunk and compares the chunk pairs in step until one pair differs or a
 * string runs out.
 */
package com.peldavo.nplayer.utils;

import java.text.Collator;
import java.util.Comparator;

public class AlphanumComparator implements Comparator<CharSequence> {

    /**
     * Used only for non-digit chunks, so its locale and strength decide how letters, case and
     * accents order.
     */
    private final Collator collator;
    
    /**
     * Construct a new comparator that sorts using the
     * default locale collator.
     * @see java.text.Collator#getInstance()
     */
    public AlphanumComparator() {
        this(Collator.getInstance());
    }
    
    /**
     * Construct a new comparator that sorts using the
     * specified collator.
     * @param collator The collator
     * @throws IllegalArgumentException if <code>collator</code> is
     * <code>null</code>
     */
    public AlphanumComparator(final Collator collator) {
        if (collator == null) {
            throw new IllegalArgumentException("collator must not be null");
        }
        this.collator = collator;
    }
    
    @Override
    public int compare(final CharSequence s1, final CharSequence s2) {
        final int l1 = s1.length();
        final int l2 = s2.length();
        int result = 0;
        int i1, i2;
        i1 = i2 = 0;
        while (result == 0 && i1 < l1 && i2 < l2) {
            final CharSequence chunk1 = getChunk(s1, i1);
            i1 += chunk1.length();
            final CharSequence chunk2 = getChunk(s2, i2);
            i2 += chunk2.length();            
            if (isDigit(chunk1.charAt(0)) && isDigit(chunk2.charAt(0))) {
                int l1s = chunk1.length();
                int l2s = chunk2.length();
                int i1s, i2s;
                i1s = i2s = 0;
                while (i1s < l1s && chunk1.charAt(i1s) == '0') {
                   ++i1s;
                }
                while (i2s < l2s && chunk2.charAt(i2s) == '0') {
                   ++i2s;
                }
                // Leading zeros are skipped, so the longer run of significant digits is the larger
                // number: "10" against "9" gives 2 - 1 = 1.
                result = (l1s - i1s) - (l2s - i2s);
                while (result == 0 && i1s < l1s && i2s < l2s) {
                    result = chunk1.charAt(i1s) - chunk2.charAt(i2s);
                    ++i1s;
                    ++i2s;                                
                }
                // Equal values can differ only in zero padding, and both indexes sit at their
                // chunk ends here, so "007" against "7" gives 3 - 1 = 2 and the padded form sorts
                // after.
                if (result == 0) {
                    result = i1s - i2s;
                }
            } else {
                result = this.collator.compare(chunk1.toString(), chunk2.toString());
            }
        }
        // When every compared chunk matched, the shorter string sorts first; signum reduces the
        // result to -1, 0 or 1.
        return Integer.signum((result == 0)? l1 - l2 : result);
    }
    
    private static CharSequence getChunk(final CharSequence s, int start) {
        final int slength = s.length();
        int pos = start;
        final boolean isDigit = isDigit(s.charAt(pos++));
        while ((pos < slength) && (isDigit(s.charAt(pos)) == isDigit)) {
            ++pos;
        }
        return s.subSequence(start, pos);
    }
    
    private static boolean isDigit(final int ch) {
        return ((ch >= '0') && (ch <= '9'));
    }
}
