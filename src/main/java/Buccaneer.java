/*
 * Runs a three-level pirate-ship shooter as a MIDlet, with every piece of game and menu state kept
 * in fields of the outer class and shared by its nested canvases and timer task. startApp loads
 * the images, resets the level and schedules FieldMover every 60 ms. Each tick either calls
 * GameCanvas.scroll, which moves the player and repaints, or Intro.scrollMenu, which consumes menu
 * key flags and repaints. Each repaint advances the simulation one frame: enemy fire, navy ships,
 * the suicide boat, player shots and explosions are all moved and collision-tested inside
 * GameCanvas.paint. A lost or finished game calls End, whose Gameover screen saves the top score
 * to a RecordStore, resets to level 1 and returns to the Intro menu.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Owns all shared state as package fields that the nested classes read and write through their
 * buccaneer reference, and implements SoundListener with an empty callback.
 */
public class Buccaneer extends MIDlet implements SoundListener {
  Display display;
  Intro intro;
  GameCanvas gameCanvas;
  Gameover gameover;
  /**
   * The one timer task; startApp schedules it once, since scheduling the same TimerTask twice
   * throws IllegalStateException.
   */
  FieldMover mover = new FieldMover(this);
  Timer timer = new Timer();
  /**
   * width and height are fixed at 128 by startApp rather than read from the canvas, so all layout
   * assumes a 128 by 128 screen.
   */
  int width;
  int height;
  /**
   * Top score read back from the record store when a won game ends, then compared with score.
   */
  int fsc;
  int score;
  /**
   * Picks the losing message on the game-over screen: 1 or 2, chosen at random in the Gameover
   * constructor.
   */
  int dis;
  /**
   * Set to 1 when level 3 is completed; the Gameover screen uses it to decide between the win and
   * lose messages and to save the top score.
   */
  int win;
  /**
   * Top-left of the player's ship, reset to (90, 86) by resetLevel and moved one pixel per tick on
   * each axis by scroll.
   */
  int uboatx;
  int uboaty;
  /**
   * 0 while the level is being played, 1 while the level-complete screen waits for key 0 (or, on
   * level 3, ends the game).
   */
  int levelDone;
  /**
   * 0 while the player is afloat; 1 once the player is hit, which stops drawing the ship, ignores
   * movement and fire keys and freezes most spawn counters.
   */
  int move;
  /**
   * Held direction: 0 none, 1 up-left, 2 up-right, 3 down-right, 4 down-left; the ship moves only
   * diagonally.
   */
  int dir;
  int paintcnt;
  /**
   * Recomputed by scroll as uboaty - 1; up-right movement is allowed only while uboatx is below
   * it.
   */
  int xlimit;
  int level;
  /**
   * Ring indices into the 50 up-right and 50 down-left shot slots, advanced before each shot.
   */
  int upSlot;
  int downSlot;
  /**
   * Becomes 1 on the first shot of a level and stays 1 until resetLevel; paint skips all shot
   * updates while it is 0.
   */
  int firing;
  /**
   * Explosion code being animated: 0 none, 1 to 12 a town spot (index + 1), 15 the player, 16 the
   * suicide boat.
   */
  int explosion;
  int expX;
  int expY;
  /**
   * Frame index 0 to 3 into exp for the explosion code above; it reaches 4 only to finish the
   * animation.
   */
  int ex;
  /**
   * Frame counter for the sinking animation of a navy ship, advanced once per paint while blast is
   * 1.
   */
  int fex;
  /**
   * 1 while a navy ship sinks or the suicide boat explodes; while set, no shot can hit a ship or
   * the boat.
   */
  int blast;
  /**
   * Navy ships sunk on this level, shown in the status bar; 5 or more are needed to finish a
   * level.
   */
  int blastcnt;
  /**
   * Town spots destroyed on this level; a level can finish only when it equals 12.
   */
  int citycnt;
  /**
   * Navy ship cannonball: cfirecnt counts 0 to 10 before firing and is 11 while the ball is in
   * flight; cfiredir 1 sends it down-left and 2 up-right.
   */
  int cfirex;
  int cfirey;
  int cfirecnt;
  int cfiredir;
  /**
   * Town cannonball from level 2: cbcount counts 0 to 10 before a spot is chosen and is 11 while
   * the ball flies.
   */
  int cbx;
  int cby;
  int cbcount;
  /**
   * Random town spot index 0 to 11 chosen to fire the town cannonball.
   */
  int wflag;
  /**
   * Suicide boat on level 3: torpcnt counts 0 to 30 before it appears, is 31 while it moves, and
   * is set to -10 after it is shot so the next one waits 40 frames.
   */
  int torpx;
  int torpy;
  int torpcnt;
  /**
   * Parallel tables of the 12 town spot positions; all x values lie between 68 and 119, so parked
   * shots at -500 or unused slots at 0 never fall in a spot's box.
   */
  int[] spotx = new int[]{68, 85, 102, 119, 68, 85, 102, 119, 85, 102, 119, 94};
  int[] spoty = new int[]{8, 8, 8, 8, 25, 25, 25, 25, 40, 40, 40, 54};
  /**
   * State of each town spot: 0 shows a flag and can be hit, 1 shows the last explosion frame as a
   * ruin.
   */
  public int[] spot = new int[12];
  /**
   * Positions of navy ship type 1 (cx1, cy1) and type 2 (cx2, cy2); -500 parks a ship off screen.
   */
  int cx1;
  int cx2;
  int cy1;
  int cy2;
  /**
   * Frame counter for navy ships: the frame it reaches 49 picks a ship, at 50 the ship moves, and
   * resetting it to 35 makes the next ship appear 14 frames later.
   */
  int compcount;
  /**
   * Which navy ship is active, 1 or 2, and which of three start positions it used.
   */
  int wship;
  int shipos;
  /**
   * Replaced by a new Random every time a random choice is made.
   */
  private Random sRandom;
  /**
   * Up-right shots: position (ckx, cky) and in-flight flag ck per slot; a free slot's coordinates
   * are parked or left at 0.
   */
  public int[] ckx = new int[50];
  public int[] cky = new int[50];
  public int[] ck = new int[50];
  /**
   * Down-left shots, with the same slot layout as the up-right ones.
   */
  public int[] ckx1 = new int[50];
  public int[] cky1 = new int[50];
  public int[] ck1 = new int[50];
  public Image gamebg;
  public Image uboat;
  public Image bullet;
  public Image cboat1;
  public Image cboat2;
  public Image cboat3;
  public Image flag;
  public Image ship;
  public Image bullet2;
  /**
   * Explosion frames loaded from exp0.png to exp4.png; frames 0 to 3 animate and frame 4 marks a
   * destroyed town spot.
   */
  public Image[] exp = new Image[5];
  /**
   * Screen state: 0 loading, 1 title, 2 menu, 3 Game2play help, 4 How2play help, 5 top score, 6
   * about, 7 exit, 10 playing.
   */
  int state;
  /**
   * Paint counter for the loading bar; each Intro paint adds one and the bar grows 5 pixels per
   * count.
   */
  int count;
  int introcnt;
  int titleShown;
  /**
   * Menu cursor: selectno 1 to 7 is the highlighted item and selecty = 27 + 12 * (selectno - 1),
   * so item 1 is at 27 and item 7 at 99.
   */
  int selectx;
  int selecty;
  int selectno;
  /**
   * One-shot key flags set by Intro.keyPressed and cleared by scrollMenu when it acts on them.
   */
  int up;
  int down;
  int fire;
  /**
   * 1 silences every sound; toggled from the menu's Sound item.
   */
  int muted;
  /**
   * Set to 1 when a game ends; it turns the first menu item into "Play Again" until a new game
   * starts.
   */
  int gameend;
  /**
   * 1 while a game has been painted and not yet ended, which turns the first menu item into
   * "Continue2play".
   */
  int game = 0;
  int game2playPage;
  int how2playPage;
  public Image loading;
  public Image imgintro;
  public Image imgmenu;
  public Image gover;
  public Image menuicon;
  /**
   * Base for splitting the top score into the two stored bytes.
   */
  static final int SCORE_DIV = 10;
  /**
   * Shared read buffer for all sound resources; loadSound copies out the bytes it reads, so the
   * buffer can be reused for the next field.
   */
  byte[] soundBuffer = new byte[1000];
  /**
   * The sounds load in field initializers, before the constructor body, and a field is null when
   * its resource fails to load.
   */
  Sound introSound = loadSound(this, "/intro.ott", this.soundBuffer);
  Sound explodeSound = loadSound(this, "/explode.ott", this.soundBuffer);
  Sound fireSound = loadSound(this, "/fire.ott", this.soundBuffer);
  Sound levelSound = loadSound(this, "/level.ott", this.soundBuffer);
  Sound overSound = loadSound(this, "/over.ott", this.soundBuffer);
  /**
   * Name of the record store holding the top score as record 1.
   */
  static final String DBNAME = "Buccaneer";
  /**
   * Allows one top-score write per game; cleared after a write and set again by PlayAgain.
   */
  public boolean highscorecheck = true;
  public boolean highscoretext = false;
  /**
   * True while the game is paused; scroll stops moving and repainting, and paint draws the pause
   * banner.
   */
  public boolean checkPause;

  /**
   * Builds both screens up front; the Intro constructor already loads the loading image, but
   * nothing is shown until startApp.
   */
  public Buccaneer() {
    this.intro = new Intro(this);
    this.gameCanvas = new GameCanvas(this);
    this.display = Display.getDisplay(this);
  }

  /**
   * Builds a fresh Gameover each time, because its constructor performs the top-score save, the
   * reset to level 1 and the game-over sound before the screen is shown.
   */
  public void End() {
    this.gameover = new Gameover(this);
    this.display.setCurrent(this.gameover);
  }

  /**
   * Full-screen play canvas whose paint both draws and advances the game, so game speed follows
   * the repaint rate set by scroll's timer ticks.
   */
  public static class GameCanvas extends FullCanvas {
    private final Buccaneer buccaneer;

    public GameCanvas(Buccaneer buccaneer) {
      this.buccaneer = buccaneer;
    }
    /**
     * Runs one game frame: background and spots, town cannonball, suicide boat, navy cannonball,
     * navy ship, player, player shots, explosion, then the status bar; otherwise draws the
     * level-complete screen, and finally the pause banner.
     */
    public void paint(Graphics g) {
      int i = 0;
      // Marks a game in progress so the menu offers Continue2play instead of starting over.
      buccaneer.game = 1;
      DirectGraphics dg = DirectUtils.getDirectGraphics(g);
      if (buccaneer.levelDone == 0) {
        // Anchor 17 is HCENTER | TOP, so the background is centred on width / 2; anchor 20 used
        // elsewhere is TOP | LEFT.
        g.drawImage(buccaneer.gamebg, buccaneer.width / 2, 0, 17);
        // Destroyed spots show the ruin frame shifted 10 right and 15 up from the flag position;
        // intact spots show the flag.
        for (i = 0; i < buccaneer.spotx.length; i++) {
          if (buccaneer.spot[i] == 1) {
            g.drawImage(buccaneer.exp[4], buccaneer.spotx[i] + 10, buccaneer.spoty[i] - 15, 17);
          } else if (buccaneer.spot[i] == 0) {
            g.drawImage(buccaneer.flag, buccaneer.spotx[i], buccaneer.spoty[i], 17);
          }
        }
        // from level 2 on, a random town spot fires cannon balls at the player
        if (buccaneer.level >= 2) {
          // The town cannonball waits 10 frames, and only while the player is afloat.
          if (buccaneer.cbcount < 10 && buccaneer.move == 0) {
            buccaneer.cbcount += 1;
          } else if (buccaneer.cbcount == 10 && buccaneer.move == 0) {
            // nextInt() % 12 lies in -11..11, and negating negatives maps it to 0..11. If the
            // chosen spot is already destroyed, cbcount stays 10 and another spot is tried next
            // frame, so no ball fires once all 12 spots are gone.
            buccaneer.sRandom = new Random();
            buccaneer.wflag = buccaneer.sRandom.nextInt() % 12;
            if (buccaneer.wflag < 0) {
              buccaneer.wflag = -buccaneer.wflag;
            }
            if (buccaneer.spot[buccaneer.wflag] == 0) {
              buccaneer.cbx = buccaneer.spotx[buccaneer.wflag];
              buccaneer.cby = buccaneer.spoty[buccaneer.wflag];
              buccaneer.cbcount = 11;
            } else if (buccaneer.spot[buccaneer.wflag] == 0) {
              buccaneer.cbcount = 9;
            }
          } else if (buccaneer.cbcount == 11 && buccaneer.move == 0) {
            // The ball moves 2 left and 2 down per frame toward the lower left.
            g.drawImage(buccaneer.bullet2, buccaneer.cbx, buccaneer.cby, 20);
            buccaneer.cbx -= 2;
            buccaneer.cby += 2;
            // Hits when the ball is within 10 pixels either side of uboatx and between 5 above and
            // 10 below uboaty; ex = 0 restarts the animation at frame 0 for code 15.
            if ((buccaneer.cbx >= buccaneer.uboatx - 10)
                && (buccaneer.cbx <= buccaneer.uboatx + 10)
                && (buccaneer.cby >= buccaneer.uboaty - 5)
                && (buccaneer.cby <= buccaneer.uboaty + 10)) {
              buccaneer.ex = 0;
              buccaneer.explosion = 15;
              buccaneer.expX = (buccaneer.uboatx - 14);
              buccaneer.expY = (buccaneer.uboaty - 10);
              buccaneer.move = 1;
            }
            // Leaving the left or bottom edge resets cbcount to 0, starting a new 10-frame wait.
            if ((buccaneer.cbx < 0) || (buccaneer.cby > buccaneer.height)) {
              buccaneer.cbcount = 0;
            }
          }
        }
        // level 3 adds a suicide boat
        if (buccaneer.level == 3) {
          // The boat's counter runs only while no navy ship is about to appear (compcount below
          // 49), and compcount in turn only runs while torpcnt is below 30, so a boat and a ship
          // do not approach together.
          if ((buccaneer.torpcnt < 30)
              && (buccaneer.compcount < 49)
              && (buccaneer.move == 0)) {
            buccaneer.torpcnt += 1;
          } else if ((buccaneer.torpcnt == 30) && (buccaneer.move == 0)) {
            // The boat starts just off the top-left corner.
            buccaneer.torpx = -10;
            buccaneer.torpy = -5;
            buccaneer.torpcnt = 31;
          } else if ((buccaneer.torpcnt == 31) && (buccaneer.move == 0)) {
            // The boat moves down-right one pixel per frame until it is below uboaty - 5, then
            // runs left 2 pixels per frame. With the player still at (90, 86) it turns at (77,
            // 82), which is inside the ram box 75..95, so it hits at once.
            if (buccaneer.torpy > buccaneer.uboaty - 5) {
              buccaneer.torpx -= 2;
              if ((buccaneer.torpx < 0)
                  || (buccaneer.torpy > buccaneer.height)) {
                buccaneer.torpcnt = 0;
              }
            } else {
              buccaneer.torpx += 1;
              buccaneer.torpy += 1;
            }
            g.drawImage(buccaneer.cboat3, buccaneer.torpx, buccaneer.torpy, 20);
            // Ram box: torpx from uboatx - 15 to uboatx + 5 and torpy at least uboaty - 20, with
            // no lower limit on torpy.
            if ((buccaneer.torpx <= buccaneer.uboatx + 5)
                && (buccaneer.torpx >= buccaneer.uboatx - 15)
                && (buccaneer.torpy >= buccaneer.uboaty - 20)) {
              buccaneer.ex = 0;
              buccaneer.explosion = 15;
              buccaneer.expX = (buccaneer.uboatx - 14);
              buccaneer.expY = (buccaneer.uboaty - 10);
              buccaneer.move = 1;
              buccaneer.torpcnt = 0;
            }
          }
        }
        // The navy ball is tested against the player before it moves, with a box from uboatx - 10
        // to uboatx + 5 and from uboaty - 5 to uboaty + 10.
        if ((buccaneer.cfirecnt == 11) && (buccaneer.move == 0)) {
          if ((buccaneer.cfirex >= buccaneer.uboatx - 10)
              && (buccaneer.cfirex <= buccaneer.uboatx + 5)
              && (buccaneer.cfirey >= buccaneer.uboaty - 5)
              && (buccaneer.cfirey <= buccaneer.uboaty + 10)) {
            buccaneer.ex = 0;
            buccaneer.explosion = 15;
            buccaneer.expX = (buccaneer.uboatx - 14);
            buccaneer.expY = (buccaneer.uboaty - 10);
            buccaneer.move = 1;
          }
          // Direction 1 moves 2 left and 2 down per frame, and the ball is freed at the left or
          // bottom edge.
          if (buccaneer.cfiredir == 1) {
            g.drawImage(buccaneer.bullet, buccaneer.cfirex, buccaneer.cfirey, 20);
            buccaneer.cfirex -= 2;
            buccaneer.cfirey += 2;
            if ((buccaneer.cfirex < 0) || (buccaneer.cfirey > buccaneer.height)) {
              buccaneer.cfirecnt = 0;
              buccaneer.cfirex = 0;
              buccaneer.cfirey = 0;
            }
          } else if (buccaneer.cfiredir == 2) {
            // Direction 2 draws the ball rotated by 180 degrees through DirectGraphics, moves 2
            // right and 2 up per frame, and frees it at the right or top edge.
            dg.drawImage(buccaneer.bullet, buccaneer.cfirex, buccaneer.cfirey, 20, 180);
            buccaneer.cfirex += 2;
            buccaneer.cfirey -= 2;
            if ((buccaneer.cfirex > buccaneer.width) || (buccaneer.cfirey < 0)) {
              buccaneer.cfirecnt = 0;
              buccaneer.cfirex = 0;
              buccaneer.cfirey = 0;
            }
          }
        }
        // Counts navy ship frames only while the player is afloat and no suicide boat is due.
        if ((buccaneer.compcount < 50)
            && (buccaneer.move == 0)
            && (buccaneer.torpcnt < 30)) {
          buccaneer.compcount += 1;
        }
        // The increment above runs first, so the ship is chosen on the frame compcount becomes 49
        // and starts moving on the next frame, when it becomes 50.
        if (buccaneer.compcount == 49) {
          // pick which navy ship appears and where it starts
          buccaneer.sRandom = new Random();
          // Same absolute-remainder mapping as the spot choice: wship becomes 1 or 2 and shipos 1,
          // 2 or 3.
          buccaneer.wship = buccaneer.sRandom.nextInt() % 2;
          if (buccaneer.wship < 0) {
            buccaneer.wship = -buccaneer.wship;
          }
          buccaneer.wship += 1;
          buccaneer.shipos = buccaneer.sRandom.nextInt() % 3;
          if (buccaneer.shipos < 0) {
            buccaneer.shipos = -buccaneer.shipos;
          }
          buccaneer.shipos += 1;
          // Each start is left of the screen; positions 1 and 2 are also above it and position 3
          // starts 30 pixels down. Only the chosen ship's coordinates are set.
          if ((buccaneer.shipos == 1) && (buccaneer.wship == 1)) {
            buccaneer.cx1 = -35;
            buccaneer.cy1 = -20;
          } else if ((buccaneer.shipos == 2) && (buccaneer.wship == 1)) {
            buccaneer.cx1 = -33;
            buccaneer.cy1 = -26;
          } else if ((buccaneer.shipos == 3) && (buccaneer.wship == 1)) {
            buccaneer.cx1 = -33;
            buccaneer.cy1 = 30;
          } else if ((buccaneer.shipos == 1) && (buccaneer.wship == 2)) {
            buccaneer.cx2 = -35;
            buccaneer.cy2 = -20;
          } else if ((buccaneer.shipos == 2) && (buccaneer.wship == 2)) {
            buccaneer.cx2 = -33;
            buccaneer.cy2 = -26;
          } else if ((buccaneer.shipos == 3) && (buccaneer.wship == 2)) {
            buccaneer.cx2 = -33;
            buccaneer.cy2 = 30;
          }
        } else if (buccaneer.compcount >= 50) {
          // Ship 1 drifts one pixel down-right per frame while not sinking.
          if (buccaneer.wship == 1) {
            if (buccaneer.blast == 0) {
              buccaneer.cx1 += 1;
              buccaneer.cy1 += 1;
              // The ship fires after 10 frames, and fires again only after its ball leaves the
              // screen and cfirecnt is reset to 0.
              if (buccaneer.cfirecnt < 10) {
                buccaneer.cfirecnt += 1;
              } else if (buccaneer.cfirecnt == 10) {
                // Aims by position: if the ship is right of uboatx - 35 it fires down-left from
                // its lower muzzle, otherwise up-right from its upper muzzle. With the player at x
                // 90, a ship at cx1 60 is right of 55 and fires down-left from (65, cy1 + 22).
                if (buccaneer.uboatx - 35 < buccaneer.cx1) {
                  buccaneer.cfiredir = 1;
                  buccaneer.cfirex = (buccaneer.cx1 + 5);
                  buccaneer.cfirey = (buccaneer.cy1 + 22);
                } else {
                  buccaneer.cfiredir = 2;
                  buccaneer.cfirex = (buccaneer.cx1 + 15);
                  buccaneer.cfirey = (buccaneer.cy1 + 3);
                }
                buccaneer.cfirecnt = 11;
              }
              g.drawImage(buccaneer.cboat1, buccaneer.cx1, buccaneer.cy1, 17);
              // Ramming: when the ship's box overlaps the player's top-left corner, the player is
              // lost and blast = 1 runs the sinking branch below, which then hands over to
              // explosion code 15.
              if ((buccaneer.cx1 + buccaneer.cboat1.getWidth() > buccaneer.uboatx)
                  && (buccaneer.cx1 + 10 < buccaneer.uboatx)
                  && (buccaneer.cy1 + buccaneer.cboat1.getHeight() > buccaneer.uboaty)
                  && (buccaneer.cy1 < buccaneer.uboaty + buccaneer.uboat
                      .getHeight())) {
                buccaneer.move = 1;
                buccaneer.blast = 1;
              }
              // A ship that passes the bottom is parked at -500 and compcount = 35 brings the next
              // ship after 14 frames.
              if (buccaneer.cy1 >= buccaneer.height) {
                buccaneer.cy1 = -500;
                buccaneer.cx1 = -500;
                buccaneer.compcount = 35;
              }
            }
            // Sinking animation: frames 1 to 3 are drawn 10 pixels up and left of the ship's last
            // position, then on the fourth frame, if the player is afloat, the next ship is
            // scheduled.
            if (buccaneer.blast == 1) {
              buccaneer.fex += 1;
              if (buccaneer.fex < 4) {
                g.drawImage(buccaneer.exp[buccaneer.fex], buccaneer.expX - 10,
                        buccaneer.expY - 10, 20);
              } else if ((buccaneer.fex == 4) && (buccaneer.move == 0)) {
                // Also where a level can end, when the sunk ship is the fifth and all 12 spots are
                // already destroyed.
                buccaneer.compcount = 35;
                buccaneer.fex = 0;
                buccaneer.blast = 0;
                buccaneer.cx2 = -500;
                buccaneer.cy2 = -500;
                // A level ends once at least 5 ships are sunk and all 12 town spots are taken.
                if ((buccaneer.blastcnt >= 5) && (buccaneer.citycnt == 12)) {
                  buccaneer.levelDone = 1;
                  if (buccaneer.muted == 0) {
                    try {
                      buccaneer.levelSound.play(1);
                    } catch (Exception e) {
                    }
                  }
                }
              }
              // If the player was rammed or sunk, explosion code 15 is kept set at the player's
              // position, so the player explosion plays and ends the game on its fourth frame.
              if (buccaneer.move == 1) {
                buccaneer.explosion = 15;
                buccaneer.expX = (buccaneer.uboatx - 14);
                buccaneer.expY = (buccaneer.uboaty - 10);
              }
            }
          } else if (buccaneer.wship == 2) {
            // Ship 2 follows the same rules as ship 1 with its own muzzle offsets, and its sinking
            // frames are drawn at the ship position without the 10-pixel shift.
            if (buccaneer.blast == 0) {
              buccaneer.cx2 += 1;
              buccaneer.cy2 += 1;
              if (buccaneer.cfirecnt < 10) {
                buccaneer.cfirecnt += 1;
              } else if (buccaneer.cfirecnt == 10) {
                if (buccaneer.uboatx - 35 < buccaneer.cx2) {
                  buccaneer.cfiredir = 1;
                  buccaneer.cfirex = (buccaneer.cx2 + 2);
                  buccaneer.cfirey = (buccaneer.cy2 + 23);
                } else {
                  buccaneer.cfiredir = 2;
                  buccaneer.cfirex = (buccaneer.cx2 + 13);
                  buccaneer.cfirey = buccaneer.cy2;
                }
                buccaneer.cfirecnt = 11;
              }
              g.drawImage(buccaneer.cboat2, buccaneer.cx2, buccaneer.cy2, 17);
              if ((buccaneer.cx2 + buccaneer.cboat2.getWidth() > buccaneer.uboatx)
                  && (buccaneer.cx2 + 10 < buccaneer.uboatx)
                  && (buccaneer.cy2 + buccaneer.cboat2.getHeight() > buccaneer.uboaty)
                  && (buccaneer.cy2 < buccaneer.uboaty + buccaneer.uboat
                      .getHeight())) {
                buccaneer.move = 1;
                buccaneer.blast = 1;
              }
              if (buccaneer.cy2 >= buccaneer.height) {
                buccaneer.cy2 = -500;
                buccaneer.cx2 = -500;
                buccaneer.compcount = 35;
              }
            }
            if (buccaneer.blast == 1) {
              buccaneer.fex += 1;
              if (buccaneer.fex < 4) {
                g.drawImage(buccaneer.exp[buccaneer.fex], buccaneer.expX,
                        buccaneer.expY, 20);
              } else if ((buccaneer.fex == 4) && (buccaneer.move == 0)) {
                buccaneer.compcount = 35;
                buccaneer.fex = 0;
                buccaneer.blast = 0;
                buccaneer.cx2 = -500;
                buccaneer.cy2 = -500;
                if ((buccaneer.blastcnt >= 5) && (buccaneer.citycnt == 12)) {
                  buccaneer.levelDone = 1;
                  if (buccaneer.muted == 0) {
                    try {
                      buccaneer.levelSound.play(1);
                    } catch (Exception e) {
                    }
                  }
                }
              }
              if (buccaneer.move == 1) {
                buccaneer.explosion = 15;
                buccaneer.expX = (buccaneer.uboatx - 14);
                buccaneer.expY = (buccaneer.uboaty - 10);
              }
            }
          }
        }
        // The player sprite disappears as soon as it is hit, leaving only the explosion.
        if (buccaneer.move == 0) {
          g.drawImage(buccaneer.uboat, buccaneer.uboatx, buccaneer.uboaty, 17);
        }
        // All 50 slots are visited every frame, used or not; the collision tests rely on ck flags
        // or on parked coordinates to ignore free slots.
        if (buccaneer.firing == 1) {
          // Up-right shots move 2 right and 2 up per frame and are freed at the top or right edge.
          for (i = 0; i <= buccaneer.ckx.length - 1; i++) {
            if (buccaneer.ck[i] != 0) {
              g.drawImage(buccaneer.bullet, buccaneer.ckx[i],
                      buccaneer.cky[i], 20);
              buccaneer.cky[i] -= 2;
              buccaneer.ckx[i] += 2;
            }
            if ((buccaneer.cky[i] < 0) || (buccaneer.ckx[i] > buccaneer.width)) {
              buccaneer.ckx[i] = -500;
              buccaneer.cky[i] = 500;
              buccaneer.ck[i] = 0;
            }
            // Hits ship 1 when the shot is within 9 pixels of the ship's width horizontally and
            // within 9 pixels of cy1 vertically, only once the ship is more than 15 pixels down
            // and only while nothing is sinking. A hit scores 20, counts a sunk ship and starts
            // the sinking animation where the ship was.
            if ((buccaneer.ckx[i] >= buccaneer.cx1 - 9)
                && (buccaneer.ckx[i] <= buccaneer.cx1
                    + buccaneer.cboat1.getWidth() + 9)
                && (buccaneer.cky[i] >= buccaneer.cy1 - 9)
                && (buccaneer.cky[i] <= buccaneer.cy1 + 9)
                && (buccaneer.blast == 0) && (buccaneer.move == 0)
                && (buccaneer.ck[i] != 0) && (buccaneer.cy1 > 15)) {
              buccaneer.ckx[i] = -500;
              buccaneer.cky[i] = -500;
              buccaneer.ck[i] = 0;
              buccaneer.blast = 1;
              buccaneer.score += 20;
              buccaneer.blastcnt += 1;
              buccaneer.expX = buccaneer.cx1;
              buccaneer.expY = buccaneer.cy1;
              buccaneer.cx1 = -500;
              buccaneer.cy1 = -500;
              if (buccaneer.muted == 0) {
                try {
                  buccaneer.explodeSound.play(1);
                } catch (Exception e) {
                }
              }
            } else if ((buccaneer.ckx[i] >= buccaneer.cx2 - 9)
                && (buccaneer.ckx[i] <= buccaneer.cx2
                    + buccaneer.cboat2.getWidth() + 9)
                && (buccaneer.cky[i] >= buccaneer.cy2 - 9)
                && (buccaneer.cky[i] <= buccaneer.cy2 + 9)
                && (buccaneer.blast == 0) && (buccaneer.move == 0)
                && (buccaneer.ck[i] != 0) && (buccaneer.cy2 > 15)) {
              buccaneer.ckx[i] = -500;
              buccaneer.cky[i] = -500;
              buccaneer.ck[i] = 0;
              buccaneer.blast = 1;
              buccaneer.score += 20;
              buccaneer.blastcnt += 1;
              buccaneer.expX = buccaneer.cx2;
              buccaneer.expY = buccaneer.cy2;
              buccaneer.cx2 = -500;
              buccaneer.cy2 = -500;
              if (buccaneer.muted == 0) {
                try {
                  buccaneer.explodeSound.play(1);
                } catch (Exception e) {
                }
              }
            } else if ((buccaneer.ckx[i] >= buccaneer.torpx - 10)
                && (buccaneer.ckx[i] <= buccaneer.torpx + 10)
                && (buccaneer.cky[i] >= buccaneer.torpy - 10)
                && (buccaneer.cky[i] <= buccaneer.torpy + 5)
                && (buccaneer.blast == 0) && (buccaneer.move == 0)
                && (buccaneer.ck[i] != 0)) {
              buccaneer.ckx[i] = -500;
              buccaneer.cky[i] = -500;
              buccaneer.ck[i] = 0;
              buccaneer.blast = 1;
              buccaneer.explosion = 16;
              buccaneer.expX = (buccaneer.torpx - 20);
              buccaneer.expY = (buccaneer.torpy - 25);
              buccaneer.torpcnt = -10;
              buccaneer.torpx = -500;
              buccaneer.torpy = -500;
              if (buccaneer.muted == 0) {
                try {
                  buccaneer.explodeSound.play(1);
                } catch (Exception e) {
                }
              }
            } else {
              // Otherwise the shot is tested against every intact town spot in a box of 5 pixels
              // around it; a hit marks the spot destroyed, counts it and starts an explosion whose
              // code is the spot index + 1.
              for (int l = 0; l < buccaneer.spotx.length; l++) {
                if ((buccaneer.ckx[i] >= buccaneer.spotx[l] - 5)
                    && (buccaneer.ckx[i] <= buccaneer.spotx[l] + 5)
                    && (buccaneer.cky[i] >= buccaneer.spoty[l] - 5)
                    && (buccaneer.cky[i] <= buccaneer.spoty[l] + 5)
                    && (buccaneer.spot[l] == 0) && (buccaneer.move == 0)) {
                  buccaneer.spot[l] = 1;
                  buccaneer.expX = (buccaneer.spotx[l] - 15);
                  buccaneer.expY = (buccaneer.spoty[l] - 21);
                  buccaneer.ck[i] = 0;
                  buccaneer.spot[l] = 1;
                  // Points for a spot are added only when this explosion reaches its fourth frame,
                  // not here.
                  buccaneer.explosion = l + 1;
                  buccaneer.ckx[i] = -500;
                  buccaneer.cky[i] = -500;
                  buccaneer.citycnt += 1;
                }
              }
            }
          }
          // Down-left shots, drawn rotated by 180 degrees, move 2 left and 2 down per frame; they
          // can hit only navy ships, never town spots or the suicide boat.
          for (i = 0; i <= buccaneer.ckx1.length - 1; i++) {
            if (buccaneer.ck1[i] != 0) {
              dg.drawImage(buccaneer.bullet, buccaneer.ckx1[i],
                      buccaneer.cky1[i], 20, 180);
              buccaneer.cky1[i] += 2;
              buccaneer.ckx1[i] -= 2;
            }
            // Shots leaving the bottom or left edge are parked at (-500, -500) and freed.
            if ((buccaneer.cky1[i] > buccaneer.height)
                || (buccaneer.ckx1[i] < 0)) {
              buccaneer.ckx1[i] = -500;
              buccaneer.cky1[i] = -500;
              buccaneer.ck1[i] = 0;
            }
            // Same ship boxes as the up-right shots, except the ship must be more than 15 pixels
            // from the left edge instead of from the top.
            if ((buccaneer.ckx1[i] >= buccaneer.cx1 - 9)
                && (buccaneer.ckx1[i] <= buccaneer.cx1
                    + buccaneer.cboat1.getWidth() + 9)
                && (buccaneer.cky1[i] >= buccaneer.cy1 - 9)
                && (buccaneer.cky1[i] <= buccaneer.cy1 + 9)
                && (buccaneer.blast == 0) && (buccaneer.move == 0)
                && (buccaneer.ck1[i] != 0) && (buccaneer.cx1 > 15)) {
              buccaneer.ckx1[i] = -500;
              buccaneer.cky1[i] = -500;
              buccaneer.ck1[i] = 0;
              buccaneer.blast = 1;
              buccaneer.score += 20;
              buccaneer.blastcnt += 1;
              buccaneer.expX = buccaneer.cx1;
              buccaneer.expY = buccaneer.cy1;
              buccaneer.cx1 = -500;
              buccaneer.cy1 = -500;
              if (buccaneer.muted == 0) {
                try {
                  buccaneer.explodeSound.play(1);
                } catch (Exception e) {
                }
              }
            } else if ((buccaneer.ckx1[i] >= buccaneer.cx2 - 9)
                && (buccaneer.ckx1[i] <= buccaneer.cx2
                    + buccaneer.cboat2.getWidth() + 9)
                && (buccaneer.cky1[i] >= buccaneer.cy2 - 9)
                && (buccaneer.cky1[i] <= buccaneer.cy2 + 9)
                && (buccaneer.blast == 0) && (buccaneer.move == 0)
                && (buccaneer.ck1[i] != 0) && (buccaneer.cx2 > 15)) {
              buccaneer.ckx1[i] = -500;
              buccaneer.cky1[i] = -500;
              buccaneer.ck1[i] = 0;
              buccaneer.blast = 1;
              buccaneer.score += 20;
              buccaneer.blastcnt += 1;
              buccaneer.expX = buccaneer.cx2;
              buccaneer.expY = buccaneer.cy2;
              buccaneer.cx2 = -500;
              buccaneer.cy2 = -500;
              if (buccaneer.muted == 0) {
                try {
                  buccaneer.explodeSound.play(1);
                } catch (Exception e) {
                }
              }
            }
          }
        }
        // explosion codes: 1..12 town spot, 15 player sunk, 16 suicide boat
        if (buccaneer.explosion >= 1) {
          // Draws frame ex, then advances it; the sound plays on the frame after the first draw
          // and the outcome is applied when ex reaches 4, so each explosion shows frames 0 to 3.
          g.drawImage(buccaneer.exp[buccaneer.ex], buccaneer.expX, buccaneer.expY, 20);
          buccaneer.ex += 1;
          if (buccaneer.ex == 1) {
            if (buccaneer.muted == 0) {
              try {
                buccaneer.explodeSound.play(1);
              } catch (Exception e) {
              }
            }
          } else if (buccaneer.ex == 4) {
            // A town spot gives 10 points and can finish the level; the player code ends the game;
            // the boat code gives 20 points and releases blast. All then clear the explosion.
            if (buccaneer.explosion < 13) {
              buccaneer.score += 10;
              if ((buccaneer.blastcnt >= 5) && (buccaneer.citycnt == 12)) {
                buccaneer.levelDone = 1;
                if (buccaneer.muted == 0)
                  try {
                    buccaneer.levelSound.play(1);
                  } catch (Exception e) {
                  }
              }
            } else if (buccaneer.explosion == 15) {
              buccaneer.gameend = 1;
              buccaneer.End();
            } else if (buccaneer.explosion == 16) {
              buccaneer.score += 20;
              buccaneer.blast = 0;
            }
            buccaneer.explosion = 0;
            buccaneer.ex = 0;
          }
        }
        // Status bar along the bottom 12 pixels, which scroll keeps the ship above.
        g.setColor(3381708);
        g.fillRect(0, buccaneer.height - 12, buccaneer.width, 12);
        g.setColor(16763904);
        g.setFont(Font.getFont(0, 1, 8));
        g.drawString("Lev:" + buccaneer.level, 2, buccaneer.height - 11, 20);
        g.drawString("Score: " + buccaneer.score, buccaneer.width - 63,
                buccaneer.height - 11, 20);
        // The ship icon at x 35 and the sunk-ship count after it at x 48 show progress toward the
        // 5 ships needed.
        g.drawString(":" + buccaneer.blastcnt, 48, buccaneer.height - 11, 20);
        g.drawImage(buccaneer.ship, 35, buccaneer.height - 12, 20);
      } else if (buccaneer.levelDone == 1) {
        g.setColor(0);
        g.fillRect(0, 0, buccaneer.width, buccaneer.height);
        g.setColor(16777215);
        g.setFont(Font.getFont(0, 1, 8));
        if (buccaneer.level == 1) {
          g.drawString("Yo Ho Ho! Landlubber", buccaneer.width / 2, buccaneer.height / 2 - 5, 17);
          g.drawString("Scum.", buccaneer.width / 2, buccaneer.height / 2 + 7, 17);
          g.drawString("Press '0' to Continue", buccaneer.width / 2, buccaneer.height - 15, 17);
        } else if (buccaneer.level == 2) {
          g.drawString("Arr! More squadrons on", buccaneer.width / 2, buccaneer.height / 2 - 5, 17);
          g.drawString("starboard skipper!", buccaneer.width / 2, buccaneer.height / 2 + 7, 17);
          g.drawString("Press '0' to Continue", buccaneer.width / 2, buccaneer.height - 15, 17);
        } else if (buccaneer.level == 3) {
          buccaneer.win = 1;
          buccaneer.gameend = 1;
          buccaneer.End();
        }
      }
      // Drawn last so the banner covers whatever frame was painted.
      if (buccaneer.checkPause) {
        g.setColor(16711680);
        g.fillRect(0, 48, buccaneer.width, 12);
        g.setColor(16777215);
        g.setFont(Font.getFont(0, 1, 8));
        g.drawString("Game Paused", buccaneer.width / 2, 50, 17);
      }
      // paintcnt counts paints up to 2. scroll treats the canvas as interrupted only once it has
      // been painted at least twice.
      buccaneer.paintcnt += 1;
      // Caps the counter so it cannot overflow on a long game.
      if (buccaneer.paintcnt >= 2) {
        buccaneer.paintcnt = 2;
      }
    }
    /**
     * Called on every timer tick while state is 10, so this is where the game frame rate comes
     * from; while paused it does not repaint, freezing all movement.
     */
    public void scroll() {
      // Losing the screen during play sets the pause. Leaving through the menu first sets paintcnt
      // to 0, so that does not pause.
      if ((!isShown()) && (buccaneer.paintcnt == 2)) {
        buccaneer.checkPause = true;
      } else if (!buccaneer.checkPause) {
        // Moves one pixel on each axis per tick, and only while the level is being played and the
        // player is afloat.
        if ((buccaneer.levelDone == 0) && (buccaneer.move == 0)) {
          buccaneer.xlimit = (buccaneer.uboaty - 1);
          // Up-left stops at x 15, down-right and down-left stop when the ship's bottom reaches
          // the status bar, and up-right needs uboatx < uboaty - 1, which keeps the ship below the
          // line x = y. At the start (90, 86) that limit is 85, so up-right does nothing until the
          // ship moves down or left.
          if ((buccaneer.dir == 1) && (buccaneer.uboatx > 15)) {
            buccaneer.uboatx -= 1;
            buccaneer.uboaty -= 1;
          } else if ((buccaneer.dir == 3)
                  && (buccaneer.uboaty + buccaneer.uboat.getHeight() < buccaneer.height - 12)) {
            buccaneer.uboatx += 1;
            buccaneer.uboaty += 1;
          } else if ((buccaneer.dir == 4)
                  && (buccaneer.uboaty + buccaneer.uboat.getHeight() < buccaneer.height - 12)
                  && (buccaneer.uboatx > 15)) {
            buccaneer.uboatx -= 1;
            buccaneer.uboaty += 1;
          } else if ((buccaneer.dir == 2)
                  && (buccaneer.uboatx < buccaneer.xlimit)) {
            buccaneer.uboatx += 1;
            buccaneer.uboaty -= 1;
          }
        }
        repaint();
      }
    }
    /**
     * Acts on the game key through getGameAction; the raw key codes -6, -7 and key 0 are handled
     * in the default branch.
     */
    public void keyPressed(int keyCode) {
      switch (getGameAction(keyCode)) {
        // Firing launches one shot each way from the ship's sides, and only while playing, not
        // paused and afloat.
        case FIRE:
          if ((buccaneer.levelDone == 0) && (!buccaneer.checkPause)
                  && (buccaneer.move == 0)) {
            if (buccaneer.muted == 0) {
              try {
                buccaneer.fireSound.play(1);
              } catch (Exception e) {
              }
            }
            // upSlot and downSlot advance before use, so the first shot goes into slot 1, and both
            // wrap to 0 after slot 49.
            buccaneer.downSlot += 1;
            buccaneer.upSlot += 1;
            buccaneer.firing = 1;
            if (buccaneer.upSlot >= buccaneer.ck.length) {
              buccaneer.upSlot = 0;
            }
            if (buccaneer.downSlot >= buccaneer.ckx1.length) {
              buccaneer.downSlot = 0;
            }
            for (int i = 0; i <= buccaneer.upSlot; i++) {
              if (buccaneer.ck[buccaneer.upSlot] == 0) {
                buccaneer.ck[buccaneer.upSlot] = 1;
                // Up-right shots start at (uboatx + 8, uboaty + 1), down-left shots at (uboatx -
                // 8, uboaty + 20).
                buccaneer.ckx[buccaneer.upSlot] = (buccaneer.uboatx + 8);
                buccaneer.cky[buccaneer.upSlot] = (buccaneer.uboaty + 1);
              }
            }
            for (int i = 0; i <= buccaneer.downSlot; i++) {
              if (buccaneer.ck1[buccaneer.downSlot] == 0) {
                buccaneer.ck1[buccaneer.downSlot] = 1;
                buccaneer.ckx1[buccaneer.downSlot] = (buccaneer.uboatx - 8);
                buccaneer.cky1[buccaneer.downSlot] = (buccaneer.uboaty + 20);
              }
            }
          }
          break;
        // Direction keys only set dir; scroll does the movement on later ticks, so holding a key
        // keeps the ship moving.
        case UP:
          if ((buccaneer.levelDone == 0) && (!buccaneer.checkPause)
                  && (buccaneer.move == 0)) {
            buccaneer.dir = 1;
          }
          break;
        case DOWN:
          if ((buccaneer.levelDone == 0) && (!buccaneer.checkPause)
                  && (buccaneer.move == 0)) {
            buccaneer.dir = 3;
          }
          break;
        case LEFT:
          if ((buccaneer.levelDone == 0) && (!buccaneer.checkPause)
                  && (buccaneer.move == 0)) {
            buccaneer.dir = 4;
          }
          break;
        case RIGHT:
          if ((buccaneer.levelDone == 0) && (!buccaneer.checkPause)
                  && (buccaneer.move == 0)) {
            buccaneer.dir = 2;
          }
          break;
        case 0:
        case 3:
        case 4:
        case 7:
        default:
          // Key -6 leaves to the menu without pausing, because paintcnt = 0 stops scroll from
          // treating the hidden canvas as interrupted.
          if ((keyCode == -6) && (!buccaneer.checkPause)) {
            buccaneer.state = 2;
            buccaneer.paintcnt = 0;
            buccaneer.display.setCurrent(buccaneer.intro);
          }
          // Key -7 toggles the pause and repaints at once, since scroll no longer repaints while
          // paused.
          if (keyCode == -7) {
            buccaneer.checkPause = (!buccaneer.checkPause);
            repaint();
          }
          // Key 0 on the level-complete screen of levels 1 or 2 moves to the next level;
          // resetLevel keeps the score.
          if ((keyCode == KEY_NUM0) && (buccaneer.levelDone == 1)
                  && (buccaneer.level != 3)) {
            buccaneer.level += 1;
            buccaneer.resetLevel();
          }
          break;
      }
    }
    /**
     * A released direction clears dir only if it is still the current direction, so releasing an
     * earlier key after pressing a new one keeps the new movement.
     */
    public void keyReleased(int keyCode) {
      switch (getGameAction(keyCode)) {
        case UP:
          if ((buccaneer.dir == 1) && (!buccaneer.checkPause)
                  && (buccaneer.move == 0)) {
            buccaneer.dir = 0;
          }
          break;
        case DOWN:
          if ((buccaneer.dir == 3) && (!buccaneer.checkPause)
                  && (buccaneer.move == 0)) {
            buccaneer.dir = 0;
          }
          break;
        case LEFT:
          if ((buccaneer.dir == 4) && (!buccaneer.checkPause)
                  && (buccaneer.move == 0)) {
            buccaneer.dir = 0;
          }
          break;
        case RIGHT:
          if ((buccaneer.dir == 2) && (!buccaneer.checkPause)
                  && (buccaneer.move == 0)) {
            buccaneer.dir = 0;
          }
          break;
        case 0:
        case 3:
        case 4:
        case 7:
      }
    }
  }

  /**
   * Game-over screen whose constructor does the end-of-game bookkeeping, so it must be built only
   * when a game ends.
   */
  public static class Gameover extends FullCanvas {
    private final Buccaneer buccaneer;

    public Gameover(Buccaneer buccaneer) {
      this.buccaneer = buccaneer;

      // game = 0 restores the menu's start label; paintcnt = 0 stops scroll, which still runs
      // while state is 10, from pausing because the game canvas is hidden.
      buccaneer.game = 0;
      buccaneer.paintcnt = 0;
      // Only a won game is saved, and only when it beats the stored score; a store that cannot be
      // read counts as 0.
      if (buccaneer.win == 1) {
        buccaneer.fsc = buccaneer.HighScoreDisplayDB();
        if ((buccaneer.fsc < buccaneer.score) && (buccaneer.highscorecheck)) {
          buccaneer.HighScore(buccaneer.score);
          buccaneer.highscorecheck = false;
        }
      }
      // The next game starts from level 1 with score 0 even if the player picks Continue2play from
      // the menu.
      buccaneer.PlayAgain();
      try {
        buccaneer.gover = Image.createImage("/gameover.png");
      } catch (Exception e) {
      }
      if (buccaneer.muted == 0) {
        try {
          buccaneer.overSound.play(1);
        } catch (Exception e) {
        }
      }
      // Chooses 1 or 2 with the same absolute-remainder mapping used in the game.
      buccaneer.sRandom = new Random();
      buccaneer.dis = (buccaneer.sRandom.nextInt() % 2);
      if (buccaneer.dis < 0) {
        buccaneer.dis = (-buccaneer.dis);
      }
      buccaneer.dis += 1;
    }

    /**
     * A loss shows one of two messages chosen by dis; a win shows the town message.
     */
    public void paint(Graphics g) {
      g.drawImage(buccaneer.gover, buccaneer.width / 2, 0, 17);
      if (buccaneer.win == 0) {
        if (buccaneer.dis == 1) {
          g.setColor(16711680);
          g.fillRect(0, buccaneer.height - 25, buccaneer.width, 25);
          g.setColor(16777215);
          g.setFont(Font.getFont(0, 1, 8));
          g.drawString("Glug Like The Taste", buccaneer.width / 2, buccaneer.height - 22, 17);
          g.drawString("Of Salty Grog!", buccaneer.width / 2, buccaneer.height - 10, 17);
        } else if (buccaneer.dis == 2) {
          g.setColor(16711680);
          g.fillRect(0, buccaneer.height - 15, buccaneer.width, 15);
          g.setColor(16777215);
          g.setFont(Font.getFont(0, 1, 8));
          g.drawString("You Are Fish Food!", buccaneer.width / 2, buccaneer.height - 12, 17);
        }
      } else if (buccaneer.win == 1) {
        g.setColor(16711680);
        g.fillRect(0, buccaneer.height - 15, buccaneer.width, 15);
        g.setColor(16777215);
        g.setFont(Font.getFont(0, 1, 8));
        g.drawString("The Town Has Fallen!", buccaneer.width / 2, buccaneer.height - 12, 17);
      }
    }

    /**
     * Fire or key -6 stops the game-over sound and returns to the menu, clearing win so the next
     * game starts as a loss until won.
     */
    public void keyPressed(int keyCode) {
      switch (getGameAction(keyCode)) {
        case FIRE:
          buccaneer.overSound.stop();
          buccaneer.state = 2;
          buccaneer.paintcnt = 0;
          buccaneer.win = 0;
          buccaneer.display.setCurrent(buccaneer.intro);
          break;
        default:
          if (keyCode == -6) {
            buccaneer.overSound.stop();
            buccaneer.state = 2;
            buccaneer.paintcnt = 0;
            buccaneer.win = 0;
            buccaneer.display.setCurrent(buccaneer.intro);
          }
          break;
      }
    }
  }

  // timer tick: drives the game while playing, otherwise the menus
  static class FieldMover extends TimerTask {
    /**
     * Holds the outer instance so the timer thread can reach whichever screen is active.
     */
    private final Buccaneer buccaneer;

    FieldMover(Buccaneer buccaneer) {
      this.buccaneer = buccaneer;
    }

    /**
     * Runs on the timer thread every 60 ms; state 10 means playing, and every other state is
     * driven by the menu logic.
     */
    public void run() {
      if (buccaneer.state == 10)
        buccaneer.gameCanvas.scroll();
      else
        buccaneer.intro.scrollMenu();
    }
  }

  /**
   * Draws the loading bar, title, menu and info pages by state, and turns key presses into
   * one-shot flags that scrollMenu consumes on the next tick.
   */
  public static class Intro extends FullCanvas {
    private final Buccaneer buccaneer;

    /**
     * Loads the loading image at construction so it is ready for the first paint; if it fails, the
     * field stays null.
     */
    public Intro(Buccaneer buccaneer) {
      this.buccaneer = buccaneer;
      try {
        buccaneer.loading = Image.createImage("/loading.png");
      }
      catch (Exception e)
      {
      }
    }

    /**
     * Each paint shows the screen for the current state; repaints come from scrollMenu on every
     * timer tick.
     */
    public void paint(Graphics g) {
      DirectGraphics dg = DirectUtils.getDirectGraphics(g);
      buccaneer.count += 1;
      if (buccaneer.state == 0) {
        g.drawImage(buccaneer.loading, 0, 0, 20);
        g.setColor(0, 0, 0);
        // The bar grows 5 pixels per paint against a 105-pixel outline; at count 21 it is 105 wide
        // and the title screen follows.
        g.fillRect(12, 118, buccaneer.count * 5, 5);
        g.setColor(255, 180, 0);
        g.drawRect(12, 118, 105, 5);
        if (buccaneer.count > 20) {
          buccaneer.state = 1;
          buccaneer.count = 0;
          buccaneer.titleShown = 0;
          if (buccaneer.muted == 0) {
            try {
              buccaneer.introSound.play(1);
            } catch (Exception e) {
            }
          }
        }
      } else if (buccaneer.state == 1) {
        // The title screen frees the loading image and loads its own picture on its first frame.
        buccaneer.loading = null;
        buccaneer.introcnt += 1;
        if (buccaneer.introcnt == 1) {
          try {
            buccaneer.imgintro = Image.createImage("/imgintro.png");
          } catch (Exception e) {
          }
        }
        g.drawImage(buccaneer.imgintro, 0, 0, 20);
        // The arrow blinks off on frames where introcnt is a multiple of 5; after 10 the counter
        // restarts at 2, so it cycles 2 to 10 and the picture is not reloaded.
        if (buccaneer.introcnt % 5 != 0) {
          dg.fillTriangle(10, 125, 5, 115, 15, 115,
                  -1);
        }
        if (buccaneer.introcnt >= 10) {
          buccaneer.introcnt = 2;
        }
        // titleShown == 5 tells scrollMenu that fire on this title screen opens the menu.
        buccaneer.titleShown = 5;
      } else if (buccaneer.state == 2) {
        // Entering the menu frees the title and game-over pictures and resets both help screens to
        // their first page.
        buccaneer.imgintro = null;
        buccaneer.gover = null;
        buccaneer.game2playPage = 0;
        buccaneer.how2playPage = 0;
        g.drawImage(buccaneer.imgmenu, 0, 0, 20);
        g.drawImage(buccaneer.menuicon, buccaneer.selectx, buccaneer.selecty, 20);
        g.setColor(16776960);
        g.setFont(Font.getFont(0, 1, 8));
        // First item label: Continue2play while a game is in progress, else Play Again after a
        // finished game, else Start2play; the selected item is drawn in the highlight colour.
        if (buccaneer.gameend == 1) {
          if (buccaneer.game == 1) {
            if (buccaneer.selectno == 1) {
              g.setColor(16711680);
              g.drawString("Continue2play", 43, 30, 20);
            } else {
              g.setColor(16777215);
              g.drawString("Continue2play", 43, 30, 20);
            }
          } else if (buccaneer.selectno == 1) {
            g.setColor(16711680);
            g.drawString("Play Again", 43, 30, 20);
          } else {
            g.setColor(16777215);
            g.drawString("Play Again", 43, 30, 20);
          }
        }
        if (buccaneer.gameend != 1) {
          if (buccaneer.game == 1) {
            if (buccaneer.selectno == 1) {
              g.setColor(16711680);
              g.drawString("Continue2play", 43, 30, 20);
            } else {
              g.setColor(16777215);
              g.drawString("Continue2play", 43, 30, 20);
            }
          } else if (buccaneer.selectno == 1) {
            g.setColor(16711680);
            g.drawString("Start2play", 43, 30, 20);
          } else {
            g.setColor(16777215);
            g.drawString("Start2play", 43, 30, 20);
          }
        }
        if (buccaneer.selectno == 2) {
          g.setColor(16711680);
          g.drawString("Game2play", 43, 42, 20);
        } else {
          g.setColor(16777215);
          g.drawString("Game2play", 43, 42, 20);
        }
        if (buccaneer.selectno == 3) {
          g.setColor(16711680);
          g.drawString("How2play", 43, 54, 20);
        } else {
          g.setColor(16777215);
          g.drawString("How2play", 43, 54, 20);
        }
        if (buccaneer.muted == 0) {
          if (buccaneer.selectno == 4) {
            g.setColor(16711680);
            g.drawString("Sound(on)", 43, 66, 20);
          } else {
            g.setColor(16777215);
            g.drawString("Sound(on)", 43, 66, 20);
          }
        } else if (buccaneer.selectno == 4) {
          g.setColor(16711680);
          g.drawString("Sound(off)", 43, 66, 20);
        } else {
          g.setColor(16777215);
          g.drawString("Sound(off)", 43, 66, 20);
        }
        if (buccaneer.selectno == 5) {
          g.setColor(16711680);
          g.drawString("Top Score", 43, 78, 20);
        } else {
          g.setColor(16777215);
          g.drawString("Top Score", 43, 78, 20);
        }
        if (buccaneer.selectno == 6) {
          g.setColor(16711680);
          g.drawString("About", 43, 90, 20);
        } else {
          g.setColor(16777215);
          g.drawString("About", 43, 90, 20);
        }
        if (buccaneer.selectno == 7) {
          g.setColor(16711680);
          g.drawString("Exit", 43, 102, 20);
        } else {
          g.setColor(16777215);
          g.drawString("Exit", 43, 102, 20);
        }
      } else if (buccaneer.state == 3) {
        // Both help screens have two pages, switched by up and down in keyPressed, with a triangle
        // hinting at the other page.
        g.setColor(0);
        g.fillRect(0, 0, buccaneer.width, buccaneer.height);
        g.drawImage(buccaneer.imgmenu, 0, 0, 20);
        if (buccaneer.game2playPage == 0) {
          g.setColor(16711680);
          g.setFont(Font.getFont(0, 0, 8));
          g.drawString("Game2play ", buccaneer.width / 2, 35, 17);
          g.setColor(16777215);
          g.setFont(Font.getFont(0, 0, 8));
          g.drawString("You are the captain of ", 1, 50, 20);
          g.drawString("pirate ship and you are", 1, 60, 20);
          g.drawString("stuck in the middle of a", 1, 70, 20);
          g.drawString("town and it's navy. Your", 1, 80, 20);
          g.drawString("job is to destroy the", 1, 90, 20);
          dg.fillTriangle(buccaneer.width / 2, 107,
                  buccaneer.width / 2 - 4, 102, buccaneer.width / 2 + 4, 102,
                  -16777216);
        } else if (buccaneer.game2playPage == 1) {
          dg.fillTriangle(buccaneer.width / 2, 35,
                  buccaneer.width / 2 - 4, 40, buccaneer.width / 2 + 4, 40,
                  -16777216);
          g.setColor(16777215);
          g.setFont(Font.getFont(0, 0, 8));
          g.drawString("town's dockside while", 1, 45, 20);
          g.drawString("protecting yourself from", 1, 55, 20);
          g.drawString("naval ships, suicide boats", 1, 65, 20);
          g.drawString("and cannon balls.", 1, 75, 20);
        }
      } else if (buccaneer.state == 4) {
        g.setColor(0);
        g.fillRect(0, 0, buccaneer.width, buccaneer.height);
        g.drawImage(buccaneer.imgmenu, 0, 0, 20);
        if (buccaneer.how2playPage == 0) {
          g.setColor(16711680);
          g.setFont(Font.getFont(0, 0, 8));
          g.drawString("How2play ", buccaneer.width / 2, 35, 17);
          g.setColor(16777215);
          g.setFont(Font.getFont(0, 0, 8));
          g.drawString("Navigation Keys: Left/4,", 1, 50, 20);
          g.drawString("Right/6, Up/2, Down/8.", 1, 60, 20);
          g.drawString("Key 5: To shoot cannons", 1, 70, 20);
          g.drawString("on both the sides and", 1, 80, 20);
          g.drawString("to shoot ships.", 1, 90, 20);
          dg.fillTriangle(buccaneer.width / 2, 107,
                  buccaneer.width / 2 - 4, 102, buccaneer.width / 2 + 4, 102,
                  -16777216);
        } else if (buccaneer.how2playPage == 1) {
          dg.fillTriangle(buccaneer.width / 2, 35,
                  buccaneer.width / 2 - 4, 40, buccaneer.width / 2 + 4, 40,
                  -16777216);
          g.setColor(16777215);
          g.setFont(Font.getFont(0, 0, 8));
          g.drawString("You can only shoot ships", 1, 45, 20);
          g.drawString("if they are alongside you.", 1, 55, 20);
          g.drawString("You've to destroy all", 1, 65, 20);
          g.drawString("the areas with the flags", 1, 75, 20);
          g.drawString("alongwith 5 enemy ships", 1, 85, 20);
          g.drawString("to enter the next level.", 1, 95, 20);
        }
      } else if (buccaneer.state == 5) {
        g.drawImage(buccaneer.imgmenu, 0, 0, 20);
        g.setColor(16777215);
        g.setFont(Font.getFont(0, 1, 8));
        // Reads the record store twice per paint; 0 means no won game has been saved.
        if (buccaneer.HighScoreDisplayDB() > 0)
          g.drawString("Top Score: " + buccaneer.HighScoreDisplayDB(),
                  getWidth() / 2, getHeight() / 2 - 10, 17);
        else {
          g.drawString("You've Not Completed", getWidth() / 2, 50, 17);
          g.drawString("The Final Level.", getWidth() / 2, 62, 17);
        }
      } else if (buccaneer.state == 6) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, buccaneer.width, buccaneer.height);
        g.drawImage(buccaneer.imgmenu, 0, 0, 20);
        g.setColor(16777215);
        g.setFont(Font.getFont(0, 1, 8));
        g.drawString("About", buccaneer.width / 2, 30, 17);
        g.drawString("Copyright \u00a9 Seagames ", 1, 42, 20);
        g.drawString("Ltd. For any enquiries, ", 1, 52, 20);
        g.drawString("send an email to ", 1, 62, 20);
        g.drawString("support@seagames.example", 1, 72, 20);
        g.drawString("Visit us at", 1, 82, 20);
        g.drawString("www.seagames.example", 1, 92, 20);
      } else if (buccaneer.state == 7) {
        // Exit is carried out on the paint after scrollMenu sets state 7.
        buccaneer.destroyApp(false);
        buccaneer.notifyDestroyed();
      } else if (buccaneer.state == 10) {
        // Starting or resuming play clears gameend, resets paintcnt so the pause check starts
        // fresh, and hands the display to the game canvas.
        buccaneer.imgintro = null;
        if (buccaneer.gameend == 1) {
          buccaneer.gameend = 0;
        }
        buccaneer.paintcnt = 0;
        buccaneer.display.setCurrent(buccaneer.gameCanvas);
      }
    }
    /**
     * Applies the one-shot key flags: up and down move the menu cursor 12 pixels per item and wrap
     * between items 1 and 7.
     */
    public void scrollMenu() {
      if ((buccaneer.up == 1) && (buccaneer.state == 2)
              && (buccaneer.selectno > 1)) {
        buccaneer.selectno -= 1;
        buccaneer.up = 0;
        buccaneer.selecty -= 12;
      } else if ((buccaneer.up == 1) && (buccaneer.state == 2)
              && (buccaneer.selectno == 1)) {
        buccaneer.selectno = 7;
        buccaneer.up = 0;
        buccaneer.selecty = 99;
      }
      if ((buccaneer.down == 1) && (buccaneer.state == 2)
              && (buccaneer.selectno < 7)) {
        buccaneer.selectno += 1;
        buccaneer.down = 0;
        buccaneer.selecty += 12;
      } else if ((buccaneer.down == 1) && (buccaneer.state == 2)
              && (buccaneer.selectno == 7)) {
        buccaneer.selectno = 1;
        buccaneer.down = 0;
        buccaneer.selecty = 27;
      }
      // Fire on the title screen opens the menu and stops and drops the intro sound; in the menu
      // it opens the selected item, and on an info screen it returns to the menu because selectno
      // still names that screen's item.
      if ((buccaneer.fire == 1) && (buccaneer.titleShown == 5)) {
        buccaneer.state = 2;
        buccaneer.titleShown = 0;
        buccaneer.fire = 0;
        buccaneer.introSound.stop();
        buccaneer.introSound = null;
      } else if ((buccaneer.fire == 1) && (buccaneer.state == 2)
              && (buccaneer.selectno == 1)) {
        buccaneer.state = 10;
        buccaneer.fire = 0;
      } else if ((buccaneer.fire == 1) && (buccaneer.state == 2)
              && (buccaneer.selectno == 2)) {
        buccaneer.state = 3;
        buccaneer.fire = 0;
      } else if ((buccaneer.fire == 1) && (buccaneer.state == 3)
              && (buccaneer.selectno == 2)) {
        buccaneer.state = 2;
        buccaneer.fire = 0;
      } else if ((buccaneer.fire == 1) && (buccaneer.state == 2)
              && (buccaneer.selectno == 3)) {
        buccaneer.state = 4;
        buccaneer.fire = 0;
      } else if ((buccaneer.fire == 1) && (buccaneer.state == 4)
              && (buccaneer.selectno == 3)) {
        buccaneer.state = 2;
        buccaneer.fire = 0;
      } else if ((buccaneer.fire == 1) && (buccaneer.state == 2)
              && (buccaneer.selectno == 4) && (buccaneer.muted == 0)) {
        // The Sound item toggles muted without leaving the menu.
        buccaneer.muted = 1;
        buccaneer.fire = 0;
      } else if ((buccaneer.fire == 1) && (buccaneer.state == 2)
              && (buccaneer.selectno == 4) && (buccaneer.muted == 1)) {
        buccaneer.muted = 0;
        buccaneer.fire = 0;
      } else if ((buccaneer.fire == 1) && (buccaneer.state == 2)
              && (buccaneer.selectno == 5)) {
        buccaneer.state = 5;
        buccaneer.fire = 0;
      } else if ((buccaneer.fire == 1) && (buccaneer.state == 5)
              && (buccaneer.selectno == 5)) {
        buccaneer.state = 2;
        buccaneer.fire = 0;
      } else if ((buccaneer.fire == 1) && (buccaneer.state == 2)
              && (buccaneer.selectno == 6)) {
        buccaneer.state = 6;
        buccaneer.fire = 0;
      } else if ((buccaneer.fire == 1) && (buccaneer.state == 6)
              && (buccaneer.selectno == 6)) {
        buccaneer.state = 2;
        buccaneer.fire = 0;
      } else if ((buccaneer.fire == 1) && (buccaneer.state == 2)
              && (buccaneer.selectno == 7)) {
        buccaneer.state = 7;
      }
      // Repaints on every tick even when nothing changed, which also drives the loading bar and
      // title blink.
      repaint();
    }
    /**
     * Sets the one-shot flags only when they are clear, so repeated presses before the next tick
     * count once.
     */
    public void keyPressed(int keyCode) {
      switch (getGameAction(keyCode)) {
        case FIRE:
          if (buccaneer.fire == 0) {
            buccaneer.fire = 1;
          }
          break;
        case UP:
          if (buccaneer.up == 0) {
            buccaneer.up = 1;
          }
          // On the help screens, up and down also switch between page 0 and page 1, clamped to
          // that range.
          if (buccaneer.state == 3) {
            buccaneer.game2playPage -= 1;
            if (buccaneer.game2playPage <= 0) {
              buccaneer.game2playPage = 0;
            }
          } else if (buccaneer.state == 4) {
            buccaneer.how2playPage -= 1;
            if (buccaneer.how2playPage <= 0) {
              buccaneer.how2playPage = 0;
            }
          }

          break;
        case DOWN:
          if (buccaneer.down == 0) {
            buccaneer.down = 1;
          }
          if (buccaneer.state == 3) {
            buccaneer.game2playPage += 1;
            if (buccaneer.game2playPage >= 1) {
              buccaneer.game2playPage = 1;
            }
          } else if (buccaneer.state == 4) {
            buccaneer.how2playPage += 1;
            if (buccaneer.how2playPage >= 1) {
              buccaneer.how2playPage = 1;
            }
          }
          break;
        case 0:
        case LEFT:
        case 3:
        case 4:
        case RIGHT:
        case 7:
        default:
          // Key -6 acts as fire in every menu screen.
          if ((keyCode == -6) && (buccaneer.fire == 0)) {
            buccaneer.fire = 1;
          }
          break;
      }
    }
  }

  /**
   * Resets everything that belongs to one level but leaves level and score, so the same call
   * serves a new level and a new game.
   */
  public void resetLevel() {
    selectno = 1;
    selectx = 22;
    selecty = 27;
    uboatx = 90;
    uboaty = 86;
    levelDone = 0;
    move = 0;
    dir = 0;
    firing = 0;
    upSlot = 0;
    downSlot = 0;
    ex = 0;
    cbcount = 0;
    torpcnt = 0;
    explosion = 0;
    compcount = 0;
    fex = 0;
    blast = 0;
    blastcnt = 0;
    citycnt = 0;
    cfirecnt = 0;
    cfiredir = 0;
    // Restores all 12 town flags and empties all 50 shot slots in both directions.
    for (int i = 0; i < 12; i++) {
      spot[i] = 0;
    }
    for (int i = 0; i < 50; i++) {
      ck[i] = 0;
      ck1[i] = 0;
      ckx[i] = 0;
      ckx1[i] = 0;
      cky[i] = 0;
      cky1[i] = 0;
    }
  }

  public void startApp() {
    // Resuming after pauseApp keeps the game where it was and its one timer.
    if (display.getCurrent() != null) {
      return;
    }
    // A first start shows the loading screen at level 1 with score 0.
    state = 0;
    width = 128;
    height = 128;
    level = 1;
    score = 0;
    resetLevel();
    // If an image fails to load, the trace is printed and the images after it in this block stay
    // null.
    try {
      imgmenu = Image.createImage("/imgmenu.png");
      menuicon = Image.createImage("/menuicon.png");
      gamebg = Image.createImage("/gamebg.png");
      uboat = Image.createImage("/uboat.png");
      bullet = Image.createImage("/bullet.png");
      cboat1 = Image.createImage("/cboat1.png");
      cboat2 = Image.createImage("/cboat2.png");
      cboat3 = Image.createImage("/cboat3.png");
      ship = Image.createImage("/ship.png");
      flag = Image.createImage("/flag.png");
      bullet2 = Image.createImage("/bullet2.png");
      for (int i = 0; i < 5; i++)
        exp[i] = Image.createImage("/exp" + i + ".png");
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    // Starts the tick immediately and repeats every 60 ms; it is reached only once, because of the
    // resume check above.
    timer.schedule(mover, 0L, 60L);
    display.setCurrent(intro);
  }

  public void pauseApp() {
  }

  public void destroyApp(boolean unconditional) {
  }

  // reads a ringtone resource through the shared buffer
  public static Sound loadSound(MIDlet midlet, String path, byte[] buffer)
  {
    try {
      // A missing resource makes the read throw, and an empty one makes read return -1 so the
      // array size is negative; either way the exception is caught and the method returns null.
      DataInputStream stream = new DataInputStream(midlet.getClass().getResourceAsStream(
              path));
      // A single read fills at most the 1000-byte buffer, and the copy gives Sound an array of
      // exactly the bytes read.
      byte[] data = new byte[stream.read(buffer)];
      System.arraycopy(buffer, 0, data, 0, data.length);
      // Type 1 is the tone format of the com.nokia.mid.sound API.
      Sound loaded = new Sound(data, 1);
      stream.close();
      return loaded;
    } catch (Exception e) {
      e.printStackTrace();
    }return null;
  }

  public void soundStateChanged(Sound snd, int event)
  {
  }

  /**
   * Prepares a new game from level 1 with score 0 and allows one more top-score write.
   */
  public void PlayAgain() {
    highscorecheck = true;
    highscoretext = false;
    level = 1;
    score = 0;
    resetLevel();
  }

  // the top score is stored as two bytes: score / 10 and score % 10
  public void HighScore(int i) {
    int tens = 0;
    int units = 0;
    byte[] recData = new byte[2];
    try {
      // Opens the store, creating it if missing; record 1 is read, or zeros are used when it does
      // not exist, but both are then replaced by the new score.
      RecordStore myRecordStore = RecordStore.openRecordStore(
              DBNAME, true);
      try {
        recData = myRecordStore.getRecord(1);
      }
      catch (InvalidRecordIDException e) {
        recData[0] = (byte) tens;
        recData[1] = (byte) units;
      }
      tens = recData[0];
      units = recData[1];
      // Splits the score into tens and units; 345 becomes 34 and 5. The byte cast keeps only the
      // low 8 bits of tens, so a score reads back unchanged only below 1280.
      tens = i / SCORE_DIV;
      units = i % SCORE_DIV;

      myRecordStore.closeRecordStore();
      recData = null;
      myRecordStore = null;
      // Deleting and recreating the store makes the single added record get ID 1, which is the ID
      // HighScoreDisplayDB reads.
      RecordStore.deleteRecordStore(DBNAME);
      myRecordStore = RecordStore.openRecordStore(DBNAME, true);
      recData = new byte[2];
      recData[0] = (byte) tens;
      recData[1] = (byte) units;
      myRecordStore.addRecord(recData, 0, recData.length);
      myRecordStore.closeRecordStore();
      myRecordStore = null;
    } catch (RecordStoreException re) {
      // Any record store failure abandons the save without reporting it.
      return;
    }
  }

  /**
   * Returns the stored top score as tens * 10 + units, or 0 when the store or its record 1 does
   * not exist or cannot be read; bytes 34 and 5 give 345.
   */
  public int HighScoreDisplayDB() {
    int tens = 0;
    int units = 0;
    byte[] recData = new byte[2];
    try {
      // Opening with create set to true makes an empty store on the first call, which then has no
      // record 1.
      RecordStore myRecordStore = RecordStore.openRecordStore(
              DBNAME, true);
      try
      {
        recData = myRecordStore.getRecord(1);
        myRecordStore.closeRecordStore();
        myRecordStore = null;
        tens = recData[0];
        units = recData[1];
        return tens * SCORE_DIV + units;
      }
      catch (InvalidRecordIDException e) {
        recData[0] = (byte) tens;

        myRecordStore.closeRecordStore();
        myRecordStore = null;

        // A missing record counts as no top score, and the Top Score screen shows its
        // not-completed message.
        return 0;
      }
    } catch (RecordStoreException re) {
    }
    return 0;
  }
}
