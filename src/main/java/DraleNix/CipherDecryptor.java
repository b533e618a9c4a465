package DraleNix;

/**
 * Stream filter that decrypts its input. The first blockSize bytes of the stream are taken as the
 * IV, and everything after them is ciphertext.
 */
class CipherDecryptor extends StreamFilter {
    // Event listener to handle decryption output.
    private DecryptListener listener;

    // Supported ciphers.
    private DesCipher desCipher;
    private AesCipher aesCipher;
    private GenericCipher otherCipher;

    // Block size.
    private int blockSize;

    // Input accumulator.
    private ByteStore inBuffer = new ByteStore();

    // IV accumulator.
    private ByteStore ivBuffer = new ByteStore();

    // Phase of decryption.
    private int phase; // 0 = reading IV block, 1 = decrypting data.

    // Decryption result accumulator.
    private ByteAccumulator result = new ByteAccumulator();

    // Decrypted data collector when no listener is set.
    private ByteArrayBuilder output = new ByteArrayBuilder();

    public CipherDecryptor() {
        super(null, new StringBuilder());
    }

    // Initializes a new decryption operation.
    public void start(DecryptListener decryptListener, ByteStore key, String algorithm) {
        // Reset listener and output accumulator.
        listener = decryptListener;
        output.reset();

        // Set before the isAes and isAlgorithm checks below, which read the algorithm from
        // settings.
        settings.setAlgorithm(algorithm);

        ivBuffer.clear();
        result.reset();

        // Log state and settings.
        debug("Starting to decrypt data.");
        debug(format("Algorithm: {0}.", algorithm));

        // Reset state.
        phase = 0;

        if (isAes()) {
            // Create and setup AES cipher.
            aesCipher = new AesCipher(null, new Object());

            // Defaults to 128 bits. AES256 is checked last, so it wins if both variants match.
            int keySize = 128;
            if (isKeyVariant(settings.getAlgorithm(), "AES192")) {
                keySize = 192;
            }
            if (isKeyVariant(settings.getAlgorithm(), "AES256")) {
                keySize = 256;
            }
            aesCipher.setKeySize(keySize);
            aesCipher.setKey(key.getBytes());

            // Set block size according to cipher mode.
            blockSize = 16;
            // With GCM the IV phase reads 12 bytes instead of 16, and a 128-bit tag is configured.
            if (isGcm()) {
                blockSize = 12;

                // Set cipher mode and tag len to support GCM.
                aesCipher.setGcm(true);
                aesCipher.setTagLength(128);

                aesCipher.setCounterBits(6);
            }
        } else if (isAlgorithm(settings.getAlgorithm(), "DES")) {
            // Create and setup DES cipher.
            desCipher = new DesCipher(null, new Object());
            desCipher.setKey(key.getBytes());

            // Set block size according to cipher mode.
            blockSize = 8;
        } else {
            // Create and setup generic cipher.
            otherCipher = new GenericCipher(null, new Object());
            otherCipher.setKey(key.getBytes());

            // Set block size according to cipher mode.
            blockSize = 8;
        }

        // Feed initialization vector (if available) into cipher.
        if (decryptListener != null) {
            feedCipher(decryptListener.getIv());
        }
    }

    /**
     * Data input.
     *
     * @param s Data input.
     */
    @Override
    public void onInput(String s) {
        // Transfer raw input bytes to a data chunk.
        ChunkBuilder chunk = new ChunkBuilder(null, context);
        chunk.append(ByteUtil.toBytes(s));

        chunk.setEncoding(1);
        chunk.finish();

        // Append transferred bytes to input accumulator.
        inBuffer.append(chunk.toBytes());

        // Handle block/bulk data - decrypt block(s) and pass result to listener.
        processBlock(false);
    }

    /**
     * Finishes the chunk sequence.
     */
    @Override
    public void onFinish() {
        // Decrypt and flush remaining bytes.
        processBlock(true);

        debug("Decrypting finished.");

        // Log completion of the result.
        info("Decrypt result available.");
    }

    // Handles block/bulk data - decrypts/processes input block(s) and provides output to listener.
    private void processBlock(boolean flush) {
        // Every call takes all buffered bytes, so inBuffer is always empty afterwards.
        int bytesInput = inBuffer.size();

        // Take all buffered bytes.
        ByteStore chunk = new ByteStore();
        chunk.set(inBuffer.getBytes(), bytesInput);

        // Consume all accepted bytes.
        consume(inBuffer, bytesInput);

        // Which phase of decryption?
        switch (phase) {
        case 0:
            // Read up to the rest of the IV block.
            int bytesToRead = (chunk.size() > (blockSize - ivBuffer.size()))
                ? (blockSize - ivBuffer.size()) : (chunk.size());

            // Valid?
            if (bytesToRead > 0) {
                // Yes - append bytes to accumulator.
                ivBuffer.append(chunk.getBytes(), bytesToRead);

                // Consume all read bytes.
                consume(chunk, bytesToRead);
            }

            // Did we read an entire IV block?
            if (ivBuffer.size() == blockSize) {
                // Yes - feed to cipher.
                feedCipher(ivBuffer.getBytes());

                // Switch to data phase.
                phase = 1;
            } else {
                // No - wait for more data.
                return;
            }
        case 1:
            // Handle data chunk - decrypt data and provide output to listener.
            decryptBytes(chunk.getBytes(), flush);

            break;

        default:
        }
    }

    // Feeds initialization vector into cipher.
    private void feedCipher(byte[] iv) {
        // The cipher is chosen by the same checks as in start, so it must be the one that start
        // created.
        if (isAes()) {
            // Let cipher process IV.
            aesCipher.update(iv);
        } else if (isAlgorithm(settings.getAlgorithm(), "DES")) {
            // Let cipher process IV.
            desCipher.update(iv);
        } else {
            // Let cipher process IV.
            otherCipher.update(iv);
        }
    }

    // Decrypts input block with configured cipher.
    private void decryptBytes(byte[] input, boolean flush) {
        byte[] decodedBytes = null;

        if (isAes()) {
            decodedBytes = aesCipher.process(input, flush);
        } else if (isAlgorithm(settings.getAlgorithm(), "DES")) {
            decodedBytes = desCipher.process(input, flush);
        } else {
            decodedBytes = otherCipher.process(input, flush);
        }

        // Valid?
        if (decodedBytes.length > 0) {
            // Yes - append to decryption result.
            appendResult(decodedBytes);

            // Is a listener registered?
            if (listener != null) {
                // Yes - pass decoded data to listener for further processing.
                listener.onData(0, ByteUtil.toText(decodedBytes));
            } else {
                // No - collect decoded data.
                output.appendRaw(decodedBytes);
            }
        }
    }

    // Appends decoded data to result.
    private void appendResult(byte[] decoded) {
        // result only gathers text when the header type is 3. The listener or output gets the data
        // either way.
        if (getHeader() != null && (getHeader().getType() == 3)) {
            // Yes - append to result.
            result.append(ByteUtil.toText(decoded));
        }
    }
}
