package DraleNix;

import java.util.Vector;

class ConsoleLogger extends LoggerBase {

    public ConsoleLogger(String s, String s1, Vector vector) {
        super(s, s1, vector);
    }

    @Override
    protected void writeMessage(int i, String s, boolean flag) throws Exception {
        synchronized(lock) {
            if(s != null && System.out != null) {
                System.out.println(s);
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
