/*
 * Resolves the columns of a parsed statement against table metadata and reports each one to a
 * ColumnVisitor. It also hands each comparison in the WHERE condition to a ResultSink. analyzeAll
 * sends the statement's table nodes through analyzeColumn, then walks the WHERE condition in
 * analyzeStatement. Subqueries are handled by sub-analyzers from createSubAnalyzer, which share
 * the source, the flags and the column lookup cache, so a table's metadata is fetched from the
 * ConnectionHost once for the whole tree. The tables in scope, the sink helper and the column
 * resolver are built lazily and kept per analyzer. Name lookups use matcher lists that try an
 * exact match first unless case-sensitive lookup is set.
 */
package DraleNix;

import java.util.ArrayList;
import java.util.List;

public final class StatementAnalyzer
{
	private ConnectionHost source;
  private ConnectionRequest statement;
  /**
   * Bit set of LookupFlags. Only FLAG_CASE_SENSITIVE is tested, so 0 and FLAG_CASE_INSENSITIVE
   * both give exact-then-ignore-case lookup.
   */
  private int flags;
  private ColumnVisitor visitor;
  private ResultSink resultSink;
  private SinkHelper sinkHelper;
  private ColumnResolver columnResolver;
  /**
   * Shared with every sub-analyzer, so metadata for a table fetched at any level is reused across
   * the statement tree.
   */
  private ColumnLookupCache lookupCache;
  /**
   * Null until getQualifiedTables first builds it; it is then reused with the flags in force at
   * that time.
   */
  private TableQualifierMatcher qualifiedTables;

  public static class LookupFlags
  {
    public static final int FLAG_CASE_SENSITIVE = 1;
    public static final int FLAG_CASE_INSENSITIVE = 2;
  }
  
  public StatementAnalyzer(ConnectionHost source, ConnectionRequest statement) {
    this.source = source;
    this.statement = statement;
    this.lookupCache = new ColumnLookupCache();
    this.flags = 0;
  }
  
  /**
   * Used only by createSubAnalyzer, which fills in the shared parts and leaves the statement for
   * the caller.
   */
  private StatementAnalyzer() {
    this.lookupCache = new ColumnLookupCache();
    this.flags = 0;
  }
  
  /**
   * Setting the case-sensitive bit also switches the lookup cache, and clearing it later does not
   * switch it back. Call this before any analysis, since the cache matcher and the table scope fix
   * their mode when first built.
   */
  public void setFlags(int flags) {
    this.flags = flags;
    
    if ((flags & LookupFlags.FLAG_CASE_SENSITIVE) > 0) {
      this.lookupCache.setCaseSensitive(true);
    }
  }
  
  public ConnectionRequest getStatement() {
    return this.statement;
  }
  
  public void setVisitor(ColumnVisitor visitor) {
    this.visitor = visitor;
  }
  
  public void setResultSink(ResultSink resultSink) {
    this.resultSink = resultSink;
  }
  
  /**
   * Each table node is cast to ColumnReference and analyzed before the WHERE condition. resultSink
   * is used only if a WHERE condition exists.
   */
  public void analyzeAll() throws Exception {
    ObjectList tableNodes = this.statement.getTableNodes();
    for (int i = 0; i < tableNodes.size(); i++) {
      ColumnReference col = (ColumnReference)tableNodes.get(i);
      
      analyzeColumn(col, this.visitor);
    }
    

    if (this.statement.getWhereCondition() != null) {
      analyzeStatement(this.statement.getWhereCondition(), this.visitor, this.resultSink);
    }
  }
  
 
  /**
   * AND and NOT are descended into. Both kinds of subquery condition are analyzed in full by a
   * sub-analyzer that reports to the same visitor and sink. Each comparison goes to the sink as a
   * leaf, and any other expression type throws.
   */
  public void analyzeStatement(Expression expr, ColumnVisitor visitor, ResultSink resultSink) throws Exception {
    if ((expr instanceof AndCondition)) {
      analyzeStatement(((AndCondition)expr).getLeft(), visitor, resultSink);
      analyzeStatement(((AndCondition)expr).getRight(), visitor, resultSink);
    }
    else if ((expr instanceof NegatedCondition)) {
      analyzeStatement(((NegatedCondition)expr).getInner(), visitor, resultSink);
    }
    else if ((expr instanceof SubQueryCondition)) {
      Node node = ((SubQueryCondition)expr).getNode();
      
      // The sub-analyzer shares the cache and flags but builds its own table scope and sink helper
      // from the subquery node.
      StatementAnalyzer analyzer = createSubAnalyzer();
      analyzer.statement = node;
      analyzer.visitor = visitor;
      analyzer.resultSink = resultSink;
      
      analyzer.analyzeAll();
    }
    else if ((expr instanceof SubqueryPredicate)) {
      Node node = ((SubqueryPredicate)expr).getNode();
      
      StatementAnalyzer analyzer = createSubAnalyzer();
      analyzer.statement = node;
      analyzer.visitor = visitor;
      analyzer.resultSink = resultSink;
      
      analyzer.analyzeAll();
    }
    else if ((expr instanceof Comparison)) {
      Comparison compr = (Comparison)expr;
      
      resultSink.accept(getSinkHelper(), compr);
    }
    else {
      throw UnsupportedException.create("StatementAnalyze", "Not supported.", new Object[0]);
    }
  }
  
  /**
   * Dispatches on the column kind: wildcard, named field, locator/placeholder/parameter, or scalar
   * subquery. Each resolved column goes to the visitor together with this analyzer's sink helper.
   */
  public void analyzeColumn(ColumnReference col, ColumnVisitor visitor) throws Exception
  {
    if ((col instanceof WildcardColumn)) {
      SqlQuery table = col.getTable();
      
      // An unqualified * expands to the columns of every table in scope, in the order they were
      // added; for tables a then b, all of a's columns are reported before b's.
      if (table == null) {
        TableQualifierMatcher qualifiedTables = getQualifiedTables();
        
        for (int i = 0; i < qualifiedTables.size(); i++) {
          SqlQuery qualifiedTable = qualifiedTables.get(i);
          
          for (FieldMetadata c : buildColumnList(qualifiedTable)) {
            visitor.visit(getSinkHelper(), qualifiedTable, col, c);
          }
        }
      }
      else {
        // A qualified * is replaced by the table in scope that matches its alias.
        table = getQualifiedTables().find(table.getAlias());
        
        for (FieldMetadata c : buildColumnList(table)) {
          visitor.visit(getSinkHelper(), table, col, c);
        }
      }
    }
    else if ((col instanceof NamedFieldRef)) {
      // An unqualified name is looked up only in the statement's own query, not across all tables
      // in scope.
      SqlQuery table = findTable(col.getTable() == null ? null : col.getTable().getAlias());
      FieldMetadata c = buildColumnList(table).find(col.getName());
      
      if (c == null) {
        // The visitor may set handled[0] to true to absorb the missing-column error; otherwise the
        // error is thrown after the visitor returns.
        boolean[] handled = new boolean[1];
        handled[0] = false;
        
        FormatException ex = UnsupportedException.create("COLUMN_NOT_FOUND", "Unable to find the column '{0}' in the table '{1}'.", new Object[] { col.getName(), table.getDisplayName() });
        

        visitor.visit(getSinkHelper(), table, col, ex, handled);
        
        if (!handled[0]) {
          throw ex;
        }
        return;
      }
      
      visitor.visit(getSinkHelper(), table, col, c);
    }
    else if (((col instanceof Locator)) || ((col instanceof Placeholder)) || ((col instanceof ParamRef)))
    {
    
      // These columns have no table, so their type comes from the source's type resolver and they
      // are reported with a null table. The source must be a ConnectionRef here.
      TypeResolver typeResolver = ((ConnectionRef)this.source).getTypeResolver();
      ColumnTypeInfo typeInfo = typeResolver.forColumn(col).resolve(createColumnResolver());
      
      FieldMetadata c = new FieldMetadata(-1, null, null, null, null, col.getName(), col.getAlias(), typeInfo.typeCode, -1, typeInfo.size, typeInfo.scale, typeInfo.precision, false, false, false, true, true, false, false, null, null, null);
      

      visitor.visit(getSinkHelper(), null, col, c);
    }
    else if ((col instanceof SubqueryColumnRef)) {
      SubquerySource query = ((SubqueryColumnRef)col).getSource();
      
      // A scalar subquery must yield exactly one column, and that column's metadata is reported
      // for this reference; zero columns, several columns or null all throw.
      StatementAnalyzer analyzer = createSubAnalyzer();
      analyzer.statement = query.getQuery();
      
      List cols = analyzer.getSinkHelper().getColumns();
      
      if ((cols == null) || (cols.size() != 1)) {
        throw UnsupportedException.create("StatementAnalyze", "Unable to find the sub query column '{0}' in the table.", new Object[] { col.getName() });
      }
      

      FieldMetadata sc = (FieldMetadata)cols.get(0);
      
      visitor.visit(getSinkHelper(), null, col, sc);
    }
    else {
      throw UnsupportedException.create("StatementAnalyze", "Not Support the column type.", new Object[0]);
    }
  }
  
  public void walkStatement(ConnectionRequest node, WalkListener listener) throws Exception
  {
    StatementWalker walker = new StatementWalker(listener);
    walker.walk(node);
  }
  
  private TableQualifierMatcher getQualifiedTables() throws Exception {
    if (this.qualifiedTables == null) {
      this.qualifiedTables = new TableQualifierMatcher(this.flags);
      
      ConnectionRequest node = this.statement;
      
      // the leftmost query of a set operation supplies the tables
      if ((this.statement instanceof BinaryNode)) {
        // Follows left children to the bottom, so for (A UNION B) UNION C the tables come from A.
        while ((node instanceof BinaryNode)) {
          node = ((BinaryNode)node).getLeft();
        }
      }
      
      if (!(node instanceof QueryNode)) {
        throw UnsupportedException.create("StatementAnalyze", "Not Support.", new Object[0]);
      }
      

      // The query's own tables are added before the tables referenced by its column items, so find
      // returns the first of these when two share an alias.
      this.qualifiedTables.addAll(((QueryNode)node).getQueries());
      
      if (node.hasNode()) {
        ObjectList cols = ((Node)node).getColumnNodes();
        
        for (int i = 0; i < cols.size(); i++) {
          ColumnItem col = (ColumnItem)cols.get(i);
          
          this.qualifiedTables.add(col.getRef());
        }
      }
    }
    return this.qualifiedTables;
  }
  
  private FieldMetadata[] lookupColumns(SqlQuery table) throws Exception {
    // A cache hit needs a matching table name, plus matching catalog and schema wherever the
    // cached entry has them. Otherwise the ConnectionHost is asked and its answer is cached.
    FieldMetadata[] columns = this.lookupCache.get(table);
    
    if (columns == null) {
      columns = this.source.getFieldMetadata(table.getCatalog(), table.getSchema(), table.getTableName());
      
      this.lookupCache.put(table, columns);
    }
    return columns;
  }
  
  /**
   * Columns come from one of three places. A table backed by a subquery node takes the
   * sub-analyzer's result columns, rebuilt with the table alias. A table with a parent query uses
   * the parent's metadata. Any other table uses its own metadata. The matcher uses this analyzer's
   * flags.
   */
  private ColumnNameMatcher buildColumnList(SqlQuery table) throws Exception {
    ColumnNameMatcher matcher = new ColumnNameMatcher(this.flags);
    
    if (table.getNode() != null)
    {
      Node sub = table.getNode();
      
      StatementAnalyzer analyzer = createSubAnalyzer();
      analyzer.statement = sub;
      
      List cols = analyzer.getSinkHelper().getColumns();
      
      for (int i = 0; i < cols.size(); i++) {
        ColumnMetaRecord col = (ColumnMetaRecord)cols.get(i);
        

        matcher.add(new FieldMetadata(-1, null, null, table.getAlias(), col.getBaseColumnName(), col.getColumnLabel(), col.getJavaType(), col.getSize(), col.getScale(), col.getNullable(), false, false, false, true, true, false, false, col.getRemarks(), col.getMinScale(), null));
      }
      
    }
    else if (table.getParentQuery() != null) {
      matcher.addElements(lookupColumns(table.getParentQuery()));
    } else {
      matcher.addElements(lookupColumns(table));
    }
    
    return matcher;
  }
  
  private SqlQuery findTable(String tableName) throws Exception {
    // A null name means the statement's main query; otherwise the name is matched against the
    // aliases of the tables in scope.
    if (tableName == null) {
      return this.statement.getQuery();
    }
    return getQualifiedTables().find(tableName);
  }
  
  private ColumnResolver createColumnResolver()
  {
    // Built once per analyzer over the statement's query and table nodes; the source must be an
    // EngineConnection.
    if (this.columnResolver == null) {
      SqlQuery query = this.statement.getQuery();
      
      ObjectList tableColumns = this.statement.getTableNodes();
      
      this.columnResolver = new ColumnResolverAdapter(this, (EngineConnection)this.source, query, tableColumns);
    }
    

    return this.columnResolver;
  }
  
  private SinkHelper getSinkHelper()
  {
    if (this.sinkHelper == null) {
      this.sinkHelper = new SinkHelper(this);
    }
    return this.sinkHelper;
  }
  
  private StatementAnalyzer createSubAnalyzer()
  {
    // statement, visitor and resultSink are not copied; each caller sets the ones it needs.
    StatementAnalyzer analyzer = new StatementAnalyzer();
    analyzer.source = this.source;
    analyzer.lookupCache = this.lookupCache;
    analyzer.flags = this.flags;
    
    return analyzer;
  }
  
  class ColumnQualifierMatcher extends StatementAnalyzer.AbstractMatcher<StatementAnalyzer.ColumnLookupKey, SqlQuery>
  {
    public ColumnQualifierMatcher(int flags)
    {
      super(flags);
    }
    
    @Override
    protected boolean matches(StatementAnalyzer.ColumnLookupKey element, SqlQuery qualifier, boolean icase)
    {
      // A null catalog or schema on the cached entry matches anything, but the table name must
      // always match. A cached (null, S, T) therefore matches a lookup for (C, S, T) but not one
      // for (C, S2, T).
      if (!icase) {
        if ((element.query.getCatalog() != null) && (!StringUtil.equalsCaseSensitive(element.query.getCatalog(), qualifier.getCatalog())))
        {
          return false; }
        if ((element.query.getSchema() != null) && (!StringUtil.equalsCaseSensitive(element.query.getSchema(), qualifier.getSchema())))
        {
          return false; }
        if (StringUtil.equalsCaseSensitive(element.query.getTableName(), qualifier.getTableName())) {
          return true;
        }
      }
      else {
        if ((element.query.getCatalog() != null) && (!StringUtil.equalsIgnoreCase(element.query.getCatalog(), qualifier.getCatalog())))
        {
          return false; }
        if ((element.query.getSchema() != null) && (!StringUtil.equalsIgnoreCase(element.query.getSchema(), qualifier.getSchema())))
        {
          return false; }
        if (StringUtil.equalsIgnoreCase(element.query.getTableName(), qualifier.getTableName())) {
          return true;
        }
      }
      
      return false;
    }
  }
  
  class ColumnLookupKey
  {
    /**
     * The table as it was first fetched, and the metadata returned for it.
     */
    public SqlQuery query;
    public FieldMetadata[] columns;
  }
  
  class ColumnLookupCache
  {
    /**
     * Created on the first put, using whatever case mode is set at that moment.
     */
    private StatementAnalyzer.ColumnQualifierMatcher cache;
    private boolean caseSensitive = false;
    
    public ColumnLookupCache() {}
    
    public void setCaseSensitive(boolean caseSensitive) {
      this.caseSensitive = caseSensitive;
    }
    
    public void put(SqlQuery query, FieldMetadata[] columns) {
      if (this.cache == null) {
        this.cache = new ColumnQualifierMatcher(this.caseSensitive ? LookupFlags.FLAG_CASE_SENSITIVE : LookupFlags.FLAG_CASE_INSENSITIVE);
      }
      

      StatementAnalyzer.ColumnLookupKey item = new ColumnLookupKey();
      item.query = query;
      item.columns = columns;
      
      this.cache.add(item);
    }
    
    /**
     * Returns null when nothing has been stored yet or no entry matches, which makes lookupColumns
     * fetch.
     */
    public FieldMetadata[] get(SqlQuery query) {
      if (this.cache == null) {
        return null;
      }
      StatementAnalyzer.ColumnLookupKey item = this.cache.find(query);
      
      if (item != null) {
        return item.columns;
      }
      return null;
    }
  }
  
  class TableQualifierMatcher extends StatementAnalyzer.AbstractMatcher<SqlQuery, String>
  {
    public TableQualifierMatcher(int flags)
    {
      super(flags);
    }
    
    @Override
    protected boolean matches(SqlQuery element, String qualifier, boolean icase)
    {
      String elemQualifier;
      // A table that has a parent query is matched by the parent's alias instead of its own.
      if (element.getParentQuery() != null) {
        elemQualifier = element.getParentQuery().getAlias();
      }
      else {
        elemQualifier = element.getAlias();
      }
      
      if (!icase) {
        if (StringUtil.equalsCaseSensitive(elemQualifier, qualifier)) {
          return true;
        }
      }
      else if (StringUtil.equalsIgnoreCase(elemQualifier, qualifier)) {
        return true;
      }
      
      return false;
    }
  }
  
  class ColumnNameMatcher extends StatementAnalyzer.AbstractMatcher<FieldMetadata, String>
  {
    public ColumnNameMatcher(int flags)
    {
      super(flags);
    }
    
    @Override
    protected boolean matches(FieldMetadata element, String qualifier, boolean icase)
    {
      if (!icase) {
        if (StringUtil.equalsCaseSensitive(element.getName(), qualifier)) {
          return true;
        }
      }
      else if (StringUtil.equalsIgnoreCase(element.getName(), qualifier)) {
        return true;
      }
      
      return false;
    }
  }
  
  /**
   * Each matcher is itself the list of elements; find scans that list using the subclass's matches
   * rule.
   */
  abstract class AbstractMatcher<TElement, TQualifier> extends ArrayList<TElement>
  {
    protected List<TElement> items;
    protected int flags;
    
    protected AbstractMatcher(int flags) {
      this.flags = flags;
      this.items = new ArrayList<>();
    }
    
    // exact match only when case sensitive, otherwise an exact match is preferred over a case-insensitive one
    public TElement find(TQualifier qualifier) {
      if ((this.flags & LookupFlags.FLAG_CASE_SENSITIVE) > 0) {
        for (int i = 0; i < size(); i++) {
          TElement elem = get(i);
          
          if (matches(elem, qualifier, false)) {
            return elem;
          }
        }
      }
      else {
        for (int i = 0; i < size(); i++) {
          TElement elem = get(i);
          
          if (matches(elem, qualifier, false)) {
            return elem;
          }
        }
        // With elements Name and NAME and a lookup for NAME, the exact pass returns NAME even
        // though Name comes first.
        for (int i = 0; i < size(); i++) {
          TElement elem = get(i);
          
          if (matches(elem, qualifier, true)) {
            return elem;
          }
        }
      }
      
      return null;
    }
    
    public void addElements(TElement[] elems) {
      // A null array adds nothing.
      if (elems != null) {
        for (int i = 0; i < elems.length; i++) {
          add(elems[i]);
        }
      }
    }
    
    protected abstract boolean matches(TElement element, TQualifier qualifier, boolean icase);
  }
  
  /**
   * Passes every call to a ColumnResolverDelegate except column resolution. That goes through the
   * analyzer's sink helper, so columns resolve against the statement being analyzed.
   */
  class ColumnResolverAdapter
    extends ColumnResolver
  {
    private StatementAnalyzer analyzer;
    private ColumnResolverDelegate delegate;
    
    public ColumnResolverAdapter(StatementAnalyzer analyzer, EngineConnection session, SqlQuery query, ObjectList<ColumnReference> tableColumns)
    {
      this.analyzer = analyzer;
      
      this.delegate = new ColumnResolverDelegate(session, query, tableColumns, null);
    }
    
    @Override
    public ConnectionHost getConnectionHost()
    {
    	return this.delegate.getConnectionHost();
    }
    
    @Override
    public ColumnSet getClientSettings()
    {
      return this.delegate.getClientSettings();
    }
    
    @Override
    public ColumnSet getServerSettings() {
      return this.delegate.getServerSettings();
    }
    
    @Override
    public ResolverMetadata getMetadata() {
      return this.delegate.getMetadata();
    }
    
    @Override
    public FieldMetadata resolveColumn(ColumnReference col) throws Exception {
      SinkHelper sinkHelper = this.analyzer.getSinkHelper();
      
      return sinkHelper.lookupColumn(col);
    }
    
    @Override
    public Entity resolveLocator(Locator locator) throws Exception {
      return this.delegate.resolveLocator(locator);
    }
    
    @Override
    public boolean isSubQuery() {
      return this.subQuery;
    }
  }
}
