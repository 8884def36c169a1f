/*
 * Aims by adding the statistical wave's offset for the chosen power to the target's bearing,
 * keeping that wave for virtual shots.
 */
package cx.lolita.gun;

import cx.lolita.InfoBoard;
import cx.util.iiley.MultiWave;
import cx.util.iiley.Util;

public class StatistGun extends VirtualGun {

	private MultiWave result;
	private long resultTime;

	public void doGun() {
		try {
			// Power is the lower of the best learned power and the target's analysed power,
			// clamped to 0.1..3.
			firePower = Util.maxmin(3, 0.1, Math.min(getBestRatioPower(),
					board.getTarget().analysePower()));
			result = board.getStatistShootWave();
			heading = board.getTargetAngle()+result.getWillHitDiffAngle(firePower);
			resultTime = robot.getTime();
		} catch (NullPointerException ex) {
			print("ERROR when do Statist Gun : " + ex);
		}
	}

	public MultiWave getShootWave() {
		return result;
	}

	public StatistGun(InfoBoard board) {
		super(board);
	}

}
