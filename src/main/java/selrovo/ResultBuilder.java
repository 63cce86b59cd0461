/*
 * Turns a member's basic blocks into pairs of start and end offsets, returning an empty array when
 * the member has no Code attribute.
 */
package selrovo;

class ResultBuilder {
    ResolvedItem[] build(Module module, MemberDescriptor descriptor) throws FrameException {
        DependencyNode[] nodes = new NodeBuilder(null).build(descriptor);
        if (null == nodes) {
            return new ResolvedItem[0];
        }
        ResolvedItem[] items = new ResolvedItem[nodes.length];
        for (int i = 0; i < nodes.length; i++) {
            items[i] = new ResolvedItem(nodes[i].start, nodes[i].end);
        }
        return items;
    }
}
