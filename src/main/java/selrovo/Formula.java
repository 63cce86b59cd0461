/*
 * Formula holding at most one Type term, with three shared sentinels TOP, BOTTOM and EMPTY that
 * have no term. and combines two formulas: TOP is the identity, BOTTOM absorbs the other side, an
 * Assignment operand takes over, and any other mismatch yields EMPTY. merge reports whether that
 * result is neither EMPTY nor BOTTOM, and equality compares term names.
 */
package selrovo;

import java.util.HashMap;
import java.util.Map;

public class Formula {
    public static final Formula TOP = new Formula(null);
    public static final Formula BOTTOM = new Formula(null);
    public static final Formula EMPTY = new Formula(null);

    private Type term;

    Formula(Type term) {
        this.term = term;
    }

    public static Formula of(Type t) {
        return new Formula(t);
    }

    public Type term() { return term; }

    public Formula complement() {
        // Only the two bounds have a complement; every other formula, EMPTY included, gives null.
        return this == TOP ? BOTTOM : this == BOTTOM ? TOP : null;
    }

    public int depth() { return 0; }

    public boolean isLiteral() { return term != null; }

    boolean takeChanged() { return false; }

    public boolean merge(Formula o) {
        Formula f = and(o);
        // Example: of(A).merge(of(B)) gets EMPTY from and, so it returns false, while merge with
        // TOP gets this back and returns true.
        return f != EMPTY && f != BOTTOM;
    }

    public boolean isDefined() { return term != null; }

    public Formula and(Formula o) {
        if (null == o || o == TOP || equals(o)) {
            return this;
        }
        if (this == TOP || o == BOTTOM) {
            return o;
        }
        if (o instanceof Assignment) {
            return o.and(this);
        }
        // Reached only when the operands differ: BOTTOM stays BOTTOM and anything else becomes
        // EMPTY.
        return this == BOTTOM ? BOTTOM : EMPTY;
    }

    static Map union(Map a, Map b) {
        Map m = new HashMap(a);
        m.putAll(b);
        return m;
    }

    static Map collectTypes(Type t, Map m) {
        if (null == m) {
            m = new HashMap();
        }
        if (null != t) {
            m.put(t.name(), t);
        }
        return m;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // A formula without a term equals only itself, which keeps TOP, BOTTOM and EMPTY apart.
        if (!(o instanceof Formula) || null == term) {
            return false;
        }
        Formula f = (Formula)o;
        return null != f.term && term.name().equals(f.term.name());
    }

    public String toString() {
        return null == term ? "" : term.name();
    }
}
