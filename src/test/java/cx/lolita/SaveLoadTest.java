/*
 * Two battles against Crazy run in the same Robocode home, so the second can read the data file
 * the first wrote.
 */
package cx.lolita;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class SaveLoadTest {

    @Test
    public void aLaterBattleLoadsWhatTheBattleBeforeSaved() {
        File data = new File(BattleRunner.home(), "robots/cx/lolita/Lolita.data");
        File saved = new File(data, "sample.Crazy.gz");
        // Deleting the file first makes the first battle meet Crazy with no saved data.
        saved.delete();

        BattleRunner first = new BattleRunner(false);
        first.run(BattleRunner.LOLITA + ",sample.Crazy", 2, 800, 600);
        assertTrue(first.lolitaOutput.toString(), first.lolitaOutput.indexOf("I don't know you,sample.Crazy") >= 0);
        // The saved file must be non-empty and smaller than the 200,000-byte data quota.
        assertTrue(saved.length() > 0 && saved.length() < 200000);

        BattleRunner second = new BattleRunner(false);
        second.run(BattleRunner.LOLITA + ",sample.Crazy", 1, 800, 600);
        assertTrue(second.lolitaOutput.toString(), second.lolitaOutput.indexOf("See you again,sample.Crazy") >= 0);
    }
}
