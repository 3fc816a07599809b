/*
 * Plays the login, logout and message notification sounds. Each public method takes its path from
 * GlobalVar, falls back to a bundled WAV resource when the path is blank, and passes the URL to
 * the inner play class, whose constructor starts a separate thread for playback.
 */
package playAudio;

import java.applet.Applet;
import java.applet.AudioClip;
import java.net.URL;

import mainPage.GlobalVar;

public class OutlookAudio {
    
    public void LoginAudio(){
        try{
            String path = GlobalVar.lgnSound;
            if(path.trim().equals("")){
                URL url = OutlookAudio.class.getResource("/audio/Login.wav");
                new play(url);
            } else {
                URL url = new URL("file:///"+path);
                new play(url);
            }
        } catch(Exception e){
        }
    }
    
    public void LogoutAudio(){
        try{
            String path = GlobalVar.loutSound;
            if(path.trim().equals("")){
                URL url = OutlookAudio.class.getResource("/audio/Logout.wav");
                new play(url);
            } else{
                URL url = new URL("file:///"+path);
                new play(url);
            }
        } catch(Exception e){
        }
    }
    
    public void MessageTone(){
        try{
            String path = GlobalVar.msgSound;
            if(path.trim().equals("")){
                URL url = OutlookAudio.class.getResource("/audio/Message.wav");
                new play(url);
            } else{
                URL url = new URL("file:///"+path);
                new play(url);
            }
        } catch(Exception e){
            System.out.println(e.getMessage());
        }
    }
    
    public class play extends Thread{
        final URL url;
        
        play(URL url){
            this.url = url;
            // Starting a new Thread on this object from the constructor means that constructing
            // play is enough to begin playback.
            Thread t = new Thread(this);
            t.start();
        }
        
        public void run(){
            AudioClip clip = Applet.newAudioClip(url);
            clip.play();
        }
    }
}
