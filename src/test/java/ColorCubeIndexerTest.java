/*
 * Checks a 32 by 32 by 32 colour cube against a brute-force nearest-palette search. Each cell
 * stands for the centre of an 8-wide span per channel, and cells run red, then green, then blue,
 * so a cell's index is r*1024 + g*32 + b.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ColorCubeIndexerTest {
    @Test
    void everyCellHoldsTheNearestPaletteColour() {
        final int[] palette = { 0x000000, 0xFFFFFF, 0xFF0000, 0x00C000, 0x2040A0, 0x808080, 0xF0E010 };
        final ColorCubeIndexer indexer = new ColorCubeIndexer();
        indexer.buildTable(palette.length, palette);
        int cell = 0;
        for (int r = 0; r < 32; ++r) {
            for (int g = 0; g < 32; ++g) {
                for (int b = 0; b < 32; ++b) {
                    int nearest = 0;
                    int nearestDistance = Integer.MAX_VALUE;
                    for (int i = 0; i < palette.length; ++i) {
                        // Cell 31 of a channel is centred at 31*8+4 = 252; palette colours are
                        // packed as 0xRRGGBB.
                        final int redDist = r * 8 + 4 - (palette[i] >> 16 & 0xFF);
                        final int greenDist = g * 8 + 4 - (palette[i] >> 8 & 0xFF);
                        final int blueDist = b * 8 + 4 - (palette[i] & 0xFF);
                        final int distance = redDist * redDist + greenDist * greenDist + blueDist * blueDist;
                        // Strict less-than means a tie goes to the lower palette index.
                        if (distance < nearestDistance) {
                            nearest = i;
                            nearestDistance = distance;
                        }
                    }
                    assertEquals(nearest, indexer.colorIndex[cell++], "cell " + r + "," + g + "," + b);
                }
            }
        }
    }
}
