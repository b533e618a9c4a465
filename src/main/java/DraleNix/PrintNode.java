package DraleNix;

/** rsb:print: text a script writes out. */
public class PrintNode {
    final StringBuilder text = new StringBuilder();

    public void append(String s) {
        text.append(s);
    }
}
