package DraleNix;

/**
 * Decides which columns and conditions may be pushed down when reading SAP tables.
 */
public class TableAggregateFilter extends PushdownFilter
{
    private String tableName = "";
    private String tableType = "";

    private void loadTableType(SqlQuery query)
    {
        // Both fields are cleared per query; a failed lookup leaves tableType empty, which the
        // checks below treat as unknown and accept.
        tableName = tableType = "";
        if (super.acceptsQuery(query))
        {
            tableName = query.getTableName();

            try
            {
                // Look up the table definition to find its type.
                tableType = FieldFormatter.getDefinition(connectionSettings,
                    null,
                    null,
                    tableName,
                    true,
                    false).getProperty("other:tabletype");
            }
            catch (Exception e)
            {
                // Do not throw in this case.
                // Could not determine table type...
            }
        }
    }


    @Override
    protected boolean acceptsColumn(ColumnReference colRef)
    {
        boolean accept = true;

        if (colRef instanceof Locator)
        {
            String aggName = colRef.getName();

            // COUNT is accepted only when the table can be read without RFC_READ_TABLE
            // and is a SAP table or of unknown type.
            if (OsUtils.equalsIgnoreCase("COUNT", aggName))
            {
                // COUNT is refused with no connection settings, or when ReadTableFunction is
                // unset, empty or RFC_READ_TABLE in any case.
                if(connectionSettings == null || OsUtils.equalsIgnoreCase(OsUtils.defaultIfEmpty(connectionSettings.getProperty("ReadTableFunction"), "RFC_READ_TABLE"), "RFC_READ_TABLE") == true ){
                  accept = false;}
                else if (OsUtils.isNullOrEmpty(tableName))
                {
                    // Empty when the base filter rejected the query.
                    accept = false;
                }
                else if (OsUtils.isNullOrEmpty(tableType) == false && OsUtils.equalsIgnoreCase("SAPTable", tableType) == false)
                {
                    accept = false;
                }
                else
                {
                    // The table is a SAPTable or its type could not be determined.
                    accept = true;
                }
            }

            // Other aggregates are not pushed down.
            if (OsUtils.equalsIgnoreCase("AVG", aggName)
                || OsUtils.equalsIgnoreCase("MAX", aggName)
                || OsUtils.equalsIgnoreCase("MIN", aggName)
                || OsUtils.equalsIgnoreCase("SUM", aggName)
                || OsUtils.equalsIgnoreCase("COUNT_DISTINCT", aggName))
            {
                // Locator names other than COUNT and these five stay accepted.
                accept = false;
            }
        }
        else if (colRef instanceof FunctionColumn)
        {
            // Function columns follow the functionsSupported flag.
            accept = functionsSupported;
        }
        else if (colRef instanceof NamedFieldRef)
        {
            accept = true;
        }
        else if (colRef instanceof WildcardColumn)
        {
            accept = false;
        }
        else if (colRef instanceof SubqueryReference)
        {
            accept = false;
        }
        else
        {
            // Any other column kind is refused.
            accept = false;
        }
        
        return accept;
    }

    @Override
    protected boolean acceptsExpression(Expression expr)
    {
        // Conditions are only pushed down for SAP tables or tables of unknown type.
        boolean accept = true;

        // A known type other than SAPTable refuses every condition, including ones the base filter
        // would take.
        if (OsUtils.isNullOrEmpty(tableType) == false && OsUtils.equalsIgnoreCase("SAPTable", tableType) == false )
        {
            accept = false;            
        }
        else if (expr instanceof Comparison)
        {
            // Only field-to-constant comparisons are accepted.
            Comparison compare = (Comparison) expr;
            // Field-to-field and constant-to-constant comparisons are refused; a field against a
            // constant passes on either side.
            if( compare.getLeft() instanceof NamedFieldRef && compare.getRight() instanceof NamedFieldRef){
                accept = false;}
            else if(compare.getLeft() instanceof Constant && compare.getRight() instanceof Constant){
                accept = false;}

            if (compare.getLeft() instanceof NamedFieldRef || compare.getLeft() instanceof Constant)
            {
                // continue evaluation
            }
            else
            {
                // A side that is neither a field nor a constant refuses the comparison.
                accept = false;
            }

            if (compare.getRight() instanceof NamedFieldRef || compare.getRight() instanceof Constant)
            {
                // continue evaluation
            }
            else
            {
                accept = false;
            }
        }
        else
        {
            // Expressions other than comparisons are left to the base filter.
            accept = super.acceptsExpression(expr);
        }

        return accept;
    }


    @Override
    protected NodeResult processNode(Node n)
    {
        // Table type is loaded before the base walk because acceptsColumn and acceptsExpression
        // read it.
        loadTableType(n.getQuery());
        return super.processNode(n);
    }
}
