package DraleNix;

public interface ConnectionInterceptor {
    void intercept(ConnectionWrapper wrapper) throws Exception;
}
