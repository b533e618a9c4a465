package DraleNix;

class ArrayByteBuffer extends ByteContainer {
	
	ArrayByteBuffer() {}
	ArrayByteBuffer(byte[] data, int offset, int count) { this(); write(data, offset, count); }
	ArrayByteBuffer(byte[] data) { this(data, 0, data.length); }
	ArrayByteBuffer(int size) { this(new byte[size]); }

	@Override
	protected ByteStore newBuffer() { return new ArrayByteStore(); }
}
