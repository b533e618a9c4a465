package DraleNix;

/**
 * Receives notifications about the columns of a table.
 */
public interface TableRowListener extends TableListener {

    /**
     * Called with one flag, the combined flags and an array of boolean values.
     */
    public void onFlagsChanged(int flag, int flags, boolean[] values);
    
    /**
     * This method is triggered on definition of a column in a table.
     *
     * @param index of the column definition
     * @param format format of the column
     * @param userFormat user-defined format
     * @param flags set of modifiers
     * @param label label of the column
     * @param name name of the column
     * @param description description of the column
     */
    public void onColumnDefined(int index, String format, String userFormat, long flags, String label, String name, String description);
}
