/*
 * Walks an IntHashtable bucket array from the last bucket down to the first, following each chain,
 * and yields either keys as Integers or values. It keeps the array it was given and a cursor into
 * the current chain, and nextElement works whether or not hasMoreElements was called first.
 */
import java.util.Enumeration;
import java.util.NoSuchElementException;

final class IntHashtableEnumerator implements Enumeration {
    private boolean returnKeys;
    private int index;
    private IntHashtableEntry[] table;
    private IntHashtableEntry currentEntry;
    
    IntHashtableEnumerator(final IntHashtableEntry[] table, final boolean returnKeys) {
        this.table = table;
        this.returnKeys = returnKeys;
        // The index is decremented before each read, so the first bucket examined is length - 1.
        this.index = table.length;
    }
    
    public final boolean hasMoreElements() {
        if (this.currentEntry != null) {
            return true;
        }
        do {
            // Post-decrement lets index reach -1 and stay negative, so later calls keep returning
            // false.
            if (this.index-- <= 0) {
                return false;
            }
        } while ((this.currentEntry = this.table[this.index]) == null);
        return true;
    }
    
    public final Object nextElement() {
        if (this.currentEntry == null) {
            // nextElement finds the next non-empty bucket itself when the cursor is empty.
            while (this.index-- > 0 && (this.currentEntry = this.table[this.index]) == null) {
                continue;
            }
        }
        if (this.currentEntry != null) {
            final IntHashtableEntry currentEntry = this.currentEntry;
            // The cursor advances along the chain before returning, so the next call continues in
            // the same bucket.
            this.currentEntry = currentEntry.next;
            if (this.returnKeys) {
                return currentEntry.key;
            }
            return currentEntry.value;
        }
        throw new NoSuchElementException("IntHashtableEnumerator");
    }
}
