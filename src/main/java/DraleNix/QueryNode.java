package DraleNix;

public class QueryNode extends Node{

	
	private ObjectList<RfcTableParam> tableParams = new ObjectList<RfcTableParam>();
	
	private ObjectList<SqlQuery> queries = new ObjectList<SqlQuery>();
	
	private ObjectList<ColumnReference> columns;
	private ObjectList<QueryRelation> relations = new ObjectList<QueryRelation>();

	private Condition predicate;
	private boolean enabled = false;
	private boolean distinct = false;

	private ObjectList<Expression> expressions = new ObjectList<Expression>();
	private Condition condition;

	public QueryNode(NodeFactory nodeFactory)
	{
		super(nodeFactory);
	}
	public QueryNode(NodeFactory nodeFactory,int id) {
		super(nodeFactory);
		m_nodeId = id;
	}
	public QueryNode(
			ObjectList<ColumnReference> columns, 
			Condition predicate, 
			Condition condition,
			ObjectList<RfcTableParam> tableParams, 
			ObjectList<Expression> expressions,
			boolean distinct,
			ObjectList<SqlQuery> queries, 
			ObjectList<Constant> variables,
			boolean isCorrelated, 
			Expression limit,
			Expression columnCount, 
			boolean isOptional, 
			NodeFactory nodeFactory) {
		super(nodeFactory);
		this.columns = columns;
		this.predicate = predicate;
		this.condition = condition;
		this.tableParams = tableParams;
		this.expressions = expressions;
		this.distinct = distinct;
		this.queries = queries;
		m_parameters = variables;
		m_primaryQuery = queries.get(0);
		this.enabled = isCorrelated;
		m_limit = limit;
		m_columnCount = columnCount;
		m_isOptional = isOptional;
		RelationHelper.collect(relations, m_primaryQuery);
	}
	public QueryNode(
			ObjectList<ColumnReference> columns, 
			Condition predicate, 
			Condition condition,
			ObjectList<RfcTableParam> tableParams, 
			ObjectList<Expression> expressions,
			boolean distinct, 
			SqlQuery query, 
			ObjectList<Constant> variables, 
			boolean isCorrelated, 
			Expression limit, 
			Expression columnCount,
			boolean isOptional,
			NodeFactory nodeFactory
			
			) {
		super(nodeFactory);
		this.columns = columns;
		this.predicate = predicate;
		this.condition = condition;
		this.tableParams = tableParams;
		this.expressions = expressions;
		this.distinct = distinct;
		m_primaryQuery = query;
		queries.add(query);
		m_parameters = variables;
		this.enabled = isCorrelated;
		m_limit = limit;
		m_columnCount = columnCount;
		m_isOptional = isOptional;
		RelationHelper.collect(relations, m_primaryQuery);
}

	@Override
	public void accept(ExpressionVisitor visitor) throws Exception {
		visitor.visit(this);

		// All columns
		for (ColumnReference col : getColumns()) {
			col.accept(visitor);
		}

		// All queries in "FROM".
		for (SqlQuery query : queries) {
			query.accept(visitor);
		}

		// All queries in "JOIN"
		if (m_joinQueries != null) {
			for (SqlQuery query : m_joinQueries) {
				query.accept(visitor);
			}
		}
		// Outer condition
		if (predicate != null)
			predicate.accept(visitor);
		// Condition
		if (condition != null)
			condition.accept(visitor);
	}

	@Override
	public ObjectList<ColumnReference> getColumns() {
		if (this.columns == null)
			return new ObjectList<ColumnReference>();
		return this.columns;
	}

	@Override
	public Condition getCondition() {
		return condition;
	}

	@Override
	public void setCondition(Condition condition) {
		this.condition = condition;
	} 
	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void setEnabled(boolean isEnforceReadOrder) {
		enabled = isEnforceReadOrder;
	}

	@Override
	public SqlQuery getPrimaryQuery() {
		if (this.queries != null && this.queries.size() > 0)
			return this.queries.get(0);
		if (this.m_primaryQuery!=null)
			return this.m_primaryQuery;
		return null;
	}

	@Override
	public ObjectList<Expression> getExpressions() {
		return expressions;
	}

	@Override
	public boolean isDistinct() {
		return distinct;
	}

	@Override
	public void setTableParams(ObjectList<RfcTableParam> tableParams) {
		this.tableParams = tableParams;
	}

	@Override
	public ObjectList<RfcTableParam> getTableParams() {
		return tableParams;
	}

	@Override
	public SqlQuery findQuery(String identifier) {
		SqlQuery query = super.findQuery(identifier);

		if (null == query && getQueries() != null) {
			for (SqlQuery queryIter : getQueries()) {
				if (StringUtil.equalNames(identifier, queryIter.getName())
						|| StringUtil.equalNames(identifier, queryIter.getAlias())) {
					return queryIter;
				} else {
					if (queryIter.getLinkedQuery() != null) {
						if (StringUtil.equalNames(identifier, queryIter.getLinkedQuery().getName())
								|| StringUtil.equalNames(identifier,
										queryIter.getLinkedQuery().getAlias())) {
							return queryIter.getLinkedQuery();
						}
					}
				}
			}
		}
		if (null == query && getRelations() != null) {
			for (QueryRelation relationship : getRelations()) {
				if (relationship.getQuery() != null
						&& (StringUtil.equalNames(identifier, relationship.getQuery()
								.getName()) || StringUtil.equalNames(identifier,
								relationship.getQuery().getAlias()))) {
					query = relationship.getQuery();
				}

				if (relationship != null && relationship.getQuery() != null
						&& relationship.getQuery().hasLinkedQuery()) {
					SqlQuery alias = relationship.getQuery().getLinkedQuery();
					if (StringUtil
									.equalNames(identifier, alias.getName()) || StringUtil
									.equalNames(identifier, alias.getAlias())) {
						return alias;
					}
				}
			}
		}
		return query;
	}

	@Override
	public ObjectList<QueryRelation> getRelations() {
		return relations;
	}

	@Override
	public boolean isValid() {
		return RelationHelper.isValid(this);
	}

	public void addQuery(SqlQuery query) {
		queries.add(query);
	}

	@Override
	public void addCondition(Condition condition) {
		if (this.condition == null) {
			this.condition = condition;
		} else {
			this.condition = new CompositeCondition(this.condition, LogicalOperator.And, condition);
		}
	}

	public ObjectList<SqlQuery> getQueries() {
		return this.queries;
	}

	public void setQueries(ObjectList<SqlQuery> queries) {
		this.queries = queries;

		if (this.queries.size() > 0) {
			this.m_primaryQuery = this.queries.get(0);
			this.m_primaryQueryName = (this.m_primaryQuery != null ? this.m_primaryQuery.getName() : null);
		} else {
			this.m_primaryQuery = null;
			this.m_primaryQueryName = null;
		}

		relations.clear();
		RelationHelper.collect(relations, this.m_primaryQuery);
	}

	/**
	 * Sets the primary FROM query.
	 */
	@Override
	public void setPrimaryQuery(SqlQuery query) {
		if (this.queries.size() == 0) {
			this.queries.add(query);
		} else {
			this.queries.set(0, query);
		}
		this.m_primaryQuery = query;
		this.m_primaryQueryName = (query != null ? query.getName() : null);

		relations.clear();
		RelationHelper.collect(relations, this.m_primaryQuery);
	}

	public Condition getPredicate() {
		return predicate;
	}

	/**
	 * Sets the projected columns.
	 */
	@Override
	public void setColumns(ObjectList<ColumnReference> projectedColumns) {
		columns = projectedColumns;
	}

	public void setPredicate(Condition constraint) {
		this.predicate = constraint;
	}

	public void setExpressions(ObjectList<Expression> expressions,
			boolean enforceReadOrder) {
		this.enabled = enforceReadOrder;
		this.expressions = expressions;
	}

	@Override
	public Object clone() {
		QueryNode clonedNode = new QueryNode(null);
		clonedNode.copyFrom(this);
		return clonedNode;
	}
	/*
	 * Copies the state of another query node into this one.
	 */
	@Override
	protected void copyFrom(ConnectionRequest nodeToCopy) {
		super.copyFrom(nodeToCopy);

		QueryNode copyFrom = (QueryNode) nodeToCopy;
		columns = copyFrom.columns == null ? null
				: (ObjectList<ColumnReference>) copyFrom.columns
						.clone();
		predicate = copyFrom.predicate == null ? null : (Condition) copyFrom.predicate.clone();

		condition = copyFrom.condition == null ? null : (Condition) copyFrom.condition.clone();
		tableParams = copyFrom.tableParams == null ? null : (ObjectList<RfcTableParam>) copyFrom.tableParams
				.clone();
		expressions = copyFrom.expressions == null ? null
				: (ObjectList<Expression>) copyFrom.expressions
						.clone();
		queries = copyFrom.queries == null ? null : (ObjectList<SqlQuery>) copyFrom.queries.clone();
		relations = copyFrom.relations == null ? null : new ObjectList<QueryRelation>();
		
		if (this.queries != null && this.queries.size() > 0) {
				RelationHelper.collect(relations, this.queries.get(0));
		}

		enabled = copyFrom.enabled;
		distinct = copyFrom.distinct;
	}
}
