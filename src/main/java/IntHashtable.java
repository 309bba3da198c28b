/*
 * Maps int keys to non-null values in an array of singly linked bucket chains. The Dictionary
 * methods get, put and remove accept only Integer keys and delegate to lookup, store and
 * removeEntry. A key's bucket is the key with its sign bit cleared, modulo the table length. Once
 * count reaches threshold, store grows the table to 2n+1 buckets, relinks every entry and tries
 * again. The keys and elements methods enumerate the live bucket array. The clone method copies
 * every chain, but the value objects are shared with the original.
 */
import java.util.Dictionary;
import java.util.Enumeration;

final class IntHashtable extends Dictionary implements Cloneable {
    private IntHashtableEntry[] table;
    private int count;
    private int threshold;
    private float loadFactor;

    private IntHashtable(final int initialCapacity, final float loadFactor) {
        if (initialCapacity <= 0) {
            throw new IllegalArgumentException();
        }
        // The load factor is fixed at 0.75 whatever is passed, so 101 buckets give a threshold of
        // 75.
        this.loadFactor = 0.75f;
        this.table = new IntHashtableEntry[initialCapacity];
        // A capacity of zero or less was rejected above, so the table always has at least one
        // bucket and the modulo below never divides by zero.
        this.threshold = (int)(initialCapacity * 0.75f);
    }
    
    public IntHashtable(final int initialCapacity) {
        // Whatever capacity is requested, the table starts with 1023 buckets and a threshold of
        // 767.
        this(1023, 0.75f);
    }
    
    public IntHashtable() {
        this(101, 0.75f);
    }
    
    public final int size() {
        return this.count;
    }
    
    public final boolean isEmpty() {
        if (this.count == 0) {
            return true;
        }
        return false;
    }
    
    public final synchronized Enumeration keys() {
        return new IntHashtableEnumerator(this.table, true);
    }
    
    public final synchronized Enumeration elements() {
        return new IntHashtableEnumerator(this.table, false);
    }
    
    public final synchronized Object lookup(final int key) {
        final IntHashtableEntry[] table = this.table;
        // Clearing the sign bit keeps the index non-negative; for example, key -5 becomes
        // 2147483643, which lands in bucket 29 of 101.
        for (IntHashtableEntry intHashtableEntry = table[(key & Integer.MAX_VALUE) % table.length]; intHashtableEntry != null; intHashtableEntry = intHashtableEntry.next) {
            if (intHashtableEntry.hash == key && intHashtableEntry.key == key) {
                return intHashtableEntry.value;
            }
        }
        return null;
    }
    
    @Override
    public final Object get(final Object key) {
        if (!(key instanceof Integer)) {
            // Any non-Integer key, including null, fails the instanceof test and raises
            // InternalError.
            throw new InternalError("key is not an Integer");
        }
        return this.lookup((Integer)key);
    }
    
    private void rehash() {
        final int length = this.table.length;
        final IntHashtableEntry[] table = this.table;
        // The table grows from n to 2n+1 buckets, so 101 becomes 203 with a threshold of 152.
        final IntHashtableEntry[] newTable = new IntHashtableEntry[(length << 1) + 1];
        this.threshold = (int)(newTable.length * this.loadFactor);
        this.table = newTable;
        int i = length;
        while (--i >= 0) {
            IntHashtableEntry next;
            // The existing entry objects are pushed onto the new chain heads rather than copied,
            // with next saved first because relinking overwrites it.
            for (IntHashtableEntry intHashtableEntry = table[i]; intHashtableEntry != null; intHashtableEntry = next) {
                final IntHashtableEntry entry = intHashtableEntry;
                next = intHashtableEntry.next;
                final int index = (entry.hash & Integer.MAX_VALUE) % newTable.length;
                entry.next = newTable[index];
                newTable[index] = entry;
            }
        }
    }
    
    public final synchronized Object store(final int key, final Object value) {
        if (value == null) {
            // Values are never null, so a null return from store, lookup or removeEntry always
            // means the key was absent.
            throw new NullPointerException();
        }
        final IntHashtableEntry[] table = this.table;
        final int hash = key;
        final int index = (key & Integer.MAX_VALUE) % table.length;
        for (IntHashtableEntry intHashtableEntry = table[index]; intHashtableEntry != null; intHashtableEntry = intHashtableEntry.next) {
            if (intHashtableEntry.hash == hash && intHashtableEntry.key == key) {
                final Object oldValue = intHashtableEntry.value;
                intHashtableEntry.value = value;
                return oldValue;
            }
        }
        // Growth is checked only for new keys; with 101 buckets, the 76th distinct key causes the
        // rehash.
        if (this.count >= this.threshold) {
            this.rehash();
            // The retry recomputes the bucket against the larger array.
            return this.store(key, value);
        }
        final IntHashtableEntry intHashtableEntry = new IntHashtableEntry();
        intHashtableEntry.hash = hash;
        intHashtableEntry.key = key;
        intHashtableEntry.value = value;
        // A new entry becomes the head of its chain.
        intHashtableEntry.next = table[index];
        table[index] = intHashtableEntry;
        ++this.count;
        return null;
    }
    
    @Override
    public final Object put(final Object key, final Object value) {
        if (!(key instanceof Integer)) {
            throw new InternalError("key is not an Integer");
        }
        return this.store((Integer)key, value);
    }
    
    private synchronized Object removeEntry(final int key) {
        final IntHashtableEntry[] table = this.table;
        final int hash = key;
        final int length = table.length;
        final int index = (key & Integer.MAX_VALUE) % length;
        IntHashtableEntry intHashtableEntry = table[index];
        IntHashtableEntry previous = null;
        while (intHashtableEntry != null) {
            // Unlinking the head updates the bucket slot itself, and unlinking a later entry
            // bypasses it from its predecessor.
            if (intHashtableEntry.hash == hash && intHashtableEntry.key == key) {
                if (previous != null) {
                    previous.next = intHashtableEntry.next;
                }
                else {
                    table[index] = intHashtableEntry.next;
                }
                --this.count;
                return intHashtableEntry.value;
            }
            previous = intHashtableEntry;
            intHashtableEntry = intHashtableEntry.next;
        }
        return null;
    }
    
    @Override
    public final Object remove(final Object key) {
        if (!(key instanceof Integer)) {
            throw new InternalError("key is not an Integer");
        }
        return this.removeEntry((Integer)key);
    }
    
    @Override
    public final synchronized Object clone() {
        try {
            // super.clone copies count, threshold and loadFactor, and the table array is then
            // replaced so that the two tables share no chains.
            final IntHashtable intHashtable = (IntHashtable)super.clone();
            intHashtable.table = new IntHashtableEntry[this.table.length];
            for (int i = this.table.length; i-- > 0;) {
                intHashtable.table[i] = (this.table[i] != null) ? (IntHashtableEntry)this.table[i].clone() : null;
            }
            return intHashtable;
        }
        catch (CloneNotSupportedException ex) {
            // The class implements Cloneable, so this branch is not expected to run.
            throw new InternalError();
        }
    }
    
    @Override
    public final synchronized String toString() {
        final int last = this.size() - 1;
        final StringBuffer sb = new StringBuffer();
        final Enumeration keys = this.keys();
        final Enumeration elements = this.elements();
        sb.append("{");
        // Two enumerators walk the same array in the same order, so the i-th key pairs with the
        // i-th value; an empty table prints "{}".
        for (int i = 0; i <= last; ++i) {
            sb.append(keys.nextElement().toString() + "=" + elements.nextElement().toString());
            if (i < last) {
                sb.append(", ");
            }
        }
        sb.append("}");
        return sb.toString();
    }
}
