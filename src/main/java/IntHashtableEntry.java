/**
 * One link of an IntHashtable bucket chain; clone copies it and, recursively, every later link,
 * while the value objects are shared.
 */
final class IntHashtableEntry {
    int hash;
    int key;
    Object value;
    IntHashtableEntry next;
    
    @Override
    protected final Object clone() {
        final IntHashtableEntry intHashtableEntry = new IntHashtableEntry();
        intHashtableEntry.hash = this.hash;
        intHashtableEntry.key = this.key;
        intHashtableEntry.value = this.value;
        intHashtableEntry.next = ((this.next != null) ? ((IntHashtableEntry)this.next.clone()) : null);
        return intHashtableEntry;
    }
}
