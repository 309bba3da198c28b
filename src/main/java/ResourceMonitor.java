/*
 * Samples every file system root when constructed, keeping a DiskEntry per root, and stores in
 * AgentCommandHandler how many roots report space and the fullest one's used percent.
 */
import java.io.File;
import java.util.Vector;

final class ResourceMonitor {
    static Vector<DiskEntry> disks = new Vector<DiskEntry>();

    ResourceMonitor() {
        int validDisks = 0;
        float fullestPercent = 0.0f;
        for (final File root : File.listRoots()) {
            // Sizes are in MiB: 2147483648 bytes gives 2048.0.
            final DiskEntry diskEntry = DiskEntry.getOrCreate(root.getPath(), root.getTotalSpace() / 1048576.0f, root.getFreeSpace() / 1048576.0f);
            // A root reporting a total of 0 is marked invalid and left out of both results.
            diskEntry.valid = diskEntry.totalSpace > 0.0f;
            if (diskEntry.valid) {
                ++validDisks;
                fullestPercent = Math.max(fullestPercent, diskEntry.usedPercent);
            }
        }
        AgentCommandHandler.validDiskCount = validDisks;
        AgentCommandHandler.fullestDiskPercent = Math.round(fullestPercent);
    }
}
