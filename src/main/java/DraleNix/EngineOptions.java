package DraleNix;

interface EngineOptions {
    void setWindowSize(int size) throws BitStreamException;
}
