/*
 * Tests Assignment, a Formula over a map of candidate Types keyed by name, through and, propagate,
 * equals and takeChanged. The cases fix when and returns the given formula, the receiver or
 * BOTTOM, and how resolving to a single Type sets term. They also show that linked assignments
 * compare equal, and that takeChanged reports a change once and then clears it.
 */
package selrovo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import org.junit.jupiter.api.Test;

class DepsAssignmentTest {
    private final Type a = new Type("Alpha");
    private final Type b = new Type("Beta");

    /**
     * The map is keyed by Type name, so a later type with the same name replaces an earlier one.
     */
    private Map candidates(Type... types) {
        Map m = new HashMap();
        for (Type t : types) {
            m.put(t.name(), t);
        }
        return m;
    }

    @Test
    void singleCandidateResolvesAndTwoStayOpen() {
        Assignment one = new Assignment(candidates(a));
        // With one candidate matching the formula, and returns a formula equal to Formula.of(a)
        // and fixes term to a.
        assertEquals(Formula.of(a), one.and(Formula.of(a)));
        assertSame(a, one.term());

        Assignment open = new Assignment(candidates(a));
        // b is not among the candidates, so the assignment stays unresolved and returns itself.
        assertSame(open, open.and(Formula.of(b)));
        assertNull(open.term());
        // The first call reports the change and clears it. Repeating the same and adds nothing
        // new, so no change follows.
        assertTrue(open.takeChanged());
        assertFalse(open.takeChanged());
        assertSame(open, open.and(Formula.of(b)));
        assertFalse(open.takeChanged());
        // Either rendering is accepted.
        assertTrue(Set.of("AlphaBe", "BetaAlp").contains(open.toString()));
    }

    @Test
    void topBottomNullAndSelf() {
        Assignment x = new Assignment(candidates(a, b));
        // TOP, null and the assignment itself leave it unchanged and return it, while BOTTOM is
        // returned as the result. None of these counts as a change.
        assertSame(x, x.and(Formula.TOP));
        assertSame(x, x.and(null));
        assertSame(x, x.and(x));
        assertSame(Formula.BOTTOM, x.and(Formula.BOTTOM));
        assertFalse(x.takeChanged());
    }

    @Test
    void linkedAssignmentsShareState() {
        Assignment x = new Assignment(candidates(a));
        Assignment y = new Assignment(candidates(b));
        // Anding two assignments links them, so they compare equal, and a later and through x
        // keeps them equal.
        assertSame(x, x.and(y));
        assertEquals(x, y);
        x.and(new Assignment(candidates(new Type("Gamma"))));
        assertEquals(x, y);

        Assignment p = new Assignment(candidates(a));
        Assignment q = new Assignment(candidates(new Type("Alpha")));
        // Candidates with the same name match even as distinct Type objects. The result resolves
        // both sides, and q then yields a.
        assertEquals(Formula.of(a), p.and(q));
        assertSame(a, q.term());
    }

    @Test
    void propagateResolvesThenChecksAgainstResolution() {
        Assignment x = new Assignment(candidates(a));
        // An empty formula holds without resolving. A matching formula resolves, repeating it
        // still holds, and a different formula conflicts with the resolution.
        assertTrue(x.propagate(Formula.EMPTY));
        assertNull(x.term());
        assertTrue(x.propagate(Formula.of(a)));
        assertSame(a, x.term());
        assertTrue(x.propagate(Formula.of(a)));
        assertFalse(x.propagate(Formula.of(b)));
    }

    @Test
    void equalsByResolutionOrNamesAndMergeThrows() {
        Assignment x = new Assignment(candidates(a));
        // Unresolved assignments compare by candidate names. Once one side is resolved they differ
        // in both directions.
        assertEquals(x, new Assignment(candidates(new Type("Alpha"))));
        assertNotEquals(x, new Assignment(candidates(b)));
        Assignment resolved = new Assignment(candidates(a));
        resolved.and(Formula.of(a));
        assertNotEquals(x, resolved);
        assertNotEquals(resolved, x);
        assertThrows(UnsupportedOperationException.class, () -> x.merge(Formula.of(a)));
    }

    @Test
    void remainderKeptWhileCompatibleAndDroppedOnConflict() {
        // The second constructor argument is a remainder formula. Anding a compatible formula
        // keeps it and reports no change, while a conflicting one drops it and reports a change.
        Assignment x = new Assignment(candidates(a, b), Formula.of(a));
        assertSame(x, x.and(Formula.of(a)));
        assertFalse(x.takeChanged());
        assertTrue(x.toString().endsWith("Alpha"));
        assertSame(x, x.and(Formula.of(b)));
        assertTrue(x.takeChanged());
        assertFalse(x.toString().endsWith("Alpha"));
    }
}
