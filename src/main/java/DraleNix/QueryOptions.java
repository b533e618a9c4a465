package DraleNix;

/** Which kinds of objects a metadata lookup covers. */
public class QueryOptions {
    public boolean tables;
    public boolean views;
    public boolean synonyms;
    public boolean procedures;
}
