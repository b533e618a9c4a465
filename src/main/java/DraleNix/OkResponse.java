package DraleNix;

/** OK packet: 0x00, affected rows, last insert id, server status, warnings. */
class OkResponse extends PacketResponse {
    OkResponse(SequencedBase session, int affectedRows) {
        super(new MysqlPacketBuilder().put(0).putLenInt(affectedRows).put(0).putInt2(session.getStatus()).putInt2(0)
                .end(session.nextSequence()).toBytes());
    }
}
