package DraleNix;

public abstract class InputItem {
}
