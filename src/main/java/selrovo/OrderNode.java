package selrovo;

import java.util.Arrays;

public class OrderNode {
    public DependencyNode node;
    OrderNode parent;
    int post = -1;
    int first;

    OrderNode(DependencyNode node) {
        this.node = node;
    }

    /**
     * Marks the node done, recurses into each reference not yet done, then takes the next free
     * position, so every successor is numbered before this node.
     */
    int visit(OrderNode parent, boolean[] done, int start, int[] positions, EntryTable callback) {
        done[node.index] = true;
        this.parent = parent;
        first = start;
        Slot[] refs = callback.getReferences(this);
        for (int i = 0; i < refs.length; i++) {
            OrderNode c = callback.findEntry(refs[i]);
            if (!done[c.node.index]) {
                start = c.visit(this, done, start, positions, callback);
            }
        }
        post = start;
        positions[start] = node.index;
        return start + 1;
    }

    boolean next(boolean[] done, int[] positions, EntryTable callback) {
        // Re-walks from the same first position and reports whether any position changed.
        int[] last = positions.clone();
        visit(parent, done, first, positions, callback);
        return !Arrays.equals(last, positions);
    }

    int count() {
        // Zero for the node with index 0; otherwise the number of dependents, but at least 1.
        return node.index == 0 ? 0 : Math.max(1, node.dependents.length);
    }

    static OrderNode pending(OrderNode n) {
        return n;
    }

    static void finish(OrderNode[] a) {
        // Sorts by descending post number, which gives reverse post-order.
        Arrays.sort(a, (x, y) -> y.post - x.post);
    }
}
