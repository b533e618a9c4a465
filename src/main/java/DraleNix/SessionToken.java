/*
 * Identifies a session for a user with a random UUID, a formatter context and the task or context
 * it was built from. Both public constructors take the session name and user login from their
 * source, and start disabled with sequence 0. clone copies every field, including the UUID, while
 * enabled and sequence remain separately writable on each copy.
 */
package DraleNix;

import java.util.UUID;

public class SessionToken {

  public final String uuid;

  public final String sessionName;

  public final String userName;

  public final ValueFormatter context;  
  
  public boolean enabled;
  
  public long sequence;
  
  /**
   * The BaseTask or Context passed to the public constructor.
   */
  private final Object source;
  
  public SessionToken(BaseTask task, ValueFormatter userContext) {
    this(task, task.getSession().getName(), task.user.getLogin(), newUuid(), userContext, false, 0);
  }

  public SessionToken(Context context, ValueFormatter userContext) {
    this(context, context.getSessionName(), context.getConnection().getUser().getLogin(), newUuid(), userContext, false, 0);
  }

  private SessionToken(Object source, String sessionName, String userName,
      String uuid, ValueFormatter context, boolean enabled, long sequence) {
    this.source = source;
    this.uuid = uuid;
    this.context = context;
    this.enabled = enabled;
    this.sequence = sequence;
    this.sessionName = sessionName;
    this.userName = userName;
  }

  public Object getSource() {
    return source;
  }
  
  @Override
  public SessionToken clone() {
    return new SessionToken(source, sessionName, userName, uuid, context, enabled, sequence);
  }
  
  private static String newUuid() {
    return UUID.randomUUID().toString();
  }      
           
}
