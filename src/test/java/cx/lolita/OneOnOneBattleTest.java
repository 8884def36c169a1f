/*
 * Both tests check one shared three-round battle against SpinBot, which is played once before
 * them; one checks for no exception and some bullet damage, the other checks how often the robot
 * moved.
 */
package cx.lolita;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class OneOnOneBattleTest {
    private static BattleRunner battle;

    @BeforeClass
    public static void playBattle() {
        battle = new BattleRunner(false);
        battle.run(BattleRunner.LOLITA + ",sample.SpinBot", 3, 800, 600);
    }

    @Test
    public void hitsItsOpponentWithoutException() {
        String output = battle.lolitaOutput.toString();
        assertFalse(output, output.contains("Exception"));
        assertTrue(battle.lolitaResults().getBulletDamage() > 0);
    }

    @Test
    public void movesWhileItFights() {
        // The message reports both counts when fewer than 80% of the turns alive had a nonzero
        // velocity.
        assertTrue(battle.lolitaMovingTurns + " of " + battle.lolitaTurns + " turns moving",
                battle.lolitaMovingTurns > battle.lolitaTurns * 0.8);
    }
}
