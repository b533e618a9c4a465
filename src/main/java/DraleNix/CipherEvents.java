package DraleNix;

/** Events of the cipher component: the same as a TableListener's. */
public interface CipherEvents extends TableListener {
}
