package DraleNix;

/** A reference to an entry stored in a MemoryBlock. */
class EntryRef {
    final MemoryBlock storage;
    final int address;

    EntryRef(MemoryBlock storage, int address) {
        this.storage = storage;
        this.address = address;
    }

    static EntryNode toNode(EntryRef ref) {
        return new EntryNode(ref.storage, ref.address);
    }
}
