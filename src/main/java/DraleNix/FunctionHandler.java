package DraleNix;

public interface FunctionHandler {  
  String evaluate(OutputSink drive, String[] params) throws ApiException;
  String evaluate(OutputSink drive) throws ApiException;
  String getValue() throws ApiException;
  String getDescription();
}
