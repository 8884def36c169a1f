/*
 * Steers the radar in two phases chosen by work(): until the board reports every enemy known, it
 * spins full circles, and after that it runs sweeps. Each sweep, started by newTrackTurn, turns
 * the radar across the arc holding the alive enemies and fills trackingEnemys with the ones the
 * turn should pass. Scan and death events take names out of that table. If the turn ends with some
 * still pending within 1050, check hands over to search, which steps PI/4 at a time in turningDir
 * until the table is empty, and then a new sweep starts.
 */
package cx.lolita.radar;

import cx.lolita.Enemy;
import cx.lolita.Equipment;
import cx.lolita.InfoBoard;
import cx.util.iiley.Util;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;

public class Radar extends Equipment {
    private long startTime;
    /**
     * Enemies, keyed by name, that the current sweep still expects to see; an empty table means
     * nothing is pending.
     */
    private Hashtable trackingEnemys;
    private Enemy SearchingEnemy, lastSearchedEnemy;
    /**
     * Sign of the last sweep's turn, 1 or -1, which init and search reuse so the radar keeps
     * turning the same way.
     */
    private double turningDir = 1.0;
    private boolean isTracking = false;
    private boolean trackCompleted = false;
    private int knownEnemyAmount;
    protected boolean debug = false;
    /**
     * Starts at -10 so OneOnOneTrack's more-than-4-ticks test asks for a full spin until the first
     * scan.
     */
    private long trackedTime = -10;
    /**
     * Static, so the loss count is shared by every Radar instance and the constructor does not
     * reset it.
     */
    private static long loseTimes = 0;

    public void work() {
        if (!board.isKnowAllEnemys())
            init();
        else
            track();
    }

    /**
     * Within 4 ticks of the last scan, turns by the sine of the target-minus-radar angle, a signed
     * value in [-1, 1] that follows small offsets: 0.3 rad gives about 0.296.
     */
    public void OneOnOneTrack() {
        if (robot.getTime() - trackedTime > 4)
            robot.setTurnRadarRightRadians(Math.PI * 2);
        else
            robot.setTurnRadarRightRadians(Math.sin(board.getTargetAngle() - robot.getRadarHeadingRadians()));
    }

    public void MeleeTrack() {
        robot.setTurnRadarRightRadians(Math.PI * 2);
    }

    public void init() {
        // Clearing isTracking makes the first track() call after all enemies are known run
        // search() instead of check().
        isTracking = false;
        robot.setTurnRadarRightRadians(Math.PI * 2 * turningDir);
    }

    public void track() {
        if (isTracking) {
            check();
            if (trackCompleted) {
                newTrackTurn();
            }
        } else {
            search();
        }
    }

    public void check() {
        // Does nothing until the ordered turn has finished. Pending enemies within 1050 mark the
        // sweep as missed, and farther ones are dropped.
        if (robot.getRadarTurnRemaining() == 0.0) {
            trackCompleted = true;
            Enemy tempE;
            for (Enumeration ele = trackingEnemys.elements(); ele.hasMoreElements();) {
                tempE = (Enemy) ele.nextElement();
                if (tempE.getDistance() < 1050) {
                    trackCompleted = false;
                } else {
                    trackingEnemys.remove(tempE.getName());
                    print("---------------he gone to far");
                }
            }
            // A miss counts one loss and moves to search(), which clears isTracking so that later
            // ticks keep searching.
            if (!trackCompleted) {
                loseTimes++;
                print("Has " + trackingEnemys.size() + " enemys not be founded!!");
                print("lose time=" + loseTimes);
                search();
            }
        }
    }

    public void search() {
        isTracking = false;
        if (trackingEnemys.size() == 0) {
            print("search completed");
            newTrackTurn();
        } else {
            robot.setTurnRadarRightRadians((Math.PI / 4) * turningDir);
        }
    }

    public void tracked(String name) {
        // For a name not in the table, remove returns null, so lastSearchedEnemy becomes null.
        lastSearchedEnemy = (Enemy) trackingEnemys.remove(name);
        print(name + "  be  traced!");
    }

    public void newTrackTurn() {
        // These flags are set before the early return, so with no alive enemies the next check()
        // that sees the radar stopped finds nothing pending and starts another sweep.
        trackCompleted = false;
        isTracking = true;

        double MaxIntervalAngle = 0;
        double midAngle = 0;
        double needTurnAngle;

        Enemy[] enemys = board.getAliveEnemys();
        trackingEnemys.clear();
        if (enemys.length == 0) {
            print("There is no enemys to track!!");
            return;
        } else {
            print("There is enemy to track num=" + enemys.length);
        }

        // find the widest gap between neighbouring enemies; the radar sweeps the rest
        Arrays.sort(enemys);
        Enemy matched1 = enemys[0];
        Enemy matched2 = matched1;
        int j;
        Enemy e1, e2;
        double comVal;
        for (int i = 0; i < enemys.length; i++) {
            j = i + 1;
            if (j >= enemys.length)
                j = 0;
            e1 = enemys[i];
            e2 = enemys[j];
            comVal = Util.rightAngle(e2.getDirRadians(), e1.getDirRadians());
            if (comVal > MaxIntervalAngle) {
                matched1 = e1;
                matched2 = e2;
                MaxIntervalAngle = comVal;
                midAngle = Util.standardBotAngle(e1.getDirRadians() + comVal / 2 + Math.PI);
            }
        }
        // A single enemy is compared with itself in the loop; this override sets the gap to the
        // whole circle, so minTravalAngle below is 0.
        if (enemys.length == 1) {
            MaxIntervalAngle = Math.PI * 2;
            midAngle = matched1.getDirRadians();
        }

        double radarHeadingRadians = robot.getRadarHeadingRadians();
        double minTravalAngle = Math.PI * 2 - MaxIntervalAngle;
        double turnValueToMid = Util.standardAngle(midAngle - radarHeadingRadians);
        // Ticks needed at PI/4 per tick: with the middle PI/2 away and a PI arc, (PI/2 +
        // PI/2)/(PI/4) = 4.
        double needAboutTime = Math.ceil((Math.abs(turnValueToMid) + minTravalAngle / 2) / (Math.PI / 4));
        double lostedTime = robot.getTime() - Math.min(matched1.getTime(), matched2.getTime());
        lostedTime = Math.min(9, Math.max(1, lostedTime));
        // lostedTime counts the ticks since the less recently seen gap-edge enemy was scanned,
        // clamped to [1, 9]; with 4 + 2 ticks and the nearer edge enemy at 400, addedAngle =
        // 6*16/400 = 0.24 rad.
        double addedAngle = (needAboutTime + lostedTime) * 16.0 /
                Math.min(matched1.getDistance(), matched2.getDistance());
        needTurnAngle = Util.increase(turnValueToMid, minTravalAngle / 2 + addedAngle);

        robot.setTurnRadarRightRadians(needTurnAngle);

        Enemy enemy;
        for (int i = 0; i < enemys.length; i++) {
            enemy = enemys[i];
            // An enemy is added when Util.clockwiseAngle gives opposite signs measured from the
            // turn's start heading and from its end heading.
            if (Util.clockwiseAngle(enemy.getDirRadians(), radarHeadingRadians) * Util.clockwiseAngle(
                    enemy.getDirRadians(), radarHeadingRadians + needTurnAngle) < 0) {
                trackingEnemys.put(enemy.getName(), enemy);
                print("add enemy:" + enemy.getName());
            }
        }
        // A zero turn gives -1.
        turningDir = (needTurnAngle > 0) ? 1 : -1;
        print("midAngle=" + Math.toDegrees(midAngle));
        print("left enemy is " + matched1.getName() + " right enemy is " + matched2.getName());
        print("Start new Track,turn angle=" + Math.toDegrees(needTurnAngle) + " Added angle=" + Math.toDegrees(addedAngle));
        print("MaxIntervalAngle=" + Math.toDegrees(MaxIntervalAngle));
    }

    public void onScannedRobot(ScannedRobotEvent e) {
        if (knownEnemyAmount < robot.getOthers()) knownEnemyAmount++;
        tracked(e.getName());
        trackedTime = robot.getTime();
    }

    /**
     * Removing the dead robot keeps it from holding the current sweep open.
     */
    public void onRobotDeath(RobotDeathEvent e) {
        tracked(e.getName());
        print(e.getName() + " dead!");
    }

    public void print(String m) {
        if (debug) robot.out.println(robot.getTime() + "  :" + m);
    }

    public Radar(InfoBoard board) {
        super(board);
        trackingEnemys = board.getEnemys();
        knownEnemyAmount = 0;
        print("lose time=" + loseTimes);
    }
}
