package DraleNix;

import java.util.Hashtable;

public interface AttributeHolder extends ResultSet2
{
    Hashtable getAttributes();
    
    ExecutionContext getContext();
}
