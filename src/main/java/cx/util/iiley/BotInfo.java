/*
 * Holds the latest known state of one scanned robot, with prior and next links and a number so
 * that instances can form a doubly linked list. update() combines a ScannedRobotEvent with the
 * observer's heading and position to get an absolute direction and map position, and records each
 * change since the previous update before overwriting the old value. Both clone methods copy every
 * field except firedPower; the links are copied as references.
 */
package cx.util.iiley;

import robocode.AdvancedRobot;
import robocode.ScannedRobotEvent;

public class BotInfo {
    public int num;
    /**
     * These links are set only by the constructors, clone or callers; nothing here keeps them
     * consistent.
     */
    public BotInfo next, prior;
    public double x;
    public double y;
    public double headingRadians;
    public double distance;
    public double bearingRadians;
    public double velocity;
    /**
     * velocityChange and energyChange hold the difference from the previous update, taken before
     * the field is overwritten.
     */
    public double velocityChange;
    public double dirRadians;
    public double energy;
    public double energyChange;
    public long time;
    /**
     * moveStance is the straight-line distance between the last two computed positions, and
     * leftTurn is always rightTurn negated.
     */
    public double moveStance;
    public double leftTurn;
    public double rightTurn;
    /**
     * Number of ticks between the last two updates.
     */
    public double timelasts;
    public double firedPower;

    public void update(ScannedRobotEvent e, AdvancedRobot robot) {
        update(e, robot.getHeadingRadians()
                , robot.getX(), robot.getY());
    }

    public void update(ScannedRobotEvent e,
                       double robotHeadingRadians,
                       double robotX,
                       double robotY) {
        // A repeat event in the same tick is ignored, which keeps it from resetting the change
        // values and timelasts to zero.
        if (e.getTime() == time) return;
        double lastTime = time, lastX = x, lastY = y;
        double lastHeadingRadians;
        lastHeadingRadians = headingRadians;
        headingRadians = e.getHeadingRadians();

        distance = e.getDistance();
        bearingRadians = e.getBearingRadians();

        velocityChange = e.getVelocity() - velocity;
        velocity = e.getVelocity();
        energyChange = e.getEnergy() - energy;
        energy = e.getEnergy();

        time = e.getTime();
        dirRadians = Util.standardBotAngle(bearingRadians + robotHeadingRadians);

        // Robocode measures directions clockwise from north, so x uses sine and y uses cosine: at
        // direction PI/2 and distance 100 from (50, 50) the enemy is at (150, 50).
        x = robotX + (distance * Math.sin(Util.standardAngle(dirRadians)));
        y = robotY + (distance * Math.cos(Util.standardAngle(dirRadians)));
        // Time and position start at 0, so on the first update timelasts is the whole elapsed time
        // and moveStance is measured from (0, 0).
        timelasts = time - lastTime;
        double tempTurn = Util.clockwiseAngle(headingRadians, lastHeadingRadians);
        rightTurn = tempTurn;
        leftTurn = 0 - tempTurn;
        moveStance = Util.distance(x, y, lastX, lastY);
    }

    /**
     * Overwrites newBI's fields and returns it, so callers can reuse an object; newBI keeps its
     * own firedPower.
     */
    public BotInfo clone(BotInfo newBI) {
        newBI.num = this.num;
        newBI.next = this.next;
        newBI.prior = this.prior;
        newBI.x = this.x;
        newBI.y = this.y;
        newBI.headingRadians = this.headingRadians;
        newBI.distance = this.distance;
        newBI.bearingRadians = this.bearingRadians;
        newBI.velocity = this.velocity;
        newBI.velocityChange = this.velocityChange;
        newBI.dirRadians = this.dirRadians;
        newBI.energy = this.energy;
        newBI.energyChange = this.energyChange;
        newBI.time = this.time;
        newBI.moveStance = this.moveStance;
        newBI.leftTurn = this.leftTurn;
        newBI.rightTurn = this.rightTurn;
        newBI.timelasts = this.timelasts;
        return newBI;
    }

    public Object clone() {
        BotInfo newBI = new BotInfo();
        newBI.num = this.num;
        newBI.next = this.next;
        newBI.prior = this.prior;
        newBI.x = this.x;
        newBI.y = this.y;
        newBI.headingRadians = this.headingRadians;
        newBI.distance = this.distance;
        newBI.bearingRadians = this.bearingRadians;
        newBI.velocity = this.velocity;
        newBI.velocityChange = this.velocityChange;
        newBI.dirRadians = this.dirRadians;
        newBI.energy = this.energy;
        newBI.energyChange = this.energyChange;
        newBI.time = this.time;
        newBI.moveStance = this.moveStance;
        newBI.leftTurn = this.leftTurn;
        newBI.rightTurn = this.rightTurn;
        newBI.timelasts = this.timelasts;
        return newBI;
    }

    private void initFields() {
        x = 0;
        y = 0;
        headingRadians = 0.0;
        distance = 40.0;
        bearingRadians = 0.0;
        velocity = 0.0;
        velocityChange = 0.0;
        dirRadians = 0.0;
        // Energy starts at Robocode's full 100, so the first energyChange is the drop from a full
        // start.
        energy = 100.0;
        energyChange = 0.0;
        time = 0;
        moveStance = 0;
        leftTurn = 0;
        rightTurn = 0;
        timelasts = 0;
        firedPower = 0;
    }

    public BotInfo() {
        initFields();
        prior = null;
        next = null;
        num = 0;
    }

    public BotInfo(int num) {
        initFields();
        prior = null;
        next = null;
        this.num = num;
    }

    public BotInfo(BotInfo prior, BotInfo next) {
        initFields();
        this.prior = prior;
        this.next = next;
        this.num = 0;
    }

    public BotInfo(BotInfo prior, BotInfo next, int num) {
        initFields();
        this.prior = prior;
        this.next = next;
        this.num = num;
    }
}
