package DraleNix;

public class NamePair implements Cloneable {
	private ByteAccumulator firstName = new ByteAccumulator();
	private ByteAccumulator secondName = new ByteAccumulator();

	public String getFirstName() {
		return this.firstName.getValue();
	}

	public void setFirstName(String value) {
		this.firstName.setValue(value);
	}

	public String getSecondName() {
		return this.secondName.getValue();
	}

	public void setSecondName(String value) {
		this.secondName.setValue(value);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
