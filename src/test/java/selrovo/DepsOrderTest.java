/*
 * Builds DependencyResolver graphs from the bytecode of small methods and checks the node layout
 * and the orders from sortNodes and sortNodesWithCycles. Each node reaches its successors through
 * dependency(i) and getEdges and lists its predecessors in dependents, and the tests check that
 * the two views agree. Every order must be topological except along a back edge into an ancestor.
 * The Flow methods cover a branch, a loop, an exception handler, a loop entered at its head, and
 * both switch forms.
 */
package selrovo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class DepsOrderTest {
    static class Flow {
        static int branch(int x) {
            int y;
            if (x > 0) {
                y = 1;
            } else {
                y = 2;
            }
            return y;
        }

        static int loop(int n) {
            int s = 0;
            for (int i = 0; i < n; i++) {
                s += i;
            }
            return s;
        }

        static int guarded(String s) {
            try {
                return Integer.parseInt(s);
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        static int countDown(int n) {
            while (n > 10) n -= 3;
            return n;
        }

        static int dense(int k) {
            switch (k) {
                case 1: return 10;
                case 2: return 20;
                case 3: return 30;
                default: return 0;
            }
        }

        /**
         * Case values this far apart compile to a lookupswitch, while dense's adjacent values
         * compile to a tableswitch, so both switch forms are covered.
         */
        static int sparse(int k) {
            switch (k) {
                case 1: return 10;
                case 100: return 20;
                case 10000: return 30;
                default: return 0;
            }
        }
    }

    /**
     * An abstract method has no code, so its graph is empty.
     */
    abstract static class Shape {
        abstract int area();
    }

    private static final String[] NAMES = {"branch", "loop", "guarded", "dense", "sparse"};

    /**
     * When code is given, it replaces the method's bytecode before the resolver reads it, so
     * hand-built byte sequences can be graphed.
     */
    private static DependencyResolver resolver(Class c, String name, byte... code) throws Exception {
        Module module = new ClassData().get(c.getName());
        for (Object m : module.getDefinition().getMethods()) {
            if (((MemberDescriptor) m).getName().equals(name)) {
                if (code.length > 0) ((MemberDescriptor) m).getCodeAttribute().code = code;
                return new DependencyResolver(new Source(module, (MemberDescriptor) m));
            }
        }
        throw new AssertionError(name);
    }

    private static void assertTopological(DependencyResolver r, OrderNode[] order) {
        DependencyNode[] nodes = r.getNodes();
        assertEquals(nodes.length, order.length);
        int[] pos = new int[nodes.length];
        for (int i = 0; i < order.length; i++) {
            // pos maps a node index to its place in the order. Every post number must already be
            // set.
            pos[order[i].node.index] = i;
            assertTrue(order[i].post >= 0);
        }
        // The entry node must come first.
        assertSame(nodes[0], order[0].node);
        for (int i = 0; i < order.length; i++) {
            for (DependencyNode p : order[i].node.dependents) {
                // This walks up the parent chain from the predecessor's order node. Reaching the
                // current node means the predecessor sits below it, so the link is a back edge;
                // otherwise the predecessor must appear earlier in the order.
                OrderNode a = order[pos[p.index]];
                while (a != null && a != order[i]) a = a.parent;
                assertTrue(a != null || pos[p.index] < i);
            }
        }
    }

    @Test
    void sortsBranchLoopAndHandlerMethods() throws Exception {
        for (String name : NAMES) {
            DependencyResolver r = resolver(Flow.class, name);
            assertTopological(r, r.sortNodes());
            assertTopological(r, r.sortNodesWithCycles());
        }
    }

    @Test
    void sortsWithTheEntryOnACycle() throws Exception {
        DependencyResolver r = resolver(Flow.class, "countDown");
        // The hand-written code below puts the entry itself on a cycle, through the jump back to
        // offset 0.
        assertTopological(r, r.sortNodesWithCycles());
        // 0: ifeq 16; 4: goto 13; 7: iinc, goto 0; 13: goto 7; 16: ireturn
        r = resolver(Flow.class, "countDown", new byte[] {26, (byte) 153, 0, 15, (byte) 167, 0, 9, (byte) 132, 0, -1,
            (byte) 167, -1, -10, (byte) 167, -1, -6, 26, (byte) 172});
        assertTopological(r, r.sortNodesWithCycles());
    }

    @Test
    void dependentsListEveryPredecessor() throws Exception {
        for (String name : NAMES) {
            DependencyNode[] nodes = resolver(Flow.class, name).getNodes();
            int links = 0;
            int incoming = 0;
            for (DependencyNode n : nodes) {
                // incoming counts predecessor links, and links counts outgoing ones from both
                // dependencies and edges. Each outgoing link must be mirrored in its target's
                // dependents, and the totals must match, so no predecessor is listed without a
                // link.
                incoming += n.dependents.length;
                List preds = Arrays.asList(n.dependents);
                for (int i = 0; i < n.dependencyCount(); i++, links++) {
                    assertTrue(Arrays.asList(n.dependency(i).dependents).contains(n));
                }
                for (DependencyEdge e : n.getEdges()) {
                    links++;
                    assertTrue(Arrays.asList(DependencyEdge.getTarget(e).dependents).contains(n));
                }
                assertFalse(preds.contains(null));
            }
            assertEquals(links, incoming);
        }
    }

    @Test
    void shapesOfBranchLoopAndHandler() throws Exception {
        DependencyNode[] branch = resolver(Flow.class, "branch").getNodes();
        // The four nodes are the test, the two arms and the join. The join comes last and has both
        // arms as predecessors.
        assertEquals(4, branch.length);
        assertEquals(2, branch[3].dependents.length);

        DependencyNode[] loop = resolver(Flow.class, "loop").getNodes();
        boolean backEdge = false;
        for (DependencyNode n : loop) {
            for (DependencyNode p : n.dependents) {
                // A predecessor starting at or after its successor marks the loop's back edge.
                backEdge |= p.start >= n.start;
            }
        }
        assertTrue(backEdge);

        DependencyNode[] guarded = resolver(Flow.class, "guarded").getNodes();
        // The first edge of the entry node leads to the catch handler. The handler has no
        // dependencies because it ends in a return, and the entry has no predecessors.
        DependencyNode handler = DependencyEdge.getTarget(guarded[0].getEdges()[0]);
        assertEquals(0, handler.dependencyCount());
        assertEquals(0, guarded[0].dependents.length);

        for (String name : new String[] {"dense", "sparse"}) {
            DependencyNode[] nodes = resolver(Flow.class, name).getNodes();
            // The switch node, three case returns and the default make five nodes. Each of the
            // four others has the switch as its only predecessor.
            assertEquals(5, nodes.length);
            assertEquals(4, nodes[0].dependencyCount());
            for (int i = 1; i < 5; i++) {
                assertArrayEquals(new DependencyNode[] {nodes[0]}, nodes[i].dependents);
            }
        }
    }

    @Test
    void abstractMethodGivesEmptyGraph() throws Exception {
        DependencyResolver r = resolver(Shape.class, "area");
        assertEquals(0, r.getNodes().length);
        // For an empty graph both sorts return null rather than an empty array.
        assertNull(r.sortNodes());
        assertNull(r.sortNodesWithCycles());
    }
}
