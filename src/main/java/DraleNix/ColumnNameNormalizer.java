/*
 * Shortens column references in a query, optionally removing vowels and capping length, while
 * keeping names distinct within each table. Each table-qualified column is named once and cached
 * in usedNames, so later references to it reuse that name. A clash with another column of the same
 * table is settled by trimming and appending a number. Subquery columns are renamed by rewriting a
 * copy of their select, and other column kinds go to the base rewriter.
 */
package DraleNix;

import java.util.Enumeration;
import java.util.Hashtable;

class ColumnNameNormalizer extends QueryRewriter {
    private static final String[] VOWELS = new String[] { "a", "e", "i", "o", "u", "y", "A", "E", "I", "O", "U", "Y" };

    private boolean stripVowels;
    private int maxLength = -1;
    /**
     * Maps the normalized key "table[column]" to the name chosen for it; it is shared by every
     * column this instance rewrites and is scanned by the conflict check.
     */
    private Hashtable<String, String> usedNames = new Hashtable<String, String>();

   /**
     * Initialize a new {@link ColumnNameNormalizer} instance.
     *
     * @throws {@code ApiException} if an error occurs during initialization
     */
    public ColumnNameNormalizer() throws ApiException {
    }

    /**
     * Set the maximum length.
     *
     * @param maxLength maximum length
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * Set the {@code stripVowels} state. if {@code true} this will strip vowels from column names
     * to make them shorter.
     *
     * @param stripVowels {@code stripVowels} state
     */
    public void setStripVowels(boolean stripVowels) {
        this.stripVowels = stripVowels;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ColumnReference normalizeColumn(ColumnReference column) throws Exception {
        if (column instanceof NamedFieldRef ) {
        	SqlQuery table = column.getTable();
        	// The table is looked up by the column's table alias, or by null when the column has
        	// no table.
        	SqlQuery t = query.findTable(table == null ? null : table.getAlias());
        	
            String origName = column.getName();
            String tableColumn = StringUtil.normalize(t.getName()+"["+origName+"]");
            String name = "";
            if (usedNames.containsKey(tableColumn)) {
            	name = usedNames.get(tableColumn);
            }
            else {
            	name = normalizeName(usedNames, t, origName, maxLength, stripVowels);
                usedNames.put(tableColumn, name);
            }
            
            NamedFieldRef newField;
            // Only columns found in query.getColumns() keep their alias; other references are
            // rebuilt without it.
            if (query.getColumns().indexOf(column) > -1 )
            	newField = new NamedFieldRef(column.getTable(), name, column.getAlias(), column.getInner());
            else newField = new NamedFieldRef(column.getTable(), name, column.getInner());
            return newField;
        }
        else if (column instanceof SubQueryField) {
        	SubQuery ref = (SubQuery) column.getParent();
        	// The rewrite works on a clone, so the original subquery is left as it was when
        	// rewrite reports no change.
        	Node select = (Node) ref.getSelect().clone();
        	
        	QueryInfo info = new QueryInfo(select);
        	if (rewrite(info))
        	{
            	return new SubQueryField(column.getAlias(), new SubQuery(select));
        	}
        	return column;
        }

        return super.normalizeColumn(column);
    }
    
    public static String normalizeName(Hashtable<String, String> usedNames, SqlQuery t, String name, int maxLength, boolean stripVowels) throws Exception {
        String n = name;

        if (stripVowels) {
            for (String vowel : VOWELS) {
                n = n.replace(vowel, "");
            }
        }

        if (maxLength != -1) {
            // The usable length is one less than the limit, so with maxLength 10 a name is cut to
            // 9 characters. A limit of 1 or less leaves the name uncut.
            maxLength--;
            if (maxLength > 0 && n.length() > maxLength) {
                n = n.substring(0, maxLength);
            }

            if (hasConflict(usedNames, t, n)) {
                n = resolveConflict(usedNames, t, n, maxLength);
                if (n == null) {
                    throw UnsupportedException.create("ColumnNameNormalizer", "Cannot resolve the conflicted column [{0}]", new Object[]{name});
                }
            }
        }

        return n;
    }

    private static boolean hasConflict(Hashtable<String, String> usedNames, SqlQuery t, String name) {
        if (usedNames != null) {
        	// A conflict needs the same name already given to a column of the same table: the
        	// stored key must start with the normalized "table[" prefix and be longer than it.
        	String title = StringUtil.normalize(t.getName()+"[");
            Enumeration<?> keys = usedNames.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                if (StringUtil.textEquals(name, usedNames.get(key))) {
                	if (key.length() > title.length() && StringUtil.textEquals(title, key.substring(0,title.length()) )) return true;
                }
            }
        }
        return false;
    }

    private static String resolveConflict(Hashtable<String, String> usedNames, SqlQuery t, String name, int maxLength) throws Exception {
        //Remove last character
        if (StringUtil.isEmpty(name)) return null;
        // Drops the last character, then tries appending 0, 1, ... while the digits fit in
        // maxLength. With 9 and "CstmrNmbr" it tries "CstmrNmb0" to "CstmrNmb9". If all clash, it
        // recurses on "CstmrNmb", which frees room for 0-99, and so on until the name is empty and
        // null is returned.
        String n = name.substring(0, name.length() - 1);

        int room = maxLength - n.length();
        for (int i = 0; (i+"").length() <= room; i++) {
        	//Append and check
            if (!ColumnNameNormalizer.hasConflict(usedNames, t, n + i)) return n + i;
        }

        //Start Recursion with new n
        return ColumnNameNormalizer.resolveConflict(usedNames, t, n, maxLength);
    }
}
