package cx.lolita;

import cx.lolita.gun.GunManager;
import cx.lolita.move.GravityMove;
import cx.lolita.radar.Radar;

import java.util.Iterator;

import robocode.AdvancedRobot;
import robocode.BattleEndedEvent;
import robocode.HitByBulletEvent;
import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;

/**
 * The robot Robocode loads. Robocode makes a new Lolita every round; the operator, the board with
 * its enemies, the gun manager and the movement are static, so what they learn lives on through
 * the battle. The radar starts anew each round.
 */
public class Lolita extends AdvancedRobot {
    private static AdvancedOperator operator;
    private static GunManager gunManager;
    private static GravityMove move;
    private InfoBoard board;
    private Radar radar;

    public void run() {
        // Gun and radar turn apart from the body, so the movement's turns do not move them.
        setAdjustGunForRobotTurn(true);
        setAdjustRadarForGunTurn(true);
        // Only in the first round. Later rounds reuse the static objects, and the operator keeps
        // the first round's robot.
        if (operator == null) {
            operator = new AdvancedOperator(this);
            gunManager = new GunManager(operator.getInfoBoard());
            move = new GravityMove(operator.getInfoBoard());
        }
        board = operator.getInfoBoard();
        // Before the radar is built, so each round starts with every enemy dead and no target.
        board.newRound();
        gunManager.init();
        radar = new Radar(board);
        while (true) {
            board.work();
            // getOthers counts the opponents still alive, so one-on-one tracking also takes over
            // when a melee narrows to one.
            if (getOthers() == 1 && board.getTarget() != null)
                radar.OneOnOneTrack();
            else
                radar.work();
            // The gun needs a target; the board's target accessors throw without one.
            if (board.getTarget() != null)
                gunManager.work();
            move.work();
            // Sends this tick's set calls to the engine and waits for the next tick.
            execute();
        }
    }

    public void onScannedRobot(ScannedRobotEvent e) {
        board.onScannedRobot(e);
        radar.onScannedRobot(e);
    }

    public void onRobotDeath(RobotDeathEvent e) {
        board.onRobotDeath(e);
        radar.onRobotDeath(e);
    }

    public void onHitByBullet(HitByBulletEvent e) {
        board.onHitByBullet(e);
    }

    public void onBattleEnded(BattleEndedEvent e) {
        // Every known enemy is saved, dead or alive, with the gun's power ratios.
        for (Iterator itar = operator.getInfoBoard().getEnemys().values().iterator(); itar.hasNext(); )
            ((Enemy) itar.next()).save(gunManager.getPowerRatios());
    }
}
