/*
 * Acts as a singly linked list node that either holds its value and next link in fields or, when
 * given a MemoryBlock, reads and writes them at address and address+4. In the block, a stored next
 * address of 0 ends the list. push and pop treat this node as a head whose value counts the
 * entries after it.
 */
package DraleNix;

/**
 * Linked list node whose value and next link are kept either in fields or
 * in a memory block at a given address.
 */
class StoredLinkedNode
{
   MemoryBlock storage;
   int address;
   private long localValue;
   private StoredLinkedNode localNext;

   public StoredLinkedNode()
   {
       this.storage = null;
   }

   public StoredLinkedNode(MemoryBlock storage, int address)
   {
       this.storage = storage;
       this.address = address;
   }

   public long getValue()
   {
       return (storage == null)?
                   localValue:
                   storage.readLong(address + 0);
   }

   public void setValue(long value)
   {
       if (storage == null)
       {
           localValue = value;
       }
       else
       {
           storage.writeLong(address + 0, value);
       }
   }

   public StoredLinkedNode getNext()
   {
       if (storage == null)
       {
           return localNext;
       }
       else
       {
           // An address of 0 marks the end of the list
           int nextAddress = (int) storage.readLong(address + 4);
           // Each call wraps the stored address in a new node object, so nodes returned by getNext
           // are not the same object across calls.
           return (nextAddress == 0)?
                       null:
                       new StoredLinkedNode(storage, nextAddress);
       }
   }

   public void setNext(StoredLinkedNode next)
   {
       if (next != null && next.address == 20952968)
       {
       }
       if (storage == null)
       {
           localNext = next;
       }
       else
       {
           storage.writeLong(address + 4, (next == null)? 0 : next.address);
       }
   }

   public boolean hasNext()
   {
       return getNext() != null;
   }

   public void insertAfter(StoredLinkedNode newNode)
   {
       newNode.setNext(getNext());
       setNext(newNode);
   }

   public void unlinkNext()
   {
       setNext(getNext().getNext());
   }

   /**
    * The list must hold a node after this one. pop unlinks that node, decrements the count (3
    * becomes 2), and returns the node as an EntryRef over the same storage and address.
    */
   public EntryRef pop()
   {
       StoredLinkedNode node = getNext();
       unlinkNext();

       setValue(getValue() - 1);

       return wrap(node);
   }

   public static EntryRef wrap(StoredLinkedNode node)
   {
       return new EntryRef(node.storage, node.address);
   }

   public void push(EntryRef thing, int uriHash)
   {
       EntryNode newNode = EntryRef.toNode(thing);
       insertAfter(newNode);
       // After linking, the new entry's value is set to 0xFFFFFFFF and its hash to uriHash, and
       // then the head count rises by one.
       newNode.setValue(0xFFFFFFFFL);
       newNode.setHash(uriHash);

       setValue(getValue() + 1);
   }
}
