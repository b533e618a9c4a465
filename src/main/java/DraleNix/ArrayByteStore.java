package DraleNix;

class ArrayByteStore extends ByteStore {
}
