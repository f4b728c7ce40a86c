/*
 * Checks RubyTagHandler as the tag handler given to Html.fromHtml. Ruby markup keeps only its base
 * text, covered by one RubySpan, and a customFont size becomes a RelativeSizeSpan.
 */
package com.peldavo.common.widget;

import static org.junit.Assert.assertEquals;

import android.text.Html;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RubyTagHandlerTest {

    private static Spanned parse(String html) {
        return Html.fromHtml(html, null, new RubyTagHandler());
    }

    @Test
    public void rubyKeepsBaseTextAndSpansItWithItsReading() {
        // The rp brackets and the rt reading are dropped from the text. The span covers 漢字, from
        // index 1 to index 3.
        Spanned text = parse("a<ruby>漢字<rp>(</rp><rt>かんじ</rt><rp>)</rp></ruby>b");

        assertEquals("a漢字b", text.toString());
        RubySpan[] spans = text.getSpans(0, text.length(), RubySpan.class);
        assertEquals(1, spans.length);
        assertEquals(1, text.getSpanStart(spans[0]));
        assertEquals(3, text.getSpanEnd(spans[0]));
    }

    @Test
    public void customFontSizeIsHalved() {
        Spanned text = parse("<customFont size=\"3\">big</customFont>");

        RelativeSizeSpan[] spans = text.getSpans(0, text.length(), RelativeSizeSpan.class);
        assertEquals(1, spans.length);
        // A size of 3 becomes a relative size of 3 / 2 = 1.5.
        assertEquals(1.5F, spans[0].getSizeChange(), 0F);
    }
}
