package com.jalsator.utils;

import static org.junit.Assert.assertEquals;

import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The search hits' highlighting and the list cursor. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /** A hang fails the case: JUnit runs the body on a thread of its own and stops waiting. */
    @Rule
    public final Timeout timeout = Timeout.seconds(10);

    @Test
    public void anEmptyTermHighlightsNothing() {
        SpannableString text = AppUtil.colorizeWordBackground("City Cyber Drill", "", "EE00EE");
        assertEquals(0, text.getSpans(0, text.length(), BackgroundColorSpan.class).length);
    }

    @Test
    public void aCursorMadeOverAnEmptyListStartsAtItsItems() {
        ArrayList<String> list = new ArrayList<String>();
        ListIterator<String> cursor = new ListIterator<String>(list);
        ListIterator<String> looping = new ListIterator<String>(list, true);
        list.add("a");
        list.add("b");
        assertEquals("a", cursor.current());
        cursor.setIndex(1);
        assertEquals("b", cursor.current());
        assertEquals("b", looping.previous());
    }
}
