package DraleNix;

interface SessionSetter {
    void setName(String name) throws BitStreamException;

    void setDescription(String description) throws BitStreamException;

    void setEncoded(boolean encoded) throws BitStreamException;

    void setTitle(String title) throws BitStreamException;

    void setFileName(String path) throws BitStreamException;
}
