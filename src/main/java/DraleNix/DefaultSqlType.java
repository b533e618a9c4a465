package DraleNix;

/** A character string value (IA5String and the like). */
class DefaultSqlType extends DerValue {
}
