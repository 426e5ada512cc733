/*
 * Plays the Buccaneer MIDlet end to end through Phone, which starts it in MicroEmulator's headless
 * host, hands keys to the current canvas and runs game frames by calling the game canvas's scroll
 * itself once the timer is frozen. Each test starts a fresh Phone, which freezes the previous one.
 * It then sets MIDlet fields to reach a chosen position and checks fields, or the texts,
 * rectangles and images a Screen records from one painted frame. Phone.sounds() both reads and
 * clears the captured console, so calling it before an action isolates the Sound lines that action
 * prints.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** What a player does, each played through the MIDlet as MicroEmulator runs it. */
class BuccaneerTest {
  /**
   * Raw soft key codes, passed straight to press because key() only maps game actions.
   */
  static final int LEFT_SOFT = -6;
  static final int RIGHT_SOFT = -7;

  @Test
  void startRunsTheLoadingBarIntoTheTitleAndFireOpensTheMenu() {
    // The "memory" record store is used here; only the restart test needs "file".
    Phone phone = new Phone("memory");
    Buccaneer b = phone.midlet;
    // Empties the captured output so the later tune check sees only lines printed from here on.
    Phone.sounds();
    // A one-slot array, because the event-thread lambda cannot assign a local.
    int[] arrows = new int[1];
    // Painting on the event thread keeps these frames in order with the emulator's own, while the
    // game's timer, on its own thread, advances count and finally leaves state 0.
    phone.onEventThread(() -> {
      assertEquals(0, b.state);
      int bar = 0;
      while (b.state == 0) {
        Phone.Screen s = new Phone.Screen();
        // The expected bar width is (count + 1) * 5, so count 3 gives a 15-pixel bar.
        bar = (b.count + 1) * 5;
        b.intro.paint(s);
        assertTrue(s.has("rect 12,118 " + bar + "x5"), s.log.toString());
      }
      // The last loading frame had count 20, so 21 * 5 = 105 pixels.
      assertEquals(21 * 5, bar);
      // Eight quick frames catch the blinking arrow both shown and hidden, so some frames have the
      // triangle and some do not.
      for (int i = 0; i < 8; i++) {
        Phone.Screen s = new Phone.Screen();
        b.intro.paint(s);
        arrows[0] += s.has("triangle") ? 1 : 0;
      }
    });
    assertTrue(arrows[0] > 0 && arrows[0] < 8, "the arrow blinks");
    assertTrue(Phone.sounds().contains("Sound: play"), "intro tune");
    // FIRE on the title leads to the menu, state 2, and the tune's stop line.
    phone.press(phone.key(Canvas.FIRE));
    Phone.await(() -> b.state == 2);
    assertTrue(Phone.sounds().contains("Sound: stop"));
    // Screen marks text drawn in 0xFF0000 with "(red)", which here means the highlighted entry.
    assertTrue(phone.frame(b.intro::paint).has("Start2play (red)"));
  }

  @Test
  void menuMovesTheHighlightAndIconOneEntryAPress() {
    Phone phone = Phone.menu();
    Buccaneer b = phone.midlet;
    phone.press(phone.key(Canvas.DOWN));
    Phone.await(() -> b.selectno == 2);
    Phone.Screen s = phone.frame(b.intro::paint);
    // The icon moves 12 pixels an entry: entry 1 sits at y 27, entry 2 at 39.
    assertTrue(s.has("Game2play (red)") && s.has("Start2play") && s.has("image 22,39"), s.log.toString());
    phone.press(phone.key(Canvas.UP));
    Phone.await(() -> b.selectno == 1);
    s = phone.frame(b.intro::paint);
    assertTrue(s.has("Start2play (red)") && s.has("image 22,27"), s.log.toString());
  }

  /** Turns a help page down twice and up twice; each shows the page it reached. */
  static void turnPages(Phone phone, String first, String second) {
    Buccaneer b = phone.midlet;
    assertTrue(phone.frame(b.intro::paint).has(first));
    // Both help pages need two DOWN presses before the second page's text shows.
    phone.press(phone.key(Canvas.DOWN));
    phone.press(phone.key(Canvas.DOWN));
    assertTrue(phone.frame(b.intro::paint).has(second));
    phone.press(phone.key(Canvas.UP));
    phone.press(phone.key(Canvas.UP));
    assertTrue(phone.frame(b.intro::paint).has(first));
    // FIRE on a help page returns to the menu.
    phone.press(phone.key(Canvas.FIRE));
    Phone.await(() -> b.state == 2);
  }

  @Test
  void game2playShowsTheStoryOnTwoPages() {
    Phone phone = Phone.menu();
    phone.choose(2);
    // Entry 2 opens state 3, and entry 3 state 4 in the next test.
    assertEquals(3, phone.midlet.state);
    turnPages(phone, "You are the captain of ", "town's dockside while");
  }

  @Test
  void how2playShowsTheHelpOnTwoPages() {
    Phone phone = Phone.menu();
    phone.choose(3);
    assertEquals(4, phone.midlet.state);
    turnPages(phone, "Navigation Keys: Left/4,", "You can only shoot ships");
  }

  @Test
  void soundOffSilencesTheGame() {
    Phone phone = Phone.menu();
    Buccaneer b = phone.midlet;
    // Entry 4 toggles sound, and its label shows the new setting.
    phone.choose(4);
    assertTrue(phone.frame(b.intro::paint).has("Sound(off) (red)"));
    phone.startGame();
    // From (60, 79) a FIRE shot hits flag 11, the same spot the cannon test uses.
    b.uboatx = 60;
    b.uboaty = 79;
    Phone.sounds();
    phone.press(phone.key(Canvas.FIRE));
    // Twenty ticks let the shot land and its explosion end, so the 10 points are counted.
    phone.tick(20);
    assertEquals(10, b.score, "a flag was hit");
    assertFalse(Phone.sounds().contains("play"));
    // The left soft key returns to the menu, where entry 4 turns sound back on.
    phone.press(LEFT_SOFT);
    phone.choose(4);
    assertTrue(phone.frame(b.intro::paint).has("Sound(on) (red)"));
  }

  @Test
  void topScoreShowsTheStoredScore() throws Exception {
    Phone phone = Phone.menu();
    RecordStore store = RecordStore.openRecordStore("Buccaneer", true);
    // The record keeps score / 10 and score % 10, so {37, 0} reads as 370.
    store.addRecord(new byte[] {37, 0}, 0, 2);
    store.closeRecordStore();
    phone.choose(5);
    assertTrue(phone.frame(phone.midlet.intro::paint).has("Top Score: 370"));
    phone.press(phone.key(Canvas.FIRE));
    Phone.await(() -> phone.midlet.state == 2);
  }

  @Test
  void aboutShowsTheAboutPage() {
    Phone phone = Phone.menu();
    phone.choose(6);
    assertTrue(phone.frame(phone.midlet.intro::paint).has("Copyright \u00a9 Seagames "));
    phone.press(phone.key(Canvas.FIRE));
    Phone.await(() -> phone.midlet.state == 2);
  }

  @Test
  void exitEndsTheMidlet() {
    Phone phone = Phone.menu();
    phone.choose(7);
    // Exit destroys the MIDlet, so the bridge no longer reports it as current.
    Phone.await(() -> MIDletBridge.getCurrentMIDlet() != phone.midlet);
  }

  @Test
  void shipSailsOnePixelATickAlongItsDiagonalWhileAKeyIsHeld() {
    Phone phone = Phone.play();
    Buccaneer b = phone.midlet;
    // Each row holds a game action and its step per tick: UP goes up-left, DOWN down-right, LEFT
    // down-left, RIGHT up-right.
    int[][] moves = {{Canvas.UP, -1, -1}, {Canvas.DOWN, 1, 1}, {Canvas.LEFT, -1, 1}, {Canvas.RIGHT, 1, -1}};
    for (int[] move : moves) {
      b.uboatx = 50;
      b.uboaty = 80;
      phone.hold(phone.key(move[0]));
      phone.tick(3);
      phone.release(phone.key(move[0]));
      // The two ticks after release must not move the ship, so it moves three pixels, not five.
      phone.tick(2);
      assertEquals(50 + 3 * move[1], b.uboatx);
      assertEquals(80 + 3 * move[2], b.uboaty);
    }
  }

  @Test
  void cannonsFireFromBothSidesAndAFlagScoresWhenItsExplosionEnds() {
    Phone phone = Phone.play();
    Buccaneer b = phone.midlet;
    b.uboatx = 60;
    b.uboaty = 79;
    Phone.sounds();
    phone.press(phone.key(Canvas.FIRE));
    assertTrue(Phone.sounds().contains("Sound: play"), "fire tune");
    // Both cannons start 8 pixels either side of the ship's x of 60, giving 68 and 52.
    assertEquals(68, b.ckx[1]);
    assertEquals(52, b.ckx1[1]);
    int ticks = 0;
    while (b.spot[11] == 0) {
      phone.tick(1);
      // The shot must reach flag 11 within 20 ticks.
      assertTrue(++ticks < 20, "the shot reaches the flag");
    }
    // The flag's points wait for its explosion, which takes three more ticks.
    assertEquals(0, b.score);
    phone.tick(3);
    assertEquals(10, b.score);
    Phone.Screen s = phone.frame(b.gameCanvas::paint);
    assertTrue(s.has("Lev:1") && s.has("Score: 10") && s.has(":0"), s.log.toString());
  }

  @Test
  void navyShipsSailInAndFireAndAHitEndsInGameOver() {
    Phone phone = Phone.play();
    Buccaneer b = phone.midlet;
    boolean[] seen = new boolean[3];
    // Up to 30 ships are sent until both kind 1 and kind 2 have come, since the game picks wship
    // itself.
    for (int ship = 0; ship < 30 && !(seen[1] && seen[2]); ship++) {
      // compcount 48 brings a navy ship in, and resetting cfirecnt lets its shot count up to 11
      // within the 12 ticks.
      b.compcount = 48;
      b.cfirecnt = 0;
      phone.tick(12);
      assertEquals(11, b.cfirecnt, "ship " + b.wship + " has fired");
      seen[b.wship] = true;
    }
    assertTrue(seen[1] && seen[2], "both kinds came");
    // An enemy shot placed exactly on the ship hits it, and move becomes 1.
    b.cfirex = b.uboatx;
    b.cfirey = b.uboaty;
    phone.tick(1);
    assertEquals(1, b.move, "the ship is hit");
    phone.tick(4);
    // await, not a tick, because the switch to the game-over screen may come on the game's own
    // schedule.
    Phone.await(() -> b.display.getCurrent() == b.gameover);
    Phone.Screen s = phone.frame(b.gameover::paint);
    assertTrue(s.has("Glug Like The Taste") || s.has("You Are Fish Food!"), s.log.toString());
  }

  @Test
  void levelCompletesAfterFiveShipsAndTwelveSpotsAndZeroGoesOn() {
    Phone phone = Phone.play();
    Buccaneer b = phone.midlet;
    // One step before completion: five ships and 11 of 12 spots down, score 150; the shot on flag
    // 11 adds 10.
    b.score = 150;
    b.blastcnt = 5;
    for (int i = 0; i < 11; i++) {
      b.spot[i] = 1;
    }
    b.citycnt = 11;
    b.uboatx = 60;
    b.uboaty = 79;
    phone.press(phone.key(Canvas.FIRE));
    phone.tick(20);
    assertEquals(1, b.levelDone);
    assertTrue(phone.frame(b.gameCanvas::paint).has("Yo Ho Ho! Landlubber"));
    // Key code 48 is the '0' key, which starts the next level.
    phone.press(48);
    assertEquals(2, b.level);
    assertEquals(160, b.score);
    assertEquals(0, b.levelDone);
    // Completing level 3 ends the game with the town message.
    b.level = 3;
    b.levelDone = 1;
    phone.tick(1);
    Phone.await(() -> b.display.getCurrent() == b.gameover);
    assertTrue(phone.frame(b.gameover::paint).has("The Town Has Fallen!"));
  }

  @Test
  void aWinningTopScoreIsStoredAndSurvivesARestart() throws Exception {
    // A "file" store keeps the record for the second MIDlet started below.
    Phone phone = Phone.play("file");
    try {
      // Removes any record from an earlier run; a missing store throws, which is ignored.
      RecordStore.deleteRecordStore("Buccaneer");
    } catch (Exception e) {
    }
    Buccaneer b = phone.midlet;
    b.level = 3;
    b.score = 370;
    b.levelDone = 1;
    phone.tick(1);
    RecordStore store = RecordStore.openRecordStore("Buccaneer", false);
    assertArrayEquals(new byte[] {37, 0}, store.getRecord(1));
    store.closeRecordStore();
    // A second start on the same file store must read back the stored 370.
    Phone again = Phone.menu("file");
    again.choose(5);
    assertTrue(again.frame(again.midlet.intro::paint).has("Top Score: 370"));
  }

  @Test
  void pauseStopsTheGameUntilTheRightSoftKey() throws Exception {
    Phone phone = Phone.play();
    Buccaneer b = phone.midlet;
    // LEFT stays held throughout, so each unpaused tick moves the ship one pixel left.
    phone.hold(phone.key(Canvas.LEFT));
    phone.press(RIGHT_SOFT);
    assertTrue(phone.frame(b.gameCanvas::paint).has("Game Paused"));
    int x = b.uboatx;
    int count = b.compcount;
    phone.tick(5);
    assertEquals(x, b.uboatx);
    assertEquals(count, b.compcount);
    // Unpausing lets two ticks move the ship from x to x - 2.
    phone.press(RIGHT_SOFT);
    phone.tick(2);
    assertEquals(x - 2, b.uboatx);
    // Showing another screen, as an incoming call would, pauses the game, so three ticks after
    // returning do not move the ship.
    b.display.setCurrent(new Form("Call"));
    phone.sync();
    phone.tick(1);
    b.display.setCurrent(b.gameCanvas);
    phone.tick(3);
    assertEquals(x - 2, b.uboatx, "paused when the screen was lost");
    phone.press(RIGHT_SOFT);
    phone.tick(1);
    assertEquals(x - 3, b.uboatx);
    long timers = timerThreads();
    // Pausing and restarting the MIDlet through its access object, as the emulator does, must keep
    // the game screen and its position and start no further timer.
    MIDletBridge.getMIDletAccess(b).pauseApp();
    MIDletBridge.getMIDletAccess(b).startApp();
    phone.sync();
    assertEquals(b.gameCanvas, b.display.getCurrent(), "the MIDlet resumed where it was");
    assertEquals(x - 3, b.uboatx);
    assertEquals(timers, timerThreads(), "no second timer");
  }

  /**
   * Counts live threads named like those java.util.Timer creates by default ("Timer-0" and so on).
   */
  static long timerThreads() {
    return Thread.getAllStackTraces().keySet().stream()
        .filter(t -> t.getName().startsWith("Timer-")).count();
  }

  @Test
  void leftSoftKeyOpensTheMenuAndContinueResumes() {
    Phone phone = Phone.play();
    Buccaneer b = phone.midlet;
    // Distinct position and score values, so Continue can be shown to keep them.
    b.uboatx = 50;
    b.uboaty = 80;
    b.score = 30;
    phone.press(LEFT_SOFT);
    Phone.await(() -> b.display.getCurrent() == b.intro);
    assertTrue(phone.frame(b.intro::paint).has("Continue2play (red)"));
    phone.choose(1);
    Phone.await(() -> b.display.getCurrent() == b.gameCanvas);
    assertEquals(50, b.uboatx);
    assertEquals(80, b.uboaty);
    assertEquals(30, b.score);
  }

  @Test
  void gameOverLeadsToPlayAgainAndAFreshGame() {
    Phone phone = Phone.play();
    Buccaneer b = phone.midlet;
    b.level = 2;
    b.score = 40;
    // cfirecnt 11 with the shot on the ship sinks it within five ticks.
    b.cfirecnt = 11;
    b.cfirex = b.uboatx;
    b.cfirey = b.uboaty;
    phone.tick(5);
    Phone.await(() -> b.display.getCurrent() == b.gameover);
    phone.press(phone.key(Canvas.FIRE));
    Phone.await(() -> b.display.getCurrent() == b.intro);
    assertTrue(phone.frame(b.intro::paint).has("Play Again (red)"));
    phone.choose(1);
    Phone.await(() -> b.display.getCurrent() == b.gameCanvas);
    // Play Again resets level and score, unlike Continue.
    assertEquals(1, b.level);
    assertEquals(0, b.score);
  }
}
