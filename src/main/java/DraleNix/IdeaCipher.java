/*
 * Builds an 8-byte-block cipher that expands the key into a 52-entry schedule, using stream
 * expansion for variant 3 or 4 and block expansion otherwise; both directions are enabled.
 */
package DraleNix;

class IdeaCipher extends BaseCipher {
    private short[] keySchedule = new short[52];

    IdeaCipher(byte[] key, byte[] iv, int mode, int padding, int feedbackBits) {
        super(iv, 8, 8, mode, padding, feedbackBits);
        if (variant != 4 && variant != 3) {
            IdeaKeys.expandBlockKey(key, keySchedule);
        } else {
            IdeaKeys.expandStreamKey(key, keySchedule);
        }
        canEncrypt = true;
        canDecrypt = true;
    }

    @Override
	protected void processBlock() throws Exception {
		IdeaKeys.processBlock(this.key, keySchedule);
	}
}
