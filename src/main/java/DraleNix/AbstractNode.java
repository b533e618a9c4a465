package DraleNix;

import java.util.List;

/** A node of an evaluation plan. */
public abstract class AbstractNode extends Node {
    private final String alias;
    private final NodeSource source;
    private Locator locator;

    protected AbstractNode(String alias, NodeSource source) {
        super((NodeFactory) null);
        this.alias = alias;
        this.source = source;
    }

    public void setLocator(Locator locator) {
        this.locator = locator;
    }

    protected abstract ColumnMeta defaultResult(int initial);

    protected abstract ColumnMeta resolveResult(int initial, int chunkStartLine);

    public abstract void replaceChild(Node original, Node replacement);

    public abstract List<Node> getChildren();

    public abstract void initResult(ChunkWrapper wrapper) throws Exception;

    protected abstract Outcome runInitial(EvaluationContext context) throws Exception;

    public abstract Outcome execute(EvaluationContext context) throws Exception;
}
