package DraleNix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/*
 * Given a parsed query, work out how much of it can be pushed down by checking
 * the pieces of the parse tree for compliance.
 */
class PushdownAnalyzer implements PushdownResult {

  /**
   * Starts at Complete and only moves down, to Partial or None, through setState.
   */
  private PushdownLevel state = PushdownLevel.Complete;
  /**
   * Keys record which clause kinds limit pushdown. WHERE and HAVING are recorded with an empty
   * list, so for them the key alone is the signal.
   */
  Hashtable<ConditionKind, List<Object>> conditions = new Hashtable<ConditionKind, List<Object>>();

  /**
   * Analysis runs once, here. A null tree leaves the level Complete with no conditions.
   */
  public PushdownAnalyzer(ParsedQuery tree) {
    analyze(tree);
  }


  @Override
  public PushdownLevel getState() {
    return state;
  }


  @Override
  public ParsedQuery getTree() {
    return null;
  }


  @Override
  public List<Object> getItems() {
    return null;
  }


  @Override
  public Hashtable<Object, Object> getExtras() {
    return null;
  }


  @Override
  public Hashtable<ConditionKind, List<Object>> getConditions() {
    return conditions;
  }


  /*
   * Walks the outermost select and records every clause that limits the
   * pushdown level.
   */
  private void analyze(ParsedQuery tree) {
    if (tree == null) {
      return;
    }

    QueryInfo parseTree = tree.getInfo();

    if (parseTree.getSelect() == null) {
      return;
    }

    // For now just look at the outermost select
    SelectNode node = parseTree.getSelect();

    // A compound select has several sources to check
    if (node instanceof CompoundSelect) {
      CompoundSelect compound = (CompoundSelect) node;
      for (SelectSource subquery : compound.getSources()) {
        // Every source that is a derived table or aggregates forces None and is recorded on its
        // own.
        if (!isSimpleSelect(subquery)) {
          setState(PushdownLevel.None);
          addCondition(subquery, ConditionKind.SubSelect);
        }
      }
    } else {
      if (!isSimpleSelect(node.getSource())) {
        setState(PushdownLevel.None);
        addCondition(node.getSource(), ConditionKind.SubSelect);
      }
    }

    // Any joins must be none
    for (JoinClause join : node.getJoins()) {
      // Any join at all forces None. Each join is recorded.
      setState(PushdownLevel.None);
      addCondition(join, ConditionKind.Join);
    }

    if (node.getWhere() != null) {
      // only the==/like combination actually filters, so only
      // those can be pushed
      if (!isPushable(node.getWhere())) {
        // The WHERE is judged as a whole and never split, so one unsupported part makes the query
        // Partial.
        setState(PushdownLevel.Partial);
        addCondition(null, ConditionKind.Where);
      }
    }

    // if we have a grouping, then all remaining clauses are partial
    if (node.getGroupBy() != null) {
      for (Expression grouping : node.getGroupBy()) {
        setState(PushdownLevel.Partial);
        addCondition(grouping, ConditionKind.Grouping);
      }
    }

    if (node instanceof CompoundSelect) {
      CompoundSelect q = ((CompoundSelect) node);
      // HAVING is inspected only on a CompoundSelect.
      if (q.getHaving() != null) {
        setState(PushdownLevel.Partial);
        addCondition(null, ConditionKind.Having);
      }
    }

    // Now look at OrderBy
    if (node.getOrderBy() != null) {
      for (OrderByItem orderby : node.getOrderBy()) {
        setState(PushdownLevel.Partial);
        addCondition(orderby, ConditionKind.OrderBy);
      }
    }

    // Does the tree have any limit clause?
    if (node.getLimit() != null) {
      setState(PushdownLevel.Partial);
      addCondition(node.getLimit(), ConditionKind.Limit);
    }

    // Does the tree have any offset clause?
    if (node.getOffset() != null) {
      setState(PushdownLevel.Partial);
      addCondition(node.getOffset(), ConditionKind.Offset);
    }
  }


  private boolean isSimpleSelect(SelectSource q) {
    // Derived tables cannot be pushed.
    if (q.isDerivedTable()) {
      return false;
    }

    if (q.hasAggregation()) {
      return false;
    }
    return true;
  }


  private boolean isPushable(Condition cond) {
    // we can handle the following
    // - a logical condition where LogicOperator = AND
    // each of the nodes below must also qualify
    if (cond instanceof AndCondition) {
      AndCondition boolCon = (AndCondition) cond;
      // Any operator other than And rejects the whole condition.
      if (LogicalOperator.And != boolCon.getOperator()) {
        return false;
      } else {
        Expression left = boolCon.getLeft();
        // Operands that are not Conditions are accepted without further checks.
        if (left instanceof Condition) {
          if (!isPushable((Condition) left)) {
            return false;
          }
        }
        Expression right = boolCon.getRight();
        if (right instanceof Condition) {
          if (!isPushable((Condition) right)) {
            return false;
          }
        }
      }
    }
    // - or a comparison using = or LIKE
    else if (cond instanceof Comparison) {
      Comparison simpleCond = (Comparison) cond;
      // Only the operator is checked, never the operands.
      if (ComparisonOperator.EQUAL != simpleCond.getOperator() && ComparisonOperator.LIKE != simpleCond.getOperator()) {
        return false;
      }
    } else {
      return false;
    }
    return true;
  }


  /**
   * None can never be changed. Partial can only lower Complete, and Complete never raises a level.
   * So the order of calls in analyze does not affect the final level.
   */
  private void setState(PushdownLevel suggestedState) {
    // If this query is already atleast Partial, you can't set it to Complete
    // If this query is already None, no one can change it
    if (suggestedState == PushdownLevel.Partial) {
      if (state == PushdownLevel.None) {
        return;
      }
    } else if (suggestedState == PushdownLevel.Complete) {
      if (state == PushdownLevel.None || state == PushdownLevel.Partial) {
        return;
      }
    }
    state = suggestedState;
  }


  private void addCondition(Object item, ConditionKind condiTypeEnum) {
    List<Object> exceptionList;
    // The list is created even when item is null, so the kind still appears as a key.
    if (!conditions.containsKey(condiTypeEnum)) {
      exceptionList = new ArrayList<Object>();
      conditions.put(condiTypeEnum, exceptionList);
    } else {
      exceptionList = conditions.get(condiTypeEnum);
    }
    if (item != null) {
      exceptionList.add(item);
    }
  }
}
