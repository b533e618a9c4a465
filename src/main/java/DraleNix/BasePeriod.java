package DraleNix;

/** A named date period (LAST_QUARTER, ...): its start and its exclusive end as DATETIME constants. */
public abstract class BasePeriod {
    protected final EngineConnection session;

    protected BasePeriod(EngineConnection session) {
        this.session = session;
    }

    public abstract String name();

    public abstract Constant getStart();

    public abstract Constant getEnd();
}
