package DraleNix;

/**
 * <p>
 * This class provides validation on the record.
 * </p>
 */
public class ColumnValueChecker extends TableStructure {
    
    /**
     * <p>
     * Creates new instance of ColumnValueChecker.
     * </p>
     * 
     * @param columns table columns
     */
    public ColumnValueChecker(FieldMetadata[] columns) {
        super(columns);
    }

    /**
     * <p>
     * This method returns true if the value of column with specified index is not blank, 
     * else false.
     * </p>
     * 
     * @param index
     * 0-based index of column. 
     * @return true if column value is not blank.
     * @throws FormatException if a format error occurs.
     */
    public boolean isNotBlankAt(int index) throws FormatException {
        // Uses the 0-based index of getColumnAt. Blank is judged by StringUtil.isBlank on the
        // column value.
        return !StringUtil.isBlank(getColumnAt(index).getValue());
    }
    
    /**
     * <p>
     * This method returns true if the value of column with specified name is not blank, 
     * else false.
     * </p>
     * 
     * @param col
     * name of column.
     * 
     * @return true if column value is not blank.
     * @throws FormatException if a format error occurs.
     */
    public boolean isNotBlankNamed(String col) throws FormatException {
        // The column is found by name through getColumnNamed, and blank is judged as in
        // isNotBlankAt.
        return !StringUtil.isBlank(getColumnNamed(col).getValue());
    }
    
}
