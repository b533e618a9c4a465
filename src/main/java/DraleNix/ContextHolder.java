/*
 * Holds one SessionContext per thread in a ThreadLocal: set stores it for the calling thread, get
 * returns it or null, and clear resets it to null.
 */
package DraleNix;

public final class ContextHolder
{
    public static void clear()
    {
        current.set(null);
    }

    public static void set(SessionContext context)
    {
        current.set(context);
    }

    public static SessionContext get()
    {
        return (SessionContext) current.get();
    }

    private static class ContextValue extends ThreadLocal
    {
        @Override
        public Object initialValue()
        {
            return null;
        }
    }

    private static ContextValue current = new ContextValue();

}
