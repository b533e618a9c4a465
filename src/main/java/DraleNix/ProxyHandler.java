package DraleNix;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.SQLFeatureNotSupportedException;

/**
 * Implements a java.sql interface through a Proxy: a call runs the public method of the same name and parameters of
 * the handler's class; an interface method that the class does not write throws SQLFeatureNotSupportedException.
 */
public abstract class ProxyHandler implements InvocationHandler {
    private Object proxy;

    @SuppressWarnings("unchecked")
    public <T> T proxy(Class<T> iface) {
        if (proxy == null) {
            proxy = Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] {iface}, this);
        }
        return (T) proxy;
    }

    @Override
    public Object invoke(Object self, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
                case "equals": return self == args[0];
                case "hashCode": return System.identityHashCode(self);
                default: return getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(self));
            }
        }
        Method own;
        try {
            own = getClass().getMethod(method.getName(), method.getParameterTypes());
        } catch (NoSuchMethodException ex) {
            throw new SQLFeatureNotSupportedException(method.getDeclaringClass().getSimpleName() + "." + method.getName() + " is not supported.");
        }
        try {
            return own.invoke(this, args);
        } catch (InvocationTargetException ex) {
            throw ex.getCause();
        }
    }

    public boolean isWrapperFor(Class<?> iface) {
        return iface.isInstance(proxy) || iface.isInstance(this);
    }

    public <T> T unwrap(Class<T> iface) throws java.sql.SQLException {
        if (iface.isInstance(proxy)) return iface.cast(proxy);
        if (iface.isInstance(this)) return iface.cast(this);
        throw new java.sql.SQLException("Not a wrapper for " + iface.getName());
    }
}
