final class AgentCommandHandler {
    // The last disk sample that the heartbeat reports: valid disks, and the fullest one's used percent.
    static int validDiskCount;
    static int fullestDiskPercent;
}
