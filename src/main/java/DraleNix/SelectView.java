package DraleNix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The statement tree seen as SelectNode: a QueryNode as a plain select, a set operation as a compound one. */
final class SelectView implements SelectNode {
    private static final List<String> AGGREGATES = Arrays.asList("COUNT", "COUNT_DISTINCT", "SUM", "AVG", "MIN", "MAX");
    private final Node node;

    private SelectView(Node node) {
        this.node = node;
    }

    static SelectNode of(ConnectionRequest request) {
        if (request instanceof BinaryNode) {
            return new Compound((BinaryNode) request);
        }
        return request instanceof Node ? new SelectView((Node) request) : null;
    }

    static SelectSource source(Node node) {
        return new SelectSource() {
            public boolean isDerivedTable() {
                return node.getPrimaryQuery() != null && node.getPrimaryQuery().getNode() != null;
            }

            public boolean hasAggregation() {
                for (ColumnReference c : node.getColumns()) {
                    if (c instanceof Locator && c.getName() != null && AGGREGATES.contains(c.getName().toUpperCase())) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    @Override
    public SelectSource getSource() {
        return source(node);
    }

    @Override
    public Iterable<JoinClause> getJoins() {
        return new ArrayList<JoinClause>(node.getRelations());
    }

    @Override
    public Condition getWhere() {
        return node.getCondition();
    }

    @Override
    public Iterable<Expression> getGroupBy() {
        return node instanceof TableSelect ? ((TableSelect) node).getGroupBy() : null;
    }

    @Override
    public Iterable<OrderByItem> getOrderBy() {
        List<OrderByItem> items = new ArrayList<OrderByItem>();
        for (Expression e : node.getExpressions()) {
            items.add(new OrderByItem(e));
        }
        return items;
    }

    @Override
    public Expression getLimit() {
        return node.getLimit();
    }

    @Override
    public Expression getOffset() {
        return null;
    }

    private static final class Compound implements CompoundSelect {
        private final BinaryNode node;

        Compound(BinaryNode node) {
            this.node = node;
        }

        @Override
        public Iterable<SelectSource> getSources() {
            List<SelectSource> list = new ArrayList<SelectSource>();
            for (ConnectionRequest side : new ConnectionRequest[] {node.getLeft(), node.getRight()}) {
                list.add(side instanceof Node ? source((Node) side) : null);
            }
            return list;
        }

        @Override
        public Condition getHaving() {
            return null;
        }

        @Override
        public SelectSource getSource() {
            return source(node);
        }

        @Override
        public Iterable<JoinClause> getJoins() {
            return Collections.emptyList();
        }

        @Override
        public Condition getWhere() {
            return null;
        }

        @Override
        public Iterable<Expression> getGroupBy() {
            return null;
        }

        @Override
        public Iterable<OrderByItem> getOrderBy() {
            return Collections.emptyList();
        }

        @Override
        public Expression getLimit() {
            return node.getLimit();
        }

        @Override
        public Expression getOffset() {
            return node instanceof UnionStatement ? ((UnionStatement) node).getOffset() : null;
        }
    }
}
