/*
 * Holds four byte accumulators that are cleared together by reset, and cloned so that each copy
 * gets its own new accumulators loaded with this object's bytes.
 */
package DraleNix;

public class BufferSet implements Cloneable {

    private ByteAccumulator firstBuffer = new ByteAccumulator();
    private ByteAccumulator secondBuffer = new ByteAccumulator();
    private ByteAccumulator thirdBuffer = new ByteAccumulator();
    private ByteAccumulator fourthBuffer = new ByteAccumulator();

    /**
     * Reset all internal buffers
     */
    public void reset() {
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
        // super.clone copies only the field references, so without the reassignments below the
        // copy would share these four accumulators, and calling reset on either object would clear
        // both.
        BufferSet copy = (BufferSet) super.clone();
        copy.firstBuffer = new ByteAccumulator();
        copy.firstBuffer.setBytes(firstBuffer.getBytes());
        copy.secondBuffer = new ByteAccumulator();
        copy.secondBuffer.setBytes(secondBuffer.getBytes());
        copy.thirdBuffer = new ByteAccumulator();
        copy.thirdBuffer.setBytes(thirdBuffer.getBytes());
        copy.fourthBuffer = new ByteAccumulator();
        copy.fourthBuffer.setBytes(fourthBuffer.getBytes());
        return copy;
    }

}
