package DraleNix;

/** A list node in a MemoryBlock with a hash cell after value and next. */
class EntryNode extends StoredLinkedNode {
    EntryNode(MemoryBlock storage, int address) {
        super(storage, address);
    }

    public void setHash(int hash) {
        storage.writeLong(address + 8, hash);
    }
}
