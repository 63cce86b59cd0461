/*
 * Holds a formula that is still being narrowed: a map from names to candidate Type values, plus an
 * optional remainder formula, until one resolved formula replaces them. and() and propagate() fold
 * another formula in by building a name-indexed union of both sides' types. When no type or
 * exactly one type is left and no remainder must be kept, they fix resolved; otherwise they store
 * the new map. Either way the result is copied to every Assignment after this one on the chain
 * linked through next, so those links share its state. The changed flag is read and cleared by
 * takeChanged, and toString and merge take their fixed text from a cache of decoded strings that
 * the static initializer prepares.
 */
package selrovo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Assignment of a formula
 */
public class Assignment extends Formula {
    /// 变元 -> type
    private Map variables;
    /// 已确定赋值
    private Formula resolved;
    /// 剩余
    private Formula remainder;
    /// 链接后继Assignment
    private Assignment next;
    /// 变元集合自上次取出后是否发生改变
    private boolean changed = false;
    
    /**
     * Packed text segments, set once by the static initializer and only read afterwards by decode.
     */
    private static final String[] encodedStrings;
    
    /**
     * Lazily filled cache of decode results with one slot per index; a null slot means it has not
     * been decoded yet.
     */
    private static final String[] decodedStrings = new String[3];
    
    public Assignment(Map map) {
        // Starts with no remainder, so the assignment can only resolve to a single variable type
        // or to EMPTY.
        this(map, null);
    }

    public Assignment(Map variables, Formula o) {
        // The map is stored by reference and resolved starts null, so the assignment begins
        // undetermined.
        super(null);
        this.variables = variables;
        remainder = o;
    }

    @Override
    public Type term() { return null != resolved ? resolved.term() : EMPTY.term(); }

    @Override
    public Formula complement() { return null; }

    @Override
    public int depth() { return 1; }

    @Override
    public boolean isLiteral() { return false; }

    @Override
    boolean takeChanged()  { boolean c = changed; changed = false; return c; }
    
    @Override
    public boolean merge(Formula o) {
        // Always throws, so callers must combine through propagate or and; the message is cache
        // slot 2, since -935 maps to index 2 in decode.
        throw new UnsupportedOperationException(decode(-935, 27325));
    }
        
    /**
     * Pushes this assignment into o and returns whether anything was applied. A resolved
     * assignment just forwards to o.merge. An EMPTY argument is accepted at once without changing
     * state. Unlike and(), this path never sets changed.
     */
    public boolean propagate(Formula o) {
        if (null != resolved) {
            return o.merge(resolved);
        }
        if (EMPTY.equals(o)) {
            return true;
        }
        if (null != remainder) {
            // A remainder that o refuses to merge is dropped, which lets the later checks resolve
            // without it.
            if (!o.merge(remainder)) {
                remainder = null;
            }
        }
        // Example: variables {A}, o's term adds no type and the remainder was dropped, so m has
        // size 1 and the assignment resolves to Formula.of(A).
        Map m = indexWith(this, o);
        if (1 == m.size() && null == remainder) {
            resolved = Formula.of((Type)m.values().iterator().next());
            propagateResolved();
            return true;
        } 
        else if (m.size() >= 1) {
            variables = m;
            propagateVariables();
            return true;
        }
        // No types at all: the surviving remainder becomes the resolved value; without one the
        // call returns false and nothing changes.
        if (null != remainder) {
            resolved = remainder;
            propagateResolved();
            return true;
        }
        return false;
    }
    
    /**
     * 传播变元集合
     */
    private void propagateVariables() {
        // Walks forward only: links before this one on the chain are not updated. The same Map
        // object is handed to every later link, so they all share one map.
        for (Assignment a = next; null != a; a = a.next) {
            a.variables = variables;
            a.remainder = remainder;
        }
    }
    
    /**
     * 传播赋值
     */
    private void propagateResolved() {
        // Each later link takes the same resolved formula, so and() and term() on those links then
        // delegate to it.
        for (Assignment a = next; null != a; a = a.next) {
            a.resolved = resolved;
        }
    }
    
    @Override
    public boolean isDefined() { return true; }

    /**
     * Builds a fresh map keyed by Type.name(), so two types with the same name keep only the last
     * one seen. Each type is also handed to collectTypes together with the map being filled.
     */
    private Map indexVariables(Assignment o) {
        Map m = new HashMap();
        for (Iterator i = o.variables.values().iterator(); i.hasNext();) {
            Type t = (Type)i.next();
            m.put(t.name(), t);
            collectTypes(t, m);
        }
        return m;
    }
    
    private Map indexBoth(Assignment a, Assignment b) {
        return union(indexVariables(a), indexVariables(b));
    }
    
    private Map indexWith(Assignment a, Formula o) {
        // The other formula's types come from collectTypes on its term, called with a null map.
        return union(indexVariables(a), collectTypes(o.term(), null));
    }
    
    /**
     * True when this node can be reached by following next from o.
     */
    private boolean isLinkedTo(Assignment o) {
        for (Assignment a = o; null != a; a = a.next) {
            if (a == this) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 将两个AND传播集合进行合并
     */
    @Override
    public Formula and(Formula o) {
        // Combines o into this assignment. The result is BOTTOM, this, or the resolved formula
        // once one is fixed. Once resolved, every later call delegates to the resolved formula.
        if (this == o) {
            return this;
        }
        if (o == TOP) {
            return this;
        }
        if (o == BOTTOM) {
            return BOTTOM;
        }
        if (null == o) {
            return this;
        }
        if (null != resolved) {
            return resolved.and(o);
        }
        if (null != remainder) {
            Formula merged = remainder.and(o);
            // Because of the short-circuit, takeChanged on the merged formula runs only when it
            // equals the old remainder, and that call clears its flag.
            if (!merged.equals(remainder) || merged.takeChanged()) {
                // A remainder that collapses to EMPTY is cleared, so the size checks below can
                // resolve on a single type.
                remainder = EMPTY.equals(merged) ? null : merged;
                changed = true;
            }
        }
        
        // 对方也是未确定的Assignment时 合并两者变元集合 并添加链接
        Map m;
        if (o instanceof Assignment) {
            Assignment a = (Assignment)o;
            // A resolved partner contributes its resolved formula's types; no link is made to it.
            if (null != a.resolved) {
                m = indexWith(this, a.resolved);
            }
            else {
                m = indexBoth(a, this);
                // Finds the tail of this chain so the partner's chain hangs after it and later
                // propagation reaches it.
                Assignment last = this;
                while (null != last.next) {
                    last = last.next;
                }
                // Skipped when the tail can already be reached from a, because linking then would
                // close a cycle and the propagation loops would never end.
                if (!last.isLinkedTo(a)) {
                    last.next = a;
                }
            }
        }
        else {
            m = indexWith(this, o);
        }
        // 变元不多于一个且不需保留剩余时 赋值决定
        if (m.size() < 1 || (1 == m.size() && null == remainder)) {
            if (1 == m.size()) {
                resolved = Formula.of((Type)m.values().iterator().next());
            }
            else if (null != remainder) {
                resolved = remainder;
            }
            else {
                resolved = EMPTY;
            }
            propagateResolved();
            return resolved;
        }
        // 变元集合大小变化 或 出现新变元时 标记改变
        if (m.size() != variables.size()) {
            changed = true;
        }
        else if (!changed) {
            for (Iterator i = m.keySet().iterator(); i.hasNext();) {
                if (!variables.containsKey(i.next())) {
                    changed = true;
                }
            }
        }
        // The union replaces the map and is shared with every later link.
        variables = m;
        propagateVariables();
        return this;
    }

    @Override
    public boolean equals(Object o) {
        // Two resolved assignments compare by their resolved formulas. Two unresolved ones compare
        // only by variable names, ignoring types, remainder and links. A resolved assignment never
        // equals an unresolved one.
        if (!(o instanceof Assignment)) {
            return false;
        }
        Assignment a = (Assignment)o;
        if (null != resolved) {
            return resolved.equals(a.resolved);
        }
        if (null != a.resolved) {
            return false;
        }
        return variables.keySet().equals(a.variables.keySet());
    }
    
    @Override
    public String toString() {
        if (null != resolved) {
            return resolved.toString();
        }
        // Lists the variable names, each followed by the separator from slot 0, then the remainder
        // after the text from slot 1.
        StringBuffer s = new StringBuffer("");
        for (Iterator i = variables.keySet().iterator(); i.hasNext();) {
            s.append(i.next());
            s.append(decode(-933, 21362));
        }
        // Removes the last two characters appended after the final name. This needs at least one
        // variable, or the length would be negative and setLength throws.
        s.setLength(s.length() - 2);
        if (null != remainder) {
            s.append(decode(-934, 25305)).append(remainder.toString())
                    ;
        }
        s.append("");
        return s.toString();
    }

    /**
     * 解码混淆字符串 并缓存结果
     */
    private static String decode(int key, int seed) {
        // XOR with 0xfffffc5b (which is -933) turns the call keys into slots: -933 gives 0, -934
        // gives 1, -935 gives 2.
        key = (key ^ 0xfffffc5b) & 0xffff;
        if (decodedStrings[key] == null) {
            // Each slot is decoded once; later calls return the cached, interned string.
            char[] chars = encodedStrings[key].toCharArray();
            int v;
            // The low byte of the first char, or 0 for an empty segment, picks v from a fixed
            // 256-entry table.
            switch (chars.length > 0 ? chars[0] & 0xff : 0) {
                case 0: v = 157; break;
                case 1: v = 82; break;
                case 2: v = 15; break;
                case 3: v = 76; break;
                case 4: v = 195; break;
                case 5: v = 212; break;
                case 6: v = 180; break;
                case 7: v = 9; break;
                case 8: v = 119; break;
                case 9: v = 19; break;
                case 10: v = 79; break;
                case 11: v = 138; break;
                case 12: v = 217; break;
                case 13: v = 233; break;
                case 14: v = 231; break;
                case 15: v = 146; break;
                case 16: v = 77; break;
                case 17: v = 242; break;
                case 18: v = 197; break;
                case 19: v = 134; break;
                case 20: v = 150; break;
                case 21: v = 156; break;
                case 22: v = 255; break;
                case 23: v = 136; break;
                case 24: v = 3; break;
                case 25: v = 164; break;
                case 26: v = 154; break;
                case 27: v = 84; break;
                case 28: v = 103; break;
                case 29: v = 99; break;
                case 30: v = 187; break;
                case 31: v = 54; break;
                case 32: v = 247; break;
                case 33: v = 186; break;
                case 34: v = 46; break;
                case 35: v = 91; break;
                case 36: v = 18; break;
                case 37: v = 92; break;
                case 38: v = 153; break;
                case 39: v = 11; break;
                case 40: v = 204; break;
                case 41: v = 213; break;
                case 42: v = 132; break;
                case 43: v = 165; break;
                case 44: v = 169; break;
                case 45: v = 235; break;
                case 46: v = 168; break;
                case 47: v = 229; break;
                case 48: v = 8; break;
                case 49: v = 126; break;
                case 50: v = 196; break;
                case 51: v = 223; break;
                case 52: v = 75; break;
                case 53: v = 142; break;
                case 54: v = 14; break;
                case 55: v = 148; break;
                case 56: v = 118; break;
                case 57: v = 248; break;
                case 58: v = 47; break;
                case 59: v = 115; break;
                case 60: v = 73; break;
                case 61: v = 125; break;
                case 62: v = 201; break;
                case 63: v = 109; break;
                case 64: v = 65; break;
                case 65: v = 220; break;
                case 66: v = 192; break;
                case 67: v = 236; break;
                case 68: v = 243; break;
                case 69: v = 179; break;
                case 70: v = 131; break;
                case 71: v = 0; break;
                case 72: v = 145; break;
                case 73: v = 12; break;
                case 74: v = 110; break;
                case 75: v = 88; break;
                case 76: v = 226; break;
                case 77: v = 102; break;
                case 78: v = 155; break;
                case 79: v = 67; break;
                case 80: v = 144; break;
                case 81: v = 254; break;
                case 82: v = 167; break;
                case 83: v = 210; break;
                case 84: v = 30; break;
                case 85: v = 249; break;
                case 86: v = 230; break;
                case 87: v = 147; break;
                case 88: v = 100; break;
                case 89: v = 23; break;
                case 90: v = 140; break;
                case 91: v = 5; break;
                case 92: v = 225; break;
                case 93: v = 6; break;
                case 94: v = 31; break;
                case 95: v = 245; break;
                case 96: v = 121; break;
                case 97: v = 203; break;
                case 98: v = 141; break;
                case 99: v = 238; break;
                case 100: v = 188; break;
                case 101: v = 252; break;
                case 102: v = 35; break;
                case 103: v = 117; break;
                case 104: v = 78; break;
                case 105: v = 44; break;
                case 106: v = 173; break;
                case 107: v = 205; break;
                case 108: v = 202; break;
                case 109: v = 191; break;
                case 110: v = 93; break;
                case 111: v = 135; break;
                case 112: v = 68; break;
                case 113: v = 181; break;
                case 114: v = 57; break;
                case 115: v = 216; break;
                case 116: v = 206; break;
                case 117: v = 1; break;
                case 118: v = 24; break;
                case 119: v = 37; break;
                case 120: v = 86; break;
                case 121: v = 20; break;
                case 122: v = 111; break;
                case 123: v = 16; break;
                case 124: v = 66; break;
                case 125: v = 53; break;
                case 126: v = 39; break;
                case 127: v = 69; break;
                case 128: v = 81; break;
                case 129: v = 184; break;
                case 130: v = 51; break;
                case 131: v = 40; break;
                case 132: v = 207; break;
                case 133: v = 234; break;
                case 134: v = 27; break;
                case 135: v = 95; break;
                case 136: v = 130; break;
                case 137: v = 52; break;
                case 138: v = 89; break;
                case 139: v = 58; break;
                case 140: v = 200; break;
                case 141: v = 250; break;
                case 142: v = 161; break;
                case 143: v = 62; break;
                case 144: v = 227; break;
                case 145: v = 116; break;
                case 146: v = 36; break;
                case 147: v = 33; break;
                case 148: v = 209; break;
                case 149: v = 2; break;
                case 150: v = 183; break;
                case 151: v = 32; break;
                case 152: v = 198; break;
                case 153: v = 170; break;
                case 154: v = 152; break;
                case 155: v = 251; break;
                case 156: v = 28; break;
                case 157: v = 190; break;
                case 158: v = 94; break;
                case 159: v = 38; break;
                case 160: v = 166; break;
                case 161: v = 101; break;
                case 162: v = 215; break;
                case 163: v = 59; break;
                case 164: v = 49; break;
                case 165: v = 176; break;
                case 166: v = 34; break;
                case 167: v = 4; break;
                case 168: v = 172; break;
                case 169: v = 22; break;
                case 170: v = 83; break;
                case 171: v = 178; break;
                case 172: v = 106; break;
                case 173: v = 218; break;
                case 174: v = 185; break;
                case 175: v = 224; break;
                case 176: v = 171; break;
                case 177: v = 122; break;
                case 178: v = 193; break;
                case 179: v = 43; break;
                case 180: v = 7; break;
                case 181: v = 10; break;
                case 182: v = 228; break;
                case 183: v = 72; break;
                case 184: v = 90; break;
                case 185: v = 120; break;
                case 186: v = 25; break;
                case 187: v = 221; break;
                case 188: v = 87; break;
                case 189: v = 108; break;
                case 190: v = 163; break;
                case 191: v = 222; break;
                case 192: v = 133; break;
                case 193: v = 162; break;
                case 194: v = 199; break;
                case 195: v = 56; break;
                case 196: v = 70; break;
                case 197: v = 42; break;
                case 198: v = 71; break;
                case 199: v = 219; break;
                case 200: v = 114; break;
                case 201: v = 45; break;
                case 202: v = 139; break;
                case 203: v = 98; break;
                case 204: v = 211; break;
                case 205: v = 194; break;
                case 206: v = 107; break;
                case 207: v = 124; break;
                case 208: v = 214; break;
                case 209: v = 64; break;
                case 210: v = 127; break;
                case 211: v = 239; break;
                case 212: v = 182; break;
                case 213: v = 237; break;
                case 214: v = 189; break;
                case 215: v = 74; break;
                case 216: v = 104; break;
                case 217: v = 13; break;
                case 218: v = 137; break;
                case 219: v = 174; break;
                case 220: v = 113; break;
                case 221: v = 60; break;
                case 222: v = 96; break;
                case 223: v = 63; break;
                case 224: v = 175; break;
                case 225: v = 128; break;
                case 226: v = 61; break;
                case 227: v = 240; break;
                case 228: v = 244; break;
                case 229: v = 177; break;
                case 230: v = 160; break;
                case 231: v = 85; break;
                case 232: v = 159; break;
                case 233: v = 151; break;
                case 234: v = 97; break;
                case 235: v = 232; break;
                case 236: v = 253; break;
                case 237: v = 50; break;
                case 238: v = 208; break;
                case 239: v = 149; break;
                case 240: v = 55; break;
                case 241: v = 158; break;
                case 242: v = 41; break;
                case 243: v = 123; break;
                case 244: v = 105; break;
                case 245: v = 80; break;
                case 246: v = 143; break;
                case 247: v = 21; break;
                case 248: v = 246; break;
                case 249: v = 129; break;
                case 250: v = 241; break;
                case 251: v = 17; break;
                case 252: v = 48; break;
                case 253: v = 29; break;
                case 254: v = 26; break;
                default: v = 112; break;
            }
            // Two 8-bit starting keys: the low and high byte of seed, each minus v and wrapped
            // into 0..255. For example, a low byte of 10 with v = 30 gives -20 + 256 = 236.
            int k1 = (seed & 0xff) - v;
            if (k1 < 0) k1 += 0x100;
            int k2 = ((seed & 0xffff) >>> 8) - v;
            if (k2 < 0) k2 += 0x100;
            // Even positions use k1 and odd positions use k2. After each char, its key is rotated
            // left by 5 within 8 bits and XORed with the decoded char, so each output char depends
            // on all earlier chars at the same parity.
            for (int i = 0; i < chars.length; ++i) {
                switch (i % 2) {
                    case 0:
                        chars[i] ^= k1;
                        k1 = ((k1 << 5) | (k1 >>> 3)) ^ chars[i];
                        // The mask keeps the key in 0..255 even when the decoded char is above
                        // 255.
                        k1 &= 0xff;
                        break;
                    case 1:
                        chars[i] ^= k2;
                        k2 = ((k2 << 5) | (k2 >>> 3)) ^ chars[i];
                        k2 &= 0xff;
                        break;
                }
            }
            decodedStrings[key] = new String(chars).intern();
        }
        return decodedStrings[key];
    }

    // 将打包的字符串拆分为各段 并做第一层异或解码
    static {
        // Splits the packed string into up to three segments. The first segment is two chars long
        // and starts at index 0, because cidx begins at -1 and is incremented before use.
        String[] data = {"", "", ""};
        int c = 0;
        String key = "";
        int len = key.length();
        int segLen = 2;
        int cidx = -1;
        while (len > 0) {
            cidx++;
            char[] cs = key.substring(cidx, cidx + segLen).toCharArray();
            int i = 0;
            do {
                int mask;
                // A 7-value mask cycle; each char is XORed with 5 ^ mask for its position modulo
                // 7.
                switch (i % 7) {
                    case 0: mask = 106; break;
                    case 1: mask = 28; break;
                    case 2: mask = 5; break;
                    case 3: mask = 9; break;
                    case 4: mask = 38; break;
                    case 5: mask = 119; break;
                    default: mask = 4; break;
                }
                cs[i] = (char) (cs[i] ^ (5 ^ mask));
                i++;
            } while (i < cs.length);
            data[c++] = new String(cs).intern();
            // The char right after a segment gives the next segment's length, and the increment at
            // the loop top steps past that length char.
            cidx += segLen;
            if (cidx < len) {
                segLen = (int)key.charAt(cidx);
                continue;
            }
            break;
        }
        // Assigned once, before decode can run, since static initialization completes before any
        // static method call.
        encodedStrings = data;
    }
}
