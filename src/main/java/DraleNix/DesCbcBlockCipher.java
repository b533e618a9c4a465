/*
 * Block cipher over 8-byte blocks that sends its buffer through CipherUtil.processCbc using the
 * key state set at construction.
 */
package DraleNix;

class DesCbcBlockCipher
  extends BlockCipherBase
{
  private DesKeyState cbcState = new DesKeyState();
  
  DesCbcBlockCipher(byte[] key, byte[] iv, int index, int blocks) {
    super(iv, 8, 8, index, blocks);
    
    // The key goes into cbcState before the cipher is marked initialized, because processBlocks
    // reads that state.
    this.cbcState.setKey(key);
    
    this.initialized = true;
    this.chained = true;
    this.padded = true;
  }
  
  @Override
  protected void processBlocks() throws Exception
  {
    CipherUtil.processCbc(this.buffer, this.cbcState);
  }
}
