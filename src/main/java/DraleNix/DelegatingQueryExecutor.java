/*
 * Wraps another DataProvider and forwards nearly every call to it, falling back to fixed defaults
 * (empty arrays, null, 0, true or a no-op) when the delegate is null. The real work is in execute.
 * It decides whether a request bypasses local processing and answers table-less queries locally.
 * It also rewrites column aliases and resolves functions before the delegate runs, then
 * post-processes the delegate's cursor and projects it through a Pipeline built from the
 * statement's columns. Options are read from the connection on each call, except QueryPassthrough,
 * which is read once at construction.
 */
package DraleNix;

import java.util.Vector;

public class DelegatingQueryExecutor implements DataProvider {
	protected DataProvider delegate;
	/**
	 * Connection cast from the constructor's host argument; it supplies the boolean options, the
	 * function table and the registry copy used by the rewriters.
	 */
	protected EngineConnection settings;

	/**
	 * Read once in the constructor; when true, mode-1 requests go straight to the delegate and the
	 * empty-table shortcut is skipped.
	 */
	private boolean queryPassthrough;

	public DelegatingQueryExecutor(ConnectionHost connectPoint,
			DataProvider delegate) {
		// The host must be an EngineConnection; any other type fails here with ClassCastException.
		this.settings = (EngineConnection)connectPoint;
		this.delegate = delegate;
		this.queryPassthrough = settings.getBooleanProperty("QueryPassthrough", false);
	}

	@Override
	public boolean hasMore() throws Exception {
		if (delegate != null) {
			return delegate.hasMore();
		}
		// With no delegate this reports that more data is available.
		return true;
	}

	@Override
	public void setAutoCommit(boolean autoCommit) throws Exception {
		if (delegate != null) {
			delegate.setAutoCommit(autoCommit);
		}
	}

	@Override
	public void beginTransaction() throws Exception {
		if (delegate != null) {
			delegate.beginTransaction();
		}
	}

	@Override
	public void commitTransaction() throws Exception {
		if (delegate != null) {
			delegate.commitTransaction();
		}
	}

	@Override
	public void close() throws Exception {
		if (delegate != null) {
			delegate.close();
		}
	}

	@Override
	public int getUpdateCount() throws Exception {
		if (delegate != null) {
			return delegate.getUpdateCount();
		}
		return 0;
	}

	@Override
	public void setMaxRows(int rows) throws Exception {
		if (delegate != null) {
			delegate.setMaxRows(rows);
		}
	}

	// intentionally not forwarded to the delegate
	@Override
	public void refresh() throws Exception {
	}

	@Override
	public ProcedureInfo[] getCatalogs()
			throws Exception {
		if (delegate != null) {
			return delegate.getCatalogs();
		}
		return new ProcedureInfo[0];
	}

	@Override
	public TableInfo[] getSchemas(String catalog)
			throws Exception {
		if (delegate != null) {
			return delegate.getSchemas(catalog);
		}
		return new TableInfo[0];
	}

	@Override
	public TableDescriptor[] getTables(String catalog, String schema,
			String table, String[] types) throws Exception {
		if (delegate != null) {
			return delegate.getTables(catalog, schema, table, types);
		}
		return new TableDescriptor[0];
	}

	@Override
	public ColumnMeta[] getColumns(String catalog,
			String schema, String table) throws Exception {
		if (delegate != null) {
			return delegate.getColumns(catalog, schema, table);
		}
		return new ColumnMeta[0];
	}

	@Override
	public PseudoColumnInfo[] getPseudoColumns(String catalog,
			String schema, String table, int nullable) throws Exception {
		if (delegate != null) {
			return delegate.getPseudoColumns(catalog, schema, table, nullable);
		}
		// Unlike the other metadata methods, this returns null rather than an empty array when
		// there is no delegate, so callers must handle null.
		return null;
	}

	@Override
	public IndexInfo[] getIndexes(String catalog,
			String schema, String table) throws Exception {
		if (delegate != null) {
			return delegate.getIndexes(catalog, schema, table);
		}
		return new IndexInfo[0];
	}

	@Override
	public ParameterInfo[] getProcedures(String catalog, String schema, String procedure) throws Exception {
		if (delegate != null) {
			return delegate.getProcedures(catalog, schema, procedure);
		}
		return new ParameterInfo[0];
	}

	@Override
	public ViewInfo[] getProcedureParameters(String catalog, String schema, String procedure) throws Exception {
		if (delegate != null) {
			return delegate.getProcedureParameters(catalog, schema, procedure);
		}
		return new ViewInfo[0];
	}

	@Override
	public Context createQuery(QueryRequest request) throws Exception {
		if (delegate != null) {
			return delegate.createQuery(request);
		}
		return null;
	}

	@Override
	public ExecutionPlan prepareContext(Context context)
			throws Exception {
		if (delegate != null) {
			return delegate.prepareContext(context);
		}
		return null;
	}

	@Override
	public ResultCursor execute(Context context,
			ParameterList parameters, int options) throws Exception {
		QueryRequest request = context.getRequest();
		// Passthrough path: a mode-1 request whose statement is a NativeStatement, or any mode-1
		// request when QueryPassthrough is on, is handed to the delegate untouched; with no
		// delegate it falls through to the local path.
		if (request.getMode() == 1
				&& (queryPassthrough || request.getBinding().getStatement() instanceof NativeStatement)) {
			if (delegate != null) {
				return delegate.execute(context, parameters, options);
			}
		}

		Binding binding = request.getBinding();
		// Unless passthrough or SupportNoTableQuery is on, a query whose source table name is
		// empty is answered locally by emptyResult and the delegate is never called.
		if (!queryPassthrough && !settings.getBooleanParameter(ConnectionOption.SupportNoTableQuery, false)) {
			if (binding.getQuery()!=null && binding.getQuery().getSourceTable().equals("")) {
				return emptyResult(binding);
			}
		}

		// Field-list queries skip alias rewriting and function resolution and are projected from
		// the delegate's own result metadata.
		if (binding.getQuery() instanceof FieldListQuery) {
			return executeWithFields(context, parameters, options);
		}

		Binding rewrittenBinding = binding;
		if (binding.getQuery()!=null) {
			// The rewrite works on a clone; the original binding is still used below to decide
			// whether to return the raw cursor and whether result rewriting is needed.
			rewrittenBinding = rewriteFunctionAliases(binding);

			// Function resolution runs against the rewritten binding only when the options do not
			// have the execution flag set.
			if (!ExecutionFlags.isSet(options)) {
				FunctionResolver.resolve(rewrittenBinding,
						parameters,
						settings.getFunctionTable());
			}

			// Stored back into the request so the delegate executes the rewritten form rather than
			// the caller's binding.
			context.getRequest().setBinding(rewrittenBinding);
		}

		ResultCursor result = null;
		if (delegate != null) {
			result = delegate.execute(context, parameters, options);
		}

		try {
			ConnectionRequest statement = binding.getStatement();
			SqlQuery cond = null;
			if (statement != null) {
				cond = statement.getTable();
			}
			if (cond==null)
				cond = new SqlQuery("");
			// A binding without a query gets the delegate's cursor back unprojected.
			if (binding.getQuery()==null) {
				return result;
			}

			Binding _binding = null;
			// Result rewriting is triggered if either the rewritten or the original query asks for
			// it; the rewritten binding replaces the local one only when it differs.
			if ((rewrittenBinding.getQuery()!=null && rewrittenBinding.getQuery().needsRewrite())
					|| (binding.getQuery()!=null && binding.getQuery().needsRewrite())) {
				_binding = ResultRewriter.rewrite(binding, result);
				if (!_binding.equals(binding)) {
					binding = _binding;
				}
			}

			// replace expression columns by plain column references
			if (binding.getStatement() instanceof Node) {
				// Only ExpressionNode entries are swapped, keeping their name; other columns keep
				// their position and object.
				ObjectList oldColumns = binding.getStatement().getColumns();
				for (int column = 0; column < oldColumns.size(); ++column) {
					TableNode oldColumn = (TableNode)oldColumns.get(column);
					if (oldColumn instanceof ExpressionNode) {
						oldColumns.set(column, new ColumnNode(
								oldColumn.getName()));
					}
				}
			}

			// The projection's third argument comes from SourceResolvesAliases, the same option
			// given to ColumnAliasRewriter in rewriteFunctionAliases, so both steps agree on alias
			// handling.
			return new Pipeline(settings, result).project(new RowEvaluator(),
					binding.getStatement(), settings.getBooleanParameter(ConnectionOption.SourceResolvesAliases, false)).build();
		} catch (Exception e) {
			// On any failure after the delegate ran, its cursor is closed (close errors ignored)
			// before the original exception is rethrown, so the caller never receives a half-built
			// result.
			if (result != null) {
				try {
					result.close();
				} catch (Exception e1) { }
			}
			throw e;
		}
	}

	@Override
	public void flushPending() throws Exception {
		if (delegate != null) {
			delegate.flushPending();
		}
	}

	@Override
	public void rollbackTransaction() throws Exception {
		if (delegate != null) {
			delegate.rollbackTransaction();
		}
	}

	@Override
	public void reset() throws Exception {
		if (delegate != null) {
			delegate.reset();
		}
	}

	@Override
	public DataProvider openDataProvider() throws Exception {
		// Returns the wrapped provider itself, which may be null.
		return delegate;
	}

	@Override
	public void closeContext(Context context) throws Exception {
		if (delegate != null) {
			delegate.closeContext(context);
		}
	}

	/**
	 * Runs four column rewriters over a clone of the binding, in a fixed order so each sees the
	 * previous one's edits. If none reports a change, the original binding object is returned and
	 * the clone is discarded. Otherwise a FixUniqueAlias rewrite is applied to the clone and the
	 * clone is returned. Errors from the apply steps are wrapped in FormatException, while errors
	 * from the rewriter constructors propagate as thrown.
	 */
	public Binding rewriteFunctionAliases(Binding binding) throws Exception {
		Binding rewrittenBinding = (Binding)binding.clone();

		Registry context = settings.createCopy(rewrittenBinding==null ? null : rewrittenBinding.getStatement());

		UniqueAliasRewriter uniqueAlias = new UniqueAliasRewriter(rewrittenBinding.getQuery().getColumns());
		ColumnAliasRewriter columnAlias = new ColumnAliasRewriter(rewrittenBinding,
				settings.getBooleanParameter(ConnectionOption.SourceResolvesAliases, false));
		AliasRewriter mysqlAlias = new AliasRewriter(context, rewrittenBinding);
		DuplicateColumnRewriter duplicatedColumn = new DuplicateColumnRewriter(
				rewrittenBinding,
				settings.getBooleanParameter(ConnectionOption.SourceResolvesConstantColumns, false),
				settings) ;

		try {
			// Each apply is a separate statement so all four always run; folding them into one ||
			// chain would stop at the first change.
			boolean uniqueChanged = uniqueAlias.apply(rewrittenBinding);
			boolean columnChanged = columnAlias.apply(rewrittenBinding);
			boolean aliasChanged = mysqlAlias.apply(rewrittenBinding);
			boolean duplicateChanged = duplicatedColumn.apply(rewrittenBinding);

			if (uniqueChanged || columnChanged || aliasChanged || duplicateChanged) {
				RewriteOptions builder = new RewriteOptions();
				builder.set(RewriteRule.FixUniqueAlias, true);
				rewrittenBinding.rewrite(builder.build(), (RewriteContext)null);
			} else {
				return binding;
			}
		} catch (Exception e) {
			throw new FormatException("FuncAliasContext",
					TextUtil.messageOf(e), e);
		}

		return rewrittenBinding;
	}

	/**
	 * Answers a table-less query locally. It returns null if the binding, its statement or its
	 * column list is missing, and throws if any selected column depends on a table. Otherwise it
	 * evaluates the column list over an empty chunk with no fields, so nothing is read from a data
	 * source.
	 */
	public ResultCursor emptyResult(Binding statement) throws Exception {
		if (statement!=null &&
				statement.getStatement()!=null &&
				statement.getStatement().getColumns()!=null) {
			for (ColumnReference column : statement.getStatement().getColumns()) {
				if (!ColumnChecks.isTableIndependent(column)) {
					throw UnsupportedException.create("Core",
							UnsupportedException.localize("The table name is not specified."),
							new Object[0]);
				}
			}
		} else {
			return null;
		}

		Pipeline pp = new Pipeline(settings, null);
		Chunk emptyResult =
				pp.fromRows(new FieldMetadata[0], new Vector<>()).build();

		FunctionBinder binder = new FunctionBinder(settings,
				null, null, new FieldMetadata[0]);
		// Function resolution by the source is disabled, so functions in the select list go
		// through the local binder.
		binder.setOption(ConnectionOption.SourceResolvesFunctions, "Disable");

		ComputedResult queryExecutor =
				new ComputedResult(settings, statement.getStatement(), emptyResult);

		queryExecutor.setSchema(new ColumnSchema(
				emptyResult.getMetadata()));
		queryExecutor.setBinder(binder);

		// Eager mode: evaluate below computes the result here, before it is returned.
		queryExecutor.setLazy(false);

		queryExecutor.evaluate();

		return queryExecutor;
	}
	
	/**
	 * Executes through the delegate and rebuilds a projection from the cursor's own metadata. It
	 * makes one ColumnNode per field, qualified by the field's catalog, schema and table and
	 * carrying its name and label, over the original statement's table name and alias. The
	 * projection flag is fixed at true instead of being read from SourceResolvesAliases.
	 */
	private ResultCursor executeWithFields(Context context,
			ParameterList parameters, int options) throws Exception {
		ResultCursor result = null;

		QueryRequest request = context.getRequest();
		Binding binding = request.getBinding();
		if (delegate != null) {
			result = delegate.execute(context, parameters, options);
		}

		ObjectList cols = new ObjectList();
		for (FieldMetadata column : result.getMetadata()) {
			TableNode node = new ColumnNode(
					new SqlQuery(column.getCatalog(), column.getSchema(), column.getTableName()),
					column.getColumnName(), column.getColumnLabel());
			node.setMetadata(new Metadata(column));
			cols.add(node);
		}

		ConnectionRequest stmt = new QueryNode(null);
		stmt.setColumns(cols);
		SqlQuery table = binding.getStatement().getTable();
		stmt.setTable(new SqlQuery(table.getName(), table.getAlias()));

		return new Pipeline(settings, result).project(new RowEvaluator(), stmt, true).build();
	}

	public void open() throws Exception { if (delegate != null) delegate.open(); }
	public void testConnection() throws Exception { if (delegate != null) delegate.testConnection(); }
	/**
	 * Defaults without a delegate: auto-commit true, isolation 0, capabilities and properties
	 * null.
	 */
	public boolean isAutoCommit() throws Exception { return delegate == null || delegate.isAutoCommit(); }
	public int getTransactionIsolation() throws Exception { return delegate == null ? 0 : delegate.getTransactionIsolation(); }
	public void setTransactionIsolation(int level) throws Exception { if (delegate != null) delegate.setTransactionIsolation(level); }
	public Capabilities getCapabilities() { return delegate == null ? null : delegate.getCapabilities(); }
	public java.util.Hashtable getConnectionProperties() { return delegate == null ? null : delegate.getConnectionProperties(); }
}
