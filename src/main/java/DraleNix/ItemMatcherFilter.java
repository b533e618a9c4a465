package DraleNix;

final  class ItemMatcherFilter implements ExpressionResolver {
		private final SqlQuery query;
		public ItemMatcherFilter(SqlQuery query) {
			this.query = query;
		}
		@Override
		public boolean matches(
                Expression expr,
                Expression alias) {
            if (!(expr instanceof NamedFieldRef)) {
                return false;
            }
            NamedFieldRef identifier = (NamedFieldRef) expr;
            if (identifier.getTable() != null
                    && !StringUtil.equalNames(identifier.getTable().getAlias(), query.getAlias())) {
                return false;
            }
            for(ColumnReference item: this.query.getSelect().getColumns() ) {
                if (StringUtil.equalNames(identifier.getName(), item.getAlias())) {
                    return true;
                }
            }
            return false;
        }
		@Override
		public Expression resolve(
                Expression expr,
                Expression alias) {
            if (!(expr instanceof NamedFieldRef)) {
                return expr;
            }
            NamedFieldRef identifier = (NamedFieldRef) expr;
            ColumnReference item = null;
            for (ColumnReference item2 : this.query.getSelect().getColumns()) {
                if (StringUtil.equalNames(identifier.getName(), item2.getAlias())) {
                	item = item2;
                    break;
                }
            }
            if (null == item) {
                return expr; // Leave the field unresolved
            }
            ColumnReference resolvedItem = (ColumnReference) ExpressionCopier.copy(item, null, new QueryRebinder(this.query));
            NamedFieldRef nameIdentifier = (NamedFieldRef) expr;
            SqlQuery queryToUse;
            if (this.query.getSelect().getRelations().size() > 0) {
                queryToUse = item.getTable();
            } else {
                queryToUse = nameIdentifier.getTable();
            }
            String nameToUse;
            if (null != alias) {
                nameToUse = null; // There is an alias for an expression
            } else {
                nameToUse = identifier.getName();
            }
            return new FieldRefBuilder()
                .column(resolvedItem)
                .query(queryToUse)
                .name(nameToUse)
                .build();
        }
	}
