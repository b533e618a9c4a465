/*
 * Callback interface with seventeen methods for reporting results: plain, named and warning/info
 * codes with messages; keyed entries; names and data blocks; table, field and row progress; reads
 * and writes carrying data with boolean flag arrays; raw bytes; name lists; queries; full records;
 * and completion. None of the methods has a default, so an implementer must supply all of them.
 */
package DraleNix;

public abstract interface ResultCallback2
{
  public abstract void onCode(int code, String message);
  
  public abstract void onNamedCode(String name, int code, String message);
  
  public abstract void onWarning(int code, String message);
  
  public abstract void onInfo(int code, String message);
  
  public abstract void onEntry(int code, String key, String value);
  
  public abstract void onName(String name);
  
  public abstract void onData(String name, byte[] data);
  
  public abstract void onTable(String name);
  
  public abstract void onField(String name);
  
  public abstract void onRead(String name, String type, byte[] data, boolean[] flags);
  
  public abstract void onRow(String name);
  
  public abstract void onWrite(String name, String type, byte[] data, boolean[] flags);
  
  public abstract void onBytes(String name, String type, byte[] data);
  
  public abstract void onNames(String[] names);
  
  public abstract void onQuery(String name, String type, String value, String[] values, boolean flag);
  
  public abstract void onRecord(byte[] data, String name, String type, String value1, String value2, String value3, boolean[] flags);
  
  public abstract void onDone(String name);
}
