package DraleNix;

final class RelationHelper {
    private RelationHelper() {
    }

    /** Adds the joins of a table, and the joins of the joined tables, in order. */
    static void collect(ObjectList<QueryRelation> relations, SqlQuery query) {
        if (query == null) {
            return;
        }
        for (QueryRelation r : query.getRelations()) {
            relations.add(r);
            collect(relations, r.getQuery());
        }
    }

    /** A SELECT is valid when every joined table is named and every join but a CROSS JOIN has its ON condition. */
    static boolean isValid(QueryNode node) {
        for (QueryRelation r : node.getRelations()) {
            if (r.getQuery() == null || (r.getCondition() == null && !"CROSS".equalsIgnoreCase(r.getJoinType()))) {
                return false;
            }
        }
        return true;
    }
}
