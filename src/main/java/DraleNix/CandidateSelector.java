package DraleNix;

/** Picks the candidate the next request goes to. */
public abstract class CandidateSelector {
    protected Candidate[] items;

    public void setItems(Candidate[] items) {
        this.items = items;
    }

    public abstract Candidate pickNext(Candidate[] items, Candidate previous) throws Exception;
}
