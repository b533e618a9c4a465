package DraleNix;

public interface AlterableAction {
    ObjectList getColumns();

    AlterActionType getActionType();

    boolean isIfExists();
}
