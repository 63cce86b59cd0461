/*
 * Graph node in which link records a dependency and addEdge records an edge; both raise the other
 * node's count, so dependentCount tells how many links and edges point at this node, while
 * dependencyCount counts only this node's outgoing links.
 */
package selrovo;

import java.util.ArrayList;

public class DependencyNode implements Slot {
    public int index;
    DependencyNode[] dependents;
    int start;
    int end;
    private ArrayList links = new ArrayList();
    private ArrayList edges = new ArrayList();
    private int count;

    DependencyNode(int start) {
        this.start = start;
    }

    void link(DependencyNode n) {
        links.add(n);
        n.count++;
    }

    void addEdge(DependencyNode n) {
        edges.add(new DependencyEdge(n));
        n.count++;
    }

    int dependentCount() {
        return count;
    }

    int dependencyCount() {
        return links.size();
    }

    DependencyNode dependency(int i) {
        return (DependencyNode)links.get(i);
    }

    DependencyEdge[] getEdges() {
        return (DependencyEdge[])edges.toArray(new DependencyEdge[edges.size()]);
    }
}
