// Stand-in for the Nokia UI API's Sound, which no registry serves. The phone's tone player is a
// device and is not rebuilt: this keeps the tune's bytes and writes a line at each play and stop.
package com.nokia.mid.sound;

public class Sound {
  private final byte[] data;

  public Sound(byte[] data, int type) {
    this.data = data;
  }

  public void play(int loop) {
    System.out.println("Sound: play " + data.length + " bytes, loop " + loop);
  }

  public void stop() {
    System.out.println("Sound: stop");
  }
}
