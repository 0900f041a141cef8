/*
 * Holds the game's two audio players, a MIDI tune and a hit sound, in one lazily created shared
 * instance, and gates playback and vibration on the settings flags. The private constructor
 * creates both players from JAR resources and swallows any failure, which leaves the affected
 * player null. Later calls on a null player then fail inside their own try blocks and do nothing.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer
{  
  public InputStream stream;
  public Player musicPlayer;
  public Player hitPlayer;
  private static SoundPlayer instance;
  private final AceMidlet midlet;
  
  private SoundPlayer(AceMidlet midlet)
  {
    this.midlet = midlet;
    try
      {
        stream = getClass().getResourceAsStream("/tennis_splash.mid");
        musicPlayer = Manager.createPlayer(stream, "audio/midi");
        stream = getClass().getResourceAsStream("/hit.wav");
        hitPlayer = Manager.createPlayer(stream, "audio/x-wav");
  }
  
  catch(Exception exc)
  {
  }
  }
  
  /**
   * The MIDlet argument only matters on the first call; later calls return the existing instance
   * and ignore it.
   */
  public static final SoundPlayer getInstance(AceMidlet midlet)
  {
    if(instance == null)
    {
      instance = new SoundPlayer(midlet);
      return instance;
  }
  
  else
  {
   return instance;
   }
  }
  public final void playHit()
  {
    if(Settings.isSoundOn())
      {
        try
          {
            hitPlayer.start();
  }
  
  catch(Exception exc)
  {
  }
    }
  }
  
  public final void playMusic()
  {
    if(Settings.isSoundOn())
      {
        try
          {
            // A loop count of 1 plays the tune once per start.
            musicPlayer.setLoopCount(1);
            musicPlayer.start();
  }
  
  catch(Exception exc)
  {
  }
    }
  }
  
  public final void stopMusic()
  {
    try
      {
        // A started tune stops even if sound was turned off meanwhile.
        if(musicPlayer.getState() == Player.STARTED)
          {
            musicPlayer.stop();
  }
        if(Settings.isSoundOn())
          {
            // Closed and cleared only when sound is on; afterwards playMusic fails inside its try
            // and plays nothing.
            musicPlayer.close();
            musicPlayer = null;
  }
  }
  
  catch(Exception exc)
  {
  }
  }
  
  public final void vibrate()
  {
     if(Settings.isVibrationOn())
     {
       // Vibrates for 200 ms through the MIDlet's display.
       midlet.display.vibrate(200);
     }
  }
}
