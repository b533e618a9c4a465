/*
 * Logger that prints each non-null message to standard output while holding the inherited lock,
 * ignoring the level and flag; open and close do nothing.
 */
package DraleNix;

import java.util.Vector;

class ConsoleLogger extends LoggerBase {

    public ConsoleLogger(String name, String target, Vector filters) {
        super(name, target, filters);
    }

    @Override
    protected void writeMessage(int level, String message, boolean flag) throws Exception {
        synchronized(lock) {
            if(message != null && System.out != null) {
                System.out.println(message);
            }
        }
    }

    @Override
    protected void open() throws Exception {
    }

    @Override
    protected void close() throws Exception {
    }
}
