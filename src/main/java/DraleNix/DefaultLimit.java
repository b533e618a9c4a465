package DraleNix;

import java.sql.Types;

class DefaultLimit extends Wrapper {
	public DefaultLimit() {
		super(DEFAULT_TYPE, Types.BIGINT);
	}
}
