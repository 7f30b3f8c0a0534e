/*
 * Drives the rename command from the component menu with the User player from DeleteCommandTest,
 * which answers every dialog and collects the titles it saw. A signed rename moves the slot and
 * adds one history entry; a cancelled Rename adds none.
 */
package com.quarero.ui.mgr.command;

import static com.quarero.ui.mgr.command.DeleteCommandTest.*;
import static org.junit.Assert.*;

import example.Start;
import javax.baja.ui.BDialog;
import org.junit.After;
import org.junit.Test;

/** Rename picked in the secured component menu: signed, then the new name asked, renamed and recorded. */
public class RenameCommandTest {
  /**
   * Clears the player so a later test does not get this test's answers.
   */
  @After public void quit() { BDialog.setPlayer(null); }

  @Test public void signedRenameRecordsTheNewName() {
    Start.build("admin");
    User user = new User();
    user.text = "Mixer";
    user.comment = "new name";
    BDialog.setPlayer(user);
    pick("/Points/EnumWritable", "rename");
    assertEquals("[Authenticate User, Rename]", user.seen.toString());
    assertNull(at("/Points").get("EnumWritable"));
    assertNotNull(at("/Points/Mixer"));
    // The entry holds the command, the old slot name, old>new and the text typed as comment.
    assertEquals("[rename EnumWritable EnumWritable>Mixer new name//]", history().toString());
  }

  @Test public void cancelledRenameRecordsNothing() {
    Start.build("admin");
    // Plays as usual but answers the Rename dialog with CANCEL, so signing still runs while the
    // rename does not.
    BDialog.setPlayer(new User() { public int play(BDialog d) { int r = super.play(d); return "Rename".equals(d.getTitle()) ? BDialog.CANCEL : r; } });
    pick("/Points/EnumWritable", "rename");
    assertNotNull(at("/Points/EnumWritable"));
    assertEquals("[]", history().toString());
  }
}
