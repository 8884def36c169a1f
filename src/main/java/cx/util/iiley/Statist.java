package cx.util.iiley;

import java.util.ArrayList;
import java.util.Iterator;

import robocode.AdvancedRobot;

/**
 * Aiming statistics for one bullet power. Each fired wave logs, when it reaches the enemy, the
 * bin of the enemy's angle off the bearing at firing, in the wave's distance and lateral-velocity
 * (laev) segment.
 */
public class Statist {
    private static final int laevDivisionNum = 9;
    private static final double distanceDivision = 150;
    /**
     * A compressed segment keeps each bin in 4 bits, 16 bins a long, and the segment's maximum in
     * the last long: an enemy's file stays near 20 KB, so that several fit the data quota of
     * 200,000 bytes, which counts the old files and the new ones written over them.
     */
    private static final int binBits = 4;
    /**
     * 16 bins per long.
     */
    private static final int binsPerLong = 64 / binBits;
    /**
     * 15, so a stored bin keeps the segment's maximum in 1/15 steps.
     */
    private static final long binMax = (1 << binBits) - 1;

    private int distanceDivisionNum;
    private int angleDivisionNum;
    private double power;
    private float[][][] probability;    // [distance][laev][angle]
    private ArrayList waves;

    public void onFire(double x, double y, long time, double absBearing, double direction,
                       double distance, double laevIndex) {
        waves.add(new Wave(x, y, time, absBearing, direction, distance, laevIndex));
    }

    public void test(double enemyX, double enemyY, long time) {
        Iterator itar = waves.iterator();
        while (itar.hasNext()) {
            Wave w = (Wave) itar.next();
            // The wave breaks when its radius reaches the enemy. At power 2 the bullet makes 14 px
            // a tick, so an enemy 280 px away is logged 20 ticks after firing.
            if (Util.bulletVelocity(power) * (time - w.time) >= Util.distance(w.x, w.y, enemyX, enemyY)) {
                // atan2(dx, dy) gives Robocode's north-zero, clockwise bearing.
                double offset = Util.standardAngle(Math.atan2(enemyX - w.x, enemyY - w.y) - w.absBearing);
                // Multiplying by direction mirrors the offset, so both orbit directions share one
                // set of bins.
                int bin = getBinIndex(offset * w.direction);
                float[] bins = getProbability(w.direction, w.distance, w.laevIndex);
                bins[bin] += 1;
                // Neighbours get half a hit to smooth the bins; an edge bin skips the side outside
                // the array.
                if (bin > 0) bins[bin - 1] += 0.5f;
                if (bin < angleDivisionNum - 1) bins[bin + 1] += 0.5f;
                // Removal goes through the iterator: removing from the list inside the loop would
                // throw ConcurrentModificationException.
                itar.remove();
            }
        }
    }

    /**
     * The bins of a segment. The direction has been taken out when the bins were logged.
     */
    public float[] getProbability(double direction, double distance, double laevIndex) {
        int di = Util.maxmin(distanceDivisionNum - 1, 0, (int) (distance / distanceDivision));
        // laevIndex is truncated and clamped to 0..8.
        int li = Util.maxmin(laevDivisionNum - 1, 0, (int) laevIndex);
        return probability[di][li];
    }

    /**
     * The offset angle of a bin: the middle bin is 0, bin 0 the largest escape angle against the
     * direction.
     */
    public double getAngle(double direction, int binIndex) {
        int mid = angleDivisionNum / 2;
        // With 31 bins, mid is 15: bin 0 is -direction times the escape angle, bin 15 is 0 and bin
        // 30 is +direction times it.
        return direction * (binIndex - mid) * maxEscapeAngle() / mid;
    }

    private int getBinIndex(double angle) {
        int mid = angleDivisionNum / 2;
        // Rounded to the nearest bin; offsets beyond the escape angle land in the end bins.
        return Util.maxmin(angleDivisionNum - 1, 0, (int) Math.round(angle / maxEscapeAngle() * mid) + mid);
    }

    private double maxEscapeAngle() {
        // 8 px a tick is a robot's top speed: power 3 gives bullets of 11 and asin(8/11), about
        // 0.814 rad.
        return Math.asin(8.0 / Util.bulletVelocity(power));
    }

    public double getPower() {
        return power;
    }

    /**
     * A new round: the waves in flight are dropped, the learned bins stay.
     */
    public void clear() {
        waves.clear();
    }

    public long[][][] getCompressedProbability() {
        // Longs per segment, rounded up: 31 bins need 2 longs, plus one more for the maximum.
        int longs = (angleDivisionNum + binsPerLong - 1) / binsPerLong;
        long[][][] data = new long[distanceDivisionNum][laevDivisionNum][longs + 1];
        for (int d = 0; d < distanceDivisionNum; d++) {
            for (int l = 0; l < laevDivisionNum; l++) {
                float[] bins = probability[d][l];
                float max = 0;
                for (int a = 0; a < angleDivisionNum; a++) max = Math.max(max, bins[a]);
                // An all-zero segment is written as zeros and loads back as zeros.
                if (max == 0) continue;
                for (int a = 0; a < angleDivisionNum; a++) {
                    // Scaled so the largest bin becomes 15: bins 4, 2 and 1 with a maximum of 4
                    // become 15, 8 and 4.
                    long value = Math.round(bins[a] / max * binMax);
                    // Bin a sits at bit 4*(a%16) of long a/16: bin 17 is bits 4..7 of the second
                    // long.
                    data[d][l][a / binsPerLong] |= value << (a % binsPerLong * binBits);
                }
                // A negative int sign-extends into the long; the (int) cast on loading gets back
                // the same bits.
                data[d][l][longs] = Float.floatToIntBits(max);
            }
        }
        return data;
    }

    public void setCompressedProbability(long[][][] data, double power, AdvancedRobot robot, boolean debug) {
        // The loaded power replaces this one and so changes the bullet velocity and escape angle
        // used from now on.
        this.power = power;
        int longs = (angleDivisionNum + binsPerLong - 1) / binsPerLong;
        // data must have the shape getCompressedProbability writes for the same division counts,
        // or indexing throws.
        for (int d = 0; d < distanceDivisionNum; d++) {
            for (int l = 0; l < laevDivisionNum; l++) {
                float max = Float.intBitsToFloat((int) data[d][l][longs]);
                for (int a = 0; a < angleDivisionNum; a++) {
                    long value = (data[d][l][a / binsPerLong] >>> (a % binsPerLong * binBits)) & binMax;
                    // Bins come back only in 1/15 steps of the maximum: a stored 8 with a maximum
                    // of 4 gives 2.13, not 2.
                    probability[d][l][a] = value * max / binMax;
                }
            }
        }
        if (debug) robot.out.println("Statist data loaded, power " + power);
    }

    private static class Wave {
        double x, y, absBearing, direction, distance, laevIndex;
        long time;

        Wave(double x, double y, long time, double absBearing, double direction, double distance,
             double laevIndex) {
            this.x = x;
            this.y = y;
            this.time = time;
            this.absBearing = absBearing;
            this.direction = direction;
            this.distance = distance;
            this.laevIndex = laevIndex;
        }
    }

    public Statist(int distanceDivisionNum, int angleDivisionNum, double power) {
        this.distanceDivisionNum = distanceDivisionNum;
        this.angleDivisionNum = angleDivisionNum;
        this.power = power;
        probability = new float[distanceDivisionNum][laevDivisionNum][angleDivisionNum];
        waves = new ArrayList();
    }
}
