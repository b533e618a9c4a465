/*
 * Runs a one-column subquery through the SubqueryFilter base and turns its values into an SQL IN
 * text or into per-value lists of string constants. readResult gathers the non-null column values
 * into a ValueSet typed by the column's data type. Both builders cast the fetched result to that
 * ValueSet and return null when it is empty.
 */
package DraleNix;

import java.util.ArrayList;
import java.util.List;

public class InClauseFilter extends SubqueryFilter {

  InClauseFilter(QueryScope parent, String innerQuery, FilterOptions option, boolean usePlaceholders, Request request, Session session) {
    super(parent, innerQuery, option, usePlaceholders, true, request, session);
  }


  @Override
  protected QueryFilter createCopy(QueryScope parent, String innerQuery, FilterOptions option, boolean usePlaceholders, Request request, Session session) {
    return new InClauseFilter(parent, innerQuery, option, usePlaceholders, request, session);
  }


  /** Only allow a single column */
  @Override
  protected boolean checkColumnCount(ResultCursor result) throws Exception {
    return result.getColumnCount() == 1;
  }


  /** Read in all the result values */
  @Override
  protected SqlValue readResult(ResultCursor result) throws Exception {
    FieldMetadata[] meta = result.getMetadata();
    int type = meta[0].getDataType();

    ValueSet possible = new ValueSet(type);

    while (result.next()) {
      Object val = result.getValue(0);
      // Null column values are dropped here, and the loop reads the cursor to its end.
      if (val != null) {
        possible.addValue(new TypedValue(val, type));
      }
    }
    return possible;
  }


  /** Get the return result of the IN expression */
  public String getInClause() throws Exception {
    return buildInClauseString();
  }


  public List<List<Expression>> getValueLists() throws Exception {
    return buildValueLists();
  }


  protected List<List<Expression>> buildValueLists() throws Exception {
    ValueSet possible = (ValueSet) fetchResult();
    if (possible.size() == 0) {
      return null;
    }

    List<List<Expression>> allValues = new ArrayList<List<Expression>>();
    // Each value becomes its own one-element list holding a STRING literal of its formatted text.
    // For example, values 3 and 7 give two lists, one holding '3' and one holding '7'.
    for (SqlValue value : possible.keySet()) {
      if (value.isNull()) {
        continue;
      }

      String str = SqlValueFormatter.getInstance(false).format(value.getValue());
      List<Expression> oneList = new ArrayList<Expression>();
      oneList.add(new Constant(new LiteralValue(ValueType.STRING, str)));

      allValues.add(oneList);
    }

    return allValues;
  }


  protected String buildInClauseString() throws Exception {
    ValueSet possible = (ValueSet) fetchResult();
    if (possible.size() == 0) {
      return null;
    }

    StringBuilder innerClause = new StringBuilder();
    innerClause.append("IN (");
    boolean hasValue = false;
    for (SqlValue value : possible.keySet()) {
      if (value.isNull()) {
        continue;
      }

      String str = SqlValueFormatter.getInstance(false).format(value.getValue());
      // The separator goes only before the second and later non-null strings. For example,
      // formatted results a, null, b give IN ('a', 'b').
      if (hasValue && str != null) {
        innerClause.append(", ");
      }

      // Quote the value, doubling embedded single quotes
      if (str != null) {
        // For example, O'Neil is written as 'O''Neil'.
        innerClause.append("'").append(str.replace("'", "''")).append("'");
      }

      // hasValue becomes true at the first non-null string and stays true. If every value is
      // skipped, the method returns null rather than an empty IN ().
      hasValue |= str != null;
    }

    if (!hasValue) {
      return null;
    }

    innerClause.append(")");

    return innerClause.toString();
  }
}
