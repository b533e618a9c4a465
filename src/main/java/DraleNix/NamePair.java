/*
 * Holds two names, each kept in its own ByteAccumulator and read or written as a String.
 */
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
		// super.clone copies only the accumulator references. Both are replaced with fresh
		// accumulators holding the same values, so a later set on the copy or the original does
		// not change the other.
		NamePair copy = (NamePair) super.clone();
		copy.firstName = new ByteAccumulator();
		copy.firstName.setValue(this.firstName.getValue());
		copy.secondName = new ByteAccumulator();
		copy.secondName.setValue(this.secondName.getValue());
		return copy;
	}
}
