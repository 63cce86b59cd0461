/*
 * Represents a frame slot whose type is not fixed yet. It collects every type that flows into it
 * and answers queries through valueOf, which gives the resolved value or, before resolution, the
 * first input. register runs a Tarjan-style strongly-connected-component pass over the cells
 * reachable through inputs, so cells that feed each other in a loop get one merged type. Merging
 * keeps matching types, lets null yield to a class type, turns any other mix with a non-class tag
 * into top, and otherwise finds the nearest common superclass, element by element for arrays.
 */
package selrovo;

import java.util.ArrayList;
import java.util.List;

// A stored frame entry whose type is the merge of every type that reaches it;
// register resolves it once all blocks are visited.
class UninitializedType implements Pool {
    /**
     * Every type that reaches this cell; element 0 is the one the cell was created from.
     */
    ArrayList inputs = new ArrayList();
    /**
     * The merged result, null until register resolves the cell's group.
     */
    Pool value;
    /**
     * Discovery number set by register; 0 means the cell has not been visited.
     */
    int index;
    /**
     * The smallest discovery number reachable from this cell while its group is still open.
     */
    int low;
    /**
     * Set by elementOf: the resolved value is then the component of the merged array type.
     */
    boolean element;

    UninitializedType(Pool base) {
        inputs.add(base);
    }

    // The element type read from an array entry, taken from the array's
    // resolved type.
    static Pool elementOf(Pool array) {
        UninitializedType cell = new UninitializedType(array);
        cell.element = true;
        return cell;
    }

    /**
     * A null array yields null; any other input is treated as an ObjectType, and its name, with
     * dots turned into slashes, is passed to typeOf.
     */
    private static Pool component(Pool array) {
        return array instanceof NullType ? array : FrameWriterBase.typeOf(
                ((ObjectType)array).getName().replace('.', '/'), 1);
    }

    void mergeWith(Pool type) {
        inputs.add(type);
    }

    // The resolved type, or the first type that reached the entry.
    static Pool valueOf(Pool type) {
        // Follows chains of cells: a resolved cell gives its value and an unresolved one gives its
        // first input, so before resolution only the first type that arrived is reported.
        while (type instanceof UninitializedType) {
            UninitializedType cell = (UninitializedType)type;
            // An unresolved element cell answers with the component of its array's current type.
            if (cell.value == null && cell.element)
                return component(valueOf((Pool)cell.inputs.get(0)));
            type = cell.value != null ? cell.value : (Pool)cell.inputs.get(0);
        }
        return type;
    }

    public Pool copy() {
        return new UninitializedType(this);
    }

    public boolean isWide() {
        return valueOf(this).isWide();
    }

    public int getTag() {
        return valueOf(this).getTag();
    }

    public int getInfo(ConstantPool cp) {
        return valueOf(this).getInfo(cp);
    }

    public boolean matches(Pool other) {
        return valueOf(this).matches(other);
    }

    // Numbers the entries reached from this one; each group of entries that
    // reach each other gets the merge of the types flowing into the group.
    public int register(ArrayList work, int counter, ClassData context)
            throws ByteCodeException {
        // A nonzero index means the cell was already visited, so it is not walked again.
        if (index != 0)
            return counter;
        index = low = ++counter;
        work.add(this);
        for (int i = 0; i < inputs.size(); i++) {
            if (inputs.get(i) instanceof UninitializedType) {
                UninitializedType cell = (UninitializedType)inputs.get(i);
                counter = cell.register(work, counter, context);
                // Only open cells pull low down; a cell that already has a value belongs to a
                // finished group.
                if (cell.value == null && cell.low < low)
                    low = cell.low;
            }
        }
        // This cell is the root of its group: it and every cell pushed after it form one cycle
        // set.
        if (low == index) {
            List group = work.subList(work.lastIndexOf(this), work.size());
            Pool result = null;
            for (int i = 0; i < group.size(); i++) {
                ArrayList list = ((UninitializedType)group.get(i)).inputs;
                for (int j = 0; j < list.size(); j++) {
                    Pool type = (Pool)list.get(j);
                    // A cell input contributes its resolved value; open members of this group
                    // still have null and are skipped.
                    if (type instanceof UninitializedType)
                        type = ((UninitializedType)type).value;
                    if (type != null)
                        result = result == null ? type : merge(result, type, context);
                }
            }
            // The root's element flag decides whether the group's merged result is turned into its
            // component.
            if (element)
                result = component(result);
            for (int i = 0; i < group.size(); i++)
                ((UninitializedType)group.get(i)).value = result;
            // Clearing the sublist removes the group from work and leaves earlier open cells for
            // their own roots.
            group.clear();
        }
        return counter;
    }

    private static Pool merge(Pool a, Pool b, ClassData context)
            throws ByteCodeException {
        // Example: int and float differ in sort and tag, so the result is top. Two class types,
        // both with tag 7, meet at their common superclass.
        if (a.matches(b))
            return a;
        if (a instanceof NullType && b.getTag() == 7)
            return b;
        if (b instanceof NullType && a.getTag() == 7)
            return a;
        if (a.getTag() != 7 || b.getTag() != 7)
            return FrameWriterBase.top;
        return new ObjectType(commonClass(((ObjectType)a).getName(),
                ((ObjectType)b).getName(), context));
    }

    private static String commonClass(String a, String b, ClassData context)
            throws ByteCodeException {
        // Arrays meet element by element only when both hold references or arrays. A primitive
        // array, or an array against a non-array, gives java.lang.Object.
        if (a.startsWith("[") || b.startsWith("[")) {
            if (!a.startsWith("[L") && !a.startsWith("[[")
                    || !b.startsWith("[L") && !b.startsWith("[["))
                return "java.lang.Object";
            String common = commonClass(componentOf(a), componentOf(b), context);
            return common.startsWith("[") ? "[" + common : "[L" + common + ";";
        }
        ArrayList chain = new ArrayList();
        // a's whole superclass chain is collected first; b's chain is then walked upward until it
        // meets a name in that list, which is the first shared ancestor.
        for (Module m = context.get(a); m != null; m = m.getSuperclass())
            chain.add(m.getName());
        Module m = context.get(b);
        while (!chain.contains(m.getName()))
            m = m.getSuperclass();
        return m.getName();
    }

    static String componentOf(String array) {
        return array.startsWith("[L") ? array.substring(2, array.length() - 1)
                : array.substring(1);
    }
}
