/*
 * Groups child nodes under one node and passes the initial and final evaluation passes, and result
 * construction, to three subclass hooks. initResult builds the result and stores it, and
 * resolveResult returns it, falling back to defaultResult before the first build. A group counts
 * as complete only when every child reports complete.
 */
package DraleNix;

import java.util.ArrayList;
import java.util.List;

/**
 * Node that keeps a list of child nodes and a lazily built result.
 */
public abstract class AbstractNodeGroup extends AbstractNode {

  AbstractNodeGroup(Locator locator, String alias, NodeSource source) {
    super(alias, source);
    setLocator(locator);
  }

  protected abstract ColumnMeta buildResult(ChunkWrapper chunk) throws Exception;
  protected abstract Outcome performInitial(EvaluationContext context) throws Exception;
  protected abstract Outcome performFinal(EvaluationContext context) throws Exception;

  /**
   * Created on first access, so always read it through getChildren rather than the field.
   */
  private List<Node> children;

  private ColumnMeta result;

  @Override
  protected ColumnMeta resolveResult(int initial, int chunkStartLine) {
    return result != null ? result : defaultResult(initial);
  }

  @Override
  public void replaceChild(Node original, Node replacement) {
    final List<Node> children = getChildren();
    if (original == null) {
      children.add(replacement);
    } else {
      for (int idx = 0; idx < children.size(); idx++) {
        Node elem = children.get(idx);
        if (elem == original) {
          children.set(idx, replacement);
          break;
        }
      }
    }
  }

  @Override
  public List<Node> getChildren() {
    if (children == null) {
      children = new ArrayList<Node>();
    }
    return children;
  }

  @Override
  public boolean isComplete() {
    for (Node child : getChildren()) {
      if (!child.isComplete()) {
        return false;
      }
    }
    return true;
  }

  @Override
  public void initResult(ChunkWrapper wrapper) throws Exception {
    result = buildResult(wrapper);
  }

  @Override
  protected Outcome runInitial( EvaluationContext context ) throws Exception
  {
    return performInitial( context );
  }

  @Override
  public Outcome execute( EvaluationContext context ) throws Exception
  {
    return performFinal( context );
  }
}
