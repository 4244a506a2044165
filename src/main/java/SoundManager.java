/*
 * Holds no state; its constructor ignores the applet argument.
 */
import java.applet.Applet;

public class SoundManager{

 public SoundManager(Applet applet){
 }

}
