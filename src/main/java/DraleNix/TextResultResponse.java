package DraleNix;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/** A result set in the text protocol: column count, column definitions, EOF, a row packet per row, EOF. */
class TextResultResponse extends PacketResponse {
    TextResultResponse(SequencedBase session, ResultSet rs) throws SQLException {
        super(build(session, rs));
    }

    private static byte[] build(SequencedBase session, ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        int n = md.getColumnCount();
        String schema = session.getHelper().currentSchema.getName();
        MysqlPacketBuilder w = new MysqlPacketBuilder().putLenInt(n).end(session.nextSequence());
        for (int i = 1; i <= n; i++) {
            int type = mysqlType(md.getColumnType(i));
            boolean text = type == 0xfd;
            w.putLenText("def").putLenText(schema).putLenText(md.getTableName(i)).putLenText(md.getTableName(i))
                    .putLenText(md.getColumnLabel(i)).putLenText(md.getColumnName(i)).put(0x0c).putInt2(text ? 33 : 63)
                    .putInt4(Math.max(md.getPrecision(i), 0) * (text ? 3 : 1)).put(type).putInt2(text ? 0 : 0x80)
                    .put(type == 0xf6 ? md.getScale(i) : 0).putInt2(0).end(session.nextSequence());
        }
        w.put(0xfe).putInt2(0).putInt2(session.getStatus()).end(session.nextSequence());
        while (rs.next()) {
            for (int i = 1; i <= n; i++) {
                String v = rs.getString(i);
                if (v == null) {
                    w.put(0xfb);
                } else {
                    w.putLenText(v);
                }
            }
            w.end(session.nextSequence());
        }
        return w.put(0xfe).putInt2(0).putInt2(session.getStatus()).end(session.nextSequence()).toBytes();
    }

    /** The MySQL column type of a java.sql.Types code (VAR_STRING for the rest). */
    private static int mysqlType(int sqlType) {
        switch (sqlType) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER: return 0x03;
            case Types.BIGINT: return 0x08;
            case Types.REAL: return 0x04;
            case Types.FLOAT:
            case Types.DOUBLE: return 0x05;
            case Types.NUMERIC:
            case Types.DECIMAL: return 0xf6;
            case Types.DATE: return 0x0a;
            case Types.TIME: return 0x0b;
            case Types.TIMESTAMP: return 0x0c;
            default: return 0xfd;
        }
    }
}
