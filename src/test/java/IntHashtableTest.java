/*
 * Exercises IntHashtable through growth, replacement, removal, enumeration, cloning, toString and
 * a wrong key type, mostly on one table built from the keys -200 to 199.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Enumeration;

import org.junit.jupiter.api.Test;

class IntHashtableTest {
    @Test
    void storesLooksUpRemovesEnumeratesAndClones() {
        final IntHashtable table = new IntHashtable();
        // More entries than the threshold of 101 slots, so the table rehashes; negative keys too.
        for (int key = -200; key < 200; ++key) {
            // store returns the previous value: null for each new key, the old string when a key
            // is replaced.
            assertNull(table.store(key, "v" + key));
        }
        assertEquals(400, table.size());
        assertEquals("v-150", table.lookup(-150));
        assertEquals("v199", table.store(199, "new"));
        assertEquals("new", table.get(199));

        // put, get and remove are used here with autoboxed int keys; a second remove of the same
        // key gives null.
        assertNull(table.put(1000, "thousand"));
        assertEquals("thousand", table.remove(1000));
        assertNull(table.remove(1000));
        assertNull(table.lookup(1000));

        int keySum = 0;
        int count = 0;
        // keys and elements are walked in step, so each element must belong to the key read with
        // it.
        for (final Enumeration keys = table.keys(), elements = table.elements(); keys.hasMoreElements(); ++count) {
            final int key = (Integer)keys.nextElement();
            keySum += key;
            assertEquals(table.lookup(key), elements.nextElement());
        }
        assertEquals(400, count);
        // The keys -200 to 199 sum to -200, as each k cancels -k and only -200 is left.
        assertEquals(-200, keySum);

        // Changes to the copy must not show in the original.
        final IntHashtable copy = (IntHashtable)table.clone();
        copy.store(5, "changed");
        copy.remove(6);
        assertEquals("v5", table.lookup(5));
        assertEquals("v6", table.lookup(6));
        assertEquals("changed", copy.lookup(5));

        final IntHashtable small = new IntHashtable();
        small.store(2, "b");
        small.store(1, "a");
        // The expected text lists 2, stored first, before 1.
        assertEquals("{2=b, 1=a}", small.toString());

        // A String key makes get throw InternalError.
        assertThrows(InternalError.class, () -> table.get("1"));
    }
}
