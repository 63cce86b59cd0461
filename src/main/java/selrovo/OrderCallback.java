/*
 * Supplies an ordering walk with each node's references: its dependencies first, then its edge
 * targets. getDependencies returns the node's dependents array as it is.
 */
package selrovo;

class OrderCallback extends EntryTable {
    OrderCallback(DependencyResolver resolver, OrderNode[] entries) {
        super(entries);
    }

    Slot[] getReferences(OrderNode n) {
        DependencyNode node = n.node;
        DependencyEdge[] edges = node.getEdges();
        Slot[] refs = new Slot[node.dependencyCount() + edges.length];
        for (int i = 0; i < node.dependencyCount(); i++) {
            refs[i] = node.dependency(i);
        }
        for (int i = 0; i < edges.length; i++) {
            refs[node.dependencyCount() + i] = DependencyEdge.getTarget(edges[i]);
        }
        return refs;
    }

    Slot[] getDependencies(OrderNode n) {
        return n.node.dependents;
    }
}
