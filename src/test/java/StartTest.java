/*
 * A 320-high screen must open the title in the v2 layout with the sound dialog showing Select on
 * the left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void startsOnTheTitleWithTheSoundDialogOpen() {
        Emu.start(320);
        assertTrue(Game.v2Layout);
        assertEquals(1, MenuBar.dialogLevel);
        assertEquals(Texts.strings[29], MenuBar.leftCommand.getLabel());
    }
}
