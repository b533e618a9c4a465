/*
 * Serves catalog, schema, table, column, index, procedure and procedure-parameter metadata from a
 * shared MetaCache, falling back to a live DataProvider when an entry is missing. Each get method
 * first checks its per-kind switch from createCacheFlags and asks the live source directly when
 * caching for that kind is off. Otherwise it tries up to three cache reads: an unlocked read when
 * the cache reports DIRECT_LOOKUP, a read under the kind's lookup lock, and a last read under the
 * ROOT lookup lock. The ROOT stage is where a live fetch happens and is stored under the kind's
 * update lock. initialize must run before any cached lookup, since it creates and opens the
 * MetaCache every cached path reads; release closes it.
 */
package DraleNix;

public class MetadataCacheContext extends BaseMetadataContext
{

	/**
	 * Used for logging, options, services and building the cache; also handed to the base class.
	 */
	private EngineConnection connection;
	/**
	 * Assigned only in initialize, so it is null until then; every cached path dereferences it.
	 */
	private MetaCache metaCache;
	/**
	 * Answers every request whose kind is not cached and fills the cache on a miss; initialize
	 * rejects a null value.
	 */
	private DataProvider liveSource;
	/**
	 * Assigned only in the constructor, so later changes to the connection's properties do not
	 * reach this instance.
	 */
	private CacheFlags cacheFlags;
	

       /**
        * Keeps its own references to the connection and live source and computes the cache
        * switches once, before initialize has created the cache.
        */
       public MetadataCacheContext(EngineConnection sc, DataProvider srcContext) {
                super(sc, srcContext);
		this.connection = sc;
		this.liveSource = srcContext;

		cacheFlags = createCacheFlags(sc);
		

	}


	/**
	 * @see BaseMetadataContext#getCatalogs()
	 */

	@Override
	public ProcedureInfo[] getCatalogs() throws Exception {
		
		// Catalog caching shares its switch with schemas, as set in createCacheFlags; when it is
		// off nothing is read from or written to the cache.
		if(!cacheFlags.cacheCatalogs)
            return this.liveSource.getCatalogs();
		
		ProcedureInfo[] catalogs = null;
		// Set only when the direct read misses, so the live-fetch stage reuses the same update
		// lock object instead of asking the cache again.
		Object catalogLock = null;
		String message = "";

		MetaCache cache = this.metaCache;

		// Direct stage: the read holds no lock; on CacheMissException the fallback rereads and, if
		// still missing, fetches live and stores while holding the catalog update lock. A null
		// answer without an exception falls through to the locked stages.
		if (supportsFlag(cache, MetaCacheFlags.DIRECT_LOOKUP)) {
			boolean miss = false;
			try {
				catalogs = cache.getCatalogs();
			} catch (CacheMissException cme) {
				miss = true;
				// Obtained only inside the catch, so the synchronized block below has a lock
				// whenever miss is true.
				catalogLock = cache.getUpdateLock("CATALOG", null, null, null);
			}

			if (miss) {
				synchronized (catalogLock) {
					catalogs = getCatalogsFallback();
				}
			}

			if (catalogs != null) {
				message = Messages.format(
						"Retrieved catalog from MetaCache Success: {0} results", catalogs == null
								? 0
								: catalogs.length);
				
				connection.logEvent(message, 2, "META", "Schema");
				
				return catalogs;
			}
		}
		
		// Second stage under the catalog lookup lock; a miss is swallowed so control moves on to
		// the ROOT stage.
		synchronized (cache.getLookupLock( "CATALOG", 
				null,
				null,
				null))
		{
			try
			{
				catalogs = cache.getCatalogs();
			}
			catch(CacheMissException cme)
			{
				// we will pass through the next step
			}
		}
		if(catalogs != null)
		{
			message = Messages.format(
					"Retrieved catalog from MetaCache Success: {0} results", catalogs == null
							? 0
							: catalogs.length);
			
			connection.logEvent(message, 2, "META", "Schema");
			
			return catalogs;
		}
		
		// The read is repeated under ROOT because another thread that held this lock first may
		// have filled the entry while this one waited.
		synchronized(cache.getLookupLock("ROOT",
				null,
				null,
				null))
		{
			// miss separates an absent entry (exception) from one present but null; only the first
			// case adds the hierarchy link before storing.
			boolean miss = false;
			try
			{
				catalogs = cache.getCatalogs();
				
			}
			
			catch(CacheMissException cme)
			{

				miss = true;
			}

			
			if(catalogs != null)
			{
				message = Messages.format(
						"Retrieved catalog from MetaCache Success: {0} results", catalogs == null
								? 0
								: catalogs.length);
				
				connection.logEvent(message, 2, "META", "Schema");
				return catalogs; 
			}
			
			// Reached on a miss and also when the cache held null; in both cases the live result,
			// which may be null, is stored.
			catalogs = this.liveSource.getCatalogs();

			message = Messages.format("Retrieved catalog from LiveServer Success: {0} results",
					(catalogs == null ? 0 : catalogs.length));
			

			connection.logEvent(message, 2, "META", "Schema");
			
			
			// The update lock is taken inside ROOT; every get method nests the kind's update lock
			// inside ROOT this way, so keep that order when adding locking.
			if (catalogLock == null) {
				catalogLock = cache.getUpdateLock("CATALOG", null, null, null);
			}

			synchronized (catalogLock) {
				if (miss) {
					// Links the CATALOG level under ROOT before the entry is put.
					cache.addHierarchy(null, null, null, "ROOT", "CATALOG");
				}
				cache.putCatalogs(catalogs);
				message = Messages.format("Inserted catalog into MetaCache Success: {0} results", catalogs == null
						? 0
						: catalogs.length);
				connection.logEvent(message, 2, "META", "Schema");
			}

			return catalogs;
		}
		
		
	}

	@Override
	public TableInfo[] getSchemas(String catalog) throws Exception {
		
		// Uses the same switch as catalogs.
		if(!cacheFlags.cacheSchemas)
            return this.liveSource.getSchemas(catalog);

		TableInfo[] schemas = null;
		Object schemaLock = null;
		String message = "";

		MetaCache cache = this.metaCache;

		// Same three-stage order as getCatalogs, with locks and cache entries keyed by the catalog
		// argument.
		if (supportsFlag(cache, MetaCacheFlags.DIRECT_LOOKUP)) {
			boolean miss = false;
			try {
				schemas = cache.getSchemas(catalog);
			} catch (CacheMissException cme) {
				miss = true;
				// Obtained only on a miss, so the synchronized block below never runs on a null
				// lock.
				schemaLock = cache.getUpdateLock("SCHEMA", catalog, null, null);
			}

			if (miss) {
				synchronized (schemaLock) {
					schemas = getSchemasFallback(catalog);
				}
			}

			if (schemas != null) {
				message = Messages.format("Retrieved schema from MetaCache: [{0}] Success: {1} results",
						catalog == null ? "<NULL>" : catalog,
						(schemas == null ? 0 : schemas.length));

				connection.logEvent(message, 2, "META", "Schema");

				return schemas;
			}
		}
		// Second stage under the schema lookup lock for this catalog; a miss drops through to the
		// ROOT stage.
		synchronized(cache.getLookupLock("SCHEMA", catalog, null, null))
		{
			try
			{
				schemas = cache.getSchemas(catalog);
			}
			catch(CacheMissException cme)
			{
				// we will pass through the next step
			}
		}

		if (schemas != null) {
			message = Messages.format("Retrieved schema from MetaCache: [{0}] Success: {1} results",
					catalog == null ? "<NULL>" : catalog,
					(schemas == null ? 0 : schemas.length));

			connection.logEvent(message, 2, "META", "Schema");

			return schemas;
		}	
		
		synchronized (cache.getLookupLock("ROOT", null, null, null)) {

			boolean miss = false;

			// Try the lookup once again under the root lock.

			try {
				// A hit under ROOT returns from inside the try, so the live fetch below runs only
				// after a miss or a cached null.
				schemas = cache.getSchemas(catalog);
				if (schemas != null) {
					message = Messages.format("Retrieved schema from MetaCache: [{0}] Success: {1} results",
							catalog == null ? "<NULL>" : catalog,
							(schemas == null ? 0 : schemas.length));

					connection.logEvent(message, 2, "META", "Schema");

					return schemas;
				}
			} catch (CacheMissException cme) {
				miss = true;
			}

			// By the time we're here, we have set a lock on the global resource
			schemas = liveSource.getSchemas(catalog);

			message = Messages.format("Retrieved schema from LiveServer: [{0}] Success: {1} results",
					catalog == null ? "<NULL>" : catalog,
					(schemas == null ? 0 : schemas.length));

			connection.logEvent(message, 2, "META", "Schema");

			if (schemaLock == null) {
				schemaLock = cache.getUpdateLock("SCHEMA", catalog, null, null);
			}

		
			synchronized (schemaLock) {

				if (miss) {
					// Links the SCHEMA level under this catalog before storing.
					cache.addHierarchy(catalog, null, null, "CATALOG", "SCHEMA");
				}
				cache.putSchemas(catalog, schemas);
				message = Messages.format("Inserted schema into MetaCache: [{0}] Success: {1} results",
						catalog == null ? "<NULL>" : catalog,
						(schemas == null ? 0 : schemas.length));
				connection.logEvent(message, 2, "META", "Schema");
			}
		}

		return schemas;		
		
	}

	@Override
	public TableDescriptor[] getTables(String catalog, String schema, String table, String[] tableTypes) throws Exception {

		// The tables switch also sets cacheViews, so views follow the same setting.
		if(!cacheFlags.cacheTables)
		{
            return this.liveSource.getTables(catalog, schema, table, tableTypes);
		}
		
		TableDescriptor[] tables = null;
		Object tableLock = null;
		String message = "";

		// Only a single table type is used as cache key; otherwise all types
		// are cached together and filtered afterwards
		String[] registeredTableTypes = tableTypes;

		// The caller's array becomes the cache key only when it holds exactly one type and Tables
		// and Views are not both in QueryFullMetadata; otherwise the key is null, meaning all
		// types. Example: {"TABLE","VIEW"} gives a null key, so all types are cached and later
		// filtered to those two; {"TABLE"} stays the key unless both names are listed for full
		// metadata.
		if ((tableTypes != null) && !(isFullMetadataRequested("Tables") && isFullMetadataRequested("Views"))) {
			if (tableTypes.length == 1) {
				registeredTableTypes = tableTypes;
			} else {
				registeredTableTypes = null;
			}
		} else {
			registeredTableTypes = null;
		}

		MetaCache cache = this.metaCache;

		if (supportsFlag(cache, MetaCacheFlags.DIRECT_LOOKUP)) {
			boolean miss = false;
			try {
				// The widened key is used for the read, so a null-key entry serves any multi-type
				// request.
				tables = cache.getTables(catalog, schema, table, registeredTableTypes);
			} catch (CacheMissException cme) {
				miss = true;
				tableLock = cache.getUpdateLock("TABLE", catalog, schema, table);
			}

			if (miss) {
				synchronized (tableLock) {
					tables = getTablesFallback(catalog, schema, table, registeredTableTypes);
				}
			}

			if (tables != null) {
				// Indexing element zero works because a non-null key holds exactly one type.
				message = Messages.format(
						"Retrieved table schema from MetaCache: Table: [{0}] TableType: [{1}] Success: {2} results",
						table == null ? "<NULL>" : table, registeredTableTypes == null ? "<NULL>" : registeredTableTypes[0],
						(tables == null ? 0 : tables.length));

				connection.logEvent(message, 2, "META", "Schema");



				// A reference comparison is enough: the key is either the caller's own array or
				// null. Filtering happens only when the caller named types and the key was
				// widened; a null tableTypes leaves both null and skips it.
				if (registeredTableTypes != tableTypes) {
					tables = this.filterTablesByType(tables, tableTypes);
				}

				return tables;
			}
		}

		// Second stage under the table lookup lock for this catalog, schema and table name.
		synchronized (cache.getLookupLock("TABLE", catalog, schema, table)) {
            try
			{
				tables = cache.getTables(catalog, schema, table, registeredTableTypes);
			} catch (CacheMissException cme) {
				// we will pass through the next step
			}
		}

		if (tables != null) {
			message = Messages.format(
					"Retrieved table schema from MetaCache: Table: [{0}] TableType: [{1}] Success: {2} results",
					table == null ? "<NULL>" : table, registeredTableTypes == null ? "<NULL>" : registeredTableTypes[0],
					(tables == null ? 0 : tables.length));

			connection.logEvent(message, 2, "META", "Schema");

			if (registeredTableTypes != tableTypes) {
				tables = this.filterTablesByType(tables, tableTypes);
			}

			return tables;
		}

		// Third stage under ROOT; the read is repeated so a thread that waited here reuses an
		// entry filled meanwhile.
		synchronized (cache.getLookupLock("ROOT", null, null, null)) {
			boolean miss = false;

			// Now that we are synchronized, try the table lookup once again.
			try {
				tables = cache.getTables(catalog, schema, table, registeredTableTypes);
			} catch (CacheMissException cme) {
				miss = true;
			}

			if (tables != null) {
				message = Messages.format(
						"Retrieved table schema from MetaCache: Table: [{0}] TableType: [{1}] Success: {2} results",
						table == null ? "<NULL>" : table, registeredTableTypes == null ? "<NULL>" : registeredTableTypes[0],
						(tables == null ? 0 : tables.length));

				connection.logEvent(message, 2, "META", "Schema");

				if (registeredTableTypes != tableTypes) {
					tables = this.filterTablesByType(tables, tableTypes);
				}				
				
				return tables;
			}

			// By the time we're here, we have set a lock on the global resource
			tables = this.liveSource.getTables(catalog, schema, table, registeredTableTypes);

			if (tableLock == null) {
				tableLock = cache.getUpdateLock("TABLE", catalog, schema, table);
			}

			synchronized (tableLock) {

				message = Messages.format(
						"Retrieved table schema from LiveServer: Table: [{0}] TableType: [{1}] Success: {2} results",
						table == null ? "<NULL>" : table, registeredTableTypes == null ? "<NULL>" : registeredTableTypes[0],
						(tables == null ? 0 : tables.length));

				connection.logEvent(message, 2, "META", "Schema");

				if (miss) {
					// Links the TABLE level under SCHEMA before storing.
					cache.addHierarchy(catalog, schema, table, "SCHEMA", "TABLE");
				}

				cache.putTables(catalog, schema, table, registeredTableTypes, tables);

				message = Messages.format(
						"Inserted table schema into MetaCache: Table: [{0}] TableType: [{1}] Success: {2} results",
						table == null ? "<NULL>" : table, registeredTableTypes == null ? "<NULL>" : registeredTableTypes[0],
						(tables == null ? 0 : tables.length));

				connection.logEvent(message, 2, "META", "Schema");
			}
		}

		// Filtering runs after the locks are released, on the live array just stored; it loops
		// over that array, so it expects a non-null result.
		if (registeredTableTypes != tableTypes) {
			tables = this.filterTablesByType(tables, tableTypes);
		}

		return tables;			
				
	}

	@Override
	public FieldMetadata[] getColumns(String catalog, String schema, String table) throws Exception {


		// When column caching is off, the live source's answer is returned as is and the Columns
		// mask is not consulted.
		if(!cacheFlags.cacheColumns)
		{
			return this.liveSource.getColumns(catalog, schema, table);
		}
		
		FieldMetadata[] columns = null;
		Object columnLock = null;
		String message = "";

		MetaCache cache = this.metaCache;

		if (supportsFlag(cache, MetaCacheFlags.DIRECT_LOOKUP)) {
			boolean miss = false;
			try {
				columns = cache.getColumns(catalog, schema, table);
			} catch (CacheMissException cme) {
				miss = true;
				columnLock = cache.getUpdateLock("COLUMNS", catalog, schema, table);
			}

			if (miss) {
				synchronized (columnLock) {
					columns = getColumnsFallback(catalog, schema, table);
				}
			}

			if (columns != null) {
				message = Messages.format("Retrieved column schema from MetaCache: [{0}] Success: {1} results",
						table == null ? "<NULL>" : table,
						(columns == null ? 0 : columns.length));
				connection.logEvent(message, 2, "META", "Schema");
				return columns;
			}
		}

		// The update lock is not taken on this path; the lookup lock only guards the cache read.
		Object columnLookupLock = cache.getLookupLock("COLUMNS", catalog, schema, table);
		// Read once before the locked stages; when Columns appears in QueryFullMetadata, a miss
		// triggers one live call for all tables.
		boolean globalMask = isFullMetadataRequested("Columns");
		synchronized (columnLookupLock) {
			try {
				columns = cache.getColumns(catalog, schema, table);
			} catch (CacheMissException cme) {
				// we will pass through the next step
			}
		}

		if (columns != null) {
			message = Messages.format("Retrieved column schema from MetaCache: [{0}] Success: {1} results",
					table == null ? "<NULL>" : table,
					(columns == null ? 0 : columns.length));
			connection.logEvent(message, 2, "META", "Schema");
			return columns;
		}

		synchronized (cache.getLookupLock("ROOT", null,
				null,
				null)) {
			boolean miss = false;
			try {
				columns = cache.getColumns(catalog, schema, table);
			} catch (CacheMissException cme) {
				miss = true;
			}

			if (columns != null) {
				message = Messages.format("Retrieved column schema from MetaCache: [{0}] Success: {1} results",
						table == null ? "<NULL>" : table,
						(columns == null ? 0 : columns.length));
				connection.logEvent(message, 2, "META", "Schema");
				return columns;
			}

			// Under the mask the live call gets nulls, but the put below still uses the caller's
			// keys. Example: catalog "c", table "t" calls liveSource.getColumns(null, null, null),
			// then putColumns("c", schema, "t", allColumns).
			String catalogArg = catalog;
			String schemaArg = schema;
			String tableArg = table;

			if (globalMask) {
				catalogArg = null;
				schemaArg = null;
				tableArg = null;
			}

			// By the time we're here, we have set a lock on the global
			// resource
			columns = this.liveSource.getColumns(catalogArg, schemaArg, tableArg);

			message = Messages.format("Retrieved column schema from LiveServer: [{0}] Success: {1} results",
					table == null ? "<NULL>" : table,
					(columns == null ? 0 : columns.length));
			connection.logEvent(message, 2, "META", "Schema");

			if (columnLock == null) {
				columnLock = cache.getUpdateLock("COLUMNS", catalog, schema, table);
			}

			synchronized (columnLock) {

				if (miss) {
					// Links the COLUMNS level under TABLE before storing.
					cache.addHierarchy(catalog, schema, table, "TABLE", "COLUMNS");
				}

				cache.putColumns(catalog, schema, table, columns);

				message = Messages.format("Inserted column schema into MetaCache: [{0}] Success: {1} results",
						table == null ? "<NULL>" : table,
						(columns == null ? 0 : columns.length));
				connection.logEvent(message, 2, "META", "Schema");
			}
		}

		// we now grab the columns information from the cache
		if (globalMask)
		{
			// Under the mask the answer is reread from the cache for the requested key instead of
			// returning the array fetched for all tables. This reread holds no lock, and a
			// CacheMissException from it is not caught here.
			columns = cache.getColumns(catalog, schema, table);
		}
		return columns;
		
	}

	@Override
	public IndexInfo[] getIndexInfo(String catalog, String schema, String table) throws Exception {

		// The live source is called through getIndexes although this method is getIndexInfo.
		if(!cacheFlags.cacheIndexes)
            return this.liveSource.getIndexes(catalog, schema, table);
		
		IndexInfo[] indexInfo = null;
		Object indexLock = null;
		String message = "";

		MetaCache cache = this.metaCache;

		// Same three-stage order as the other get methods, keyed by catalog, schema and table.
		if (supportsFlag(cache, MetaCacheFlags.DIRECT_LOOKUP)) {
			boolean miss = false;
			try {
				indexInfo = cache.getIndexes(catalog, schema, table);
			} catch (CacheMissException cme) {
				miss = true;
				indexLock = cache.getUpdateLock("INDEXES", catalog, schema, table);
			}

			if (miss) {
				synchronized (indexLock) {
					indexInfo = getIndexInfoFallback(catalog, schema, table);
				}
			}

			if (indexInfo != null) {
				message = Messages.format("Retrieved indexes schema from MetaCache: [{0}] Success: {1} results",
						table == null ? "<NULL>" : table,
						(indexInfo == null ? 0 : indexInfo.length));
				connection.logEvent(message, 2, "META", "Schema");
				return indexInfo;
			}
		}

		// Second stage under the index lookup lock; a miss drops through to the ROOT stage.
		synchronized (cache.getLookupLock("INDEXES", catalog, schema, table)) {

			try {
				indexInfo = cache.getIndexes(catalog, schema, table);
			} catch (CacheMissException cme) {
				// we will pass through the next step
			}
		}

		if (indexInfo != null) {
			message = Messages.format("Retrieved indexes schema from MetaCache: [{0}] Success: {1} results",
					table == null ? "<NULL>" : table,
					(indexInfo == null ? 0 : indexInfo.length));
			connection.logEvent(message, 2, "META", "Schema");
			return indexInfo;
		}

		// Third stage; unlike getTables, the return is made inside the ROOT block, so the lock is
		// held until the put has finished.
		synchronized (cache.getLookupLock("ROOT",
				null,
				null,
				null)) {
			boolean miss = false;
			try {
				indexInfo = cache.getIndexes(catalog, schema, table);
			} catch (CacheMissException cme) {
				miss = true;
			}

			if (indexInfo != null) {
				message = Messages.format("Retrieved indexes schema from MetaCache: [{0}] Success: {1} results",
						table == null ? "<NULL>" : table,
						(indexInfo == null ? 0 : indexInfo.length));
				connection.logEvent(message, 2, "META", "Schema");
				return indexInfo;
			}

			// By the time we're here, we have set a lock on the global
			// resource
			indexInfo = this.liveSource.getIndexes(catalog, schema, table);

			message = Messages.format("Retrieved indexes schema from LiveServer: [{0}] Success: {1} results",
					table == null ? "<NULL>" : table,
					(indexInfo == null ? 0 : indexInfo.length));
			connection.logEvent(message, 2, "META", "Schema");

			if (indexLock == null) {
				indexLock = cache.getUpdateLock("INDEXES", catalog, schema, table);
			}

			synchronized (indexLock) {

				if (miss) {
					// Links the INDEXES level under TABLE before storing.
					cache.addHierarchy(catalog, schema, table, "TABLE", "INDEXES");
				}

				cache.putIndexes(catalog, schema, table, indexInfo);

				message = Messages.format("Inserted indexes schema into MetaCache: [{0}] Success: {1} results",
						table == null ? "<NULL>" : table,
						(indexInfo == null ? 0 : indexInfo.length));
				connection.logEvent(message, 2, "META", "Schema");
			}
			return indexInfo;
		}
	}

	@Override
	public ParameterInfo[] getProcedures(String catalog, String schema, String procName) throws Exception {
		
		// The procedure name takes the place of the table name in every key below.
		if(!cacheFlags.cacheProcedures)
			return this.liveSource.getProcedures(catalog, schema, procName);
		ParameterInfo[] procedures = null;
		Object procedureLock = null;
		String message = "";

		MetaCache cache = this.metaCache;

		if (supportsFlag(cache, MetaCacheFlags.DIRECT_LOOKUP)) {
			boolean miss = false;
			try {
				procedures = cache.getProcedures(catalog, schema, procName);
			} catch (CacheMissException cme) {
				miss = true;
				procedureLock = cache.getUpdateLock("PROCEDURE", catalog, schema, procName);
			}

			if (miss) {
				synchronized (procedureLock) {
					procedures = getProceduresFallback(catalog, schema, procName);
				}
			}

			if (procedures != null) {
				message = Messages.format("Retrieved procedure schema from MetaCache: [{0}] Success: {1} results",
						procName == null ? "<NULL>" : procName,
						(procedures == null ? 0 : procedures.length));
				connection.logEvent(message, 2, "META", "Schema");
				return procedures;
			}
		}

		// Second stage under the procedure lookup lock keyed by catalog, schema and procedure
		// name.
		synchronized (cache.getLookupLock("PROCEDURE", catalog, schema, procName)) {

			try {
				procedures = cache.getProcedures(catalog, schema, procName);
			} catch (CacheMissException cme) {
				// we will pass through the next step
			}
		}

		if (procedures != null) {
			message = Messages.format("Retrieved procedure schema from MetaCache: [{0}] Success: {1} results",
					procName == null ? "<NULL>" : procName,
					(procedures == null ? 0 : procedures.length));
			connection.logEvent(message, 2, "META", "Schema");
			return procedures;
		}

		synchronized (cache.getLookupLock("ROOT",
				null,
				null,
				null)) {
			boolean miss = false;
			try {
				procedures = cache.getProcedures(catalog, schema, procName);
			} catch (CacheMissException cme) {
				miss = true;
			}

			if (procedures != null) {
				message = Messages.format("Retrieved procedure schema from MetaCache: [{0}] Success: {1} results",
						procName == null ? "<NULL>" : procName,
						(procedures == null ? 0 : procedures.length));
				connection.logEvent(message, 2, "META", "Schema");
				return procedures;
			}

			// By the time we're here, we have set a lock on the global
			// resource
			procedures = this.liveSource.getProcedures(catalog, schema, procName);

			message = Messages.format("Retrieved procedure schema from LiveServer: [{0}] Success: {1} results",
					procName == null ? "<NULL>" : procName,
					(procedures == null ? 0 : procedures.length));
			connection.logEvent(message, 2, "META", "Schema");

			if (procedureLock == null) {
				procedureLock = cache.getUpdateLock("PROCEDURE", catalog, schema, procName);
			}

			synchronized (procedureLock) {

				if (miss) {
					// Links the PROCEDURE level under SCHEMA before storing.
					cache.addHierarchy(catalog, schema, procName, "SCHEMA", "PROCEDURE");
				}

				cache.putProcedures(catalog, schema, procName, procedures);

				message = Messages.format("Inserted procedure schema into MetaCache: [{0}] Success: {1} results",
						procName == null ? "<NULL>" : procName,
						(procedures == null ? 0 : procedures.length));
				connection.logEvent(message, 2, "META", "Schema");
			}
			return procedures;
		}
		
	}

	@Override
	public ViewInfo[] getProcedureColumns(String catalog, String schema, String procName) throws Exception {

		// Switch, cache entries and live call all use the procedure-parameters kind despite the
		// method name.
		if(!cacheFlags.cacheProcedureParameters)
            return this.liveSource.getProcedureParameters(catalog, schema, procName);
		
		ViewInfo[] parameters = null;
		Object parameterLock = null;
		String message = "";

		MetaCache cache = this.metaCache;

		if (supportsFlag(cache, MetaCacheFlags.DIRECT_LOOKUP)) {
			boolean miss = false;
			try {
				parameters = cache.getProcedureParameters(catalog, schema, procName);
			} catch (CacheMissException cme) {
				miss = true;
				parameterLock = cache.getUpdateLock("PARAMETERS", catalog, schema, procName);
			}

			if (miss) {
				synchronized (parameterLock) {
					parameters = this.getProcedureColumnsFallback(catalog, schema, procName);
				}
			}

			if (parameters != null) {
				message = Messages.format(
						"Retrieved procedure parameters schema from MetaCache: [{0}] Success: {1} results",
						procName == null ? "<NULL>" : procName,
						(parameters == null ? 0 : parameters.length));
				connection.logEvent(message, 2, "META", "Schema");
				return parameters;
			}
		}

		// Second stage under the parameters lookup lock; a miss drops through to the ROOT stage.
		synchronized (cache.getLookupLock("PARAMETERS", catalog, schema, procName)) {
			try {
				parameters = cache.getProcedureParameters(catalog, schema, procName);
			} catch (CacheMissException cme) {
				// we will pass through the next step
			}
		}

		if (parameters != null) {
			message = Messages.format(
					"Retrieved procedure parameters schema from MetaCache: [{0}] Success: {1} results",
					procName == null ? "<NULL>" : procName,
					(parameters == null ? 0 : parameters.length));
			connection.logEvent(message, 2, "META", "Schema");
			return parameters;
		}

		synchronized (cache.getLookupLock("ROOT", null,
				null,
				null)) {
			boolean miss = false;
			try {
				parameters = cache.getProcedureParameters(catalog, schema, procName);
			} catch (CacheMissException cme) {
				miss = true;
			}

			if (parameters != null) {
				message = Messages.format(
						"Retrieved procedure parameters schema from MetaCache: [{0}] Success: {1} results",
						procName == null ? "<NULL>" : procName,
						(parameters == null ? 0 : parameters.length));
				connection.logEvent(message, 2, "META", "Schema");
				return parameters;
			}

			// By the time we're here, we have set a lock on the global
			// resource
			parameters = this.liveSource.getProcedureParameters(catalog, schema, procName);

			message = Messages.format(
					"Retrieved procedure parameters schema from LiveServer: [{0}] Success: {1} results",
					procName == null ? "<NULL>" : procName,
					(parameters == null ? 0 : parameters.length));
			connection.logEvent(message, 2, "META", "Schema");

			if (parameterLock == null) {
				parameterLock = cache.getUpdateLock("PARAMETERS", catalog, schema, procName);
			}

			synchronized (parameterLock) {
				if (miss) {
					// Links the PARAMETERS level under PROCEDURE, so parameters hang below
					// procedure entries.
					cache.addHierarchy(catalog, schema, procName, "PROCEDURE", "PARAMETERS");
				}

				cache.putProcedureParameters(catalog, schema, procName, parameters);

				message = Messages.format(
						"Inserted procedure parameters schema into MetaCache: [{0}] Success: {1} results",
						procName == null ? "<NULL>" : procName,
						(parameters == null ? 0 : parameters.length));
				// Logged at level 1, whereas the other insert messages here use level 2.
				connection.logEvent(message, 1, "META", "Schema");
			}
			return parameters;
		}
		
	}

	/**
	 * Looked up in initialize; when null, tableTypeCode only treats "TABLE" as a table.
	 */
	private TableTypeProvider tableTypeProvider;
    /**
     * Sets up the metacache meta context
     *
     * @throws Exception
     */

	@Override
	public void initialize() throws Exception
	{
		// Checked first, so a missing source fails before any service lookup or cache creation.
		if(this.liveSource == null)
			throw new FormatException("MetadataCacheContext", "There is no source DataContext!");
			
		try{
		// The provider is read before the cache is built; the cache is then created from the
		// connection and opened, in that order.
		this.tableTypeProvider = (TableTypeProvider)this.connection.getService(TableTypeProvider.class);
		this.metaCache = new MetaCacheFactory().create(connection);
		this.metaCache.open();
		}
		catch(Exception ex)
		{
			// The logger may be null; the if controls only the trace call, and the rethrow happens
			// in every case with the original exception kept as cause.
			ConnectionLogger cm = this.connection.getConnectionLogger();
			if(cm != null)
				
			cm.trace(1, "MetadataCacheContex", StringUtil.getExceptionMessage(ex));
			
			throw new Exception(StringUtil.getExceptionMessage(ex), ex);
		}
		
	}

	public void release() throws Exception
	{
			// Does nothing when initialize never created a cache.
			if (this.metaCache != null)
				this.metaCache.close();
	}
	
	
	/**
	 * Static, so the constructor can call it before any cache exists.
	 */
	public static CacheFlags createCacheFlags(EngineConnection connection)
	{
		
		CacheFlags cacheFlagsInner = new CacheFlags();
		
		// Catalogs and schemas share the Schemas setting.
		cacheFlagsInner.cacheCatalogs = cacheFlagsInner.cacheSchemas = isCacheEnabled(MetadataKind.Schemas, connection);

		// Views and tables share the Tables setting.
		cacheFlagsInner.cacheViews = cacheFlagsInner.cacheTables = isCacheEnabled(MetadataKind.Tables, connection);

		cacheFlagsInner.cacheColumns = isCacheEnabled(MetadataKind.Columns, connection);

		cacheFlagsInner.cacheProcedures = isCacheEnabled(MetadataKind.Procedures, connection);

		cacheFlagsInner.cacheProcedureParameters = isCacheEnabled(MetadataKind.SpParameters, connection);

		cacheFlagsInner.cacheIndexes = isCacheEnabled(MetadataKind.Indexes, connection);
		
		return cacheFlagsInner;
	}

	/**
	 * Package-private access to the cache; returns null before initialize.
	 */
	MetaCache getMetaCache() {
		return this.metaCache;
	}
	
	/** Returns true if full metadata is requested for the given kind
	 * 
	 * @param name
	 * @return
	 */
	
    protected boolean isFullMetadataRequested(String name) {
        // The option is cast to String[], so it must hold a string array or be null.
        String[] filters = (String[])this.connection.getOption(ConnectionOption.QueryFullMetadata);

        // Example: with filters {"Columns"}, "Columns" gives true and "Tables" gives false; a null
        // or empty option gives false for every name.
        return (filters != null && filters.length > 0) ? (StringUtil.indexOf(filters, name) > -1) : false;
    }
    
    
    protected String tableTypeCode(String tableType ) {
        // With a provider, any type in its list maps to "T" and everything else to "V"; without
        // one, only "TABLE" maps to "T". Example: "VIEW" with no provider gives "V".
        return this.tableTypeProvider != null ? (StringUtil.indexOf(this.tableTypeProvider.getTableTypes(), tableType) > (
            -1) ? "T" : "V") : (StringUtil.isEqual("TABLE", tableType) ? "T" : "V");
    }	
	

	
	/** Returns true if the provided kind is enabled for the specified session
	 * 
	 * @param kind
	 * @param session
	 * @return
	 */
	private static boolean isCacheEnabled(MetadataKind kind, EngineConnection session) {
		
		
		switch (kind) {
			case Columns:
				// The connection property wins over the option, and the option defaults to true
				// when unset.
				return session.getBooleanProperty("cachemetadatatablecolumns", session.getBooleanParameter(ConnectionOption.CacheMetadataTableColumns, true));
			
			case Indexes:
			{
				// Singular and plural property names are both accepted; a non-empty singular value
				// takes precedence.
				String value = session.getProperty("cachemetadataindex");
				String pluralValue = session.getProperty("cachemetadataindexes");
				
				// Used when neither property is set and as the parse default.
				boolean def = session.getBooleanParameter(ConnectionOption.CacheMetadataIndex, true);
				try
				{
					// Example: cachemetadataindex empty and cachemetadataindexes "false" parses
					// the plural value, with def as fallback.
					if(!StringUtil.isNullOrEmpty(value))
						return StringUtil.toBoolean(value, def);
					else if(StringUtil.isNullOrEmpty(pluralValue))
						return def;
					
					return StringUtil.toBoolean(pluralValue, def);
				}
				catch(Exception ex)
				{
					// A parse failure falls back to the option value instead of propagating.
					return def;
				}
			
			}
				
			case Procedures:
				return session.getBooleanProperty("cachemetadataprocedures", session.getBooleanParameter(ConnectionOption.CacheMetadataProcedures, true));
			case Schemas:
			// Catalogs is handled exactly like Schemas, reading the same properties and option.
			case Catalogs:
			{
				
				String value = session.getProperty("cachemetadataschema");
				String pluralValue = session.getProperty("cachemetadataschemas");
				
				boolean def = session.getBooleanParameter(ConnectionOption.CacheMetadataSchemas, true);
				try
				{
					if(!StringUtil.isNullOrEmpty(value))
						return StringUtil.toBoolean(value, def);
					else if(StringUtil.isNullOrEmpty(pluralValue))
						return def;
					
					return StringUtil.toBoolean(pluralValue, def);
				}
				catch(Exception ex)
				{
					return def;
				}
			}
			case SpParameters:
				return session.getBooleanProperty("cachemetadataprocedureparameters", session.getBooleanParameter(ConnectionOption.CacheMetadataProcedureParameters, true));
			case Tables:
			{
				String value = session.getProperty("cachemetadatatable");
				String pluralValue = session.getProperty("cachemetadatatables");
				
				boolean def = session.getBooleanParameter(ConnectionOption.CacheMetadataTables, true);
				try
				{
					if(!StringUtil.isNullOrEmpty(value))
						return StringUtil.toBoolean(value, def);
					else if(StringUtil.isNullOrEmpty(pluralValue))
						return def;
					
					return StringUtil.toBoolean(pluralValue, def);
				}
				catch(Exception ex)
				{
					return def;
				}
			}
			default:
				// Any kind not listed is reported as not cached.
				return false;
		
		}		
		
		
	}

	/** Returns true if the cache reports the given flag
	 * 
	 * @param cache
	 * @param flag
	 * @return
	 */
	
	private static boolean supportsFlag(MetaCache cache, long flag)
	{
		// Bitwise test: true when any bit of flag is set. Example: flags 0b101 with flag 0b100
		// gives true; with flag 0b010 gives false.
		if( (cache.getFlags()  & flag) != 0L )
		{
			return true;
		}
		return false;
		
	}
	
	/**
	 * Called by getCatalogs while it holds the catalog update lock and not ROOT; it rereads the
	 * cache first, since another holder of that lock may have filled it.
	 */
	private ProcedureInfo[] getCatalogsFallback() throws Exception
	{
			MetaCache cache = this.metaCache;
			try
			{
				ProcedureInfo[] catalogs = cache.getCatalogs();
				// A cached null comes back as null, letting the caller move on to its locked
				// stages.
				if(catalogs == null)
					return null;
				return catalogs;
			}
			catch(CacheMissException cme)
			{
				// On a miss: fetch live, link the hierarchy, then store, all under the caller's
				// update lock.
				ProcedureInfo[] catalogs = this.liveSource.getCatalogs();
				cache.addHierarchy(null, null, null, "ROOT", "CATALOG");
				cache.putCatalogs(catalogs);
				
				return catalogs;
				
			}
			
	}   
	
	/**
	 * Same reread-then-fill pattern, keyed by the catalog and linked under CATALOG.
	 */
	private TableInfo[] getSchemasFallback(String catalog) throws Exception
	{
			MetaCache cache = this.metaCache;
			try
			{
				TableInfo[] schemas = cache.getSchemas(catalog);
				if(schemas == null)
					return null;
				return schemas;
			}
			catch(CacheMissException cme)
			{
				TableInfo[] schemas= this.liveSource.getSchemas(catalog);
				 cache.addHierarchy(catalog, null, null, "CATALOG", "SCHEMA");
				 cache.putSchemas(catalog, schemas);
				
				return schemas;
				
			}
	
	}    	
	
	/**
	 * Called under the column update lock; same reread-then-fill pattern as the other fallbacks.
	 */
	private FieldMetadata[] getColumnsFallback(String catalog, String schema, String table) throws Exception
	{
		MetaCache cache = this.metaCache;
		try
		{
			FieldMetadata[] columns = cache.getColumns(catalog, schema, table);
			if(columns == null)
				return null;
			return columns;
		}
		catch(CacheMissException cme)
		{
		     // Unlike getColumns, the nulled arguments are also used for the hierarchy link and
		     // the put, so the fetched columns are stored under null keys.
		     boolean globalMask = this.isFullMetadataRequested("Columns");
		     if (globalMask) {
		    	catalog = null;
		    	schema = null;
		    	table = null;
		     }

		     FieldMetadata[] columns = this.liveSource.getColumns(catalog, schema, table);
		     cache.addHierarchy(catalog, schema, table, "TABLE", "COLUMNS");
		     cache.putColumns(catalog, schema, table, columns);
		    return columns; 
		   }
			
	}
	
	/**
	 * Same reread-then-fill pattern, linking INDEXES under TABLE.
	 */
	private IndexInfo[] getIndexInfoFallback(String catalog, String schema, String table) throws Exception
	{
			MetaCache cache = this.metaCache;
			try
			{
				IndexInfo[] indexes = cache.getIndexes(catalog, schema, table);
				if(indexes == null)
					return null;
				return indexes;
			}
			catch(CacheMissException cme)
			{
				  IndexInfo[] indexes = this.liveSource.getIndexes(catalog, schema, table);
				  cache.addHierarchy(catalog, schema, table, "TABLE", "INDEXES");
				  cache.putIndexes(catalog, schema, table, indexes);

				 return indexes;
				
			}
	
	}      	
	
	/**
	 * tableType is already the widened cache key, so getTables applies any filtering to the
	 * result.
	 */
	private TableDescriptor[] getTablesFallback(String catalog, String schema, String table, String[] tableType) throws Exception
	{
			MetaCache cache = this.metaCache;
			try
			{
				TableDescriptor[] tables = cache.getTables(catalog, schema, table, tableType);
				if(tables == null)
					return null;
				return tables;
			}
			catch(CacheMissException cme)
			{
				
				 TableDescriptor[] tables = this.liveSource.getTables(catalog, schema, table, tableType);
				 cache.addHierarchy(catalog, schema, table, "SCHEMA", "TABLE");
				 cache.putTables(catalog, schema, table, tableType, tables);

				 return tables; 
		    }
			
			
	}
	
	/**
	 * Same pattern, keyed by procedure name and linked under SCHEMA.
	 */
	private ParameterInfo[] getProceduresFallback(String catalog, String schema, String procedure) throws Exception
	{
			MetaCache cache = this.metaCache;
			try
			{
				ParameterInfo[] procedures = cache.getProcedures(catalog, schema, procedure);
				if(procedures == null)
					return null;
				return procedures;
			}
			catch(CacheMissException cme)
			{
				 ParameterInfo[] procedures = this.liveSource.getProcedures(catalog, schema, procedure);
				    cache.addHierarchy(catalog, schema, procedure, "SCHEMA", "PROCEDURE");

				    cache.putProcedures(catalog, schema, procedure, procedures);

				  return procedures; 
				
			}
			
			
	}
	
	/**
	 * Same pattern for procedure parameters, linked under PROCEDURE.
	 */
	private ViewInfo[] getProcedureColumnsFallback(String catalog, String schema, String procedure) throws Exception
	{
			MetaCache cache = this.metaCache;
			try
			{
				ViewInfo[] parameters = cache.getProcedureParameters(catalog, schema, procedure);
				if(parameters == null)
					return null;
				return parameters;
			}
			catch(CacheMissException cme)
			{
				  ViewInfo[] parameters = this.liveSource.getProcedureParameters(catalog, schema, procedure);
				  cache.addHierarchy(catalog, schema, procedure, "PROCEDURE", "PARAMETERS");
				  cache.putProcedureParameters(catalog, schema, procedure, parameters);

				  return parameters; 
	
				
			}
			
	}
	
    /**
     * Keeps each table whose type is contained in tableType, in the original order. Example: types
     * {"TABLE","VIEW"} drop a "SYSTEM TABLE" entry and keep the rest.
     */
    private TableDescriptor[] filterTablesByType( TableDescriptor[] tables, String[] tableType )
    {
        ColumnInfoList tableList = new ColumnInfoList();

        // tables must be non-null here; a null array is not checked.
        for ( int nIdx = 0; nIdx < tables.length; nIdx++ )
        {
            TableDescriptor table = tables[nIdx];

            if ( StringUtil.contains(tableType, table.getTableType() ) )
                tableList.add( table );
        }

        // The collected entries are turned back into a TableDescriptor array for the caller.
        return tableList.toArray();
    }	

	
}
