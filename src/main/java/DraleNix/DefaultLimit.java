package DraleNix;

class DefaultLimit extends Wrapper {
	public DefaultLimit() {
		super(DEFAULT_TYPE, -5);
	}
}
