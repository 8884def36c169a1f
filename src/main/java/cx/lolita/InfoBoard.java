package cx.lolita;

import cx.util.iiley.MultiWave;
import cx.util.iiley.Util;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import robocode.AdvancedRobot;
import robocode.Bullet;
import robocode.HitByBulletEvent;
import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;

/**
 * The enemies known in this battle and the current target.
 */
public class InfoBoard {
    /**
     * Range segments of 100 px for the guns' power tables; the last holds everything farther.
     */
    private static final int distanceDivisionNum = 8;
    private static final double rangeDivision = 100;
    private static final double nearWall = 100;

    private AdvancedOperator operator;
    private AdvancedRobot robot;
    /**
     * Keyed by scanned name. Entries are only put, never removed, and dead ones are marked not
     * alive, so an enemy outlasts rounds.
     */
    private Hashtable enemys;
    private Enemy target;
    private long fireTime;

    /**
     * A new round: no enemy is alive until it is scanned, and there is no target.
     */
    public void newRound() {
        for (Iterator itar = enemys.values().iterator(); itar.hasNext(); )
            ((Enemy) itar.next()).setAlive(false);
        target = null;
        // No tick's time minus one is -10, so isFired stays false until the first shot of the
        // round.
        fireTime = -10;
    }

    /**
     * Each tick: every alive enemy is analysed, and a target is chosen when there is none.
     */
    public void work() {
        Enemy[] es = getAliveEnemys();
        for (int i = 0; i < es.length; i++)
            es[i].doEnemy();
        // A target is kept until it dies or chooseTarget or dangerouseTarget replaces it.
        if (target == null) chooseTarget();
    }

    public void onScannedRobot(ScannedRobotEvent e) {
        Enemy enemy = (Enemy) enemys.get(e.getName());
        // Read before the enemy is created or revived, so an enemy known from an earlier round
        // counts as unseen.
        boolean seen = enemy != null && enemy.isAlive();
        if (enemy == null) {
            // A new enemy loads what an earlier battle saved of it.
            enemy = new Enemy(operator, e.getName());
            enemys.put(e.getName(), enemy);
        }
        // The first scan in a round starts the enemy's round.
        if (!seen) enemy.setAlive(true);
        enemy.update(e);
    }

    public void onRobotDeath(RobotDeathEvent e) {
        Enemy enemy = (Enemy) enemys.get(e.getName());
        // A robot that was never scanned leaves the board unchanged.
        if (enemy == null) return;
        enemy.setAlive(false);
        // With no enemy left alive, the target becomes null.
        if (enemy == target) chooseTarget();
    }

    public void onHitByBullet(HitByBulletEvent e) {
        Enemy enemy = (Enemy) enemys.get(e.getName());
        if (enemy != null) enemy.onHitByBullet(e);
    }

    /**
     * A copy of the table of name to Enemy, which the caller may change.
     */
    public Hashtable getEnemys() {
        // Hashtable.clone is shallow: the Enemy objects are the board's own.
        return (Hashtable) enemys.clone();
    }

    public Enemy[] getAliveEnemys() {
        ArrayList alive = new ArrayList();
        for (Iterator itar = enemys.values().iterator(); itar.hasNext(); ) {
            Enemy enemy = (Enemy) itar.next();
            if (enemy.isAlive()) alive.add(enemy);
        }
        return (Enemy[]) alive.toArray(new Enemy[alive.size()]);
    }

    /**
     * Every opponent still alive has been scanned this round.
     */
    public boolean isKnowAllEnemys() {
        // Only enemies marked alive count: with two opponents, both must have been scanned this
        // round.
        return getAliveEnemys().length >= robot.getOthers();
    }

    /**
     * The nearest alive enemy becomes the target.
     */
    public void chooseTarget() {
        target = nearest(getAliveEnemys(), false);
    }

    /**
     * The nearest alive enemy that has just fired at us becomes the target.
     */
    public void dangerouseTarget() {
        Enemy culprit = nearest(getAliveEnemys(), true);
        if (culprit != null) target = culprit;
    }

    private Enemy nearest(Enemy[] es, boolean onlyFiredAtMe) {
        Enemy nearest = null;
        for (int i = 0; i < es.length; i++) {
            // Only enemies with a positive firedPower that target us qualify. With none, null is
            // returned and dangerouseTarget keeps the old target.
            if (onlyFiredAtMe && !(es[i].firedPower() > 0 && es[i].isTargetingMe())) continue;
            // Strict < keeps the first of equally near enemies, in the table's iteration order.
            if (nearest == null || es[i].getDistance() < nearest.getDistance()) nearest = es[i];
        }
        return nearest;
    }

    public Enemy getTarget() {
        return target;
    }

    /**
     * These target accessors need a target; with none they throw NullPointerException.
     */
    public String getTargetName() {
        return target.getName();
    }

    public double getTargetDistance() {
        // Measured from our position now.
        return target.getPos().distance(robot.getX(), robot.getY());
    }

    public double getTargetX() {
        return target.getX();
    }

    public double getTargetY() {
        return target.getY();
    }

    /**
     * Absolute bearing from us to the target.
     */
    public double getTargetAngle() {
        return Util.getAngle(target.getPos(), new Point2D.Double(robot.getX(), robot.getY()));
    }

    /**
     * Our real bullet was fired at that enemy: the enemies start their statistics waves on the
     * next tick (AdvancedOperator.isFired).
     */
    public void onFire(String name, Bullet b) {
        fireTime = robot.getTime();
    }

    long getFireTime() {
        return fireTime;
    }

    public MultiWave getStatistShootWave() {
        return target.getStatistShootWave();
    }

    public int getDistanceDivisionNum() {
        return distanceDivisionNum;
    }

    public int getRangeIndex() {
        return rangeIndex(target.getDistance());
    }

    public int getLastRangeIndex() {
        return rangeIndex(target.getLastDistance());
    }

    public int getWallIndex() {
        return wallIndex(target.getPos());
    }

    public int getLastWallIndex() {
        return wallIndex(target.getLastPos());
    }

    private int rangeIndex(double distance) {
        // 100 px segments clamped to 0..7: 250 gives 2, 1000 and farther give 7, and a negative
        // distance gives 0.
        return Util.maxmin(distanceDivisionNum - 1, 0, (int) (distance / rangeDivision));
    }

    private int wallIndex(Point2D.Double pos) {
        return operator.distanceToWall(pos) < nearWall ? 1 : 0;
    }

    public AdvancedOperator getOperator() {
        return operator;
    }

    public InfoBoard(AdvancedOperator operator) {
        this.operator = operator;
        robot = operator.getRobot();
        enemys = new Hashtable();
    }
}
