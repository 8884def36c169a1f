/*
 * Plays three rounds on an 800 by 600 field against four sample robots in the real engine, then
 * checks that our robot printed no exception, dealt bullet damage and earned survival points.
 */
package cx.lolita;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import robocode.BattleResults;

public class MeleeBattleTest {

    @Test
    public void hitsAndOutlivesAnOpponent() {
        BattleRunner battle = new BattleRunner(false);
        battle.run(BattleRunner.LOLITA + ",sample.SpinBot,sample.Walls,sample.Crazy,sample.Tracker", 3, 800, 600);
        String output = battle.lolitaOutput.toString();
        assertFalse(output, output.contains("Exception"));
        BattleResults lolita = battle.lolitaResults();
        assertTrue(lolita.getBulletDamage() > 0);
        // Survival scores 50 for each opponent that dies while the robot lives.
        assertTrue(lolita.getSurvival() > 0);
    }
}
