package DraleNix;

/** A statement handed to the data source as written. */
public class NativeStatement extends ConnectionRequest {
    public NativeStatement(String text) {
        super(text, null);
    }
}
