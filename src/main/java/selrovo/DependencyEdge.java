/*
 * Wraps a target node; the static getter reads the private target of the edge it is given.
 */
package selrovo;

class DependencyEdge {
    private DependencyNode target;

    DependencyEdge(DependencyNode target) {
        this.target = target;
    }

    static DependencyNode getTarget(DependencyEdge edge) {
        return edge.target;
    }
}
