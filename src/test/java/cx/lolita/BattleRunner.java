/*
 * Runs a battle headless and fills the fields that tests read afterwards. The engine pushes
 * messages, turn snapshots and the final results into this listener while the battle runs. The
 * listener is registered only for the length of one run call. Because runBattle is told to wait
 * until the battle is over, results is already set when run returns.
 */
package cx.lolita;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.BattleErrorEvent;
import robocode.control.events.BattleMessageEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IRobotSnapshot;
import robocode.control.snapshot.RobotState;

/**
 * Plays a battle in the real Robocode engine, headless, in the Robocode home that the build lays
 * out (target/robocode). The start command runs it on a .battle file and prints the round log,
 * each robot's output and the results table; the tests read the same from its fields.
 */
public class BattleRunner extends BattleAdaptor {
    /**
     * The same string selects the robot from the local repository and is compared for equality
     * with the names in turn snapshots and results, so it must match exactly, asterisk included.
     */
    static final String LOLITA = "cx.lolita.Lolita*";

    private final boolean print;
    /**
     * Output and turn counts add up over every turn and round and are never reset, so each battle
     * needs a new runner.
     */
    final StringBuilder lolitaOutput = new StringBuilder();
    BattleResults[] results;
    /**
     * Counts only turns in which the robot is not dead; moving turns are those with a nonzero
     * velocity.
     */
    int lolitaTurns, lolitaMovingTurns;

    BattleRunner(boolean print) {
        this.print = print;
    }

    static File home() {
        // The robocode.home system property, when set, overrides the directory the build lays out.
        return new File(System.getProperty("robocode.home", "target/robocode"));
    }

    void run(String robots, int rounds, int width, int height) {
        RobocodeEngine engine = new RobocodeEngine(home());
        engine.addBattleListener(this);
        // The true argument makes the call block until the battle ends, so onBattleCompleted has
        // set results before this method returns.
        engine.runBattle(new BattleSpecification(rounds, new BattlefieldSpecification(width, height),
                engine.getLocalRepository(robots)), true);
        engine.removeBattleListener(this);
    }

    void run(File battleFile) throws IOException {
        Properties battle = new Properties();
        try (Reader in = new FileReader(battleFile)) {
            battle.load(in);
        }
        // When the .battle file leaves out a key, the run uses 10 rounds on an 800 by 600 field.
        run(battle.getProperty("robocode.battle.selectedRobots"),
                Integer.parseInt(battle.getProperty("robocode.battle.numRounds", "10")),
                Integer.parseInt(battle.getProperty("robocode.battleField.width", "800")),
                Integer.parseInt(battle.getProperty("robocode.battleField.height", "600")));
    }

    BattleResults lolitaResults() {
        // Results are matched by the team leader's name; throwing AssertionError makes a calling
        // test fail with a readable message.
        for (BattleResults r : results)
            if (r.getTeamLeaderName().equals(LOLITA)) return r;
        throw new AssertionError(LOLITA + " is not in the results");
    }

    public void onBattleMessage(BattleMessageEvent e) {
        if (print) System.out.println(e.getMessage());
    }

    public void onBattleError(BattleErrorEvent e) {
        System.err.println(e.getError());
    }

    public void onTurnEnded(TurnEndedEvent e) {
        for (IRobotSnapshot robot : e.getTurnSnapshot().getRobots()) {
            // Holds only the text printed during this turn, and may be null.
            String text = robot.getOutputStreamSnapshot();
            if (print && text != null)
                for (String line : text.split("\n"))
                    if (!line.trim().isEmpty()) System.out.println("[" + robot.getName() + "] " + line);
            if (robot.getName().equals(LOLITA)) {
                if (text != null) lolitaOutput.append(text);
                if (robot.getState() != RobotState.DEAD) {
                    lolitaTurns++;
                    // Dead turns are left out, so the moving share that OneOnOneBattleTest checks
                    // covers only the turns the robot was alive.
                    if (robot.getVelocity() != 0) lolitaMovingTurns++;
                }
            }
        }
    }

    public void onBattleCompleted(BattleCompletedEvent e) {
        // Sorted results are in rank order, so index i prints as rank i + 1.
        results = e.getSortedResults();
        if (!print) return;
        System.out.printf("%n%-4s %-24s %8s %8s %10s %5s%n", "Rank", "Robot", "Score", "Survival", "Bullet Dmg", "1sts");
        for (int i = 0; i < results.length; i++)
            System.out.printf("%-4d %-24s %8d %8d %10d %5d%n", i + 1, results[i].getTeamLeaderName(),
                    results[i].getScore(), results[i].getSurvival(), results[i].getBulletDamage(), results[i].getFirsts());
    }

    public static void main(String[] args) throws IOException {
        new BattleRunner(true).run(new File(args[0]));
        System.exit(0);
    }
}
