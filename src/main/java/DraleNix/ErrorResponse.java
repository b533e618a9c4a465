package DraleNix;

/** ERR packet: 0xff, error number, '#', SQL state, message. */
public class ErrorResponse extends PacketResponse {
    public ErrorResponse(SequencedBase session, ErrorCode error) {
        super(new MysqlPacketBuilder().put(0xff).putInt2(error.getNumber()).put('#').putText(error.getSqlState())
                .putText(error.getMessage()).end(session.nextSequence()).toBytes());
    }
}
