/*
 * Learns which bullet power hits best in each wall and distance bucket. On each real shot,
 * virtualFire launches one virtual bullet per power from 0.1 to 3.0 along the angle the shooting
 * wave predicts; work moves them each tick and scores each as a hit or a loss, updating
 * powerRatio. getBestRatioPower and getBestHitRatio read that table for the current buckets.
 * Subclasses supply the aim in doGun and the wave in getShootWave.
 */
package cx.lolita.gun;

import cx.lolita.Equipment;
import cx.lolita.InfoBoard;
import cx.util.iiley.MultiWave;
import cx.util.iiley.Util;

import java.util.ArrayList;
import java.util.Iterator;

import robocode.Bullet;

public abstract class VirtualGun extends Equipment {

	private static final int MaxIndex = 30;

	protected double heading;

	protected boolean debug;
	protected double firePower;
	protected ArrayList VBs;
	/**
	 * Indexed [wall][distance][power index]; a decaying score per power that the power choice
	 * reads.
	 */
	private float[][][] powerRatio;
	private double[] powers;
	private float[][][] powerUsed;    // [][][] => [wall][distance][fire power]
	private float[][][] powerHit;

	public void init() {
		VBs.clear();
	}

	public void work() {
		testVBs();
	}

	public abstract void doGun();

	public abstract MultiWave getShootWave();

	public double getHeading() {
		return heading;
	}

	public double getPower() {
		return firePower;
	}

	public Bullet fire() {
		return robot.setFireBullet(getPower());
	}

	public void virtualFire() {
		double mx = robot.getX();
		double my = robot.getY();
		long time = robot.getTime();
		int rangeI = board.getLastRangeIndex();
		int wallI = board.getLastWallIndex();

		// Thirty bullets per shot, tagged with the buckets at the moment of firing so each result
		// is scored there.
		for (int i = 0; i < powers.length; i++)
			VBs.add(new VB(mx,my, board.getTarget().getLastDirRadians()+
			getShootWave().getWillHitDiffAngle(powers[i]), powers[i], rangeI,
					wallI, time));
	}

	public double getBestRatioPower() {
		int rangeI = board.getRangeIndex();
		int wallI = board.getWallIndex();
		double bestPower = 0;
		float bestRatio = -1;
		for (int i = 0; i < powerRatio[wallI][rangeI].length; i++) {
			// With >= a tie goes to the higher power, and a starting value of -1 makes sure some
			// power is always picked.
			if (powerRatio[wallI][rangeI][i] >= bestRatio) {
				bestRatio = powerRatio[wallI][rangeI][i];
				bestPower = powers[i];
			}
		}
		return bestPower;
	}

	public double getBestHitRatio(double power) {
		int rangeI = board.getRangeIndex();
		int wallI = board.getWallIndex();
		float bestRatio = -1;
		for (int i = 0; i < powerRatio[wallI][rangeI].length; i++) {
			// Only powers at or below the limit count; a limit under 0.1 matches none and -1 is
			// returned.
			if (getPowerFromIndex(i) <= power
					&& powerRatio[wallI][rangeI][i] >= bestRatio) {
				bestRatio = powerRatio[wallI][rangeI][i];
			}
		}
		return bestRatio;
	}
	
	public float[][][] getPowerRatios() {
		return powerRatio;
	}
	
	public void setPowerRatios(float[][][] ratios) {
		powerRatio = ratios;
	}
	
	private final void testVBs() {
		long now = robot.getTime();
		double targetX = board.getTargetX();
		double targetY = board.getTargetY();
		Iterator tvb = VBs.iterator();
		while (tvb.hasNext()) {
			VB vBullet = (VB) tvb.next();
			vBullet.update(now);
			// A hit is tested before a loss, and either result removes the bullet, so each bullet
			// is scored only once.
			if (vBullet.isHit(targetX, targetY)) {
				rate(vBullet, 1);
				tvb.remove();
			} else if (vBullet.isLost(targetX, targetY)) {
				rate(vBullet, 0);
				tvb.remove();
			}
		}
	}

	protected void rate(VB vb, float rateValue) {
		int index = getIndex(vb.power);
		float damage = (float) (vb.power);
		powerUsed[vb.wallIndex][vb.rangeIndex][index] += (float) vb.power;
		if (rateValue == 1) {
			// The hit score follows bullet damage, 4 per unit of power plus 2 per unit above 1,
			// e.g. power 3 gives 12 + 4 = 16.
			powerHit[vb.wallIndex][vb.rangeIndex][index] += (float)vb.power * 4;
			if (vb.power > 1)
				powerHit[vb.wallIndex][vb.rangeIndex][index] += ((float)vb.power - 1) * 2;
		}
		// The score decays by 1% per rated bullet and gains power/100 on a hit, e.g. 0.5 with a
		// power-2 hit becomes 0.5*0.99+0.02 = 0.515; misses only decay it.
		powerRatio[vb.wallIndex][vb.rangeIndex][index] = powerRatio[vb.wallIndex][vb.rangeIndex][index]
				* (float) 0.99 + rateValue * damage / 100;
	}

	private final int getIndex(double power) {
		// Power 0.1 maps to 0 and 3.0 to 29; values outside that range are clamped to the ends.
		int index = (int) Math.round(power/ 0.1) - 1;
		return Util.maxmin(MaxIndex - 1, 0, index);
	}

	private final double getPowerFromIndex(int i) {
		return powers[i];
	}

	public void print(String m) {
		if (debug)
			robot.out.println(robot.getTime() + "  :" + m);
	}

	public void printRatios() {
		// Only wall bucket 0, distance bucket 4 is shown.
		for (int i = 0; i < powers.length; i++)
			print("power " + powers[i] + " hit ratio : " + powerRatio[0][4][i]);
	}
	
    class VB {
		double x, y, startX, startY, moveAngle, power;

		long startTime;

		double velocity;

		int rangeIndex, wallIndex;

		void update(long time) {
			// x uses sin and y uses cos because the angle is measured clockwise from north.
			double traveled = (time - startTime) * velocity;
			x = startX + Math.sin(moveAngle) * traveled;
			y = startY + Math.cos(moveAngle) * traveled;
		}

		boolean isLost(double ex, double ey) {
			boolean lost = false;
			// A bullet is lost once it is more than 20 pixels farther from its start than the
			// target is.
			if (Util.distance(x, y, startX, startY)
					- Util.distance(ex, ey, startX, startY) > 20)
				lost = true;
			return lost;
		}

		boolean isHit(double ex, double ey) {
			boolean hit = false;
			// A bullet within 18 pixels of the target's centre counts as a hit.
			if (Util.distance(x, y, ex, ey) <= 18)
				hit = true;
			return hit;
		}

		VB(double startX, double startY, double moveAngle, double power,
				int rangeIndex, int wallIndex, long startTime) {
			this.startX = startX;
			this.startY = startY;
			this.moveAngle = moveAngle;
			this.power = power;
			this.startTime = startTime;
			// Bullet speed falls as power rises, e.g. power 3 travels 11 pixels per tick and power
			// 0.1 travels 19.7.
			this.velocity = 20 - 3 * power;
			this.rangeIndex = rangeIndex;
			this.wallIndex = wallIndex;
		}
	}
	private final void initFields() {
		debug = true;
	}
	
	public VirtualGun(InfoBoard board) {
		super(board);
		initFields();
		powers = new double[MaxIndex];
		for (int i = 0; i < MaxIndex; i++)
			powers[i] = (i + 1.0) / 10;
		powerRatio = new float[2][board.getDistanceDivisionNum()][MaxIndex];
		powerUsed = new float[2][board.getDistanceDivisionNum()][MaxIndex];
		powerHit = new float[2][board.getDistanceDivisionNum()][MaxIndex];
		for (int w = 0; w < powerRatio.length; w++) {
			for (int j = 0; j < board.getDistanceDivisionNum(); j++) {
				// These seeds decide the power before any data exists: power 3.0 at close range,
				// 0.1 far away and 0.3 in between.
				if (j < 2)
					powerRatio[w][j][MaxIndex - 1] = (float) 0.001; // very
																	// close
				else if (j > 5)
					powerRatio[w][j][0] = (float) 0.0001; // far
				else
					powerRatio[w][j][2] = (float) 0.001; // middle
			}
		}
		VBs = new ArrayList(300);
	}

}
