package DraleNix;

/**
 * Object.clone copies field references, so a clone shares the accumulators, and reset on one
 * clears the other's too.
 */
public class BufferSet implements Cloneable {

    private ByteAccumulator firstBuffer = new ByteAccumulator();
    private ByteAccumulator secondBuffer = new ByteAccumulator();
    private ByteAccumulator thirdBuffer = new ByteAccumulator();
    private ByteAccumulator fourthBuffer = new ByteAccumulator();

    /**
     * Reset all internal buffers
     */
    public void reset() {
        // Clears the accumulators in place rather than replacing them.
        firstBuffer.clear();
        secondBuffer.clear();
        thirdBuffer.clear();
        fourthBuffer.clear();
    }

    /**
     * Clone BufferSet object.
     *
     * @return BufferSet object.
     * @throws CloneNotSupportedException shouldn't be occurred.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
