package cx.lolita;

import cx.util.iiley.Util;

import java.awt.geom.Point2D;

import robocode.AdvancedRobot;

/**
 * The robot as Enemy and the equipment use it. It lives for the whole battle; the robot of the
 * first round keeps answering through the same peer in later rounds.
 */
public class AdvancedOperator {
    private AdvancedRobot robot;
    private InfoBoard board;
    private boolean meleeBattle;

    public AdvancedRobot getRobot() {
        return robot;
    }

    public InfoBoard getInfoBoard() {
        return board;
    }

    /**
     * More than one opponent when the battle began; it stays so when one is left.
     */
    public boolean isMeleeBattle() {
        return meleeBattle;
    }

    /**
     * True on the tick after one of our real bullets left the gun.
     */
    public boolean isFired() {
        // One tick after onFire: a shot at tick 20 makes this true at 21 only, never at 20 or 22.
        return board.getFireTime() == robot.getTime() - 1;
    }

    public void turnGunTo(double heading) {
        // standardAngle picks the shorter way round: a difference of 3PI/2 becomes -PI/2, a
        // quarter turn left.
        robot.setTurnGunRightRadians(Util.standardAngle(heading - robot.getGunHeadingRadians()));
    }

    /**
     * Distance to the nearest edge of the battlefield, below 0 outside it.
     */
    public double distanceToWall(Point2D.Double p) {
        return distanceToWall(p.x, p.y);
    }

    public double distanceToWall(double x, double y) {
        // On an 800 x 600 field, (50, 300) gives min(50, 750, 300, 300) = 50.
        return Math.min(Math.min(x, robot.getBattleFieldWidth() - x),
                Math.min(y, robot.getBattleFieldHeight() - y));
    }

    public double distanceToCenter(double x, double y) {
        return Util.distance(x, y, robot.getBattleFieldWidth() / 2, robot.getBattleFieldHeight() / 2);
    }

    public AdvancedOperator(AdvancedRobot robot) {
        this.robot = robot;
        meleeBattle = robot.getOthers() > 1;
        // Built after robot is set, because the InfoBoard constructor reads getRobot from this
        // operator.
        board = new InfoBoard(this);
    }
}
