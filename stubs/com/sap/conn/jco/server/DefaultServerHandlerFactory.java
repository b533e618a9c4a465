// Stand-in for SAP JCo 3 (com.sap.conn.jco, not on Maven Central): only the members this project calls, backed by the
// stand-in SAP system in stubs/sapstandin. Compiled for the build and tests; not part of the driver jar.
package com.sap.conn.jco.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultServerHandlerFactory {
    public static class FunctionHandlerFactory implements JCoServerFunctionHandlerFactory {
        private final Map<String, JCoServerFunctionHandler> handlers = new ConcurrentHashMap<>();

        public void registerHandler(String functionName, JCoServerFunctionHandler handler) {
            handlers.put(functionName, handler);
        }

        public void removeHandler(String functionName) {
            handlers.remove(functionName);
        }

        public JCoServerFunctionHandler getCallHandler(JCoServerContext context, String functionName) {
            return handlers.get(functionName);
        }
    }
}
