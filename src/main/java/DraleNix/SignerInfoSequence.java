/*
 * DER-encodes a collection of SignerInfo entries under tag 49, which is 0x31, the constructed SET
 * tag.
 */
package DraleNix;

class SignerInfoSequence extends AbstractSequence
{
    public SignerInfoSequence() {
        this.tag = 49;
    }
    
    @Override
    public void encode(final DerOutput output) throws CryptoException {
        // Elements are encoded into a separate buffer that is wrapped with the tag afterwards, so
        // nothing reaches output when any element is not a SignerInfo (error 222).
        final DerOutput content = new DerOutput();
        for (int i = 0; i < this.elements.size(); ++i) {
            if (!(this.elements.get(i) instanceof SignerInfo)) {
                throw new CryptoException(222, "Type validation error in SignerInfos.");
            }
            ((SignerInfo)this.elements.get(i)).encode(content);
        }
        content.encloseWithTag(this.tag);
        output.writeBytes(content.toByteArray());
    }
    
    /**
     * Supplies SignerInfo as the element type of this sequence.
     */
    @Override
    protected Element newElement() {
        return new SignerInfo();
    }
}
