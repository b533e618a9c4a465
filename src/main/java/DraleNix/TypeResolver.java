package DraleNix;

import java.sql.Types;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

/** Works out the SQL type of a computed result column: an aggregate, a scalar function of the function table, or a parameter. */
public class TypeResolver {
    private static final Map<String, Supplier<ScalarFunction>> FUNCTIONS = new LinkedHashMap<String, Supplier<ScalarFunction>>();

    static {
        for (Supplier<ScalarFunction> f : java.util.Arrays.<Supplier<ScalarFunction>>asList(LowerFunction::new, ReverseFunction::new,
                UnicodeFunction::new, GetDateFunction::new, NowFunction::new, RowNumberFunction::new)) {
            FUNCTIONS.put(f.get().name, f);
        }
    }

    /** A new instance of the scalar function of that name, or null. */
    public static ScalarFunction function(String name) {
        Supplier<ScalarFunction> f = name == null ? null : FUNCTIONS.get(name.toUpperCase());
        return f == null ? null : f.get();
    }

    public Rule forColumn(ColumnReference column) {
        return new Rule(column);
    }

    public static class Rule {
        private final ColumnReference column;

        Rule(ColumnReference column) {
            this.column = column;
        }

        public ColumnTypeInfo resolve(ColumnResolver resolver) throws Exception {
            if (!(column instanceof Locator)) {
                return of(Types.VARCHAR);
            }
            Locator call = (Locator) column;
            String name = call.getName() == null ? "" : call.getName().toUpperCase();
            if (name.equals("COUNT") || name.equals("COUNT_DISTINCT")) {
                return of(Types.INTEGER);
            }
            if (name.equals("SUM") || name.equals("AVG")) {
                return of(Types.DOUBLE);
            }
            if ((name.equals("MIN") || name.equals("MAX")) && !call.getChildren().isEmpty() && call.getChildren().get(0) instanceof ColumnReference) {
                FieldMetadata m = resolver.resolveColumn((ColumnReference) call.getChildren().get(0));
                if (m != null) {
                    return new ColumnTypeInfo(m.getDataType(), m.getColumnSize(), m.getScale(), m.getPrecision());
                }
            }
            ScalarFunction f = function(name);
            return of(f != null ? f.type : Types.VARCHAR);
        }

        private static ColumnTypeInfo of(int type) {
            switch (type) {
                case Types.INTEGER:
                    return new ColumnTypeInfo(type, 10, 0, 10);
                case Types.DOUBLE:
                    return new ColumnTypeInfo(type, 15, 0, 15);
                case Types.TIMESTAMP:
                    return new ColumnTypeInfo(type, 23, 3, 23);
                default:
                    return new ColumnTypeInfo(type, 4000, 0, 4000);
            }
        }
    }
}
