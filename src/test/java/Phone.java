import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** Starts the Buccaneer MIDlet in MicroEmulator's headless host and plays it as a phone user. */
class Phone {
  static final ByteArrayOutputStream out = new ByteArrayOutputStream();
  static Phone last;
  Buccaneer midlet;

  static {
    PrintStream console = System.out;
    System.setOut(new PrintStream(new java.io.OutputStream() {
      public void write(int b) {
        console.write(b);
        synchronized (out) {
          out.write(b);
        }
      }
    }, true));
  }

  /** Starts the MIDlet as the emulator does; rms is "memory" or "file". */
  Phone(String rms) {
    if (last != null) {
      last.freeze();
    }
    last = this;
    Headless.main(new String[] {"--quiet", "--rms", rms, "--appclassloader", "system", "Buccaneer"});
    midlet = (Buccaneer) MIDletBridge.getCurrentMIDlet();
    await(() -> midlet.display.getCurrent() == midlet.intro);
  }

  /** A fresh MIDlet brought to its menu, the previous one stopped. */
  static Phone menu(String rms) {
    Phone phone = new Phone(rms);
    await(() -> phone.midlet.state == 1);
    phone.press(phone.key(Canvas.FIRE));
    await(() -> phone.midlet.state == 2);
    return phone;
  }

  static Phone menu() {
    return menu("memory");
  }

  /** A game just started from the menu, with its timer frozen. */
  static Phone play(String rms) {
    Phone phone = menu(rms);
    phone.startGame();
    return phone;
  }

  static Phone play() {
    return play("memory");
  }

  /** Moves the menu highlight down to the entry and presses FIRE on it. */
  void choose(int entry) {
    while (midlet.selectno != entry) {
      int from = midlet.selectno;
      press(key(Canvas.DOWN));
      await(() -> midlet.selectno != from);
    }
    press(key(Canvas.FIRE));
    await(() -> midlet.fire == 0 || midlet.state == 7);
  }

  /** Chooses the menu's first entry and freezes the timer once the game canvas is shown. */
  void startGame() {
    choose(1);
    await(() -> midlet.display.getCurrent() == midlet.gameCanvas);
    freeze();
    sync();
  }

  /** What the Sound stand-in has printed since the last call. */
  static String sounds() {
    synchronized (out) {
      String s = out.toString();
      out.reset();
      return s;
    }
  }

  DisplayAccess access() {
    return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
  }

  int key(int gameAction) {
    return midlet.intro.getKeyCode(gameAction);
  }

  /** Presses and releases a key, as the emulator hands it to the current canvas. */
  void press(int keyCode) {
    access().keyPressed(keyCode);
    access().keyReleased(keyCode);
    sync();
  }

  void hold(int keyCode) {
    access().keyPressed(keyCode);
    sync();
  }

  void release(int keyCode) {
    access().keyReleased(keyCode);
    sync();
  }

  /** Waits until the event thread has handled every key and paint queued before. */
  void sync() {
    onEventThread(() -> { });
  }

  void onEventThread(Runnable r) {
    CountDownLatch done = new CountDownLatch(1);
    midlet.display.callSerially(() -> {
      try {
        r.run();
      } finally {
        done.countDown();
      }
    });
    try {
      assertTrue(done.await(5, TimeUnit.SECONDS), "event thread stuck");
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  /** Waits for the game's own timer to bring the condition about. */
  static void await(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 5000;
    while (!condition.getAsBoolean()) {
      assertTrue(System.currentTimeMillis() < end, "timed out");
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
  }

  /** Paints one frame of the canvas on the event thread and returns what it drew. */
  Screen frame(Consumer<Graphics> paint) {
    Screen screen = new Screen();
    onEventThread(() -> paint.accept(screen));
    return screen;
  }

  /** Stops the game's timer from driving the game canvas, so that a test drives each tick. */
  void freeze() {
    midlet.state = 2;
  }

  /** Ticks of the game's timer on the game canvas, each with the frame the emulator paints. */
  void tick(int ticks) {
    for (int i = 0; i < ticks; i++) {
      midlet.gameCanvas.scroll();
      sync();
    }
  }

  /** A Graphics that writes down what a paint draws: texts (red ones marked), rectangles, images. */
  static class Screen extends Graphics {
    final List<String> log = new ArrayList<>();
    int color;

    boolean has(String entry) {
      return log.contains(entry);
    }

    public void setColor(int rgb) {
      color = rgb;
    }

    public int getColor() {
      return color;
    }

    public void setFont(Font font) {
    }

    public void drawString(String text, int x, int y, int anchor) {
      log.add(color == 0xFF0000 ? text + " (red)" : text);
    }

    public void fillRect(int x, int y, int width, int height) {
      log.add("rect " + x + "," + y + " " + width + "x" + height);
    }

    public void drawRect(int x, int y, int width, int height) {
    }

    public void drawImage(Image image, int x, int y, int anchor) {
      log.add("image " + x + "," + y);
    }

    public void drawRegion(Image image, int xs, int ys, int w, int h, int t, int x, int y, int a) {
      log.add("image " + x + "," + y);
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
      log.add("triangle");
    }
  }
}
