/*
 * Builds a dependency graph from a module and member descriptor and produces orderings of its
 * nodes. The constructor gets the nodes from NodeBuilder, numbers them, and fills each node's
 * dependents array as the reverse of its dependencies and edge targets. Results come from
 * ResultBuilder only on the first getResult call. The two sort methods wrap the nodes in OrderNode
 * objects and drive repeated visit and next passes through a callback.
 */
package selrovo;

public class DependencyResolver
{
  private Module root;
  private MemberDescriptor context;
  private DependencyNode[] nodes;
  private ResolvedItem[] results;

  public DependencyResolver(Source source) throws FrameException
  {
    this(source.getModule(), source.getDescriptor());
  }

  public DependencyResolver(Module module, MemberDescriptor descriptor)
      throws FrameException
  {
    this.root = module;
    this.context = descriptor;

    NodeBuilder nodeBuilder = new NodeBuilder(this);

    // Results start null so that getResult builds them on first use rather than during
    // construction.
    this.results = null;
    this.nodes = nodeBuilder.build(descriptor);

    // A null build becomes an empty array, so later loops run zero times and both sort methods
    // return null.
    if (nodes == null)
    {
      nodes = new DependencyNode[0];
    }

    final int nodeCount = nodes.length;

    int[] dependentCounts = new int[nodeCount];

    for (int nodeIdx = 0; nodeIdx < nodeCount; ++nodeIdx)
    {
      DependencyNode node = nodes[nodeIdx];
      // The index lets dependentCounts and the done and positions arrays address this node by
      // position.
      node.index = nodeIdx;
      // dependentCount() must equal the number of times this node is named as a dependency or edge
      // target by other nodes, because the next loop writes exactly that many entries.
      node.dependents = new DependencyNode[node.dependentCount()];
      dependentCounts[nodeIdx] = 0;
    }

    // Register each node as a dependent of every node it refers to.
    for (int nodeIdx = 0; nodeIdx < nodeCount; ++nodeIdx)
    {
      DependencyNode node = nodes[nodeIdx];

      for (int depIdx = 0; depIdx < node.dependencyCount(); ++depIdx)
      {
        DependencyNode depNode = node.dependency(depIdx);
        // dependentCounts holds the next free slot per node; if nodes 0 and 2 both depend on node
        // 1, node 1's dependents become [node0, node2] in node order.
        depNode.dependents[dependentCounts[depNode.index]++] = node;
      }

      DependencyEdge[] edges = node.getEdges();

      for (int edgeIdx = 0; edgeIdx < edges.length; ++edgeIdx)
      {
        // Edge targets are recorded as dependents the same way as direct dependencies.
        DependencyNode depNode = DependencyEdge.getTarget(edges[edgeIdx]);
        depNode.dependents[dependentCounts[depNode.index]++] = node;
      }
    }
  }

  public DependencyNode[] getNodes()
  {
    return nodes;
  }

  /**
   * Builds the results on first use and returns the one at the given index.
   */
  public ResolvedItem getResult(int index) throws FrameException
  {
    // The build happens once; an out-of-range index throws ArrayIndexOutOfBoundsException.
    if (null == results)
    {
      ResultBuilder builder = new ResultBuilder();

      this.results = builder.build(root, context);
    }

    return results[index];
  }

  public OrderNode[] sortNodes()
  {
    final int count = nodes.length;

    if (count == 0)
    {
      return null;
    }

    OrderNode[] result = new OrderNode[count];
    final boolean[] done = new boolean[count];
    final int[] positions = new int[count];

    for (int nodeIdx = 0; nodeIdx < nodes.length; ++nodeIdx)
    {
      result[nodeIdx] = new OrderNode(nodes[nodeIdx]);
      done[nodeIdx] = false;
    }

    OrderCallback callback = new OrderCallback(this, result);
    // This ordering starts a single traversal from node 0 with position 0.
    result[0].visit(null, done, 0, positions, callback);

    do
    {
      // The done flags are cleared before each next pass so every pass can revisit all nodes; the
      // loop ends when next returns false.
      for (int nodeIdx = 0; nodeIdx < nodes.length; ++nodeIdx)
      {
        done[nodeIdx] = false;
      }
    }
    while (result[0].next(done, positions, callback));

    OrderNode.finish(result);
    return result;
  }

  public OrderNode[] sortNodesWithCycles()
  {
    final int count = nodes.length;
    if (count == 0)
    {
      return null;
    }

    OrderNode[] result = new OrderNode[count];
    final boolean[] done = new boolean[count];
    final int[] positions = new int[count];

    for (int nodeIdx = 0; nodeIdx < nodes.length; ++nodeIdx)
    {
      result[nodeIdx] = new OrderNode(nodes[nodeIdx]);
      done[nodeIdx] = false;
    }

    CycleCallback callback = new CycleCallback(this, result);
    // Each visit's return value becomes the next visit's start, so traversals from several roots
    // continue one shared sequence.
    int start = 0;

    // Start from every node that has nothing pending.
    for (int nodeIdx = 0; nodeIdx < nodes.length; ++nodeIdx)
    {
      // Nodes with no pending count act as roots; each one is visited once.
      if (0 == OrderNode.pending(result[nodeIdx]).count())
      {
        start = result[nodeIdx].visit(null, done, start, positions, callback);
      }
    }

    boolean doMore = false;

    do
    {
      for (int nodeIdx = 0; nodeIdx < nodes.length; ++nodeIdx)
      {
        done[nodeIdx] = false;
      }

      doMore = false;

      // Every root gets a next call in each pass, and another pass runs while any of them returns
      // true.
      for (int nodeIdx = 0; nodeIdx < nodes.length; ++nodeIdx)
      {
        if ((0 == OrderNode.pending(result[nodeIdx]).count())
            && result[nodeIdx].next(done, positions, callback))
        {
          doMore = true;
        }
      }
    }
    while (doMore);

    OrderNode.finish(result);
    return result;
  }

  static MemberDescriptor getContext(DependencyResolver resolver)
  {
    return resolver.context;
  }
}
