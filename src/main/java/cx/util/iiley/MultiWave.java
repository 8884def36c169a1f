/*
 * Records a wave launched from a point at a start tick. For each of 30 bullet powers it stores
 * where the target stood, as an angle from the launch bearing and a distance, when a bullet of
 * that power would have reached it. test() takes the target's position each tick and fills those
 * slots, moving state from Traveling to Hit or to Useless. getComVal and getComValD score how
 * alike two waves' launch features are.
 */
package cx.util.iiley;

import java.awt.geom.Point2D;

import robocode.AdvancedRobot;

public class MultiWave {
    /**
     * Traveling is both a state and the marker for an unreached slot in willHitDiffAngles.
     */
    public static final double Traveling = 10.0;
    public static final double Useless = 20.0;
    public static final double Hit = 30.0;
    public double[] willHitDiffAngles;
    private double[] willHitDistances;
    private AdvancedRobot robot;
    private double linePreDiffAngle;
    private double distance;
    public double distanceToCenter;
    public double isFired;
    private double startX, startY;
    private long startTime;
    private double absBearing;
    public double state;
    /**
     * Robocode bullet speed 20 - 3 * power, where slot i is power (i + 1) / 10: slot 0 is 19.7 and
     * slot 29 is 11.
     */
    private static double[] velocitys = {19.7, 19.4, 19.1, 18.8, 18.5, 18.2, 17.9, 17.6, 17.3, 17,
            16.7, 16.4, 16.1, 15.8, 15.5, 15.2, 14.9, 14.6, 14.3, 14,
            13.7, 13.4, 13.1, 12.8, 12.5, 12.2, 11.9, 11.6, 11.3, 11};

    public void setFired(boolean isFired) {
        this.isFired = isFired ? -0.1 : 0;
    }

    public long getTime() {
        return startTime;
    }

    /**
     * Squared Euclidean distance over the angle, the distance divided by 90, and distanceToCenter.
     */
    public static double getComVal(Object curObj, Object comObj) {
        MultiWave curWave = (MultiWave) curObj;
        MultiWave comWave = (MultiWave) comObj;
        return Point2D.distanceSq(curWave.linePreDiffAngle, curWave.distance,
                comWave.linePreDiffAngle, comWave.distance) + Math.pow(curWave.distanceToCenter -
                comWave.distanceToCenter, 2);
    }

    /**
     * Same as getComVal, but with the other wave's angle negated so it matches a mirrored wave.
     */
    public static double getComValD(Object curObj, Object comObj) {
        MultiWave curWave = (MultiWave) curObj;
        MultiWave comWave = (MultiWave) comObj;
        return Point2D.distanceSq(curWave.linePreDiffAngle, curWave.distance,
                -comWave.linePreDiffAngle, comWave.distance) + Math.pow(curWave.distanceToCenter -
                comWave.distanceToCenter, 2);
    }

    public static int getIndex(double power) {
        // Power 2.0 gives index 19; power 0.04 rounds to -1 and is clamped to 0, and powers from
        // 2.95 up map to 29.
        int index = (int) Math.round(power * 10.0) - 1;
        if (index < 0) index = 0;
        if (index > 29) index = 29;
        return index;
    }

    public boolean isHit(double power) {
        boolean hit = false;
        // Traveling (10.0) marks a power not yet reached. A recorded angle lies in [-PI, PI], so
        // anything below it was reached.
        if (willHitDiffAngles[getIndex(power)] < Traveling) hit = true;
        return hit;
    }

    public double getWillHitDiffAngle(double power) {
        return willHitDiffAngles[getIndex(power)];
    }

    public double getWillHitDistance(double power) {
        return willHitDistances[getIndex(power)];
    }

    /**
     * Only the angles are copied, scaled by dir, so -1 mirrors them; the other fields keep the
     * no-argument constructor's values.
     */
    public MultiWave resultWave(double dir) {
        MultiWave rw = new MultiWave();
        for (int i = 0; i < 30; i++) {
            rw.willHitDiffAngles[i] = willHitDiffAngles[i] * dir;
        }
        return rw;
    }

    public void setDeath() {
        // Zero counts as reached, so isHit is true for every power afterwards.
        for (int i = 0; i < 30; i++) willHitDiffAngles[i] = 0;
    }

    public boolean test(double ex, double ey, long time) {
        if (state == Traveling) {
            double dist = Point2D.distance(startX, startY, ex, ey);
            double disTime = time - startTime;
            // A time before startTime marks the wave Useless.
            if (disTime < 0) {
                state = Useless;
                return true;
            }
            for (int i = 0; i < 30; i++) {
                if (willHitDiffAngles[i] == Traveling)
                    if (Math.abs(dist - velocitys[i] * disTime) < 18) {
                        willHitDiffAngles[i] = standardAngle(Math.atan2(ex - startX, ey - startY) - absBearing);
                        willHitDistances[i] = dist;
                        // Filling slot 29, the slowest bullet's, ends the wave even if a faster
                        // slot was never filled.
                        if (i == 29) {
                            state = Hit;
                            return true;
                        }
                    }
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Maps an angle into [-PI, PI] by taking atan2 of its sine and cosine: 3PI/2 becomes -PI/2.
     */
    public static double standardAngle(double ang) {
        return Math.atan2(Math.sin(ang), Math.cos(ang));
    }

    private void initFields() {
        willHitDiffAngles = new double[]{10.0, 10.0, 10.0, 10.0, 10.0, 10.0, 10.0, 10.0, 10.0, 10.0, 10.0, 10.0, 10.0,
                10, 10.0, 10, 10.0, 10.0, 10.0, 10.0, 10.0, 10.0, 10.0, 10.0, 10.0, 10.0, 10.0, 10.0, 10.0, 10.0};
    }

    public MultiWave() {
        initFields();
        willHitDistances = new double[30];
    }

    public MultiWave(double x, double y, boolean isFired,
                     long time, double bearing, double dist,
                     double preDiffAngle, double distanceToCenter) {
        initFields();
        this.isFired = isFired ? -0.1 : 0;
        absBearing = bearing;
        // Stored divided by 90; only the two comparison methods read it.
        distance = dist / 90.0;
        linePreDiffAngle = preDiffAngle;
        this.distanceToCenter = distanceToCenter;
        startX = x;
        startY = y;
        startTime = time;
        willHitDistances = new double[30];
        for (int i = 0; i < 30; i++) willHitDistances[i] = 100000;
        state = Traveling;
    }
}
