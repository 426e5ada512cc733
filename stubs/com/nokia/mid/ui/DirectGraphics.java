// Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: the two drawing calls
// the game makes, done through the MIDP Graphics that DirectUtils wraps.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
  // manipulation is a counter-clockwise turn in degrees: 0, 90, 180 or 270.
  void drawImage(Image img, int x, int y, int anchor, int manipulation);

  void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor);
}
