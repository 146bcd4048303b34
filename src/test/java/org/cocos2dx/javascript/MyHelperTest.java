package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.UtilsHelper;

/**
 * Cards: suit * 16 + rank (1 = A .. 13 = K). t = 57 (9 of suit 3) makes every 9 a joker.
 */
@RunWith(RobolectricTestRunner.class)
public class MyHelperTest {
    private final UtilsHelper helper = UtilsHelper.getInstance();

    // A-2-3 pure, 5-8 of suit 1 pure, a set of 10s; Q, 4 and K are left over: 10 + 4 + 10.
    private static final String HAND = "[1,2,3,21,22,23,24,10,26,42,60,36,13]";

    @Test
    public void bestArrangementOfAHand() {
        assertEquals("24", helper.makeScore(HAND, "57"));
        String out = helper.makeOut(HAND, "57");
        assertEquals("[[1,2,3],[21,22,23,24],[10,26,42],[60,36,13]]", out);
        assertEquals("24", helper.calculateCardScore(out, "57"));
        assertEquals("[60,36,13]", helper.makeSingle(HAND, "57"));
    }

    @Test
    public void cardRules() {
        // 57 fills 5-_-7 of suit 1, and 41 (a 9) the set of 10s: only the K counts.
        assertEquals("10", helper.calculateCardScore("[[1,2,3],[21,57,23],[10,26,41],[13]]", "57"));
        // Q-K-A is a pure sequence; K-A-2 is none, so all cards count.
        assertEquals("7", helper.calculateCardScore("[[12,13,1],[21,22,23],[7]]", "57"));
        assertEquals("47", helper.calculateCardScore("[[13,1,2],[21,22,23],[7]]", "57"));
        // No pure sequence: every card counts, at most 80.
        assertEquals("80", helper.calculateCardScore("[[21,57,23],[10,26,42],[13,29,45,61],[12,28,44]]", "57"));
        // Two cards of one suit make no set.
        assertEquals("37", helper.calculateCardScore("[[1,2,3],[21,22,23],[10,10,26],[7]]", "57"));
        // Jokers complete a hand that has no natural second sequence.
        assertEquals("0", helper.makeScore("[1,2,3,78,79,57]", "57"));
    }

    @Test
    public void badInputReturnsNull() {
        assertNull(helper.makeScore(HAND, "x"));
        assertNull(helper.calculateCardScore("[[1,2,3]]", "300"));
        assertNull(helper.makeScore("[1,2", "57"));
        assertNull(helper.makeOut("[1,2", "57"));
        assertNull(helper.makeSingle("oops", "57"));
        assertNull(helper.calculateCardScore("[[1,2,3]", "57"));
    }
}
