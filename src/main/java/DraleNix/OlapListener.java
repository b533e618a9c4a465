package DraleNix;

public interface OlapListener extends ResultListener {
    void notifyStart();
}
