package DraleNix;

/** The answer to COM_FIELD_LIST: a column definition packet per column, then EOF. */
public class FieldListResponse extends PacketResponse {
    public FieldListResponse(SequencedBase session, FieldList list) {
        super(build(session, list));
    }

    private static byte[] build(SequencedBase session, FieldList list) {
        MysqlPacketBuilder w = new MysqlPacketBuilder();
        for (FieldMetadata c : list.columns) {
            w.putLenText("def").putLenText(list.schema).putLenText(list.table).putLenText(list.table)
                    .putLenText(c.getColumnName()).putLenText(c.getColumnName()).put(0x0c).putInt2(33)
                    .putInt4(Math.max(c.getColumnSize(), 0) * 3).put(0xfd).putInt2(c.isNullable() ? 0 : 1).put(0).putInt2(0)
                    .put(0xfb).end(session.nextSequence());
        }
        return w.put(0xfe).putInt2(0).putInt2(2).end(session.nextSequence()).toBytes();
    }
}
