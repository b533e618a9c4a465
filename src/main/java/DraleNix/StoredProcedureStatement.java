/*
 * Runs a stored procedure call as a task. bindParameters can verify that the procedure exists, and
 * turns positional call arguments into named input parameters. execute maps numeric parameter
 * names to procedure parameter names, optionally validates every name, and binds the values. A
 * small set of procedure names runs a script resource instead of going to the data provider.
 * Procedure metadata and the system-procedure check are each computed once and cached in fields.
 */
package DraleNix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

class StoredProcedureStatement extends BaseTask {
    
    private static final int STATE_UNKNOWN = -1;
    private static final int STATE_NO = 0;
    private static final int STATE_YES = 1;
    /**
     * Compared with the procedure name, ignoring case, in isSystemProcedure.
     */
    private static final String[] SYSTEM_PROCEDURES = {
        "sys_installtriallicense", "sys_activatelicense"
    };

    /**
     * Filled by the first successful getCachedProcedure call and reused after that.
     */
    protected ProcedureMetadata cachedProcedure;
    protected ProcedureMetadata cachedMetadata;
    /**
     * Starts at -1, meaning not yet checked; isSystemProcedure sets it once to 0 or 1.
     */
    private int systemProcedureState;
    /**
     * Stays false until loadSettings reads it from the connection.
     */
    private boolean validateParameters;

    public StoredProcedureStatement() {
        cachedProcedure = null;
        cachedMetadata = null;
        systemProcedureState = -1;
        validateParameters = false;
    }

    @Override
    public void loadSettings() {
        validateParameters = connection.getBoolean("ValidateStoredProcedureParameters", false);
    }

    public ProcedureMetadata getCachedProcedure() throws ApiException {
        if(cachedProcedure != null) {
            return cachedProcedure;
        }
        SqlQuery identifier = getProcedureIdentifier();
        try {
            // A null from the connection is not cached, so the next call asks again.
            cachedProcedure = connection.getProcedure(identifier.getCatalog(), identifier.getSchema(), identifier.getName());
        }
        catch(Exception exception) {
            // Any lookup failure comes out as an ApiException carrying the decoded message and the
            // cause.
            throw new ApiException("StoredProcedureStatement", DecodeException.messageOf(exception), exception);
        }
        return cachedProcedure;
    }

    @Override
    protected ResultCursor execute()
        throws Exception {
        bindNamedParameters();
        // Named parameters are bound before this check, so the script path also sees the renamed
        // parameters.
        if(0 == isSystemProcedure()) {
            return executeRsbProcedure();
        }
        DataProvider provider = getExecutor();
        ResultCursor resultCursor;
        // The existing handle is reused only when both it and procedureResult are set; otherwise a
        // new query is prepared and its handle is kept.
        if(procedureHandle != null && procedureResult != null)
        {
            resultCursor = provider.execute(procedureHandle, parameters, getExecuteOptions());
        } else
        {
            procedureHandle = provider.createQuery(new ProcedureCall(statement, getPrepareOptions(), null, null));
            resultCursor = provider.execute(procedureHandle, parameters, getExecuteOptions());
        }
        // A null cursor is taken to mean the provider has no such procedure.
        if(resultCursor == null)
        {
            throw UnsupportedException.create("ExecuteException", "The \"{0}\" Stored Procedure is not found.", new Object[] {
                statement.getName()
            });
        } else
        {
            return resultCursor;
        }
    }

    @Override
    protected void checkPermissions()
        throws Exception {
        super.checkPermissions();
        // The capability flag is checked only when requiresExecute is set.
        if(requiresExecute && !connection.supports(32))
        {
            throw UnsupportedException.create("SpStatement", "The provider does not allow the \"{0}\" operation.", new Object[] {
                "EXECUTE"
            });
        }
        // A connection whose readonly setting is true is rejected unless isWriteAllowed permits
        // writes.
        if(connection.getBoolean("readonly", false) && !connection.isWriteAllowed())
        {
            throw UnsupportedException.create("ExecuteException", "The read-only data source supports only SELECT queries.", new Object[0]);
        } else
        {
            return;
        }
    }

    @Override
    protected void bindParameters()
        throws Exception {
        SqlQuery identifier = getProcedureIdentifier();
        // Settings are loaded first so that validateParameters reflects the connection before it
        // is tested.
        loadSettings();
        if(validateParameters)
        {
            ProcedureList procedures = null;
            try
            {
                procedures = connection.findProcedures(identifier.getCatalog(), identifier.getSchema(), identifier.getName(), true);
            }
            catch(Exception exception) { }
            // a failed lookup is reported as a missing procedure
            if(procedures == null || procedures.getCount() == 0)
            {
                throw UnsupportedException.create("ExecuteException", "The procedure '{0}' does not exist.", new Object[] {
                    identifier.getName()
                });
            }
        }
        ObjectList arguments = null;
        if(statement.getCall() != null)
            arguments = statement.getCall().getArguments();
        // positional arguments are bound only when no parameters were supplied
        if(arguments != null && arguments.size() > 0 && parameters.size() == 0) {
            ViewInfo procedureParameters[] = getCachedProcedure().getParameters();
            List<ViewInfo> list = new ArrayList<ViewInfo>();
            // Only parameters with direction 1 or 2 count as positional slots, taken in declared
            // order. Example: with directions 1, 3, 2 and two arguments, the arguments bind to the
            // first and third names.
            for(int i = 0; i < procedureParameters.length; i++) {
                int direction = procedureParameters[i].getDirection();
                if(direction == 1 || direction == 2)
                    list.add(procedureParameters[i]);
            }
            if(list.size() != arguments.size())
                throw UnsupportedException.create("ExecuteException", "The number of parameters does not match.", new Object[0]);
            // Each argument is cast to Constant, so a non-constant argument throws
            // ClassCastException here.
            for(int j = 0; j < arguments.size(); j++)
                parameters.add(new DataParameter(list.get(j).getName(), ((Constant)arguments.get(j)).getDataType(), ((Constant)arguments.get(j)).getValue()));
        }
    }




    @Override
    public int getResultCount() {
        // System procedures, which run as scripts, report a result count of 0.
        if(0 == isSystemProcedure()) {
            return 0;
        } else {
            return super.getResultCount();
        }
    }

    protected SqlQuery getProcedureIdentifier() {
            SqlQuery identifier = null;
            // With a target, the call's own identifier is used; otherwise the raw name is split
            // and the three parts are passed to SqlQuery in order.
            if(statement.getTarget() != null)
                identifier = statement.getCall().getIdentifier();
            else {
                String parts[] = null;
                try {
                    parts = IdentifierParser.split(new NameTokenizer(statement.getName()));
                }
                catch(Exception exception) {
                    // If the name cannot be split, it is kept whole as a single-name identifier.
                    return new SqlQuery(statement.getName());
                }
                identifier = new SqlQuery(parts[0], parts[1], parts[2]);
            }
        return identifier;
    }

    protected void bindNamedParameters()
        throws Exception {
        ProcedureMetadata procedure = null;
        List<String> names = null;
        if(parameters != null) {
            // Counts from 1 so that error messages give the parameter's position in the list.
            int i = 0;
            for(Iterator<DataParameter> iterator = parameters.iterator(); iterator.hasNext();) {
                i++;
                DataParameter parameter = iterator.next();
                if(parameter == null)
                    throw UnsupportedException.create("ExecuteException", "Unable to bind the parameter: {0}.", new Object[] {
                        Integer.valueOf(i)
                    });
                String name = parameter.getName();
                if(name == null || name.length() <= 0)
                    throw UnsupportedException.create("ExecuteException", "Parameter name is empty.", new Object[] {
                        name
                    });
                // The '@' is removed only from the local copy used for matching; the parameter
                // keeps its name unless it is renamed below.
                if(name.startsWith("@"))
                    name = name.substring(1);
                int position = -1;

                char ch;
                // a numeric name refers to the procedure parameter at that position
                if(name.length() > 0 && (ch = name.charAt(0)) >= '1' && ch <= '9') {
                    try {
                        // A name such as '1a' fails to parse and leaves position at -1, so the
                        // name is kept as written.
                        position = Integer.parseInt(name);
                    }
                    catch(Exception exception) { }
                    // Names are fetched at most once per call, and only when a numeric name
                    // appears.
                    if(names == null)
                    {
                        if(procedure == null)
                            procedure = getCachedProcedure();
                        names = getParameterNames(procedure);
                    }
                    // Example: '@2' becomes '2', position 2 picks names.get(1), and the parameter
                    // is renamed. A position past the end of the list leaves the name unchanged.
                    if(position != -1 && position - 1 < names.size()) {
                        name = names.get(position - 1);
                        parameter.setName(name);
                    }
                }
                if(validateParameters) {
                    if(procedure == null)
                        procedure = getCachedProcedure();
                    if(procedure.indexOfParameter(name) == -1) {
                        // a name may carry a '#' suffix after the parameter name
                        int hashAt = name.indexOf('#');
                        // Example: 'id#1' passes when 'id' is a parameter of the procedure.
                        if(hashAt == -1 || procedure.indexOfParameter(name.substring(0, hashAt)) == -1)
                            throw UnsupportedException.create("ExecuteException", "The parameter '{0}' does not exist.", new Object[] {
                                name
                            });
                    }
                }
            }

            // Values are bound only after every parameter has passed the checks above; any throw
            // leaves none bound.
            bindValues(statement, parameters, connection.getTypeMapper());
        }
    }

    private List<String> getParameterNames(ProcedureMetadata procedure)
    {
        // Parameters with direction 3 are left out, so numeric names count only the remaining
        // parameters, in declared order.
        List procedureParameters = procedure.getParameterList();
        List<String> names = new ArrayList<String>();
        for(int i = 0; i < procedureParameters.size(); i++)
            if(((ViewInfo)procedureParameters.get(i)).getDirection() != 3)
                names.add(((ViewInfo)procedureParameters.get(i)).getName());
        return names;
    }

    // 0 when the procedure is one of the built-in license procedures, 1 otherwise
    private int isSystemProcedure()
    {
        // Computed on the first call only; a null identifier leaves the state at 1.
        if(-1 == systemProcedureState)
        {
            systemProcedureState = 1;
            SqlQuery identifier = getProcedureIdentifier();
            if(identifier != null)
            {
                String as[] = SYSTEM_PROCEDURES;
                for(int i = 0; i < as.length; i++)
                    if(StringUtil.equalsIgnoreCase(as[i], identifier.getName()))
                        systemProcedureState = 0;
            }
        }
        return systemProcedureState;
    }

    private ResultCursor executeRsbProcedure()
        throws Exception {
        SqlQuery identifier = getProcedureIdentifier();
        Loader loader = new Loader(connection, null);
        // The script resource is named after the procedure, with an 'rsb' extension.
        ScriptResource resource = loader.load(identifier.getName() + '.' + "rsb", 2);
        if(resource == null)
            throw UnsupportedException.create("ExecuteException", "The procedure '{0}' does not exist.", new Object[] {
                identifier.getName()
            });
        Hashtable hashtable = new Hashtable();
        if(parameters != null)
        {
            Iterator iterator = parameters.iterator();
            // Keys are lowercased names, so names that differ only in case overwrite each other
            // and the last one wins. Hashtable rejects nulls, so each parameter needs a name and a
            // non-null string value.
            for(DataParameter dataparameter; iterator.hasNext(); hashtable.put(dataparameter.getName().toLowerCase(), dataparameter.getStringValue()))
                dataparameter = (DataParameter)iterator.next();

        }
        ScriptOutput output = new ScriptOutput();
        loader.run(loader.bind(ScriptInput.create(identifier.getName(), hashtable), output), resource);
        // The cursor is built from zero columns and an empty row vector, so the caller gets an
        // empty result whatever the script produced.
        Pipeline pipeline = new Pipeline(connection, null);
        ColumnMeta columns[] = new ColumnMeta[0];
        Vector vector = new Vector();
        return pipeline.build(columns, vector).getCursor();
    }
}
