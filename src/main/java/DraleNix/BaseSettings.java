package DraleNix;

/** Key size and mode settings; subclasses set them and call setup(). */
public class BaseSettings implements Cloneable {
    protected int keyBits;
    protected int modeCode;

    protected void setup() throws Exception {
    }

    public void copyTo(BaseSettings target) {
        target.keyBits = keyBits;
        target.modeCode = modeCode;
    }
}
