/*
 * Drives InfoBoard and AdvancedOperator directly, with no engine, through a stub robot whose
 * position, heading, field and opponent count are fixed. Each test builds scan and death events by
 * hand and feeds them to the board. Time moves forward only when a test sets the stub's time
 * field.
 */
package cx.lolita;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import cx.util.iiley.ShootInfo;

import robocode.AdvancedRobot;
import robocode.Condition;
import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;

public class InfoBoardTest {

    /**
     * A robot that stands at (400, 300) facing north, with two opponents and
     * no saved data; no engine behind it.
     */
    private static class StandingRobot extends AdvancedRobot {
        /**
         * Read by getTime; the tests set it to step through ticks.
         */
        long time;

        StandingRobot() {
            // Without an engine the out stream is never set, so the stub gives code that prints
            // through it a stream to use.
            out = System.out;
        }

        public double getX() {
            return 400;
        }

        public double getY() {
            return 300;
        }

        public double getHeadingRadians() {
            return 0;
        }

        public double getGunCoolingRate() {
            return 0.1;
        }

        public int getOthers() {
            return 2;
        }

        public long getTime() {
            return time;
        }

        /**
         * Points at a directory with no saved file, so every enemy starts without loaded data.
         */
        public File getDataFile(String filename) {
            return new File("target/no-data", filename);
        }

        public double getVelocity() {
            return 0;
        }

        public int getRoundNum() {
            return 0;
        }

        public double getBattleFieldWidth() {
            return 800;
        }

        public double getBattleFieldHeight() {
            return 600;
        }

        /**
         * No engine runs custom events, so adding and removing them does nothing.
         */
        public void addCustomEvent(Condition condition) {
        }

        public void removeCustomEvent(Condition condition) {
        }
    }

    private static void scan(InfoBoard board, String name, double energy, double bearing, double distance, long time) {
        // Heading and velocity are 0 and the robot is no sentry. Our heading is 0, so the relative
        // bearing given here equals the absolute one.
        ScannedRobotEvent e = new ScannedRobotEvent(name, energy, bearing, distance, 0, 0, false);
        e.setTime(time);
        board.onScannedRobot(e);
    }

    @Test
    public void targetsTheNearestThenTheCulpritThenTheSurvivor() {
        InfoBoard board = new AdvancedOperator(new StandingRobot()).getInfoBoard();
        board.newRound();
        // With our robot at (400, 300), "near" is 200 px north at (400, 500) and "far" is 350 px
        // east at (750, 300).
        scan(board, "near", 100, 0, 200, 1);
        scan(board, "far", 100, Math.PI / 2, 350, 1);
        // 200 is less than 350, so the nearest enemy is "near".
        board.chooseTarget();
        assertSame(board.getEnemys().get("near"), board.getTarget());

        // Past its first gun heat, "far" loses 3 energy: a shot, and we are its nearest robot.
        scan(board, "near", 100, 0, 200, 40);
        scan(board, "far", 97, Math.PI / 2, 350, 40);
        // Only an enemy that fired and is aiming at us can be picked; "near" kept its energy, so
        // the target switches to "far".
        board.dangerouseTarget();
        assertSame(board.getEnemys().get("far"), board.getTarget());

        // chooseTarget ignores who fired and returns to the nearest enemy.
        board.chooseTarget();
        assertSame(board.getEnemys().get("near"), board.getTarget());
        // The target's death makes the board choose again among the living, which leaves only
        // "far".
        board.onRobotDeath(new RobotDeathEvent("near"));
        assertSame(board.getEnemys().get("far"), board.getTarget());
    }

    @Test
    public void enemiesStartTheirStatisticsWavesOnTheTickAfterOurShot() {
        StandingRobot robot = new StandingRobot();
        AdvancedOperator operator = new AdvancedOperator(robot);
        operator.getInfoBoard().newRound();
        // fireTime becomes 20, and isFired holds only while time - 1 equals 20, that is, at tick
        // 21.
        robot.time = 20;
        operator.getInfoBoard().onFire("near", null);
        assertFalse(operator.isFired());
        robot.time = 21;
        assertTrue(operator.isFired());
        robot.time = 22;
        assertFalse(operator.isFired());
    }

    @Test
    public void thePatternGunAimsWhereAnEnemyMovingTheSameWayWent() {
        StandingRobot robot = new StandingRobot();
        InfoBoard board = new AdvancedOperator(robot).getInfoBoard();
        board.newRound();
        // The enemy drives east at 3 px a tick along y = 500, crossing in front of us.
        for (long t = 1; t <= 120; t++) {
            robot.time = t;
            // x runs from 223 at t = 1 to 580 at t = 120; dy stays 200 because the enemy is on y =
            // 500 and we are on y = 300.
            double x = 220 + 3 * t, dx = x - 400, dy = 200;
            scan(board, "runner", 100, Math.atan2(dx, dy), Math.hypot(dx, dy), t);
            // Running work every tick lets the enemy analyse each scan in order, as the robot's
            // main loop does.
            board.work();
        }
        ShootInfo shot = board.getTarget().getPMShootInfo(3);
        assertTrue(shot.value < 100000);
        // The enemy keeps moving clockwise around us, so the bullet is aimed ahead of it.
        assertTrue(shot.angle > 0.1);
    }
}
