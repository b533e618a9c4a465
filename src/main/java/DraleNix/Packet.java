package DraleNix;

/**
 * The protocol packet.
 */
final class Packet {
    /*# The default packet type.*/
    public static final byte TYPE_DEFAULT = 0;

    /*# The body payload.*/
    public final byte[] payload;

    /*# The packet type.*/
    public final byte type;

    /*# The packet length.*/
    public final int length;

    /**
     * Creates a new packet instance with the specified type.
     *
     * @param type  The packet type.
     * @param body  The packet payload.
     */
    public Packet(byte type, byte[] body) {
        this.type = type;
        this.payload = body;
        // Here length is the body length alone. Parsed packets count the 4-byte header as well.
        this.length = body.length;
    }

    /**
     * Creates a new packet instance with the specified type and length.
     *
     * @param type  The packet type.
     * @param length The packet length (4-byte length header + packet body).
     */
    private Packet(byte type, int length) {
        this.type = type;
        this.length = length;
        this.payload = new byte[0];
    }

    /**
     * Creates a packet from the specified block.
     *
     * @param block The source block.
     * @param maxSize The maximum allowed body length.
     *
     * @return The parsed protocol packet.
     */
    public static Packet parse(byte[] block, long maxSize) throws Exception {
        // Read packet body length.
        int len = ByteReader.readInt24(block, 0);

        // Overrun the maximum size?
        if ((len < 0) || (len > maxSize)) {
            // Raise an error if the length exceeds the enforced maximum size.
            throw new FormatException("Protocol", ProtocolMessages.format("Invalid packet size."));
        }

        // Read packet type.
        int type = ByteReader.readByte(block, 3);

        // Only type and length come from the block, and the payload stays empty. Example: a body
        // length of 100 gives length 104.
        return new Packet((byte) type, len + 4);
    }

    /**
     * Increments the ID of the packet.
     *
     * @param id    The ID to increment.
     *
     * @return The incremented ID.
     */
    public static byte increment(byte id) {
        // Wraps around: 127 becomes -128.
        return (byte) (id + 1);
    }
}
