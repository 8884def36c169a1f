package cx.lolita.move;

import cx.lolita.Enemy;
import cx.lolita.Equipment;
import cx.lolita.InfoBoard;
import cx.util.iiley.Util;

import java.awt.geom.Point2D;

/**
 * Moves toward the point around the robot, inside the field, where the enemies' bullet waves are
 * least dangerous (Enemy.getBulletGravity). The destination is kept until a point is safer or it
 * is reached; among equally safe points a random one is taken.
 */
public class GravityMove extends Equipment {
    /**
     * 16 candidate points 100 px around the robot, 22.5 degrees apart.
     */
    private static final int pointNum = 16;
    private static final double moveDistance = 100;
    /**
     * Candidate points keep this far from the walls: at full speed the robot needs room to turn
     * and to brake.
     */
    private static final double wallMargin = 80;

    private Point2D.Double destination;

    public void work() {
        Point2D.Double myPos = new Point2D.Double(robot.getX(), robot.getY());
        Enemy[] es = board.getAliveEnemys();
        // Within 10 px the destination counts as reached, and a new one is chosen.
        if (destination != null && destination.distance(myPos) < 10) destination = null;
        // A kept destination is rated again against this tick's waves; a candidate must be
        // strictly lower to replace it.
        double lowest = destination == null ? Double.MAX_VALUE : getGravity(destination, myPos, es);
        // With strict <, the first point visited wins a tie, so a random start picks at random
        // among equally safe points.
        int start = (int) (Math.random() * pointNum);
        for (int i = start; i < start + pointNum; i++) {
            Point2D.Double p = Util.nextPoint(myPos, i * Math.PI * 2 / pointNum, moveDistance);
            if (operator.distanceToWall(p) < wallMargin) continue;
            double gravity = getGravity(p, myPos, es);
            if (gravity < lowest) {
                lowest = gravity;
                destination = p;
            }
        }
        // Null only when no destination is kept and every candidate lies within the wall margin.
        if (destination == null) return;

        // Drive backwards when the destination lies behind; go only as far as the heading points
        // at it, so the robot does not run on toward a wall while it turns.
        double turn = Util.standardAngle(Util.getAngle(destination, myPos) - robot.getHeadingRadians());
        // The cosine turns negative behind: a point 100 px straight behind gives -100, so the
        // robot backs up.
        double distance = destination.distance(myPos) * Math.cos(turn);
        // Turned by PI so the back faces the point; the turn stays within ±PI/2.
        if (Math.abs(turn) > Math.PI / 2) turn = Util.standardAngle(turn + Math.PI);
        robot.setTurnRightRadians(turn);
        robot.setAhead(distance);
    }

    /**
     * The summed danger of the alive enemies' (es) waves for moving from myPos to p.
     */
    private double getGravity(Point2D.Double p, Point2D.Double myPos, Enemy[] es) {
        double angle = Util.getAngle(p, myPos);
        // Our velocity component toward p: at 8 px a tick, heading 60 degrees off the line, it is
        // 4.
        double firstVelocity = robot.getVelocity() * Math.cos(robot.getHeadingRadians() - angle);
        double distance = p.distance(myPos);
        double gravity = 0;
        for (int i = 0; i < es.length; i++)
            gravity += es[i].getBulletGravity(p, firstVelocity, distance);
        return gravity;
    }

    public GravityMove(InfoBoard board) {
        super(board);
    }
}
