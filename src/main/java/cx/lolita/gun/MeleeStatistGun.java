/*
 * A statistical gun for melee that records no virtual bullets, always prefers power 3 and reports
 * a hit ratio of 1.
 */
package cx.lolita.gun;

import cx.lolita.InfoBoard;

public class MeleeStatistGun extends StatistGun {
	
	public void virtualFire() {}
	
	public double getBestRatioPower() {
		return 3;
	}

	public double getBestHitRatio(double power) {
		return 1;
	}
	
	public MeleeStatistGun(InfoBoard board) {
		super(board);
	}

}
