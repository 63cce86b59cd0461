package selrovo;

import java.util.Arrays;

public class OrderNode {
    DependencyNode node;
    OrderNode parent;
    int post = -1;

    OrderNode(DependencyNode node) {
        this.node = node;
    }

    int visit(OrderNode parent, boolean[] done, int start, int[] positions, EntryTable cb) {
        done[node.index] = true;
        this.parent = parent;
        Slot[] refs = cb.getReferences(this);
        for (int i = 0; i < refs.length; i++) {
            OrderNode c = cb.findEntry(refs[i]);
            if (!done[c.node.index]) {
                start = c.visit(this, done, start, positions, cb);
            }
        }
        post = start;
        positions[start] = node.index;
        return start + 1;
    }

    boolean next(boolean[] done, int[] positions, EntryTable cb) {
        return false;
    }

    int count() {
        return node.dependents.length;
    }

    static OrderNode pending(OrderNode n) {
        return n;
    }

    static void finish(OrderNode[] a) {
        Arrays.sort(a, (x, y) -> y.post - x.post);
    }
}
