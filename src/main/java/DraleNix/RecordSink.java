/*
 * Callback contract receiving entries by id, named flags, text, and block descriptions with a
 * bitmap.
 */
package DraleNix;

public interface RecordSink {

  void onEntry(int id, String text);
  void onFlag(String name, boolean flag);
  void onText(String text);
  void onBlock(long blocklen, int numentries, int offset, boolean[] bitmap);
}
