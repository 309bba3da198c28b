/**
 * Holds the space figures of one disk under a key made from its name, and keeps one shared entry
 * per key in ResourceMonitor.disks. To build the key, getOrCreate cuts the name to 16 characters,
 * turns ':' into '_' and adds the prefix "DISK_", so "C:" becomes "DISK_C_". If an entry with that
 * key exists, it is updated in place; otherwise a new one is built and appended. Used space is
 * total minus free, and usedPercent is its share of the total times 100. capacityPercent and valid
 * keep their initial values of -1 and false.
 */
final class DiskEntry {
    float totalSpace;
    private float usedSpace;
    private float freeSpace;
    float usedPercent;
    float capacityPercent;
    boolean valid;
    String name;
    
    private DiskEntry(final String diskName, final float totalSpace, final float freeSpace) {
        this.totalSpace = -1.0f;
        this.usedSpace = -1.0f;
        this.freeSpace = -1.0f;
        this.usedPercent = -1.0f;
        this.capacityPercent = -1.0f;
        this.valid = false;
        this.name = "";
        // This must produce the same key as getOrCreate; if it did not, lookups would never match
        // and each call would add another entry.
        if (diskName.length() <= 16) {
            this.name = diskName;
        }
        else {
            this.name = diskName.substring(0, 16);
        }
        this.name = this.name.replace(':', '_');
        this.name = "DISK_" + this.name;
        this.totalSpace = totalSpace;
        this.freeSpace = freeSpace;
        this.usedSpace = this.totalSpace - this.freeSpace;
        // Float division does not throw, so a total of 0 gives NaN or an infinite percentage.
        this.usedPercent = this.usedSpace / this.totalSpace * 100.0f;
    }
    
    static DiskEntry getOrCreate(final String diskName, final float totalSpace, final float freeSpace) {
        String substring;
        if (diskName.length() <= 16) {
            substring = diskName;
        }
        else {
            substring = diskName.substring(0, 16);
        }
        final String key = "DISK_" + substring.replace(':', '_');
        int i = 0;
        DiskEntry diskEntry = null;
        // This is a linear scan. Names that agree in their first 16 characters after ':' is
        // replaced share one entry.
        while (i < ResourceMonitor.disks.size()) {
            final DiskEntry existing = ResourceMonitor.disks.elementAt(i);
            if (existing.name.equals(key)) {
                existing.totalSpace = totalSpace;
                existing.freeSpace = freeSpace;
                existing.usedSpace = existing.totalSpace - existing.freeSpace;
                existing.usedPercent = existing.usedSpace / existing.totalSpace * 100.0f;
                diskEntry = existing;
                break;
            }
            ++i;
        }
        if (diskEntry == null) {
            diskEntry = new DiskEntry(diskName, totalSpace, freeSpace);
            // Only newly created entries are appended, so the vector holds at most one entry per
            // key.
            ResourceMonitor.disks.add(diskEntry);
        }
        return diskEntry;
    }
}
