package cx.util.iiley;

import java.awt.geom.Point2D;
import java.io.File;

import robocode.AdvancedRobot;

/**
 * Static helpers. Angles follow Robocode: 0 is north and they grow clockwise, so x uses sin and
 * y uses cos.
 */
public class Util {

    /**
     * The angle in -PI..PI.
     */
    public static double standardAngle(double ang) {
        // atan2 of sin and cos wraps any angle: 3PI/2 gives -PI/2.
        return Math.atan2(Math.sin(ang), Math.cos(ang));
    }

    /**
     * The angle in 0..2PI.
     */
    public static double standardBotAngle(double ang) {
        // % keeps the sign of ang, so a negative remainder is shifted up: -PI/2 gives 3PI/2.
        double a = ang % (Math.PI * 2);
        return a < 0 ? a + Math.PI * 2 : a;
    }

    /**
     * Signed turn from b to a, -PI..PI; positive is clockwise.
     */
    public static double clockwiseAngle(double a, double b) {
        return standardAngle(a - b);
    }

    /**
     * Clockwise turn from b to a, 0..2PI.
     */
    public static double rightAngle(double a, double b) {
        return standardBotAngle(a - b);
    }

    /**
     * a moved d further from zero; the sign of a is kept.
     */
    public static double increase(double a, double d) {
        // Zero counts as positive: increase(0, 1) is 1.
        return a < 0 ? a - d : a + d;
    }

    public static double distance(double x1, double y1, double x2, double y2) {
        return Point2D.distance(x1, y1, x2, y2);
    }

    /**
     * The arguments are max, min, value; if max is below min, min is returned.
     */
    public static double maxmin(double max, double min, double value) {
        return Math.max(min, Math.min(max, value));
    }

    public static int maxmin(int max, int min, int value) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * The point reached from from, going distance along the absolute angle.
     */
    public static Point2D.Double nextPoint(Point2D.Double from, double angle, double distance) {
        return new Point2D.Double(from.x + Math.sin(angle) * distance, from.y + Math.cos(angle) * distance);
    }

    /**
     * Absolute angle from from to to.
     */
    public static double getAngle(Point2D.Double to, Point2D.Double from) {
        // atan2(dx, dy), not (dy, dx), for a north-zero clockwise angle: a point due east gives
        // PI/2.
        return Math.atan2(to.x - from.x, to.y - from.y);
    }

    public static double bulletVelocity(double power) {
        // Robocode bullet speed: power 3 gives 11 px a tick, power 0.1 gives 19.7.
        return 20 - 3 * power;
    }

    /**
     * The enemy's statistics file in the robot's data directory, the same for saving (forSave
     * true) and loading.
     */
    public static File getStatistFile(String enemyName, AdvancedRobot robot, boolean forSave) {
        return robot.getDataFile(enemyName + ".gz");
    }
}
