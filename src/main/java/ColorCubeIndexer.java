/**
 * Builds a table that maps each colour, reduced to 5 bits per channel, to an index into a palette.
 * The cube has 32 cells per side and 32768 cells in all, stored red-major, then green, then blue,
 * in colorIndex. For every palette entry, buildTable walks all cells with an incrementally updated
 * squared distance and keeps the smallest one found per cell. The bits and shift fields are
 * package-visible; shift is the number of low bits dropped from an 8-bit channel.
 */
final class ColorCubeIndexer {
    int bits;
    int shift;
    private int side;
    private int volume;
    byte[] colorIndex;

    public ColorCubeIndexer() {
        this(5);
    }
    
    private ColorCubeIndexer(final int bits) {
        // With bits at 5, shift is 3, side is 32 and volume is 32768.
        this.bits = 5;
        this.shift = 8 - this.bits;
        this.side = 1 << this.bits;
        this.volume = this.side * this.side * this.side;
        this.colorIndex = new byte[this.volume];
    }
    
    // Stores for every cell of the reduced colour cube the index of the nearest palette colour.
    final void buildTable(final int count, final int[] colors) {
        // Each cell spans 8 values of a channel, and cell 0 is centred at 4.
        final int cellSize = 1 << this.shift;
        // Step is 128, which is twice 8 squared: the second difference of a squared distance
        // sampled every 8 values.
        final int step = (1 << this.shift + this.shift) + (1 << this.shift + this.shift);
        final int[] distances = new int[this.volume];
        // Every cell starts at Integer.MAX_VALUE, so the first palette colour claims all of them.
        int index = this.volume;
        while (--index >= 0) {
            distances[index] = Integer.MAX_VALUE;
        }
        int i = 0;
        while (i < count) {
            final int red = colors[i] >> 16 & 0xFF;
            final int green = colors[i] >> 8 & 0xFF;
            final int blue = colors[i] & 0xFF;
            // This is the offset from cell 0's centre; for red 100 it is 4 - 100 = -96, which
            // squares to 9216.
            final int redDist = (cellSize >> 1) - red;
            final int greenDist = (cellSize >> 1) - green;
            final int blueDist = (cellSize >> 1) - blue;
            final int distance = redDist * redDist + greenDist * greenDist + blueDist * blueDist;
            // Moving one cell along an axis changes the squared distance by 128 - 16*channel at
            // first; for red 100 that is -1472, so the next red cell gets 7744 = 88 squared.
            int redIncrement = step - (red << this.shift + 1);
            int greenIncrement = step - (green << this.shift + 1);
            int blueIncrement = step - (blue << this.shift + 1);
            int cell = 0;
            int distanceR = distance;
            for (int r = 0; r < this.side; ++r) {
                int distanceG = distanceR;
                for (int g = 0; g < this.side; ++g) {
                    int distanceB = distanceG;
                    for (int b = 0; b < this.side; ++b) {
                        // The comparison is strict, so on a tie the earlier palette index keeps
                        // the cell.
                        if (distanceB < distances[cell]) {
                            distances[cell] = distanceB;
                            // Palette indices from 128 to 255 are stored as negative bytes; & 0xFF
                            // recovers them.
                            this.colorIndex[cell] = (byte)i;
                        }
                        distanceB += blueIncrement;
                        blueIncrement += step;
                        ++cell;
                    }
                    distanceG += greenIncrement;
                    greenIncrement += step;
                }
                distanceR += redIncrement;
                redIncrement += step;
            }
            ++i;
        }
    }
}
