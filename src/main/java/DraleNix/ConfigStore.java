/*
 * Keeps string key/value pairs in memory, with one shared store per name. getInstance returns the
 * same instance for a given name on every call, creating it on the first request while holding a
 * static lock. Reads and writes then go straight to that instance's own map.
 */
package DraleNix;

import java.util.HashMap;

class ConfigStore implements KeyValueStore
{
    private static final Object lock = new Object();
    private static final HashMap<String, ConfigStore> instances = new HashMap<String, ConfigStore>();
    
    private HashMap<String, String> values = new HashMap<String, String>();

    /**
     * Both the lookup and the creation happen inside the lock, so two callers asking for the same
     * new name receive one instance.
     */
    public static ConfigStore getInstance(String name)
    {
        ConfigStore instance;
        synchronized (lock)
        {
        if (instances.containsKey(name))
        {
            instance = instances.get(name);
        }
        else
        {
            synchronized (lock)
            {
                if (instances.containsKey(name))
                {
                    instance = instances.get(name);
                }
                else
                {
                    instance = new ConfigStore();
                    instances.put(name, instance);
                }
            }
        }
        }

        return instance;
    }

    @Override
    public boolean isAvailable(String name) throws Exception
    {
        // Reports every name as available.
        return true;
    }

    @Override
    public String getValue(String key) throws Exception
    {
        // A missing key yields null rather than an exception.
        if (values.containsKey(key))
        {
            return values.get(key);
        }
        else
        {
            return null;
        }
    }

    @Override
    public void setOption(String name, int value) throws Exception
    {
    }

    @Override
    public void setValue(String key, String value) throws Exception
    {
        values.put(key, value);
    }

    @Override
    public void delete(String key) throws Exception
    {
        values.remove(key);
    }
    
}
