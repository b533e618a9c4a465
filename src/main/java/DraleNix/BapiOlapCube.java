package DraleNix;

import java.util.Vector;

/**
 * This class wraps an RFC connection to load cube metadata and run MDX, either given or generated
 * from the selected measures, dimensions and variables. Its results are fetched page by page into
 * one result table.
 */
public class BapiOlapCube
        extends SapRfcConnection
{
    /**
     * Error code: the cube name is empty.
     */
    private static final int ERR_CUBE_NAME = 817;

    /**
     * Error code: a table parameter or the cube could not be found.
     */
    private static final int ERR_MISSING_TABLE = 818;

    /**
     * Error code: the new OLAP BAPI is not available on the server.
     */
    private static final int ERR_NO_NEW_BAPI = 819;

    /**
     * Error code: a BAPI call returned an error.
     */
    private static final int ERR_INVOKE = 820;

    /**
     * TextBuffer for saving the cube name.
     */
    private TextBuffer cubeName;

    /**
     * TextBuffer which contains the MDX statement.
     */
    private TextBuffer mdxStatement;

    /**
     * TextBuffer which contains the MDX statement that was sent to the server.
     */
    private TextBuffer commandText;

    /**
     * TextBuffer which contains the dataset identifier for MDX queries.
     */
    private TextBuffer datasetId;

    /**
     * Vector to store all dimension objects.
     */
    private Vector dimensions;

    /**
     * Vector to store all measure objects (no dimensions).
     */
    private Vector measures;

    /**
     * Vector for storing all variable objects.
     */
    private Vector variables;

    /**
     * Index for the current selected dimension.
     */
    private int dimensionIndex;

    /**
     * Index for the current selected measure.
     */
    private int measureIndex;

    /**
     * Index for the current selected variable.
     */
    private int variableIndex;

    /**
     * Index for the current selected ResultRow in the result table.
     */
    private int tableIndex;

    /**
     * First row to load for paging.
     */
    private int startRow;

    /**
     * Page size to read data from an MDX query.
     */
    private int pageSize;

    /**
     * Max rows to load from an MDX query.
     */
    private int maxRows;

    /**
     * The result table of the executed MDX statement.
     */
    private DataTable resultTable;

    /**
     * Specifies if the new OLAP BAPIs should be used.
     */
    private boolean useNewBapi;

    /**
     * List for the mandatory properties.
     */
    private StringList memberUniqueNames;

    /**
     * List for the mandatory properties.
     */
    private StringList memberCaptions;

    /**
     * List for the mandatory properties.
     */
    private StringList levelUniqueNames;

    /**
     * List for the additional properties.
     */
    private StringList propertyKeys;

    /**
     * List for the additional properties.
     */
    private StringList propertyNames;

    /**
     * Flag if the mandatory properties were already loaded.
     */
    private boolean metadataLoaded;

    /**
     * Flag if the columns were already set.
     */
    private boolean columnsMapped;

    /**
     * Holds the number of columns for the result table.
     */
    private int keyColumnCount;

    /**
     * Holds the number of columns for the result table.
     */
    private int propertyColumnCount;

    /**
     * Holds the number of cells per result row (members on axis 0).
     */
    private int tupleWidth;

    /**
     * Listener for client events.
     */
    private OlapListener olapListener;

    /**
     * BapiOlapCube constructor: Initializes the object.
     *
     * @param listener Listener for events sent from the driver.
     * @param context  Context object passed to the base class.
     */
    public BapiOlapCube(Object listener, Object context)
    {
        super(listener, context);
        cubeName = new TextBuffer();
        mdxStatement = new TextBuffer();
        dimensions = new Vector();
        measures = new Vector();
        variables = new Vector();
        resultTable = new DataTable();
        commandText = new TextBuffer();
        datasetId = new TextBuffer();
        memberUniqueNames = new StringList();
        memberCaptions = new StringList();
        levelUniqueNames = new StringList();
        propertyKeys = new StringList();
        propertyNames = new StringList();

        // A listener that is not an OlapListener is kept only by the base class, and the write
        // callbacks below then do nothing.
        olapListener = listener instanceof OlapListener ? (OlapListener) listener : null;

        resetState();
    }

    public void notifyStart()
    {
        if (olapListener != null)
        {
            olapListener.notifyStart();
        }
    }

    @Override
    public void writeStatus(int cols, String rows)
    {
        if (olapListener != null)
        {
            olapListener.writeStatus(cols, rows);
        }
    }

    @Override
    public void writeText(String str)
    {
        if (olapListener != null)
        {
            olapListener.writeText(str);
        }
    }

    @Override
    public void writeMessage(String message)
    {
        if (olapListener != null)
        {
            olapListener.writeMessage(message);
        }
    }

    @Override
    public void writeRow(byte[] data, String columnLabel, String columnTypeName, String columnClassName, boolean[] flags)
    {
        if (olapListener != null)
        {
            olapListener.writeRow(data, columnLabel, columnTypeName, columnClassName, flags);
        }
    }

    /**
     * Returns the hierarchies of the current selected dimension.
     *
     * @return Hierarchies of the current selected dimension.
     */
    public Vector getDimensionHierarchies()
    {
        if (hasDimension())
        {
            return currentDimension().getHierarchies();
        }
        else
        {
            // A new empty Vector is returned when no dimension is selected, so changes to it have
            // no effect.
            return new Vector();
        }
    }

    /**
     * Returns the properties of the current selected dimension.
     */
    public Vector getDimensionProperties()
    {
        if (hasDimension())
        {
            return currentDimension().getProperties();
        }
        else
        {
            return new Vector();
        }
    }

    /**
     * Returns the values of the current row of the result table.
     */
    public Vector getRowValues()
    {
        // The row index is checked again because the table may have shrunk since setTableIndex,
        // for example after fetchData.
        resultTable.checkRowIndex(tableIndex);

        return resultTable.getRowObject(tableIndex).getValues();
    }

    /**
     * Returns the ranges of the current variable.
     */
    public Vector getVariableRanges()
    {
        if (hasVariable())
        {
            return currentVariable().getRanges();
        }
        else
        {
            return new Vector();
        }
    }

    /**
     * Returns the default range of the current variable.
     */
    public VariableRange getVariableDefaultRange()
    {
        if (hasVariable())
        {
            return currentVariable().getDefaultRange();
        }
        else
        {
            return null;
        }
    }

    /**
     * Sets the default range of the current variable.
     */
    public void setVariableRange(VariableRange range)
    {
        // This is ignored when no variable is selected.
        if (hasVariable())
        {
            currentVariable().setDefaultRange(range);
        }
    }

    /**
     * Resets this object.
     */
    private void resetState()
    {
        cubeName.clear();
        mdxStatement.clear();
        dimensions.clear();
        measures.clear();
        variables.clear();
        resultTable.clear();
        resultTable.setRawMode(false);
        commandText.clear();
        datasetId.clear();

        dimensionIndex = 0;
        measureIndex = 0;
        variableIndex = 0;
        tableIndex = 0;
        startRow = 0;
        pageSize = 0;
        maxRows = 0;
        tupleWidth = 0;
        propertyColumnCount = 0;
        keyColumnCount = 0;

        useNewBapi = false;

        metadataLoaded = false;
        columnsMapped = false;
        memberUniqueNames.clear();
        memberCaptions.clear();
        levelUniqueNames.clear();
        propertyKeys.clear();
        propertyNames.clear();
    }

    /**
     * Checks if a valid dimension is selected.
     *
     * @return true if a valid dimension is selected, false otherwise.
     */
    private boolean hasDimension()
    {
        return isValidDimensionIndex(dimensionIndex);
    }

    /**
     * Checks if the given index is a valid dimension index.
     *
     * @return true if the index is a valid dimension index, false otherwise.
     */
    private boolean isValidDimensionIndex(int index)
    {
        if ((index >= 0) && (index < dimensions.size()))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns the current dimension.
     *
     * @return Current dimension.
     */
    private OlapDimension currentDimension()
    {
        return (OlapDimension) dimensions.get(dimensionIndex);
    }

    /**
     * Checks if a valid measure is selected.
     *
     * @return true if a valid measure is selected, false otherwise.
     */
    private boolean hasMeasure()
    {
        return isValidMeasureIndex(measureIndex);
    }

    /**
     * Checks if the given index is a valid measure index.
     *
     * @return true if the index is a valid measure index, false otherwise.
     */
    private boolean isValidMeasureIndex(int index)
    {
        if ((index >= 0) && (index < measures.size()))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns the current measure.
     *
     * @return Current measure.
     */
    private OlapDimension currentMeasure()
    {
        return (OlapDimension) measures.get(measureIndex);
    }

    /**
     * Checks if a valid variable is selected.
     *
     * @return true if a valid variable is selected, false otherwise.
     */
    private boolean hasVariable()
    {
        return isValidVariableIndex(variableIndex);
    }

    /**
     * Checks if the given index is a valid variable index.
     *
     * @return true if the index is a valid variable index., false otherwise.
     */
    private boolean isValidVariableIndex(int index)
    {
        if ((index >= 0) && (index < variables.size()))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns the current variable.
     *
     * @return Current variable.
     */
    private OlapVariable currentVariable()
    {
        return (OlapVariable) variables.get(variableIndex);
    }

    /**
     * Returns the cube name.
     *
     * @return Cube name.
     */
    public String getCubeName()
    {
        return cubeName.getText();
    }

    /**
     * Sets the cube name.
     *
     * @param name Cube name.
     */
    public void setCubeName(String name)
    {
        cubeName.setText(name);
    }

    /**
     * Gets the MDX statement.
     *
     * @return MDX statement.
     */
    public String getMdx()
    {
        return mdxStatement.getText();
    }

    /**
     * Sets the MDX statement.
     *
     * @param mdx MDX statement.
     */
    public void setMdx(String mdx)
    {
        mdxStatement.setText(mdx);
    }

    /**
     * Returns the caption of the current selected dimension.
     *
     * @return Caption of the current selected dimension.
     */
    public String getDimensionCaption()
    {
        if (hasDimension())
        {
            return currentDimension().getCaption();
        }
        else
        {
            return "";
        }
    }

    /**
     * Returns the number of dimensions.
     *
     * @return Number of dimensions.
     */
    public int getDimensionCount()
    {
        return dimensions.size();
    }

    /**
     * Returns the data type of the current selected dimension.
     *
     * @return Data type of the current selected dimension.
     */
    public String getDimensionDataType()
    {
        if (hasDimension())
        {
            return currentDimension().getDataType();
        }
        else
        {
            return "";
        }
    }

    /**
     * Returns the kind of the current selected dimension.
     *
     * @return Kind of the current selected dimension.
     */
    public int getDimensionKind()
    {
        if (hasDimension())
        {
            return currentDimension().getKind();
        }
        else
        {
            return 0;
        }
    }

    /**
     * Returns the description of the current selected dimension.
     *
     * @return Description of the current selected dimension.
     */
    public String getDimensionDescription()
    {
        if (hasDimension())
        {
            return currentDimension().getDescription();
        }
        else
        {
            return "";
        }
    }

    /**
     * Gets the current dimension index.
     *
     * @return Current dimension index.
     */
    public int getDimensionIndex()
    {
        return dimensionIndex;
    }

    /**
     * Sets the dimension index.
     *
     * @param index Index to set.
     */
    public void setDimensionIndex(int index)
    {
        if (!isValidDimensionIndex(index))
        {
            // Selection getters return "", 0 or false for an invalid index, but the index setters
            // and the selection setters throw.
            throw new RfcException(432, "Invalid Dimension Index (out of bounds).");
        }

        dimensionIndex = index;
    }

    /**
     * Returns the name of the current selected dimension.
     *
     * @return Name of the current selected dimension.
     */
    public String getDimensionName()
    {
        if (hasDimension())
        {
            return currentDimension().getName();
        }
        else
        {
            return "";
        }
    }

    /**
     * Returns if the current dimension is selected.
     *
     * @return true if the current dimension is selected, false otherwise.
     */
    public boolean isDimensionSelected()
    {
        if (hasDimension())
        {
            return currentDimension().isSelected();
        }
        else
        {
            return false;
        }
    }

    /**
     * Sets the selection state of the current dimension.
     *
     * @param selected true to enable the current selected dimension, false to disable the current selected dimension.
     */
    public void setDimensionSelected(boolean selected)
    {
        if (hasDimension())
        {
            currentDimension().setSelected(selected);
        }
        else
        {
            throw new RfcException(432, "Invalid Dimension Index (out of bounds).");
        }
    }

    /**
     * Returns the order (of the MDX statement) of the current selected dimension.
     *
     * @return Order (of the MDX statement) of the current selected dimension.
     */
    public int getDimensionOrder()
    {
        if (hasDimension())
        {
            return currentDimension().getOrder();
        }
        else
        {
            return 0;
        }
    }

    /**
     * Returns the unique name of the current selected dimension.
     *
     * @return Unique name of the current selected dimension.
     */
    public String getDimensionUniqueName()
    {
        if (hasDimension())
        {
            return currentDimension().getUniqueName();
        }
        else
        {
            return "";
        }
    }

    /**
     * Returns the caption of the current measure.
     *
     * @return Caption of the current measure.
     */
    public String getMeasureCaption()
    {
        if (hasMeasure())
        {
            return currentMeasure().getCaption();
        }
        else
        {
            return "";
        }
    }

    /**
     * Returns the number of measures.
     *
     * @return Number of measures.
     */
    public int getMeasureCount()
    {
        return measures.size();
    }

    /**
     * Returns the data type of the current measure.
     *
     * @return Data type of the current measure.
     */
    public String getMeasureDataType()
    {
        if (hasMeasure())
        {
            return currentMeasure().getDataType();
        }
        else
        {
            return "";
        }
    }

    /**
     * Returns the kind of the current measure.
     *
     * @return Kind of the current measure.
     */
    public int getMeasureKind()
    {
        if (hasMeasure())
        {
            return currentMeasure().getKind();
        }
        else
        {
            return 0;
        }
    }

    /**
     * Returns the description of the current measure.
     *
     * @return Description of the current measure.
     */
    public String getMeasureDescription()
    {
        if (hasMeasure())
        {
            return currentMeasure().getDescription();
        }
        else
        {
            return "";
        }
    }

    /**
     * Returns the current measure index.
     *
     * @return Current measure index.
     */
    public int getMeasureIndex()
    {
        return measureIndex;
    }

    /**
     * Sets the measure index.
     *
     * @param index Index to set.
     */
    public void setMeasureIndex(int index)
    {
        if (!isValidMeasureIndex(index))
        {
            throw new RfcException(432, "Invalid Measure Index (out of bounds).");
        }

        measureIndex = index;
    }

    /**
     * Returns the name of the current measure.
     *
     * @return Name of the current measure.
     */
    public String getMeasureName()
    {
        if (hasMeasure())
        {
            return currentMeasure().getName();
        }
        else
        {
            return "";
        }
    }

    /**
     * Returns if the current measure is selected.
     *
     * @return if the current measure is selected.
     */
    public boolean isMeasureSelected()
    {
        if (hasMeasure())
        {
            return currentMeasure().isSelected();
        }
        else
        {
            return false;
        }
    }

    /**
     * Sets the selection status of the current measure.
     *
     * @param selected true to enable the current measure, false to disable the current measure.
     */
    public void setMeasureSelected(boolean selected)
    {
        if (hasMeasure())
        {
            currentMeasure().setSelected(selected);
        }
        else
        {
            throw new RfcException(432, "Invalid Measure Index (out of bounds).");
        }
    }

    /**
     * Returns the order (of the MDX statement) of the current measure.
     *
     * @return Order (of the MDX statement) of the current measure.
     */
    public int getMeasureOrder()
    {
        if (hasMeasure())
        {
            return currentMeasure().getOrder();
        }
        else
        {
            return 0;
        }
    }

    /**
     * Returns the unique name of the current measure.
     *
     * @return Unique name of the current measure.
     */
    public String getMeasureUniqueName()
    {
        if (hasMeasure())
        {
            return currentMeasure().getUniqueName();
        }
        else
        {
            return "";
        }
    }

    /**
     * Gets the row count of the result table of the executed MDX statement.
     *
     * @return Row count of the result table of the executed MDX statement.
     */
    public int getRowCount()
    {
        return resultTable.getRowCount();
    }

    /**
     * Gets the current row index.
     *
     * @return Current row index.
     */
    public int getTableIndex()
    {
        return tableIndex;
    }

    /**
     * Sets the current row index.
     *
     * @param index Index to set.
     */
    public void setTableIndex(int index)
    {
        resultTable.checkRowIndex(index);

        tableIndex = index;
    }

    /**
     * Returns the name of the current variable.
     *
     * @return Name of the current variable.
     */
    public String getVariableName()
    {
        if (hasVariable())
        {
            return currentVariable().getName();
        }
        else
        {
            return "";
        }
    }

    /**
     * Returns the number of variables.
     *
     * @return Number of variables.
     */
    public int getVariableCount()
    {
        return variables.size();
    }

    /**
     * Returns the caption of the current variable.
     *
     * @return Caption of the current variable.
     */
    public String getVariableCaption()
    {
        if (hasVariable())
        {
            return currentVariable().getCaption();
        }
        else
        {
            return "";
        }
    }

    /**
     * Returns the current variable index.
     *
     * @return Current variable index.
     */
    public int getVariableIndex()
    {
        return variableIndex;
    }

    /**
     * Sets the variable index.
     *
     * @param index Index to set.
     */
    public void setVariableIndex(int index)
    {
        if (!isValidVariableIndex(index))
        {
            throw new RfcException(432, "Invalid Variable Index (out of bounds).");
        }

        variableIndex = index;
    }

    /**
     * Returns the unique name of the current variable.
     *
     * @return Unique name of the current variable.
     */
    public String getVariableUniqueName()
    {
        if (hasVariable())
        {
            return currentVariable().getUniqueName();
        }
        else
        {
            return "";
        }
    }

    /**
     * Returns the reference dimension of the current variable.
     *
     * @return Reference dimension of the current variable.
     */
    public String getVariableReferenceDimension()
    {
        if (hasVariable())
        {
            return currentVariable().getReferenceDimension();
        }
        else
        {
            return "";
        }
    }

    /**
     * Returns if the current variable is selected.
     *
     * @return true if the current variable is selected, false otherwise.
     */
    public boolean isVariableSelected()
    {
        if (hasVariable())
        {
            return currentVariable().isSelected();
        }
        else
        {
            return false;
        }
    }

    /**
     * Gets the kind of the current variable.
     *
     * @return Kind of the current variable.
     */
    public int getVariableKind()
    {
        if (hasVariable())
        {
            return currentVariable().getKind();
        }
        else
        {
            return 0;
        }
    }

    /**
     * Returns the variable selection type of the current variable.
     *
     * @return Variable selection type of the current variable.
     */
    public int getVariableSelectionType()
    {
        if (hasVariable())
        {
            return currentVariable().getSelectionType();
        }
        else
        {
            return 0;
        }
    }

    /**
     * Gets the start row for paging.
     *
     * @return Start row for paging.
     */
    public int getStartRow()
    {
        return startRow;
    }

    /**
     * Sets the start row for paging.
     *
     * @param value Start row for paging.
     */
    public void setStartRow(int value)
    {
        startRow = value;
    }

    /**
     * Gets the page size for paging.
     *
     * @return Page size for paging.
     */
    public int getPageSize()
    {
        return pageSize;
    }

    /**
     * Sets the page size for paging.
     *
     * @param value Page size for paging.
     */
    public void setPageSize(int value)
    {
        pageSize = value;
    }

    /**
     * Gets the maximum rows for paging.
     *
     * @return Maximum rows for paging.
     */
    public int getMaxRows()
    {
        return maxRows;
    }

    /**
     * Sets the maximum rows for paging.
     *
     * @param value Maximum rows for paging.
     */
    public void setMaxRows(int value)
    {
        maxRows = value;
    }

    /**
     * Resets everything.
     */
    @Override
    public int reset()
    {
        // State is cleared before the base reset, and the new-BAPI setting goes back to false.
        resetState();
        return super.reset();
    }

    /**
     * Load the meta data of the cube. All dimensions, measures, etc. will be loaded.
     */
    public void loadMetadata()
    {
        if (cubeName.length() == 0)
        {
            throw new RfcException(ERR_CUBE_NAME, "CubeName should not be empty.");
        }

        TextBuffer cubeParam = new TextBuffer();
        // Names without "/" and without a leading "$" get a "$" prefix. For example, "CUBE" is
        // sent as "$CUBE".
        if (!cubeName.contains("/") && !cubeName.startsWith("$"))
        {
            cubeParam.setText("$");
        }

        cubeParam.append(cubeName.getText());

        // The lists are cleared before the first call, so a failure part way leaves only the parts
        // loaded so far. The selection indices are not reset, and getters return defaults when an
        // index falls outside the new lists.
        dimensions.clear();
        measures.clear();
        variables.clear();

        int i, j;

        // Dimensions.
        setFunctionName("BAPI_MDPROVIDER_GET_DIMENSIONS");
        loadDefinition();
        setParamString("CUBE_NAM", cubeParam.getText());
        executeFunction();
        for (i = 0; i < getTableCount(); i++)
        {
            selectTable(i);
            if (compareName(super.getCurrentTableName(), "DIMENSIONS") == 0)
            {
                break;
            }
        }

        if (compareName(super.getCurrentTableName(), "DIMENSIONS") != 0)
        {
            throw new RfcException(ERR_MISSING_TABLE, "Can't find table parameter DIMENSIONS in function BAPI_MDPROVIDER_GET_DIMENSIONS.");
        }

        // An empty DIMENSIONS table is reported as an unknown cube.
        if (getTableRowCount() == 0)
        {
            TextBuffer message = new TextBuffer();
            message.append("Can't find cube: ");
            message.append(cubeName.getText());
            message.append(".");
            throw new RfcException(ERR_MISSING_TABLE, message.getText());
        }

        int dimType;
        OlapDimension dimension;
        for (i = 0; i < getTableRowCount(); i++)
        {
            ResultRow row = getCurrentTable().getRowObject(i);
            dimension = new OlapDimension();
            dimType = toInt(row.getValue("DIM_TYPE"));

            // Only dimension types 0, 1, 3 and 4 are taken over.
            if ((dimType == 3) || (dimType == 4) || (dimType == 0) || (dimType == 1))
            {
                dimension.setName(row.getValue("DIM_NAM"));
                dimension.setUniqueName(row.getValue("DIM_UNAM"));
                dimension.setDescription(row.getValue("DSCRPTN"));
                dimension.setCaption(row.getValue("DIM_CAP"));

                // Type 1 becomes kind 1, and the other kept types become kind 0. Measures get kind
                // 2.
                if (dimType == 1)
                {
                    dimension.setKind(1);
                }
                else
                {
                    dimension.setKind(0);
                }

                dimensions.add(dimension);
            }
        }

        // Measures.
        setFunctionName("BAPI_MDPROVIDER_GET_MEASURES");
        loadDefinition();
        setParamString("CUBE_NAM", cubeParam.getText());
        executeFunction();
        for (i = 0; i < getTableCount(); i++)
        {
            selectTable(i);
            if (compareName(super.getCurrentTableName(), "MEASURES") == 0)
            {
                break;
            }
        }

        if (compareName(super.getCurrentTableName(), "MEASURES") != 0)
        {
            throw new RfcException(ERR_MISSING_TABLE, "Can't find table parameter MEASURES in function BAPI_MDPROVIDER_GET_MEASURES.");
        }

        OlapDimension measure;
        for (i = 0; i < getTableRowCount(); i++)
        {
            ResultRow row = getCurrentTable().getRowObject(i);
            measure = new OlapDimension();

            measure.setPrecision(toInt(row.getValue("NUM_PREC")));
            measure.setKind(2);
            measure.setName(row.getValue("MES_NAM"));
            measure.setUniqueName(row.getValue("MES_UNAM"));
            measure.setDescription(row.getValue("DSCRPTN"));
            measure.setCaption(row.getValue("MES_CAP"));
            measure.setDataType(row.getValue("DATA_TYPE"));

            measures.add(measure);
        }

        // Hierarchies.
        setFunctionName("BAPI_MDPROVIDER_GET_HIERARCHYS");
        loadDefinition();
        setParamString("CUBE_NAM", cubeParam.getText());
        executeFunction();
        for (i = 0; i < getTableCount(); i++)
        {
            selectTable(i);
            if (compareName(super.getCurrentTableName(), "HIERARCHIES") == 0)
            {
                break;
            }
        }

        if (compareName(super.getCurrentTableName(), "HIERARCHIES") != 0)
        {
            throw new RfcException(ERR_MISSING_TABLE, "Can't find table parameter HIERARCHIES in function BAPI_MDPROVIDER_GET_HIERARCHYS.");
        }

        OlapDimension owner;
        OlapHierarchy hierarchy;
        String dimUniqueName, hierarchyName;
        for (i = 0; i < getTableRowCount(); i++)
        {
            ResultRow row = getCurrentTable().getRowObject(i);
            hierarchy = new OlapHierarchy();
            hierarchyName = row.getValue("HRY_NAM");

            // Rows with an empty hierarchy name are skipped.
            if (textLength(hierarchyName) > 0)
            {
                hierarchy.setName(hierarchyName);

                owner = null;
                dimUniqueName = row.getValue("DIM_UNAM");
                for (j = 0; j < dimensions.size(); j++)
                {
                    dimension = (OlapDimension) dimensions.get(j);
                    if (compareString(dimension.getUniqueName(), dimUniqueName) == 0)
                    {
                        owner = dimension;
                        break;
                    }
                }

                // Hierarchies whose dimension was not kept are dropped.
                if (owner != null)
                {
                    hierarchy.setUniqueName(row.getValue("HRY_UNAM"));
                    hierarchy.setCaption(row.getValue("HRY_CAP"));

                    owner.getHierarchies().add(hierarchy);
                }
            }
        }

        // Properties.
        setFunctionName("BAPI_MDPROVIDER_GET_PROPERTIES");
        loadDefinition();
        setParamString("CUBE_NAM", cubeParam.getText());
        executeFunction();
        for (i = 0; i < getTableCount(); i++)
        {
            selectTable(i);
            if (compareName(super.getCurrentTableName(), "PROPERTIES") == 0)
            {
                break;
            }
        }

        if (compareName(super.getCurrentTableName(), "PROPERTIES") != 0)
        {
            throw new RfcException(ERR_MISSING_TABLE, "Can't find table parameter PROPERTIES in function BAPI_MDPROVIDER_GET_PROPERTIES.");
        }

        OlapProperty property;
        for (i = 0; i < getTableRowCount(); i++)
        {
            ResultRow row = getCurrentTable().getRowObject(i);
            // Only property rows of type 1 are attached to dimensions.
            if (toInt(row.getValue("PRPTY_TYPE")) == 1)
            {
                owner = null;
                dimUniqueName = row.getValue("DIM_UNAM");
                for (j = 0; j < dimensions.size(); j++)
                {
                    dimension = (OlapDimension) dimensions.get(j);
                    if (compareString(dimension.getUniqueName(), dimUniqueName) == 0)
                    {
                        owner = dimension;
                        break;
                    }
                }

                if (owner != null)
                {
                    property = new OlapProperty();
                    property.setName(row.getValue("PRPTY_NAM"));
                    property.setCaption(row.getValue("PRPTY_CAP"));
                    property.setDataType(row.getValue("DATA_TYPE"));
                    property.setMaxLength(toInt(row.getValue("CHR_MAX_LEN")));
                    property.setOctetLength(toInt(row.getValue("CHR_OCT_LEN")));

                    owner.getProperties().add(property);
                }
            }
        }

        // Variables.
        setFunctionName("BAPI_MDPROVIDER_GET_VARIABLES");
        loadDefinition();
        setParamString("CUBE_NAM", cubeParam.getText());
        executeFunction();
        for (i = 0; i < getTableCount(); i++)
        {
            selectTable(i);
            if (compareName(super.getCurrentTableName(), "VARIABLES") == 0)
            {
                break;
            }
        }

        if (compareName(super.getCurrentTableName(), "VARIABLES") != 0)
        {
            throw new RfcException(ERR_MISSING_TABLE, "Can't find table parameter VARIABLES in function BAPI_MDPROVIDER_GET_VARIABLES.");
        }

        for (i = 0; i < getTableRowCount(); i++)
        {
            ResultRow row = getCurrentTable().getRowObject(i);
            int selType = toInt(row.getValue("VAR_SELC_TYPE"));
            int varType = toInt(row.getValue("VAR_TYPE"));

            TextBuffer varName = new TextBuffer();
            TextBuffer highValue = new TextBuffer();
            TextBuffer lowValue = new TextBuffer();
            TextBuffer dimensionPrefix = new TextBuffer();

            OlapVariable variable = new OlapVariable();

            int rangeType = 0;

            // Selection types 2, 3 and 4 map to range types 1, 2 and 3. Any other value maps to 0.
            if (selType == 2)
            {
                rangeType = 1;
            }
            else if (selType == 3)
            {
                rangeType = 2;
            }
            else if (selType == 4)
            {
                rangeType = 3;
            }

            // Variable types 1, 2 and 3 map to kinds 0, 1 and 2. Unknown types fall back to 0.
            if (varType == 1)
            {
                variable.setKind(0);
            }
            else if (varType == 2)
            {
                variable.setKind(1);
            }
            else if (varType == 3)
            {
                variable.setKind(2);
            }
            else
            {
                variable.setKind(0);
            }

            variable.setReferenceDimension(row.getValue("REF_DIM"));

            varName.setText(row.getValue("VAR_NAM"));
            highValue.setText(row.getValue("DFLT_HIGH"));
            lowValue.setText(row.getValue("DFLT_LOW"));

            dimensionPrefix.setText(variable.getReferenceDimension());
            dimensionPrefix.append(".[");

            // Outer brackets are stripped, so "[V1]" becomes "V1". The same text serves as name
            // and unique name.
            if (varName.startsWith("["))
            {
                varName.substring(1);
            }
            if (varName.endsWith("]"))
            {
                varName.substring(0, varName.length() - 1);
            }

            // The reference dimension prefix is removed only when present. For example, with
            // reference dimension "[D]", "[D].[A1]" becomes "A1". Values without the prefix keep
            // their trailing "]".
            if (lowValue.startsWith(dimensionPrefix.getText()))
            {
                lowValue.substring(dimensionPrefix.length());
                if (lowValue.endsWith("]"))
                {
                    lowValue.substring(0, lowValue.length() - 1);
                }
            }

            if (highValue.startsWith(dimensionPrefix.getText()))
            {
                highValue.substring(dimensionPrefix.length());
                if (highValue.endsWith("]"))
                {
                    highValue.substring(0, highValue.length() - 1);
                }
            }

            variable.setSelectionType(rangeType);
            variable.setName(varName.getText());
            variable.setUniqueName(varName.getText());
            variable.setCaption(row.getValue("VAR_CAP"));
            variable.setDataType(row.getValue("DATA_TYPE"));
            // Any entry type other than "0" marks the variable as required.
            variable.setEntryRequired(compareString(row.getValue("VAR_ENTRY_TYPE"), "0") != 0);

            // Range types 0 and 1 keep their defaults in the default range. Type 3 adds a
            // single-value range only for a non-empty low value, and type 2 adds a low:high range
            // when either bound is set.
            if ((rangeType == 0) || (rangeType == 1))
            {
                variable.getDefaultRange().setLow(lowValue.getText());
                variable.getDefaultRange().setHigh(highValue.getText());
            }
            else
            {
                VariableRange range = new VariableRange();
                if (rangeType == 3)
                {
                    if (lowValue.length() > 0)
                    {
                        range.setSign(0);
                        range.setOption(0);
                        range.setLow(lowValue.getText());

                        variable.getRanges().add(range);
                    }
                }
                else
                {
                    if ((lowValue.length() > 0) || (highValue.length() > 0))
                    {
                        range.setSign(0);
                        range.setOption(6);
                        range.setLow(lowValue.getText());
                        range.setHigh(highValue.getText());

                        variable.getRanges().add(range);
                    }
                }
            }

            variables.add(variable);
        }
    }

    /**
     * Executes the current MDX statement.
     */
    public void executeQuery()
    {
        TextBuffer mdx = null;

        TextBuffer generatedMdx = new TextBuffer();

        // An explicit statement takes precedence. The generated text is not stored, so it is
        // rebuilt on every call.
        if (mdxStatement.length() > 0)
        {
            mdx = mdxStatement;
        }
        else
        {
            buildMdx(generatedMdx);
            mdx = generatedMdx;
        }

        executeMdx(mdx.getText());
    }

    /**
     * Invokes the given MDX statement and stores the dataset id for a later data fetch.
     *
     * @param mdx MDX statement to invoke.
     */
    private void executeMdx(String mdx)
    {
        int i;
        int lineCount;
        int lineStart;
        int mdxLength;

        TextBuffer message = new TextBuffer();

        // Per-query caches are cleared so that the next fetchAxisData reloads the axis 0 members
        // and rebuilds the columns for this statement.
        memberUniqueNames.clear();
        memberCaptions.clear();
        levelUniqueNames.clear();
        propertyKeys.clear();
        propertyNames.clear();
        metadataLoaded = false;
        columnsMapped = false;
        resultTable.clear();

        keyColumnCount = 0;
        propertyColumnCount = 0;
        tupleWidth = 0;

        commandText.setText(mdx);
        datasetId.clear();

        prepareBapi("BAPI_MDDATASET_CREATE_OBJECT");
        try
        {
            loadDefinition();
        }
        catch (RfcException e)
        {
            // FU_NOT_FOUND becomes ERR_NO_NEW_BAPI only when the new BAPIs are enabled. Every
            // other failure is rethrown unchanged.
            if (useNewBapi && RfcException.messageOf(e).contains("FU_NOT_FOUND"))
            {
                throw new RfcException(ERR_NO_NEW_BAPI, "New OLAP BAPI is not supported on the server.");
            }
            else
            {
                throw e;
            }
        }

        for (i = 0; i < getTableCount(); i++)
        {
            selectTable(i);
            if (compareName(super.getCurrentTableName(), "COMMAND_TEXT") == 0)
            {
                break;
            }
        }

        if (compareName(super.getCurrentTableName(), "COMMAND_TEXT") != 0)
        {
            throw new RfcException(ERR_MISSING_TABLE, "Can't find table parameter COMMAND_TEXT in function BAPI_MDDATASET_CREATE_OBJECT.");
        }

        // The statement is passed in lines of 75 characters.
        mdxLength = textLength(mdx);
        // This is the line count rounded up. For example, 160 characters give 3 lines: 0 to 75, 75
        // to 150 and 150 to 160. An empty statement gives 0 lines.
        lineCount = (mdxLength / 75) + ((mdxLength % 75) == 0 ? 0 : 1);
        setTableRowCount(lineCount);
        for (i = 0; i < lineCount; i++)
        {
            ResultRow row = getCurrentTable().getRowObject(i);
            lineStart = 75 * i;
            // The last line is cut at the end of the text, so it may be shorter than 75
            // characters.
            int lineEnd = (mdxLength > (lineStart + 75)) ? (lineStart + 75) : mdxLength;

            TextBuffer textBuffer = new TextBuffer();
            textBuffer.setText(mdx);
            textBuffer.substring(lineStart, lineEnd);

            row.setValue(0, RfcValueConverter.toChars(textBuffer.getText()), getEncoding());
        }

        executeFunction();
        // If no DATASETID is returned, datasetId stays empty and is still passed to SELECT_DATA
        // and to later fetches.
        for (i = 0; i < responseParams.size(); i++)
        {
            BapiParameter param = (BapiParameter) responseParams.get(i);
            if (compareName(param.getName(), "DATASETID") == 0)
            {
                datasetId.setText(param.getValue());
                break;
            }
        }

        prepareBapi("BAPI_MDDATASET_SELECT_DATA");
        loadDefinition();
        setParamString("DATASETID", datasetId.getText());
        executeFunction();

        // Only a return message of type "E" fills message, so an empty message means success.
        collectReturnMessages("BAPI_MDDATASET_SELECT_DATA", message);
        if (message.length() > 0)
        {
            throw new RfcException(ERR_INVOKE, message.getText());
        }
    }

    /**
     * Reads data from a MDX query.
     */
    public void fetchData()
    {
        int startPos;
        boolean loadAll;

        // Without paging, one call covers the whole range. maxRows of 0 passes endTuple 0;
        // otherwise the range ends at startRow + maxRows - 1. For example, startRow 10 and maxRows
        // 5 give tuples 10 to 14.
        if (pageSize == 0)
        {
            resultTable.setRowCount(0);
            if (maxRows == 0)
            {
                fetchAxisData(commandText.getText(), startRow, 0, datasetId.getText());
            }
            else
            {
                fetchAxisData(commandText.getText(), startRow, (startRow + maxRows) - 1, datasetId.getText());
            }
        }
        else
        {
            startPos = startRow;
            loadAll = true;

            // Each page replaces the previous one in resultTable, and the listener is notified
            // after every non-empty page. For example, startRow 0, pageSize 100 and maxRows 250
            // request 0-99, 100-199 and 200-299, and then stop because 300 >= 250.
            while (loadAll)
            {
                resultTable.setRowCount(0);
                fetchAxisData(commandText.getText(), startPos, (startPos + pageSize) - 1, datasetId.getText());

                // A short page means the data is exhausted.
                if (resultTable.getRowCount() < pageSize)
                {
                    loadAll = false;
                }

                if (maxRows > 0)
                {
                    if ((startPos + pageSize) >= (startRow + maxRows))
                    {
                        loadAll = false;
                    }
                }

                // The next page starts after the rows actually returned, not after a full
                // pageSize.
                startPos += resultTable.getRowCount();

                if (resultTable.getRowCount() > 0)
                {
                    notifyStart();
                }
            }
        }
    }

    /**
     * Reads the MDX query.
     *
     * @param mdx The generated MDX query.
     * @param startTuple     The start tuple position for paging.
     * @param endTuple       The end tuple position for paging.
     * @param dataset   The dataset id.
     */
    private void fetchAxisData(String mdx, int startTuple, int endTuple, String dataset)
    {
        int i;
        int j;

        int tupleOrdinal;
        int currentTupleOrdinal;
        int mandIndex;
        int columnIndex;
        int tuplePosInRow;
        int levelPos;

        TextBuffer startTupleText = new TextBuffer();
        TextBuffer endTupleText = new TextBuffer();
        TextBuffer levelUniqueName = new TextBuffer();
        TextBuffer tupleOrdinalText = new TextBuffer();
        TextBuffer memberCaption = new TextBuffer();
        TextBuffer optionPropertyKey = new TextBuffer();
        TextBuffer optionPropertyValue = new TextBuffer();
        TextBuffer message = new TextBuffer();
        TextBuffer optionTupleOrdinal = new TextBuffer();
        TextBuffer cellStatus = new TextBuffer();
        TextBuffer cellValue = new TextBuffer();

        ResultRow row = null;

        startTupleText.append(startTuple);
        endTupleText.append(endTuple);

        // Get axis 0 data.
        prepareBapi("BAPI_MDDATASET_GET_AXIS_DATA");
        loadDefinition();
        setParamString("DATASETID", dataset);
        setParamString("AXIS", "0");
        // Axis 0 is fetched as one call with START_TUPLE and END_TUPLE of "0", whatever page is
        // requested.
        setParamString("START_TUPLE", "0");
        setParamString("END_TUPLE", "0");
        executeFunction();

        collectReturnMessages("BAPI_MDDATASET_GET_AXIS_DATA", message);
        if (message.length() > 0)
        {
            throw new RfcException(ERR_INVOKE, message.getText());
        }

        // Axis 0 members are loaded once per query; executeMdx clears the flag. Later pages keep
        // the member lists and tupleWidth from the first page.
        if (!metadataLoaded)
        {
            loadMandatoryProperties();
            metadataLoaded = true;
        }

        // The same function definition is reused for the axis 1 call. Its response values and
        // table rows are cleared first so that axis 0 rows are not read back as axis 1 rows.
        for (i = 0; i < responseParams.size(); i++)
        {
            ((BapiParameter) responseParams.get(i)).setValue("");
        }
        for (i = 0; i < getTableCount(); i++)
        {
            selectTable(i);
            setTableRowCount(0);
        }
        // Get axis 1 data, which builds the rows of the result table.
        setParamString("AXIS", "1");
        setParamString("START_TUPLE", startTupleText.getText());
        setParamString("END_TUPLE", endTupleText.getText());
        executeFunction();

        collectReturnMessages("BAPI_MDDATASET_GET_AXIS_DATA", message);
        if (message.length() > 0)
        {
            throw new RfcException(ERR_INVOKE, message.getText());
        }

        mandIndex = -1;
        for (i = 0; i < getTableCount(); i++)
        {
            selectTable(i);
            if (compareName(super.getCurrentTableName(), "MNDTRY_PRPTYS") == 0)
            {
                mandIndex = i;
                break;
            }
        }

        if (compareName(super.getCurrentTableName(), "MNDTRY_PRPTYS") != 0)
        {
            throw new RfcException(ERR_MISSING_TABLE, "Can't find table parameter MNDTRY_PRPTYS in function BAPI_MDDATASET_GET_AXIS_DATA.");
        }

        // A query with no rows on either axis is rejected.
        if ((getTableRowCount() == 0) && (memberUniqueNames.size() == 0))
        {
            throw new RfcException(ERR_MISSING_TABLE, "Axis 1 and 0 has no rows.");
        }

        // Columns are defined on the first page only, because defineColumn would add them again on
        // every call.
        if (!columnsMapped)
        {
            buildResultColumns(mdx);
            columnsMapped = true;
        }

        selectTable(mandIndex);
        currentTupleOrdinal = -1;
        tuplePosInRow = 0;
        for (i = 0; i < getTableRowCount(); i++)
        {
            levelUniqueName.clear();
            tupleOrdinalText.clear();
            memberCaption.clear();

            ResultRow axisRow = getCurrentTable().getRowObject(i);
            levelUniqueName.setText(axisRow.getValue("LVL_UNAM"));

            // This normalisation has to match buildResultColumns, or getColumnIndex finds no
            // column. For example, "[D].[LEVEL01]" becomes "D" and "[A].[B]" becomes "A_B".
            levelPos = levelUniqueName.indexOf(".[LEVEL");
            if (levelPos > 0)
            {
                levelUniqueName.substring(0, levelPos);
            }

            levelUniqueName.replace("[", "");
            levelUniqueName.replace("]", "");
            levelUniqueName.replace(".", "_");

            tupleOrdinalText.setText(axisRow.getValue("TUPLE_ORDINAL"));
            memberCaption.setText(axisRow.getValue("MEM_CAP"));

            // A new tuple ordinal starts a new row in the result table.
            tupleOrdinal = tupleOrdinalText.toInt();
            // Consecutive axis rows with the same TUPLE_ORDINAL fill one result row, so the rows
            // must arrive grouped by ordinal.
            if (currentTupleOrdinal != tupleOrdinal)
            {
                resultTable.addRow();
                row = resultTable.getRowObject(resultTable.getRowCount() - 1);
                currentTupleOrdinal = tupleOrdinal;
                tuplePosInRow = 0;
            }

            if (!levelUniqueName.isEqualTo(""))
            {
                columnIndex = row.getColumnIndex(levelUniqueName.getText());
                if (columnIndex != -1)
                {
                    row.setValue(columnIndex, memberCaption.getChars(), getEncoding());
                }
            }
            else
            {
                // Without a level name, the caption is placed by its position within the current
                // tuple.
                row.setValue(tuplePosInRow, memberCaption.getChars(), getEncoding());
            }

            tuplePosInRow++;
        }

        // Get optional properties.
        for (i = 0; i < getTableCount(); i++)
        {
            selectTable(i);
            if (compareName(super.getCurrentTableName(), "OPTION_PRPTYS_VALS") == 0)
            {
                break;
            }
        }

        if (compareName(super.getCurrentTableName(), "OPTION_PRPTYS_VALS") != 0)
        {
            throw new RfcException(ERR_MISSING_TABLE, "Can't find table parameter OPTION_PRPTYS_VALS in function BAPI_MDDATASET_GET_AXIS_DATA.");
        }

        for (i = 0; i < getTableRowCount(); i++)
        {
            optionTupleOrdinal.clear();
            optionPropertyKey.clear();
            optionPropertyValue.clear();

            ResultRow optionRow = getCurrentTable().getRowObject(i);
            optionTupleOrdinal.setText(optionRow.getValue("TUPLE_ORDINAL"));
            optionPropertyKey.setText(optionRow.getValue("PRPTY_KEY"));
            optionPropertyValue.setText(optionRow.getValue("PRPTY_VAL"));

            // Property keys that were not given a column in buildResultColumns are skipped.
            j = propertyKeys.indexOf(optionPropertyKey.getText());
            if (j != -1)
            {
                String name = propertyNames.get(j);

                columnIndex = -1;
                // j is reused here for the column search after it has served as the key position.
                // The column name comes from propertyNames at that key position.
                for (j = 0; j < resultTable.getColumnCount(); j++)
                {
                    if (compareName(resultTable.getColumnName(j), name) == 0)
                    {
                        columnIndex = j;
                        break;
                    }
                }

                if (columnIndex != -1)
                {
                    // Option property rows carry absolute tuple ordinals, while the result table
                    // holds only the current page. For example, with startTuple 100, ordinal 103
                    // goes to row 3.
                    int rowIndex = optionTupleOrdinal.toInt() - startTuple;
                    if (rowIndex <= (resultTable.getRowCount() - 1))
                    {
                        resultTable.getRowObject(rowIndex).setValue(columnIndex, optionPropertyValue.getChars(), getEncoding());
                    }
                    else
                    {
                        message.setText("Unable to find row ");
                        message.append(rowIndex);
                        message.append(" in destination table.");
                        throw new RfcException(ERR_INVOKE, message.getText());
                    }
                }
                else
                {
                    message.setText("Unable to find column '");
                    message.append(name);
                    message.append("' in destination table.");
                    throw new RfcException(ERR_INVOKE, message.getText());
                }
            }
        }

        // Load the cell data.
        prepareBapi("BAPI_MDDATASET_GET_CELL_DATA");
        loadDefinition();
        setParamString("DATASETID", dataset);
        TextBuffer startCellParamValue = new TextBuffer();
        TextBuffer endCellParamValue = new TextBuffer();

        if (endTuple <= 0)
        {
            // When endTuple is 0 or less, END_CELL is sent as 0 and START_CELL still skips the
            // tuples before startTuple.
            startCellParamValue.append(startTuple * tupleWidth);
            endCellParamValue.append(0);
        }
        else
        {
            startCellParamValue.append(startTuple * tupleWidth);
            // The cell window covers whole tuples, tupleWidth cells each. For example, with a
            // width of 3 and tuples 10 to 19, START_CELL is 30 and END_CELL is 60.
            endCellParamValue.append((endTuple + 1) * tupleWidth);
        }

        setParamString("START_CELL", startCellParamValue.getText());
        setParamString("END_CELL", endCellParamValue.getText());
        executeFunction();

        for (i = 0; i < getTableCount(); i++)
        {
            selectTable(i);
            if (compareName(super.getCurrentTableName(), "CELL_DATA") == 0)
            {
                break;
            }
        }

        if (compareName(super.getCurrentTableName(), "CELL_DATA") != 0)
        {
            throw new RfcException(ERR_MISSING_TABLE, "Can't find table parameter CELL_DATA in function BAPI_MDDATASET_GET_CELL_DATA.");
        }

        int cellDataPos = 0;
        int cellOrdinal = 0;

        // If axis 1 returned no rows but cells exist, one row is created to hold them, so the cell
        // loop below has something to fill.
        if (resultTable.getRowCount() == 0)
        {
            if (getTableRowCount() > 0)
            {
                resultTable.addRow();
            }
        }

        DataTable table = getCurrentTable();

        for (i = 0; i < resultTable.getRowCount(); i++)
        {
            row = resultTable.getRowObject(i);

            for (j = 0; j < tupleWidth; j++)
            {
                if (cellDataPos < getTableRowCount())
                {
                    // Cell columns come after all key and property columns, because
                    // buildResultColumns defines key columns first, then property columns, then
                    // member columns. For example, with 2 key columns, 1 property column and a
                    // tuple width of 3, the cells of each row go to columns 3, 4 and 5.
                    cellOrdinal = keyColumnCount + propertyColumnCount + j;
                    ResultRow cellRow = table.getRowObject(cellDataPos);
                    cellValue.clear();
                    cellStatus.clear();
                    cellValue.setText(cellRow.getValue("VALUE"));
                    cellStatus.setText(cellRow.getValue("CELL_STATUS"));

                    // An empty cell value is written as "0".
                    if (cellValue.length() == 0)
                    {
                        cellValue.setText("0");
                    }

                    if (cellStatus.length() > 0)
                    {
                        // A status starting with 'N' or 'E' replaces the value with "0", whatever
                        // VALUE held.
                        if ((cellStatus.charAt(0) == 'N') || (cellStatus.charAt(0) == 'E'))
                        {
                            cellValue.setText("0");
                        }
                    }

                    row.setValue(cellOrdinal, cellValue.getChars(), getEncoding());
                }

                // The position advances even when CELL_DATA has run out, so the remaining cells of
                // that row and later rows keep no value.
                cellDataPos++;
            }
        }
    }

    /**
     * Collect and save the BAPI return messages.
     *
     * @param fmName Function module name.
     * @param result TextBuffer that receives the error message, if any.
     */
    private void collectReturnMessages(String fmName, TextBuffer result)
    {
        int i;
        BapiParameter param;
        TextBuffer messageType = new TextBuffer();
        TextBuffer messageText = new TextBuffer();

        for (i = 0; i < responseParams.size(); i++)
        {
            param = (BapiParameter) responseParams.get(i);
            if (compareName(param.getName(), "RETURN") == 0)
            {
                // A flat RETURN value holds the type in its first character and the text from
                // position 24, cut to 220 characters. For example, "E" followed by 23 more
                // characters and then the text gives type "E".
                if (textLength(param.getValue()) > 0)
                {
                    messageType.setText(param.getValue());
                    messageType.truncate(1);

                    messageText.setText(param.getValue());
                    messageText.substring(24);

                    if (messageText.length() > 220)
                    {
                        messageText.truncate(220);
                    }

                    messageText.trim();
                }
                else if (param.getTableIndex() != -1)
                {
                    // A RETURN table is read from its first row only.
                    selectTable(param.getTableIndex());

                    ResultRow row = getCurrentTable().getRowObject(0);
                    messageType.setText(row.getValue("TYPE"));
                    messageText.setText(row.getValue("MESSAGE"));

                    messageText.trim();
                }
            }
        }

        // If several RETURN parameters exist, the last one read decides. result is left untouched
        // unless its type is "E".
        if (messageType.isEqualTo("E"))
        {
            result.setText("Error when invoking ");
            result.append(fmName);
            result.append(": ");
            result.append(messageText.getText());
        }
    }

    /**
     * Loads the mandatory properties.
     */
    private void loadMandatoryProperties()
    {
        int i;
        ResultRow row = null;

        for (i = 0; i < getTableCount(); i++)
        {
            selectTable(i);
            if (compareName(super.getCurrentTableName(), "MNDTRY_PRPTYS") == 0)
            {
                break;
            }
        }

        if (compareName(super.getCurrentTableName(), "MNDTRY_PRPTYS") != 0)
        {
            throw new RfcException(ERR_MISSING_TABLE, "Can't find table parameter MNDTRY_PRPTYS in function BAPI_MDDATASET_GET_AXIS_DATA.");
        }

        for (i = 0; i < getTableRowCount(); i++)
        {
            row = getCurrentTable().getRowObject(i);
            memberUniqueNames.add(row.getValue("MEM_UNAM"));
            memberCaptions.add(row.getValue("MEM_CAP"));
            levelUniqueNames.add("LVL_UNAM");
            // tupleWidth counts the members on axis 0, one cell per member for each result row.
            tupleWidth++;
        }
    }

    /**
     * Build the result column list from the given MDX statement.
     *
     * @param mdx MDX statement as a string.
     */
    private void buildResultColumns(String mdx)
    {
        boolean add;
        int i, j;

        TextBuffer levelUniqueName = new TextBuffer();
        TextBuffer optionPropertyKeyName = new TextBuffer();
        TextBuffer memberUniqueName = new TextBuffer();
        TextBuffer colName = new TextBuffer();
        StringList usedNames = new StringList();

        for (i = 0; i < getTableCount(); i++)
        {
            selectTable(i);
            if (compareName(super.getCurrentTableName(), "MNDTRY_PRPTYS") == 0)
            {
                break;
            }
        }

        if (compareName(super.getCurrentTableName(), "MNDTRY_PRPTYS") != 0)
        {
            throw new RfcException(ERR_MISSING_TABLE, "Can't find table parameter MNDTRY_PRPTYS in function BAPI_MDDATASET_GET_AXIS_DATA.");
        }

        for (i = 0; i < getTableRowCount(); i++)
        {
            ResultRow row = getCurrentTable().getRowObject(i);
            levelUniqueName.clear();
            levelUniqueName.setText(row.getValue("LVL_UNAM"));

            if (levelUniqueName.indexOf(".[LEVEL") > 0)
            {
                levelUniqueName.substring(0, levelUniqueName.indexOf(".[LEVEL"));
            }

            levelUniqueName.replace("[", "");
            levelUniqueName.replace("]", "");
            levelUniqueName.replace(".", "_");

            // Key columns are unique by normalised level name, and keyColumnCount counts only the
            // distinct ones.
            if (usedNames.indexOf(levelUniqueName.getText()) == -1)
            {
                resultTable.defineColumn(levelUniqueName.getText(), 0, -1, 'C');
                usedNames.add(levelUniqueName.getText());
                keyColumnCount++;
            }
        }

        for (i = 0; i < getTableCount(); i++)
        {
            selectTable(i);
            if (compareName(super.getCurrentTableName(), "OPTION_PRPTYS_KEYS") == 0)
            {
                break;
            }
        }

        if (compareName(super.getCurrentTableName(), "OPTION_PRPTYS_KEYS") != 0)
        {
            throw new RfcException(ERR_MISSING_TABLE, "Can't find table parameter OPTION_PRPTYS_KEYS in function BAPI_MDDATASET_GET_AXIS_DATA.");
        }

        for (i = 0; i < getTableRowCount(); i++)
        {
            ResultRow row = getCurrentTable().getRowObject(i);
            optionPropertyKeyName.clear();
            optionPropertyKeyName.setText(row.getValue("PRPTY_NAM"));
            optionPropertyKeyName.replace("[", "");
            optionPropertyKeyName.replace("]", "");
            optionPropertyKeyName.replace(".", "_");

            // MEMBER_CAPTION and MEMBER_UNIQUE_NAME get columns only when the statement names
            // both. buildMdx adds MEMBER_CAPTION alone when paging.
            add = !optionPropertyKeyName.isEqualTo("MEMBER_CAPTION") && !optionPropertyKeyName.isEqualTo("MEMBER_UNIQUE_NAME");

            if (mdx.contains("MEMBER_CAPTION") && mdx.contains("MEMBER_UNIQUE_NAME"))
            {
                add = true;
            }

            if (add)
            {
                propertyColumnCount++;
                colName.clear();
                colName.setText(optionPropertyKeyName.getText());

                // Append a number until the column name is unique.
                if (hasColumn(colName.getText()))
                {
                    int suffix = 2;
                    colName.append(suffix);

                    while (hasColumn(colName.getText()))
                    {
                        suffix++;
                        colName.setText(optionPropertyKeyName.getText());
                        colName.append(suffix);
                    }
                }

                resultTable.defineColumn(colName.getText(), 0, -1, 'C');
                // propertyKeys and propertyNames are appended together, so the same position in
                // both lists refers to the same column.
                propertyKeys.add(row.getValue("PRPTY_KEY"));
                propertyNames.add(colName.getText());
            }
        }

        // Member column names are made unique only among themselves, with an underscore before the
        // number. For example, "A_B" becomes "A_B_2".
        usedNames.clear();
        for (i = 0; i < memberUniqueNames.size(); i++)
        {
            memberUniqueName.clear();
            colName.clear();

            memberUniqueName.append(memberUniqueNames.get(i));
            memberUniqueName.replace("[", "");
            memberUniqueName.replace("]", "");
            memberUniqueName.replace(".", "_");

            colName.setText(memberUniqueName.getText());

            if (usedNames.indexOf(colName.getText()) != -1)
            {
                j = 2;
                colName.append("_");
                colName.append(j);
                j++;

                while (usedNames.indexOf(colName.getText()) != -1)
                {
                    colName.setText(memberUniqueName.getText());
                    colName.append("_");
                    colName.append(j);
                    j++;
                }
            }

            usedNames.add(colName.getText());
            resultTable.defineColumn(colName.getText(), 0, -1, 'C');
        }
    }

    /**
     * Checks if the given column exists in the result table.
     *
     * @param caption Caption of the column name.
     * @return true if the the given column exists in the result table, false otherwise.
     */
    private boolean hasColumn(String caption)
    {
        for (int i = 0; i < resultTable.getColumnCount(); i++)
        {
            if (compareName(resultTable.getColumnName(i), caption) == 0)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a string containing an MDX statement using the selected dimensions, measures, etc.
     *
     * @param mdx TextBuffer which will be filled with the MDX text.
     */
    private void buildMdx(TextBuffer mdx)
    {
        int i, j;

        OlapDimension dimension;
        boolean hasWhere;

        Vector items;

        boolean addComma;
        TextBuffer cubeName = new TextBuffer();

        // The cube name gets the same "$" prefix as in loadMetadata. For example, "CUBE" becomes
        // "$CUBE", while a name starting with "$" or containing "/" stays as it is.
        if (!this.cubeName.contains("/") && !this.cubeName.startsWith("$"))
        {
            cubeName.setText("$");
        }

        cubeName.append(this.cubeName.getText());

        // With no measure selected, the column set is left empty as "SELECT {}".
        mdx.setText("SELECT {");
        addComma = false;
        for (i = 0; i < measures.size(); i++)
        {
            dimension = (OlapDimension) measures.get(i);
            if (dimension.isSelected())
            {
                if (addComma)
                {
                    mdx.append(",");
                }

                mdx.append(dimension.getUniqueName());
                addComma = true;
            }
        }
        mdx.append("} ON COLUMNS ");

        hasWhere = false;
        TextBuffer where = new TextBuffer();
        for (i = 0; i < dimensions.size(); i++)
        {
            dimension = (OlapDimension) dimensions.get(i);
            if (dimension.isSelected())
            {
                // Each further selected dimension wraps the set built so far. For example, three
                // dimensions give CROSSJOIN(CROSSJOIN(a,b) ,c), each on its LEVEL01 members.
                if (!hasWhere)
                {
                    where.append(dimension.getUniqueName());
                    where.append(".[LEVEL01].MEMBERS");

                    hasWhere = true;
                }
                else
                {
                    TextBuffer crossJoin = new TextBuffer();
                    crossJoin.append("CROSSJOIN(");
                    crossJoin.append(where.getText());
                    crossJoin.append(",");
                    crossJoin.append(dimension.getUniqueName());
                    crossJoin.append(".[LEVEL01].MEMBERS) ");

                    where.setText(crossJoin.getText());

                    hasWhere = true;
                }
            }
        }

        if (hasWhere)
        {
            mdx.append(", NON EMPTY ");
            mdx.append(where.getText());
        }

        addComma = false;
        for (i = 0; i < dimensions.size(); i++)
        {
            dimension = (OlapDimension) dimensions.get(i);
            if (dimension.isSelected())
            {
                items = dimension.getProperties();
                for (j = 0; j < items.size(); j++)
                {
                    OlapProperty property = (OlapProperty) items.get(j);
                    if (property.isSelected())
                    {
                        if (!addComma)
                        {
                            // The properties are written after the row set and before ON ROWS.
                            // When paging, MEMBER_CAPTION is listed first.
                            mdx.append((pageSize > 0) ? " DIMENSION PROPERTIES MEMBER_CAPTION, " : " DIMENSION PROPERTIES ");
                            mdx.append(dimension.getUniqueName());
                            mdx.append(".");
                            mdx.append(property.getName());
                        }
                        else
                        {
                            mdx.append(", ");
                            mdx.append(dimension.getUniqueName());
                            mdx.append(".");
                            mdx.append(property.getName());
                        }

                        addComma = true;
                    }
                }
            }
        }

        // Without a selected dimension, the statement has no row axis.
        if (where.length() > 0)
        {
            mdx.append(" ON ROWS ");
        }

        mdx.append("FROM [");
        mdx.append(cubeName.getText());
        mdx.append("] ");

        boolean firstVariable = true;
        for (i = 0; i < variables.size(); i++)
        {
            OlapVariable variable = (OlapVariable) variables.get(i);

            // Selection types 0 and 1 use the default range and are skipped when its low value is
            // empty. The other types use the ranges list and are skipped when it is empty.
            if ((variable.getSelectionType() == 0) || (variable.getSelectionType() == 1))
            {
                VariableRange range = variable.getDefaultRange();
                if (textLength(range.getLow()) != 0)
                {
                    if (firstVariable)
                    {
                        mdx.append(" SAP VARIABLES ");
                    }

                    mdx.append("[");
                    mdx.append(variable.getUniqueName());
                    mdx.append("]");

                    if (range.getSign() == 0)
                    {
                        mdx.append(" INCLUDING ");
                    }
                    else
                    {
                        mdx.append(" EXCLUDING ");
                    }

                    // Option 6 is written as a low:high range. Type 0 wraps each bound as
                    // ReferenceDimension.[value]; the other types write the values as they are.
                    if (range.getOption() == 6)
                    {
                        if (variable.getSelectionType() == 0)
                        {
                            mdx.append(variable.getReferenceDimension());
                            mdx.append(".[");
                            mdx.append(range.getLow());
                            mdx.append("]:");
                            mdx.append(variable.getReferenceDimension());
                            mdx.append(".[");
                            mdx.append(range.getHigh());
                            mdx.append("] ");
                        }
                        else
                        {
                            mdx.append(" ");
                            mdx.append(range.getLow());
                            mdx.append(":");
                            mdx.append(range.getHigh());
                            mdx.append(" ");
                        }
                    }
                    else
                    {
                        // Option 0 matches none of these checks, so the value follows INCLUDING or
                        // EXCLUDING with no operator.
                        if (range.getOption() == 2)
                        {
                            mdx.append(" > ");
                        }
                        if (range.getOption() == 3)
                        {
                            mdx.append(" < ");
                        }
                        if (range.getOption() == 4)
                        {
                            mdx.append(" >= ");
                        }
                        if (range.getOption() == 5)
                        {
                            mdx.append(" <= ");
                        }
                        if (range.getOption() == 1)
                        {
                            mdx.append(" <> ");
                        }

                        if (variable.getSelectionType() == 0)
                        {
                            mdx.append(variable.getReferenceDimension());
                            mdx.append(".[");
                            mdx.append(range.getLow());
                            mdx.append("] ");
                        }
                        else
                        {
                            mdx.append(" ");
                            mdx.append(range.getLow());
                            mdx.append(" ");
                        }
                    }

                    firstVariable = false;
                }
            }
            else
            {
                items = variable.getRanges();
                if (items.size() > 0)
                {
                    if (firstVariable)
                    {
                        mdx.append(" SAP VARIABLES ");
                    }

                    for (j = 0; j < items.size(); j++)
                    {
                        VariableRange range = (VariableRange) items.get(j);
                        mdx.append("[");
                        mdx.append(variable.getUniqueName());
                        mdx.append("]");
                        if (range.getSign() == 0)
                        {
                            mdx.append(" INCLUDING ");
                        }
                        else
                        {
                            mdx.append(" EXCLUDING ");
                        }

                        if (range.getOption() == 6)
                        {
                            if (variable.getSelectionType() == 0)
                            {
                                mdx.append(variable.getReferenceDimension());
                                mdx.append(".[");
                                mdx.append(range.getLow());
                                mdx.append("]:");
                                mdx.append(variable.getReferenceDimension());
                                mdx.append(".[");
                                mdx.append(range.getHigh());
                                mdx.append("] ");
                            }
                            else
                            {
                                mdx.append(" ");
                                mdx.append(range.getLow());
                                mdx.append(":");
                                mdx.append(range.getHigh());
                            }
                        }
                        else
                        {
                            if (range.getOption() == 2)
                            {
                                mdx.append(" > ");
                            }
                            if (range.getOption() == 3)
                            {
                                mdx.append(" < ");
                            }
                            if (range.getOption() == 4)
                            {
                                mdx.append(" >= ");
                            }
                            if (range.getOption() == 5)
                            {
                                mdx.append(" <= ");
                            }
                            if (range.getOption() == 1)
                            {
                                mdx.append(" <> ");
                            }

                            if (variable.getSelectionType() == 0)
                            {
                                mdx.append(variable.getReferenceDimension());
                                mdx.append(".[");
                                mdx.append(range.getLow());
                                mdx.append("] ");
                            }
                            else
                            {
                                mdx.append(" ");
                                mdx.append(range.getLow());
                                mdx.append(" ");
                            }
                        }
                    }

                    firstVariable = false;
                }
            }
        }
    }

    /**
     * Sets the function module name for a given BAPI. If the new OLAP BAPIs are used, the name of the new OLAP BAPI will be used.
     *
     * @param bapiName Name of the function module.
     */
    private void prepareBapi(String bapiName)
    {
        TextBuffer bapi = new TextBuffer();
        bapi.setText(bapiName);

        // With the new BAPIs, the BAPI_MDDATASET prefix becomes RSR_MDX, so
        // BAPI_MDDATASET_GET_AXIS_DATA is called as RSR_MDX_GET_AXIS_DATA. SELECT_DATA keeps its
        // name in both modes.
        if (useNewBapi && !bapi.isEqualTo("BAPI_MDDATASET_SELECT_DATA"))
        {
            bapi.replace("BAPI_MDDATASET", "RSR_MDX");
        }

        setFunctionName(bapi.getText());
    }

    /**
     * Gets or sets a parameter.
     *
     * @param option The ConfigEntry.
     * @return An empty string or the value of the option.
     */
    @Override
    protected String handleParameter(ConfigEntry option)
    {
        if (option.hasName("UseNewOLAPBAPI"))
        {
            if (option.isGetRequest())
            {
                // The value is returned as "true" or "false".
                return useNewBapi + "";
            }
            else
            {
                useNewBapi = option.getBooleanValue();
                return "";
            }
        }
        else if (option.hasName("GenerateMDX"))
        {
            if (option.isGetRequest())
            {
                // Reading GenerateMDX overwrites the stored statement. A later executeQuery then
                // sends this text instead of generating a new one, until setMdx changes it.
                mdxStatement.clear();
                buildMdx(mdxStatement);
                return mdxStatement.getText() + "";
            }
            else
            {
                // Setting GenerateMDX has no effect.
                return "";
            }
        }
        else
        {
            return super.handleParameter(option);
        }
    }
}
