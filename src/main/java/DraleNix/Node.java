package DraleNix;

/** A SELECT statement: FROM table, select list, WHERE, parameters, limit. QueryNode is the full form. */
public class Node extends ConnectionRequest implements SyntaxNode, StatementNode {
    protected int m_nodeId;
    protected ObjectList<Constant> m_parameters = new ObjectList<Constant>();
    protected SqlQuery m_primaryQuery;
    protected String m_primaryQueryName;
    protected Expression m_limit;
    protected Expression m_columnCount;
    protected boolean m_isOptional;
    protected Iterable<SqlQuery> m_joinQueries;
    boolean direct;

    public Node(NodeFactory nodeFactory) {
        super(nodeFactory);
    }

    public Node(SqlQuery table, ObjectList columns) {
        super((CommandFactory) null);
        setTable(table);
        setColumns(columns);
    }

    @Override
    public NodeType getType() {
        return NodeType.STATEMENT;
    }

    @Override
    public void accept(ExpressionVisitor visitor) throws Exception {
        visitor.visit(this);
    }

    @Override
    public SqlQuery getTable() { return getPrimaryQuery(); }
    @Override
    public void setTable(SqlQuery table) { setPrimaryQuery(table); }
    public SqlQuery getTableRef() { return getTable(); }
    public String getTableName() { return getTable() == null ? null : getTable().getName(); }
    public boolean isDirect() { return direct; }

    public SqlQuery getPrimaryQuery() { return m_primaryQuery; }

    public void setPrimaryQuery(SqlQuery query) {
        m_primaryQuery = query;
        m_primaryQueryName = query == null ? null : query.getName();
    }

    public Condition getCondition() { return null; }
    public void setCondition(Condition condition) { }

    public void addCondition(Condition condition) {
        setCondition(getCondition() == null ? condition : new CompositeCondition(getCondition(), LogicalOperator.And, condition));
    }

    @Override
    public Expression getWhereCondition() { return getCondition(); }

    public ObjectList<Constant> getParameters() { return m_parameters; }
    public Expression getLimit() { return m_limit; }
    public ObjectList<ColumnReference> getTargetList() { return getColumns(); }
    public boolean isOptional() { return m_isOptional; }

    public boolean isEnabled() { return false; }
    public void setEnabled(boolean value) { }
    public boolean isDistinct() { return false; }
    public ObjectList<Expression> getExpressions() { return new ObjectList<Expression>(); }
    public ObjectList<RfcTableParam> getTableParams() { return new ObjectList<RfcTableParam>(); }
    public void setTableParams(ObjectList<RfcTableParam> params) { }
    public ObjectList<QueryRelation> getRelations() { return new ObjectList<QueryRelation>(); }
    public boolean isValid() { return true; }
    public boolean isComplete() { return true; }
    public String getSourceTable() { return getTableName() == null ? "" : getTableName(); }
    public boolean needsRewrite() {
        for (ColumnReference c : getColumns()) {
            if (c instanceof WildcardColumn) {
                return true;
            }
        }
        return false;
    }

    /** Whether the SELECT joins other tables; getColumnNodes lists them. */
    @Override
    public boolean hasNode() { return !getRelations().isEmpty(); }

    public ObjectList<ColumnItem> getColumnNodes() {
        ObjectList<ColumnItem> items = new ObjectList<ColumnItem>();
        items.addAll(getRelations());
        return items;
    }

    /** The FROM table when no name is given, else the table of that name or alias (FROM or JOIN). */
    @Override
    public SqlQuery findTable(String name) {
        return name == null ? getPrimaryQuery() : findQuery(name);
    }

    /** The FROM table named or aliased identifier, or a JOIN table so named. */
    public SqlQuery findQuery(String identifier) {
        if (m_primaryQuery != null && (StringUtil.equalNames(identifier, m_primaryQuery.getName())
                || StringUtil.equalNames(identifier, m_primaryQuery.getAlias()))) {
            return m_primaryQuery;
        }
        if (m_joinQueries != null) {
            for (SqlQuery q : m_joinQueries) {
                if (StringUtil.equalNames(identifier, q.getName()) || StringUtil.equalNames(identifier, q.getAlias())) {
                    return q;
                }
            }
        }
        return null;
    }

    @Override
    public Object clone() {
        Node c = new Node((NodeFactory) null);
        c.copyFrom(this);
        return c;
    }

    @Override
    protected void copyFrom(ConnectionRequest source) {
        super.copyFrom(source);
        if (source instanceof Node) {
            Node n = (Node) source;
            m_nodeId = n.m_nodeId;
            m_parameters = n.m_parameters;
            m_primaryQuery = n.m_primaryQuery;
            m_primaryQueryName = n.m_primaryQueryName;
            m_limit = n.m_limit;
            m_columnCount = n.m_columnCount;
            m_isOptional = n.m_isOptional;
            m_joinQueries = n.m_joinQueries;
            direct = n.direct;
        }
    }

    /** The WHERE condition; the rows skipped (OFFSET) and taken (LIMIT, 0: all) of a table read. */
    public Expression getWhere() { return getCondition(); }
    public int getRowOffset() { return 0; }
    public int getRowLimit() { return 0; }
}
