package DraleNix;

public interface ConnectionHandle extends java.sql.Connection {
}
