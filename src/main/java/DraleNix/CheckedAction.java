package DraleNix;

/**
 * <p>
 * A simple interface for an action that we must execute that may throw an exception.
 * </p>
 */
public interface CheckedAction {
  /**
   * Implementations may throw any checked exception, so callers must catch or propagate Exception
   * itself.
   */
  public void execute() throws Exception;
}
