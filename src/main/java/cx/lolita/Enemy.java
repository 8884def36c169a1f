/*
 * Tracks one opposing robot across scans and turns what it sees into aiming and dodging data. Each
 * scan, update() moves the current snapshot into lastBotInfo and reads a drop in enemy energy as a
 * shot, but only if the drop is a legal bullet power and the enemy's gun has cooled. doEnemy()
 * then runs three steps in order: doStatist feeds the per-power Statist tables, doWave appends a
 * MultiWave for pattern matching, and updateState creates an EnemyWave aimed at our robot. Aiming
 * reads either the Statist tables (getStatistShootInfo) or the wave history (getPMShootWave), and
 * movement reads getBulletGravity over the live enemy waves. EnemyWaves are registered as custom
 * events and rate the shared myProbability bins as they pass us; the Statist tables are saved and
 * loaded per enemy name as gzip-compressed serialized arrays.
 */
package cx.lolita;

import cx.util.iiley.BotInfo;
import cx.util.iiley.MultiWave;
import cx.util.iiley.ShootInfo;
import cx.util.iiley.Statist;
import cx.util.iiley.Util;

import java.awt.geom.Point2D;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import robocode.AdvancedRobot;
import robocode.Condition;
import robocode.HitByBulletEvent;
import robocode.RobocodeFileOutputStream;
import robocode.ScannedRobotEvent;

/**
 *记录并分析敌人的行为
 */
public class Enemy implements Comparable {
    /**
     * Sizes of the dimensions of myProbability: movement state, distance, lateral speed and
     * bearing bins. laevDivisionNum also serves as the divisor for lateral speed, so a speed of 8
     * gives index 8/3 = 2, which still fits its 3 bins.
     */
    private static final int moveTimeLessDivisionNum = 6;
    private static final int distanceDivisionNum = 7;
    private static final int laevDivisionNum = 3;
    private static final int angleDivisionNum = 36;
    /**
     * Per-tick distance increments read by countMoveDistance, starting at an offset chosen from
     * the first velocity; past the end of the table each tick adds 8.
     */
    private static double[] moveVA =
            {
                    -6,
                    -4,
                    -2,
                    0,
                    1,
                    2,
                    3,
                    4,
                    5,
                    6,
                    7
            };

    private String name;//名字
    private AdvancedRobot robot;
    private AdvancedOperator operator;
    private ArrayList waves;
    /**
     * Points at statists[statistPowerDivisionNum - 1], the table built for power 3.0.
     */
    public Statist statist;
    /**
     * One Statist per power bucket of width 3 / statistPowerDivisionNum, indexed through
     * getStatistPowerIndex.
     */
    private Statist[] statists;//历史数据
    private int statistPowerDivisionNum;
    private BotInfo botInfo;//当前扫描数据
    private BotInfo lastBotInfo;//上一次扫描数据

    //对敌波
    private double firePower, averageMatchedValue;
    private int maxWaveAmount;

    /**
     * Earliest tick at which an energy drop is accepted as a new enemy shot.
     */
    private long nextFireTime;
    private double firedPower;
    private double targetDirection;
    private boolean alive;
    protected boolean debug;//是否输出调试信息

    private boolean isLoadDataSuccessful;
    /**
     * Segment value handed to the Statist tables, computed in doStatist from lateral speed and
     * acceleration.
     */
    private double laevIndex;

    public void update(ScannedRobotEvent e) {

        //更新botInfo
        lastBotInfo = botInfo.clone(lastBotInfo);//克隆
        botInfo.update(e, robot);//更新

        // An energy drop counts as a shot, so a loss of 2.0 gives firedPower 2.0.
        firedPower = 0.0 - getEnergyChange();
        if (firedPower >= 0.1 && firedPower <= 3 &&
                getTime() >= nextFireTime) {
            // The cooldown is (1 + power / 5) divided by the cooling rate, so power 2.0 with a
            // rate of 0.1 blocks the next shot for about 14 ticks.
            nextFireTime = getTime() + (long) Math.ceil((1.0 + firedPower / 5) / robot.getGunCoolingRate());
            // Kept across ticks, so updateState can size waves and distance bins even on ticks
            // with no detected shot.
            lastEnemyBulletPower = firedPower;
        }else{
            // Reset so that firedPower() reports a shot only on the tick it was detected.
            firedPower = 0.0;
        }
    }

    private double myDirection;
    private double myLastV;
    private double[][][][] myProbability;
    private LinkedList enemyWaves;
    private Point2D.Double myPos;
    private double lastEnemyBulletPower;

    /**
     * Sets myPos before anything else, because updateState, the EnemyWave tests and
     * getBulletGravity all measure from it; the data read here comes from the latest update(e).
     */
    public void doEnemy() {

        myPos = new Point2D.Double(robot.getX(), robot.getY());
        doStatist();
        doWave();
        updateState();
    }

    /**
     * 更新内部状态
     */
    private final void updateState() {
        // Bearing from the enemy to our robot, the reverse of our bearing to the enemy.
        double myAbsBearing = Util.standardAngle(getDirRadians() + Math.PI);
        double mv, mlaev;
        // mlaev is our velocity across the enemy's line of sight; when it is zero, myDirection
        // keeps its previous sign.
        if ((mlaev = (mv = robot.getVelocity()) *
                Math.sin(robot.getHeadingRadians() - myAbsBearing)) > 0) {
            myDirection = 1;
        } else if (mlaev < 0) {
            myDirection = -1;
        }

        // Lateral speeds 0–2.99 map to 0, 3–5.99 to 1 and 6–8 to 2.
        int mlaevI = (int) (Math.abs(mlaev) / laevDivisionNum);
        // Rounded change in speed: 0 means accelerating, 1 steady and 2 decelerating.
        double macc = Math.round(Math.abs(mv) - Math.abs(myLastV));
        myLastV = mv;
        int mmoveTI;
        if (macc > 0) mmoveTI = 0;
        else if (macc < 0) {
            mmoveTI = 2;
        } else {
            mmoveTI = 1;
        }
        // If a point 80 ahead along our heading (behind us when reversing) gets a negative
        // distanceToWall, the index gains 3, which gives the range 0..5 of
        // moveTimeLessDivisionNum.
        if (operator.distanceToWall(Util.nextPoint(myPos, robot.getHeadingRadians(),
                (mv > 0 ? 80 : -80))) < 0) {
            mmoveTI += 3;
        }
        int myDI;
        // Bins are nine ticks of bullet travel wide, counted from 200; with a bullet speed of 14
        // the width is 126, so distance 500 gives 300 / 126 = bin 2. The result is then clamped to
        // 0..6.
        if ((myDI = (int) ((getDistance() - 200) / (Util.bulletVelocity(lastEnemyBulletPower) * 9))) < 0) {
            myDI = 0;
        }


        if (myDI >= distanceDivisionNum) {
            myDI = distanceDivisionNum - 1;
        }

        boolean isFired = false;
        //是否瞄准自己
        if (isTargetingMe() && firedPower() > 0) {
            isFired = true;
        }

        // The wave starts at the enemy's previous scan position and uses the last detected power.
        EnemyWave ew = new EnemyWave(this, isFired, getLastPos(), lastEnemyBulletPower,
                mlaevI, mmoveTI, myDI, myDirection, myAbsBearing);
        addEnemyWave(ew);

    }

    /**
     * 判断是否瞄准自己
     */
    public boolean isTargetingMe() {

        // Finds the distance from this enemy to its nearest other live enemy. Entries within 35
        // are skipped, which excludes this enemy itself if it is listed.
        double minDistance = 10000000;
        double testDistance = 0.0;

        Enemy[] es = operator.getInfoBoard().getAliveEnemys();
        for (int i = 0; i < es.length; i++) {
            testDistance = es[i].getLastPos().distance(getLastPos());
            if (testDistance < minDistance && testDistance > 35) {
                minDistance = testDistance;
            }
        }

        boolean targetingMe = false;
        // Example: if the nearest other enemy is 300 away and we are 400 away, then 400 < 428 and
        // the enemy counts as targeting us. With no other enemy, minDistance stays huge and the
        // result is true.
        if (getLastDistance() < minDistance + 128) {
            targetingMe = true;
        }

        return targetingMe;
    }

    /**
     * 预瞄统计
     */
    private final void doStatist() {

        long time = robot.getTime();
        for (int i = 0; i < statists.length; i++) {
            // Each tick, every table gets the enemy's current position and time.
            statists[i].test(getX(), getY(), time);
        }

        double ev = getVelocity();
        // The angle between the enemy heading and our bearing to it gives laev, the enemy's
        // lateral velocity; at zero, targetDirection keeps its last sign.
        double HLD = getHeadingRadians() - getDirRadians();

        double laev = ev * Math.sin(HLD);
        if (laev > 0) {
            targetDirection = 1;
        } else if (laev < 0) {
            targetDirection = -1;
        }

        // Depends on lastBotInfo holding the previous scan, as set in update().
        double acc = Math.round(Math.abs(getVelocity()) - Math.abs(lastBotInfo.velocity));

        // |laev| from 0 to 8 maps to about 0.27–2.93, and then 3 is added when accelerating or 6
        // when decelerating. So |laev| 4 while decelerating gives 1.6 + 6 = 7.6, and the three
        // motion states fall in separate bands.
        laevIndex = (Math.abs(laev) + 0.8) / 3;
        if (acc > 0) {
            laevIndex += 3;
        } else if (acc < 0) {
            laevIndex += 6;
        }

        double robotx = robot.getX();
        double roboty = robot.getY();

        // A sample goes into every power table on each tick our gun fires.
        if (operator.isFired()) {
            for (int i = 0; i < statists.length; i++) {
                statists[i].onFire(
                        robotx,
                        roboty,
                        time,
                        getDirRadians(),
                        targetDirection,
                        getDistance(),
                        laevIndex);

            }
        }

        //没有历史数据时，单挑前几回合每帧都记录
        if (isLoadDataSuccessful == false && robot.getRoundNum() < 10) {
            // In one-on-one rounds before round 10 without saved data, every tick is also
            // recorded, on top of the sample from a tick when we fire.
            if (robot.getOthers() == 1) {
                for (int i = 0; i < statists.length; i++) {
                    statists[i].onFire(
                            robotx,
                            roboty,
                            time,
                            getDirRadians(),
                            targetDirection,
                            getDistance(),
                            laevIndex);
                }
            } else return;
        }

    }

    /**
     * Bucket width is 3 / 15 = 0.2: power 3 gives 15 - 1 = 14, and power 0.1 gives round(0.5) - 1
     * = 0. The result is clamped to 0..14.
     */
    public int getStatistPowerIndex(double power) {
        int index = (int) Math.round(power / ((double) 3 / statistPowerDivisionNum)) - 1;
        return Util.maxmin(statistPowerDivisionNum - 1, 0, index);
    }

    /**
     * Inverse of getStatistPowerIndex: index 0 gives 0.2 and index 14 gives 3.0, clamped to
     * 0.1..3.
     */
    public double getStatistPower(int index) {
        double power = (index + 1) * ((double) 3 / statistPowerDivisionNum);
        return Util.maxmin(3, 0.1, power);
    }


    private final void doWave() {

        // Drops the oldest waves so the history holds at most maxWaveAmount (3500) entries.
        while (waves.size() > maxWaveAmount) {
            waves.remove(0);
        }

        int wavesSize = waves.size();
        // Re-tests at most 198 recent waves against the enemy's new position, skipping the newest
        // one, which was added on the previous tick.
        for (int i = wavesSize - 2; i >= 0 && i > wavesSize - 200; i--) {
            MultiWave wave = (MultiWave) waves.get(i);
            wave.test(getX(), getY(), getTime());
        }

        // Records our position, whether we fired, the time, the bearing and distance, the enemy's
        // lateral velocity, and distanceToCenter / 75.
        MultiWave newwave = new MultiWave(robot.getX(), robot.getY(),
                operator.isFired(), robot.getTime(), getDirRadians(),
                getDistance(),
                getVelocity() * Math.sin(getHeadingRadians() - getDirRadians()),
                operator.distanceToCenter(getX(), getY()) / 75);
        waves.add(newwave);
    }

    /**
     * @return 敌人所开的子弹的power.
     */
    public double firedPower() {
        return firedPower;
    }

    public ShootInfo getStatistShootInfo() {
        return getStatistShootInfo(analysePower());
    }

    public ShootInfo getStatistShootInfo(double power) {

        Statist st = statists[getStatistPowerIndex(power)];

        // Copied because the loop below writes -1 into bins it rejects, and the Statist's own
        // array must stay unchanged.
        float[] prob = st.getProbability(targetDirection, getDistance(), laevIndex);
        float[] probability = new float[prob.length];
        System.arraycopy(prob, 0, probability, 0, probability.length);

        Point2D.Double robotPos = new Point2D.Double(robot.getX(), robot.getY());

        double preDiffAngle = 0.0;
        // Makes up to 10 attempts. Each picks the highest bin (ties keep the middle start index),
        // then rescales the table's angle to the requested power by the ratio of bullet speeds.
        // For example, a table at power 3 (speed 11) fired at power 2 (speed 14) scales the sine
        // by 11/14. A bin whose target point lies within 10 of a wall is rejected; if all 10
        // attempts are rejected, power becomes 0.
        for (int i = 0; i < 10; i++) {
            int mphaIndex = probability.length / 2;
            for (int j = 0; j < probability.length; j++)
                if (probability[j] > probability[mphaIndex])
                    mphaIndex = j;
            preDiffAngle = Math.asin(Math.sin(st.getAngle(targetDirection, mphaIndex)) *
                    ((20 - st.getPower() * 3) / (20 - power * 3)));

            if (operator.distanceToWall(Util.nextPoint(robotPos,
                    getDirRadians() + preDiffAngle, getDistance())) > 10) break;

            probability[mphaIndex] = -1;

            if (i == 9) {
                power = 0;//放弃开火
            }
        }

        // An enemy with no energy is aimed at head-on.
        if (getEnergy() == 0) {
            preDiffAngle = 0;
        }

        return new ShootInfo(preDiffAngle, power, -1);
    }

    public MultiWave getStatistShootWave() {

        MultiWave result = new MultiWave();
        // Fills willHitDiffAngles with evenly spaced powers: with 15 slots these run 0.2, 0.4, …
        // 3.0.
        for (int i = 0; i < result.willHitDiffAngles.length; i++) {
            //i越大power越大，范围限制在0.1到3之间
            double power = (i + 1) * ((double) 3 / result.willHitDiffAngles.length);
            power = Util.maxmin(3, 0.1, power);
            result.willHitDiffAngles[i] = getStatistShootInfo(power).angle;
        }
        return result;
    }

    public ShootInfo getPMShootInfo() {
        return getPMShootInfo(analysePower());
    }

    public ShootInfo getPMShootInfo(double power) {
        ShootInfo shootInfo = new ShootInfo(0, power, 0);

        getPMShootWave(shootInfo);
        return shootInfo;
    }

    public MultiWave getPMShootWave() {
        // Matches at full power 3.
        return getPMShootWave(new ShootInfo(0, 3, 0));
    }

    public MultiWave getPMShootWave(ShootInfo shootInfo) {
        // Index of the newest wave, which is the pattern being matched; the loop starts at 73 so
        // that i - 70 is never negative.
        int wavesSize = waves.size() - 1;
        double absBearing = getDirRadians();

        double direction = 1;

        double myX = robot.getX();
        double myY = robot.getY();

        MultiWave matchedWave = null;

        double matchValue = 100000;
        for (int i = 73; i < wavesSize; i++) {
            MultiWave wave = (MultiWave) waves.get(i);
            // Only waves whose state is Hit are candidates.
            if (wave.state != MultiWave.Hit) {
                continue;
            }

            double comVal, comValD;
            comVal = comValD = wave.isFired;
            double div = 0;
            int j = 0;
            //越早的历史波权重越小
            do {
                // Compares the newest wave and the candidate at 11 offsets (j = 0, 7 … 70), with
                // weights 1, 1/3, 1/7 … 1/2047, so older steps count less.
                div = div * 2 + 1;
                comVal += MultiWave.getComVal(waves.get(wavesSize - j), waves.get(i - j)) / div;
                // comValD scores the mirrored match. If it is lower, it wins and the predicted
                // angle is flipped with dir = -1.
                comValD += MultiWave.getComValD(waves.get(wavesSize - j), waves.get(i - j)) / div;
                j += 7;
            } while (j < 71);

            double dir = 1;
            if (comValD < comVal) {
                comVal = comValD;
                dir = -1;
            }

            // `<=` lets a later candidate replace an equal score. A match is kept only if the
            // predicted enemy point lies more than 18 from a wall.
            if (comVal <= matchValue) {
                double futureBearing = absBearing + wave.getWillHitDiffAngle(shootInfo.power) * dir;
                double ex = myX + Math.sin(futureBearing) * wave.getWillHitDistance(shootInfo.power);
                double ey = myY + Math.cos(futureBearing) * wave.getWillHitDistance(shootInfo.power);

                if (operator.distanceToWall(ex, ey) > 18) {
                    matchValue = comVal;
                    matchedWave = wave;
                    direction = dir;
                }
            }
        }

        // Halving average: with an old value of 10 and a match of 4 it becomes 7. With no match it
        // absorbs 100000.
        averageMatchedValue = (averageMatchedValue + matchValue) / 2;
        shootInfo.value = matchValue;
        if (matchedWave != null) {
            MultiWave result = matchedWave.resultWave(direction);
            if (getEnergy() == 0) result.setDeath();
            shootInfo.angle = result.getWillHitDiffAngle(shootInfo.power);
            return result;
        }else {
            // With no match, shootInfo.angle stays at the value the caller passed in, and a
            // death-marked empty wave is returned.
            MultiWave result = new MultiWave();
            result.setDeath();
            return result;
        }
    }

    public void save(float[][][] powerRatios) {

        // Each power table contributes its compressed array, written as one object.
        long[][][][] statistDatas = new long[statists.length][][][];
        for (int i = 0; i < statists.length; i++)
            statistDatas[i] = statists[i].getCompressedProbability();

        // try-with-resources closes both streams; an IOException is printed rather than thrown.
        try (RobocodeFileOutputStream file = new RobocodeFileOutputStream(Util.getStatistFile(getName(), robot, true));
             ObjectOutputStream out = new ObjectOutputStream(
                    new GZIPOutputStream(file))) {

            out.writeObject(statistDatas);

        } catch (IOException ex) {
            robot.out.println("error when save file : " + ex.getMessage());
        }
    }

    public boolean load() {
        try (FileInputStream file = new FileInputStream(Util.getStatistFile(getName(), robot, false));
             ObjectInputStream in = new ObjectInputStream(
                    new GZIPInputStream(file))) {

            long[][][][] statistDatas = (long[][][][]) in.readObject();

            // A file with a different bucket count is rejected and the tables stay untouched; any
            // exception, such as a missing file, also returns false.
            if (statistDatas.length != statistPowerDivisionNum) return false;

            for (int i = 0; i < statistDatas.length; i++)
                statists[i].setCompressedProbability(statistDatas[i], getStatistPower(i), robot, false);

            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getAverageMatchedValue() {
        return averageMatchedValue;
    }

    public boolean isAlive() {
        return alive;
    }

    public void setAlive(boolean al) {
        alive = al;
        // Marking an enemy alive resets it through init(); marking it dead changes only the flag.
        if (al) {
            init();
        }
    }

    /**
     * 初始化开火计时、子弹波及统计数据
     */
    public void init() {
        // Shots are accepted only from tick 30, since update() compares this against the scan
        // time.
        nextFireTime = 30;
        enemyWaves.clear();
        for (int i = 0; i < statists.length; i++) {
            statists[i].clear();
        }
        // Sets the centre bin of every segment to 1; the other bins keep their values, so dodging
        // data carries over between rounds.
        for (int li = 0; li < laevDivisionNum; li++) {
            for (int mi = 0; mi < moveTimeLessDivisionNum; mi++) {
                for (int di = 0; di < distanceDivisionNum; di++) {
                    myProbability[li][mi][di][angleDivisionNum / 2] = 1;
                }
            }
        }
    }

    public Point2D.Double getPos() {
        // Returns a new Point2D each call, so callers may modify it.
        return new Point2D.Double(botInfo.x, botInfo.y);
    }

    public double getX() {
        return botInfo.x;
    }

    public double getY() {
        return botInfo.y;
    }

    public double getVelocityChange() {
        return botInfo.velocityChange;
    }

    public double getVelocity() {
        return botInfo.velocity;
    }

    public double getDirRadians() {
        return botInfo.dirRadians;
    }

    public double getDir() {
        return Math.toDegrees(botInfo.dirRadians);
    }

    public void setEnergy(double energy) {
        botInfo.energy = energy;
    }

    public double getEnergy() {
        return botInfo.energy;
    }

    public double getEnergyChange() {
        return botInfo.energyChange;
    }

    public double getHeadingRadians() {
        return botInfo.headingRadians;
    }

    public double getBearingRadians() {
        return botInfo.bearingRadians;
    }

    public double getDistance() {
        return botInfo.distance;
    }

    public long getTime() {
        return botInfo.time;
    }

    public double getTimelasts() {
        return botInfo.timelasts;
    }

    public double getMoveDistance() {
        return botInfo.moveStance;
    }

    public double getLeftTurn() {
        return botInfo.leftTurn;
    }

    public Point2D.Double getLastPos() {
        return new Point2D.Double(lastBotInfo.x, lastBotInfo.y);
    }

    public double getLastX() {
        return lastBotInfo.x;
    }

    public double getLastY() {
        return lastBotInfo.y;
    }

    public double getLastHeadingRadians() {
        return lastBotInfo.headingRadians;
    }

    public double getLastVelocity() {
        return lastBotInfo.velocity;
    }

    public double getLastDistance() {
        return lastBotInfo.distance;
    }

    public double getLastDirRadians() {
        return lastBotInfo.dirRadians;
    }

    public long getLastTime() {
        return lastBotInfo.time;
    }

    public double analysePower() {

        // Non-melee battles use the one-on-one rule and melee with more than one opponent uses the
        // melee rule; anything else returns 0.
        if (!operator.isMeleeBattle()) {
            return analyse1v1Power();
        } else if (robot.getOthers() > 1) {
            return analyseMeleePower();
        }
        return 0.0;
    }

    public double analyse1v1Power() {

        double ee = getEnergy();
        double me = robot.getEnergy() - 0.1;
        double killPower;
        // Power needed to drain the enemy's energy: energy 16 gives 1 + 12/6 = 3, energy 10 gives
        // 2 and energy 2 gives 0.5, then clamped to 0.1..3.
        if (ee > 4) {
            killPower = 1.0 + (ee - 4) / 6;
        } else {
            killPower = ee / 4;
        }

        killPower = Util.maxmin(3, 0.1, killPower);// imp 修改警惕

        // When our own energy is low, only a fifth of it is risked: energy 2.1 gives me 2.0 and
        // then 0.4.
        if (me < 2.6) {
            me = Math.max(0.1, me / 5);
        }
        // Under 150 distance, up to our energy - 0.1 is allowed, capped at 3.
        if (getDistance() < 150) {
            me = Math.min(robot.getEnergy() - 0.1, 3);
        }

        return Math.min(killPower, Math.max(me, 0.1));
    }

    public double analyseMeleePower() {

        double dist = getDistance();
        double ee = getEnergy();
        double me = robot.getEnergy();
        double firePower;
        if (ee > 4) {
            firePower = 1.0 + (ee - 4) / 6;
        } else {
            firePower = ee / 4;
        }

        // The energy-based power is capped at 3, then scaled down with distance: at 400 with 100
        // energy, 70/400 × 12 = 2.1.
        firePower = Math.min(firePower + 0.000001, 3);
        firePower = Math.min(firePower, (70 / dist) * Math.min(12, me));
        // Fires only if the shot leaves more than 3 energy, or leaves us above the enemy's energy
        // minus 0.01; otherwise returns 0.
        if (me - firePower > 3 || me - firePower > ee - 0.01) {
            return firePower;
        }

        return 0;
    }

    public int compareTo(Object ene) {
        Enemy en = (Enemy) ene;
        // Orders enemies by absolute bearing: the difference in degrees, rounded.
        double disDir = Math.round((getDirRadians() - en.getDirRadians()) / Math.PI * 180.0);
        return (int) (disDir);
    }

    public void print(String m) {
        if (debug) {
            robot.out.println(m);
        }
    }

    public static double maxEscapAngle(double power) {
        // Half-width of the bearing range a bot moving at 8 can reach before the bullet arrives:
        // asin(8 / bullet speed), so speed 11 gives about 0.81 rad.
        return Math.asin(8.0 / Util.bulletVelocity(power));
    }

    private final void addEnemyWave(EnemyWave ew) {
        // Registering the wave as a custom event makes Robocode call its test() every tick.
        // removeEnemyWave undoes both the list entry and the registration.
        enemyWaves.add(ew);
        robot.addCustomEvent(ew);
    }

    private final void removeEnemyWave(EnemyWave ew) {
        enemyWaves.remove(ew);
        robot.removeCustomEvent(ew);
    }

    public LinkedList getEnemyWaves() {
        return enemyWaves;
    }

    public void onHitByBullet(HitByBulletEvent e) {
        // The hit returns 3 × power of energy to the enemy, so its stored energy is raised to
        // match.
        setEnergy(getEnergy() + e.getBullet().getPower() * 3);
        Iterator itar = enemyWaves.iterator();
        EnemyWave hitedWave = null;
        double minDistance = 1000000;
        while (itar.hasNext()) {
            EnemyWave ew = (EnemyWave) itar.next();
            // The gap between how far each wave's bullet has flown and our distance from the
            // wave's origin. The wave with power within 0.2 of the hit and the smallest gap is
            // rated with rate(true).
            double dist = Math.abs(Util.bulletVelocity(ew.fpower) * (robot.getTime() - ew.startTime) -
                    myPos.distance(ew.startPoint));
            if (Math.abs(e.getPower() - ew.fpower) < 0.2 && dist < minDistance) {
                hitedWave = ew;
                minDistance = dist;
            }
        }
        if (hitedWave != null) {
            hitedWave.rate(true);
        }
    }

    private final double countMoveDistance(double firstV, double maxD, double moveT) {

        // Shifts the starting velocity by 2 when it is negative and by 1 otherwise, then turns it
        // into a start index in moveVA.
        if (firstV < 0) {
            firstV += distanceDivisionNum - 5;
        } else {
            firstV += 1;
        }
        double moveD = 0;
        int startIndex;
        if (firstV < 0) {
            startIndex = (int) Math.round((firstV + 6) / 2);
        } else {
            startIndex = (int) Math.round(firstV) + 3;
        }
        // Example: firstV 0 becomes 1, so the start index is 4; for three ticks this adds 1 + 2 +
        // 3 = 6. Within 12, 6 and 2 of maxD the step shrinks to 6, then 4, and then the result is
        // snapped to maxD.
        for (int i = startIndex; i < moveT + startIndex; i++) {
            if (moveD >= maxD - 2) {
                moveD = maxD;
                return moveD;
            } else if (moveD >= maxD - 6) {
                moveD += 4;
            } else if (moveD >= maxD - 12) {
                moveD += 6;
            } else if (i < moveVA.length) {
                moveD += moveVA[i];
            } else {
                moveD += 8;
            }
        }
        return Math.min(moveD, maxD);
    }

    public double getBulletGravity(Point2D.Double nextP, double firstVelocity, double moveDistance) {
        Iterator itar = getEnemyWaves().iterator();
        long time = robot.getTime();
        double testGravity = 0;
        while (itar.hasNext()) {
            EnemyWave ew = (EnemyWave) itar.next();
            double bulletV = Util.bulletVelocity(ew.fpower);
            double movedDist = bulletV * (time - ew.startTime);
            double dist = myPos.distance(ew.startPoint) - movedDist;
            // Only fired waves whose front is between 0 and 450 short of us are counted.
            if (dist < 0 || dist > 450) {
                continue;
            } else if (!ew.isFired) {
                continue;
            }

            // Our distance divided by (bullet speed + 8) is a starting guess, since the gap can
            // close no faster than that. The loop then advances tick by tick until the bullet
            // comes within 10 of the moved point, and getGravity is read there.
            double startCountTime = dist / (bulletV + 8);
            double bulletTestMoveDist = movedDist + startCountTime * bulletV;
            Point2D.Double midP;
            do {
                bulletTestMoveDist += bulletV;
                startCountTime++;
                midP = Util.nextPoint(myPos, Util.getAngle(nextP, myPos),
                        countMoveDistance(firstVelocity, moveDistance, startCountTime));
            } while (bulletTestMoveDist < midP.distance(ew.startPoint) - 10);

            testGravity += ew.getGravity(midP);
        }
        return testGravity;
    }

    /**
     * One possible enemy bullet aimed at us, held as a custom event so test() runs each tick.
     */
    static class EnemyWave extends Condition {

        boolean isFired;
        double fpower;
        int laevI;
        int moveTimeIndex;
        int distanceIndex;
        Point2D.Double startPoint;
        long startTime;
        double targetD;
        double originBearing;
        double avarageGravity;

        /**
         * The same array object as a row of enemy.myProbability, so ratings from any wave update
         * every wave in that segment.
         */
        double[] currentProbability;

        final Enemy enemy;

        public double getGravity(Point2D.Double pos) {

            // Maps our bearing offset from originBearing (signed by targetD) onto 36 bins across
            // ±maxEscapAngle, with bins 2·mea/35 wide; an offset of 0 lands at round(17.5) = 18.
            // Outside the range it returns 10000.
            int gIndex = (int) Math.round((Util.standardAngle(Util.getAngle(pos, startPoint) - originBearing) * targetD +
                    maxEscapAngle(fpower)) / ((maxEscapAngle(fpower) * 2) / (angleDivisionNum - 1)));

            if (gIndex < 0 || gIndex >= angleDivisionNum) {
                return 10000;
            }

            double gar = currentProbability[gIndex];

            // Adds bins 1 to 5 away on each side with weight 1/(i+1), mirroring to the other side
            // at an edge.
            for (int i = 1; i < 6; i++) {
                double left, right;
                if (gIndex + i < angleDivisionNum) {
                    left = currentProbability[gIndex + i];
                } else {
                    left = currentProbability[gIndex - i];
                }
                if (gIndex - i >= 0) {
                    right = currentProbability[gIndex - i];
                } else {
                    right = currentProbability[gIndex + i];
                }
                gar += left / (i + 1) + right / (i + 1);
            }

            return gar;
        }

        public void rate() {

            int hitAngleIndex = (int) Math.round((Util.standardAngle(Util.getAngle(enemy.myPos, startPoint) - originBearing) * targetD +
                    maxEscapAngle(fpower)) / ((maxEscapAngle(fpower) * 2) / (angleDivisionNum - 1)));

            if (hitAngleIndex < 0 || hitAngleIndex >= angleDivisionNum) {
                return;
            }

            double maxP = 0;
            for (int i = 0; i < currentProbability.length; i++) {
                if (currentProbability[i] > maxP) {
                    maxP = currentProbability[i];
                }
            }

            // Decays all bins by 0.99 only when one exceeds 1, which keeps values near 1; then
            // +0.01 goes to the hit bin and +0.006 to each neighbour.
            if (maxP > 1) {
                for (int i = 0; i < currentProbability.length; i++) {
                    currentProbability[i] *= 0.99;
                }
            }


            currentProbability[hitAngleIndex] += 0.01;
            if (hitAngleIndex + 1 < angleDivisionNum)
                currentProbability[hitAngleIndex + 1] += 0.006;
            if (hitAngleIndex - 1 >= 0)
                currentProbability[hitAngleIndex - 1] += 0.006;
        }

        public void rate(boolean setmax) {
            int hitAngleIndex = (int) Math.round((Util.standardAngle(Util.getAngle(enemy.myPos, startPoint) - originBearing) * targetD +
                    maxEscapAngle(fpower)) / ((maxEscapAngle(fpower) * 2) / (angleDivisionNum - 1)));

            if (hitAngleIndex < 0 || hitAngleIndex >= angleDivisionNum) {
                return;
            }

            double maxP = 0;
            for (int i = 0; i < currentProbability.length; i++) {
                // Always decays, then sets the hit bin just above the maximum and its neighbours
                // equal to the maximum.
                currentProbability[i] *= 0.99;
                if (currentProbability[i] > maxP) {
                    maxP = currentProbability[i];
                }
            }

            currentProbability[hitAngleIndex] = maxP + 0.01;
            if (hitAngleIndex + 1 < angleDivisionNum)
                currentProbability[hitAngleIndex + 1] = maxP;
            if (hitAngleIndex - 1 >= 0)
                currentProbability[hitAngleIndex - 1] = maxP;
        }

        public boolean test() {
            // A start time in the future (the clock has restarted) removes the wave.
            if (enemy.robot.getTime() < startTime) {
                enemy.removeEnemyWave(this);
                return false;
            }
            double bulletV = Util.bulletVelocity(fpower);
            // Bullet travel minus our distance from the origin. Within ±18 the wave is passing us,
            // so it is rated and removed; beyond +18 it is removed without rating. Returning false
            // means the event never fires, so test() serves only as a per-tick hook.
            double hitDistance = bulletV * (enemy.robot.getTime() - startTime) - enemy.myPos.distance(startPoint);
            if (Math.abs(hitDistance) < 18) {
                rate();
                enemy.removeEnemyWave(this);
            } else if (hitDistance > 18) {
                enemy.removeEnemyWave(this);
            }
            return false;
        }

        EnemyWave(Enemy enemy,
                  boolean isFired,
                  Point2D.Double startPoint,
                  double fpower,
                  int laevI,
                  int moveTimeIndex,
                  int distanceIndex,
                  double targetD,
                  double originBearing) {
            this.enemy = enemy;
            this.isFired = isFired;
            this.fpower = fpower;
            this.startPoint = startPoint;
            this.laevI = laevI;
            this.moveTimeIndex = moveTimeIndex;
            if (this.moveTimeIndex > moveTimeLessDivisionNum) this.moveTimeIndex = moveTimeLessDivisionNum;
            this.distanceIndex = distanceIndex;
            this.originBearing = originBearing;
            this.targetD = targetD;
            // Selects the probability row using the constructor arguments laevI, moveTimeIndex and
            // distanceIndex; avarageGravity becomes its mean at creation.
            this.currentProbability = this.enemy.myProbability[laevI][moveTimeIndex][distanceIndex];
            for (int i = 0; i < angleDivisionNum; i++) {
                avarageGravity += this.currentProbability[i];
            }
            avarageGravity /= angleDivisionNum;
            this.startTime = this.enemy.robot.getTime();
        }
    }

    private final void initFields() {
        // Must run before the constructor builds statists, which are sized by
        // statistPowerDivisionNum.
        statistPowerDivisionNum = 15;
        firePower = 1.0;
        averageMatchedValue = 10.0;
        maxWaveAmount = 3500;
        targetDirection = 1.0;
        alive = true;
        debug = false;
        myDirection = 1.0;
        myLastV = 0.0;
        myProbability = new double[laevDivisionNum][moveTimeLessDivisionNum][distanceDivisionNum][angleDivisionNum];
        enemyWaves = new LinkedList();
    }

    /**
     * 初始化对手
     *
     * @param operator
     * @param name
     */
    public Enemy(AdvancedOperator operator, String name) {

        initFields();

        this.operator = operator;
        robot = operator.getRobot();

        botInfo = new BotInfo();
        lastBotInfo = new BotInfo();
        this.name = name;
        waves = new ArrayList(5000);

        // Fifteen tables, each built with 7, 36 and its bucket power.
        statists = new Statist[statistPowerDivisionNum];
        for (int i = 0; i < statistPowerDivisionNum; i++) {
            statists[i] = new Statist(7, 36, getStatistPower(i));
        }
        statist = statists[statistPowerDivisionNum - 1];
        // Runs after statists exist, because load fills them.
        isLoadDataSuccessful = load();
        if (isLoadDataSuccessful) {
            robot.out.println("See you again," + getName() + " ,so kill you again.;] ");
        } else {
            robot.out.println("I don't know you," + getName() + ",but today is your death .:| ");
        }

        // Every bin of the dodging grid starts at 0.6.
        for (int li = 0; li < laevDivisionNum; li++) {
            for (int mi = 0; mi < moveTimeLessDivisionNum; mi++) {
                for (int di = 0; di < distanceDivisionNum; di++) {
                    myProbability[li][mi][di][angleDivisionNum / 2] = 1;
                    for (int ai = 0; ai < angleDivisionNum; ai++) {
                        myProbability[li][mi][di][ai] = 0.6;
                    }
                }
            }
        }
    }

}
