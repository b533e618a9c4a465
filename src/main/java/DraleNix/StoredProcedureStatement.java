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
    private static final String[] SYSTEM_PROCEDURES = {
        "sys_installtriallicense", "sys_activatelicense"
    };

    protected ProcedureMetadata cachedProcedure;
    protected ProcedureMetadata cachedMetadata;
    private int systemProcedureState;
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
            String s = identifier.getCatalog();
            String s1 = identifier.getSchema();
            String s2 = identifier.getName();
            cachedProcedure = connection.getProcedure(s, s1, s2);
        }
        catch(Exception exception) {
            throw new ApiException("StoredProcedureStatement", DecodeException.messageOf(exception), exception);
        }
        return cachedProcedure;
    }

    @Override
    protected ResultCursor execute()
        throws Exception {
        bindNamedParameters();
        if(0 == isSystemProcedure()) {
            return executeRsbProcedure();
        }
        DataProvider resultSet2 = getExecutor();
        ResultCursor resultCursor;
        if(procedureHandle != null && procedureResult != null)
        {
            resultCursor = resultSet2.execute(procedureHandle, parameters, getExecuteOptions());
        } else
        {
            procedureHandle = resultSet2.createQuery(new ProcedureCall(statement, getPrepareOptions(), null, null));
            resultCursor = resultSet2.execute(procedureHandle, parameters, getExecuteOptions());
        }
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
        if(requiresExecute && !connection.supports(32))
        {
            throw UnsupportedException.create("SpStatement", "The provider does not allow the \"{0}\" operation.", new Object[] {
                "EXECUTE"
            });
        }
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
            ViewInfo viewinfo[] = getCachedProcedure().getParameters();
            List<ViewInfo> list = new ArrayList<ViewInfo>();
            for(int i = 0; i < viewinfo.length; i++) {
                int direction = viewinfo[i].getDirection();
                if(direction == 1 || direction == 2)
                    list.add(viewinfo[i]);
            }
            if(list.size() != arguments.size())
                throw UnsupportedException.create("ExecuteException", "The number of parameters does not match.", new Object[0]);
            for(int j = 0; j < arguments.size(); j++)
                parameters.add(new DataParameter(list.get(j).getName(), ((Constant)arguments.get(j)).getDataType(), ((Constant)arguments.get(j)).getValue()));
        }
    }




    @Override
    public int getResultCount() {
        if(0 == isSystemProcedure()) {
            return 0;
        } else {
            return super.getResultCount();
        }
    }

    protected SqlQuery getProcedureIdentifier() {
            SqlQuery identifier = null;
            if(statement.getTarget() != null)
                identifier = statement.getCall().getIdentifier();
            else {
                String as[] = null;
                try {
                    as = IdentifierParser.split(new NameTokenizer(statement.getName()));
                }
                catch(Exception exception) {
                    return new SqlQuery(statement.getName());
                }
                identifier = new SqlQuery(as[0], as[1], as[2]);
            }
        return identifier;
    }

    protected void bindNamedParameters()
        throws Exception {
        ProcedureMetadata procedure = null;
        List<String> list = null;
        if(parameters != null) {
            int i = 0;
            for(Iterator<DataParameter> iterator = parameters.iterator(); iterator.hasNext();) {
                i++;
                DataParameter dataparameter = iterator.next();
                if(dataparameter == null)
                    throw UnsupportedException.create("ExecuteException", "Unable to bind the parameter: {0}.", new Object[] {
                        Integer.valueOf(i)
                    });
                String s = dataparameter.getName();
                if(s == null || s.length() <= 0)
                    throw UnsupportedException.create("ExecuteException", "Parameter name is empty.", new Object[] {
                        s
                    });
                if(s.startsWith("@"))
                    s = s.substring(1);
                int j = -1;

                char ch;
                // a numeric name refers to the procedure parameter at that position
                if(s.length() > 0 && (ch = s.charAt(0)) >= '1' && ch <= '9') {
                    try {
                        j = Integer.parseInt(s);
                    }
                    catch(Exception exception) { }
                    if(list == null)
                    {
                        if(procedure == null)
                            procedure = getCachedProcedure();
                        list = getParameterNames(procedure);
                    }
                    if(j != -1 && j - 1 < list.size()) {
                        s = list.get(j - 1);
                        dataparameter.setName(s);
                    }
                }
                if(validateParameters) {
                    if(procedure == null)
                        procedure = getCachedProcedure();
                    if(procedure.indexOfParameter(s) == -1) {
                        // a name may carry a '#' suffix after the parameter name
                        int k1 = s.indexOf('#');
                        if(k1 == -1 || procedure.indexOfParameter(s.substring(0, k1)) == -1)
                            throw UnsupportedException.create("ExecuteException", "The parameter '{0}' does not exist.", new Object[] {
                                s
                            });
                    }
                }
            }

            bindValues(statement, parameters, connection.getTypeMapper());
        }
    }

    private List<String> getParameterNames(ProcedureMetadata procedure)
    {
        List list = procedure.getParameterList();
        List<String> list1 = new ArrayList<String>();
        for(int i = 0; i < list.size(); i++)
            if(((ViewInfo)list.get(i)).getDirection() != 3)
                list1.add(((ViewInfo)list.get(i)).getName());
        return list1;
    }

    // 0 when the procedure is one of the built-in license procedures, 1 otherwise
    private int isSystemProcedure()
    {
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
        ScriptResource resource = loader.load(identifier.getName() + '.' + "rsb", 2);
        if(resource == null)
            throw UnsupportedException.create("ExecuteException", "The procedure '{0}' does not exist.", new Object[] {
                identifier.getName()
            });
        Hashtable hashtable = new Hashtable();
        if(parameters != null)
        {
            Iterator iterator = parameters.iterator();
            for(DataParameter dataparameter; iterator.hasNext(); hashtable.put(dataparameter.getName().toLowerCase(), dataparameter.getStringValue()))
                dataparameter = (DataParameter)iterator.next();

        }
        ScriptOutput output = new ScriptOutput();
        loader.run(loader.bind(ScriptInput.create(identifier.getName(), hashtable), output), resource);
        Pipeline pipeline = new Pipeline(connection, null);
        ColumnMeta columns[] = new ColumnMeta[0];
        Vector vector = new Vector();
        return pipeline.build(columns, vector).getCursor();
    }
}
