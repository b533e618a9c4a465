package DraleNix;

class ByteBuffer3 extends ByteContainer {
	
	ByteBuffer3() {}
	ByteBuffer3(byte[] data, int offset, int count) { this(); write(data, offset, count); }
	ByteBuffer3(byte[] data) { this(data, 0, data.length); }
	ByteBuffer3(int size) { this(new byte[size]); }

	@Override
	protected ByteStore newBuffer() { return new ArrayByteStore(); }
}
