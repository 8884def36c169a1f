/*
 * Exercises a Statist that records, in angular bins, where an enemy turns up relative to the
 * bearing a wave was fired on. The learned helper fires one wave per direction and lets each reach
 * the enemy. The tests then check the peak bin and its angle, that an unreached or cleared wave
 * adds nothing, and that bins survive a compressed round trip.
 */
package cx.util.iiley;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StatistTest {
    private static final double power = 2.0;
    /**
     * Half-bin tolerance for angle checks: the asin term split over 18 bins on each side of the
     * center.
     */
    private static final double binWidth = Math.asin(8 / Util.bulletVelocity(power)) / 18;

    /**
     * Strict comparison keeps the lowest index on ties.
     */
    private static int highestBin(float[] bins) {
        int highest = 0;
        for (int i = 0; i < bins.length; i++)
            if (bins[i] > bins[highest]) highest = i;
        return highest;
    }

    /**
     * Waves fired north from (400, 100) at an enemy 300 px away, which turns up 0.3 rad off that
     * bearing in its direction of travel.
     */
    private static Statist learned() {
        Statist statist = new Statist(7, 36, power);
        for (int direction = -1; direction <= 1; direction += 2) {
            // Fired at tick 10 and tested at tick 40, so at 14 px a tick the wave covers 420 px,
            // past the 300 px enemy.
            statist.onFire(400, 100, 10, 0, direction, 300, 1.5);
            statist.test(400 + 300 * Math.sin(0.3 * direction), 100 + 300 * Math.cos(0.3 * direction), 40);
        }
        return statist;
    }

    @Test
    public void learnsTheOffsetOfBothDirectionsAsOneAngle() {
        Statist statist = learned();
        int bin = highestBin(statist.getProbability(1, 300, 1.5));
        // A peak of 2 means both mirrored waves fell into one bin.
        assertEquals(2, statist.getProbability(1, 300, 1.5)[bin], 0);
        assertEquals(0.3, statist.getAngle(1, bin), binWidth / 2);
        assertEquals(-0.3, statist.getAngle(-1, bin), binWidth / 2);
        // Bin 18 is the center, mapping to no offset.
        assertEquals(0, statist.getAngle(1, 18), 0);
    }

    @Test
    public void aWaveCountsOnlyWhenItReachesTheEnemyAndNotAfterANewRound() {
        Statist statist = new Statist(7, 36, power);
        statist.onFire(400, 100, 10, 0, 1, 300, 1.5);
        // 14 px a tick: 20 ticks make 280 px, short of the enemy.
        statist.test(400, 400, 30);
        // Dropping the pending wave means the tick-40 test records nothing.
        statist.clear();
        statist.test(400, 400, 40);
        assertEquals(0, statist.getProbability(1, 300, 1.5)[18], 0);
    }

    @Test
    public void compressedBinsComeBack() {
        Statist statist = learned();
        // Built with another power, so the assertion shows setCompressedProbability replaces it.
        Statist loaded = new Statist(7, 36, 0.2);
        loaded.setCompressedProbability(statist.getCompressedProbability(), power, null, false);
        assertEquals(power, loaded.getPower(), 0);
        float[] bins = statist.getProbability(1, 300, 1.5);
        float[] loadedBins = loaded.getProbability(1, 300, 1.5);
        // Bins may differ by up to 2/15 after the round trip.
        for (int i = 0; i < bins.length; i++)
            assertEquals(bins[i], loadedBins[i], 2f / 15);
    }
}
