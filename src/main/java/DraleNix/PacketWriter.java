package DraleNix;

class PacketWriter extends AsnEncoder {
}
