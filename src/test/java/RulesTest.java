/*
 * Checks single rules of play: each test sets MIDlet fields to a chosen position, runs frames
 * through Phone, and reads fields or a painted frame back. Helpers place the ship and hold a key,
 * put a live shot in slot 3 of either side, sink a ship of the first kind, and win the last level.
 * Those helpers set fields and run frames in the order the game reads them.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The rules of play, related cases grouped. */
class RulesTest {
  @Test
  void menuSelectionWrapsAtBothEnds() {
    Phone phone = Phone.menu();
    Buccaneer b = phone.midlet;
    // UP on entry 1 wraps to entry 7, whose icon sits at y 27 + 6 * 12 = 99.
    phone.press(phone.key(Canvas.UP));
    Phone.await(() -> b.selectno == 7);
    Phone.Screen s = phone.frame(b.intro::paint);
    assertTrue(s.has("Exit (red)") && s.has("image 22,99"), s.log.toString());
    phone.press(phone.key(Canvas.DOWN));
    Phone.await(() -> b.selectno == 1);
    assertTrue(phone.frame(b.intro::paint).has("image 22,27"));
  }

  /** Holds the key for 20 ticks from (x, y) and returns where the ship stopped. */
  static String sail(Phone phone, int gameAction, int x, int y) {
    phone.midlet.uboatx = x;
    phone.midlet.uboaty = y;
    phone.midlet.compcount = 0;
    phone.hold(phone.key(gameAction));
    // Twenty ticks is more than any case needs to reach its limit.
    phone.tick(20);
    phone.release(phone.key(gameAction));
    return phone.midlet.uboatx + "," + phone.midlet.uboaty;
  }

  @Test
  void shipStopsAtTheLimitsOfEachDiagonal() {
    Phone phone = Phone.play();
    // UP from (20, 60) stops after five steps at x 15, and DOWN from (50, 90) stops after six at y
    // 96.
    assertEquals("15,55", sail(phone, Canvas.UP, 20, 60), "left edge");
    assertEquals("56,96", sail(phone, Canvas.DOWN, 50, 90), "status bar");
    assertEquals("44,96", sail(phone, Canvas.LEFT, 50, 90), "status bar");
    assertEquals("15,65", sail(phone, Canvas.LEFT, 20, 60), "left edge");
    // RIGHT from (50, 61) stops after five steps at y 56, at the shore.
    assertEquals("55,56", sail(phone, Canvas.RIGHT, 50, 61), "the shore");
  }

  /** Puts a live shot of one side on (x, y) and runs one frame. */
  static void shoot(Phone phone, boolean upper, int x, int y) {
    Buccaneer b = phone.midlet;
    // firing must be set as well as the slot's flag for the shot to count.
    b.firing = 1;
    (upper ? b.ck : b.ck1)[3] = 1;
    (upper ? b.ckx : b.ckx1)[3] = x;
    (upper ? b.cky : b.cky1)[3] = y;
    phone.tick(1);
  }

  @Test
  void shotsSinkShipsOfBothKindsAndTheSuicideBoatButNotAShipStillEntering() {
    Phone phone = Phone.play();
    Buccaneer b = phone.midlet;
    // A kind-1 ship at (60, 10) is still entering, so a shot there makes no blast.
    b.compcount = 50;
    b.wship = 1;
    b.cx1 = 60;
    b.cy1 = 10;
    shoot(phone, true, 60, 10);
    assertEquals(0, b.blast, "a ship still entering at the top can't be hit");
    sinkShip(phone, true);
    // A sunk ship gives 20 points at once.
    assertEquals(20, b.score);
    assertEquals(1, b.blastcnt);
    assertEquals(0, b.blast, "the ship's explosion has ended");
    b.compcount = 50;
    b.wship = 2;
    b.cx2 = 40;
    b.cy2 = 40;
    shoot(phone, false, 40, 40);
    assertEquals(1, b.blast);
    assertEquals(40, b.score);
    assertEquals(2, b.blastcnt);
    phone.tick(4);
    // torpcnt 31 means a suicide boat is out on level 3.
    b.level = 3;
    b.torpcnt = 31;
    b.torpx = 30;
    b.torpy = 30;
    shoot(phone, true, 30, 30);
    // The boat gives its explosion value 16 at once, but its 20 points only after three ticks.
    assertEquals(16, b.explosion);
    assertEquals(40, b.score);
    phone.tick(3);
    assertEquals(60, b.score, "the boat's points come when its explosion ends");
    assertEquals(0, b.blast);
  }

  @Test
  void enemiesReachingThePlayerSinkIt() {
    Phone phone = Phone.play();
    Buccaneer b = phone.midlet;
    // cbcount stays at 10 on level 1 and counts to 11 once level 2 is set.
    b.cbcount = 10;
    phone.tick(1);
    assertEquals(10, b.cbcount, "no cannon balls on level 1");
    b.level = 2;
    phone.tick(1);
    assertEquals(11, b.cbcount, "a town spot fires on level 2");
    // A ball 2 pixels right and up of the ship sinks it.
    b.cbx = b.uboatx + 2;
    b.cby = b.uboaty - 2;
    phone.tick(1);
    assertEquals(1, b.move, "sunk by a cannon ball");
    // resetLevel is called between cases so each move check sees only its own hit.
    b.resetLevel();
    b.torpcnt = 30;
    phone.tick(1);
    assertEquals(30, b.torpcnt, "no suicide boats on level 2");
    b.level = 3;
    phone.tick(1);
    assertEquals(31, b.torpcnt, "a suicide boat sets out on level 3");
    b.torpx = b.uboatx - 10;
    b.torpy = b.uboaty - 15;
    phone.tick(1);
    assertEquals(1, b.move, "sunk by the suicide boat");
    b.resetLevel();
    b.compcount = 50;
    b.wship = 1;
    // A kind-1 ship 15 left and 5 above the ship rams it.
    b.cx1 = b.uboatx - 15;
    b.cy1 = b.uboaty - 5;
    phone.tick(1);
    assertEquals(1, b.move, "sunk by a ram");
    phone.tick(4);
    Phone.await(() -> b.display.getCurrent() == b.gameover);
  }

  /** Sinks a ship of the first kind with a shot from one side and lets its explosion end. */
  static void sinkShip(Phone phone, boolean upper) {
    phone.midlet.compcount = 50;
    phone.midlet.wship = 1;
    phone.midlet.cx1 = 60;
    phone.midlet.cy1 = 40;
    shoot(phone, upper, 60, 40);
    // Four ticks let the explosion end.
    phone.tick(4);
  }

  @Test
  void aLevelEndsOnceFiveShipsAndAllTwelveSpotsAreDownAndZeroCarriesOn() {
    Phone phone = Phone.play();
    Buccaneer b = phone.midlet;
    for (int i = 0; i < 12; i++) {
      b.spot[i] = 1;
    }
    b.citycnt = 12;
    // With all spots down and 3 ships sunk, one more ship makes four, which is not enough.
    b.blastcnt = 3;
    sinkShip(phone, true);
    assertEquals(0, b.levelDone, "four ships are not enough");
    phone.press(48);
    assertEquals(1, b.level, "'0' does nothing in play");
    sinkShip(phone, false);
    assertEquals(1, b.levelDone, "the fifth ship, sunk from the lower side, ends the level");
    phone.press(48);
    assertEquals(2, b.level);
    // Two ships at 20 each give 40, and the new level has its spots restored.
    assertEquals(40, b.score);
    assertEquals(0, b.spot[0]);
    for (int i = 0; i < 11; i++) {
      b.spot[i] = 1;
    }
    b.citycnt = 11;
    b.blastcnt = 6;
    // A shot at (92, 56) downs the twelfth spot, and three ticks end its explosion; six ships also
    // satisfy the rule.
    shoot(phone, true, 92, 56);
    phone.tick(3);
    assertEquals(1, b.levelDone, "the last spot ends a level with six ships down");
  }

  /** Wins the last level with the score and returns the stored record. */
  static byte[] win(Phone phone, int score) throws Exception {
    Buccaneer b = phone.midlet;
    b.level = 3;
    b.score = score;
    b.levelDone = 1;
    // One painted frame of the completed last level stores the record.
    phone.frame(b.gameCanvas::paint);
    RecordStore store = RecordStore.openRecordStore("Buccaneer", false);
    byte[] record = store.getRecord(1);
    store.closeRecordStore();
    return record;
  }

  @Test
  void theTopScoreRecordHoldsTheHighestWin() throws Exception {
    Phone phone = Phone.menu();
    Buccaneer b = phone.midlet;
    assertEquals(0, b.HighScoreDisplayDB());
    phone.choose(5);
    assertTrue(phone.frame(b.intro::paint).has("You've Not Completed"));
    // 125 is stored as {12, 5}; a later lower win of 90 leaves {37, 0}.
    assertArrayEquals(new byte[] {12, 5}, win(phone, 125));
    assertArrayEquals(new byte[] {37, 0}, win(phone, 370));
    assertArrayEquals(new byte[] {37, 0}, win(phone, 90));
    assertEquals(370, b.HighScoreDisplayDB());
  }
}
