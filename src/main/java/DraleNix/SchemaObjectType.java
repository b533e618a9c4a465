package DraleNix;

public enum SchemaObjectType {
    Catalogs,
    Schemas,
    Tables,
    Columns,
    Procedures,
    ProcedureParameters
}
