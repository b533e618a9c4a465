package DraleNix;

/** The source of the data. */
enum DataSourceKind {
	/** From the input data. */
	FROM_DATA,
	/** From the columns */
	FROM_COLUMNS,
	/** From the script info */
	FROM_SCRIPTINFO
}
