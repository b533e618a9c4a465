/*
 * Key-value store typed to StoreKey and StoreEntry, with bulk removal by key list.
 */
package DraleNix;

import java.util.List;

public interface KeyedStore extends KeyValueStore<StoreKey, StoreEntry> {
   void put(StoreKey key, StoreEntry value);

   StoreEntry get(StoreKey key);

   boolean isEmpty();

   void removeAll(List<StoreKey> keys);
}
