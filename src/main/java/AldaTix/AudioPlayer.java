/*
 * Plays audio files through javax.sound.sampled, either as a Clip that holds the whole file in
 * memory or by streaming chunks into a SourceDataLine. Each play_* wrapper starts one non-daemon
 * thread and returns at once. That thread calls the blocking play or play_with_sourcedataline for
 * one file, or for each file of an array in order. Because each call blocks until its file has
 * finished, files in an array never overlap. No state is shared between calls.
 */
package AldaTix;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

public class AudioPlayer 
{
    /**
     * The files play strictly one after another on a single new thread. An exception from one file
     * is printed to stderr and the loop moves on to the next, so one unreadable file does not stop
     * the rest. A null array fails inside the new thread, not in the caller.
     */
    public static void play_files(File[] files)
    {
        Thread T1 = new Thread(new Runnable() {
            public void run()
            {
              for(int i=0;i<files.length;i++)
              {
                  try
                  {                
                      play(files[i]);
                  } catch (Exception E)
                  {
                      System.err.println("FileIOLirary::play_files::Exception::" + E.getMessage());
                  }
              }              
            }  
        }); 
        // As a non-daemon thread it keeps the JVM running until the last file has finished, even
        // after main returns.
        T1.setDaemon(false);
        T1.start();        
    }
    
    /**
     * Plays one file like play_files does; the caller is never blocked and never sees the
     * exception.
     */
    public static void play_file(File file)
    {
        Thread T1 = new Thread(new Runnable() {
            public void run()
            {
              try
              {                
                 play(file);
              } catch (Exception E)
              {
                  System.err.println("FileIOLirary::play_file::Exception::" + E.getMessage());
              }              
            }  
        }); 
        T1.setDaemon(false);
        T1.start();        
    }
    
    /**
     * Blocks the calling thread until the clip has stopped, then closes it and the stream.
     * Clip.open reads the whole file into memory.
     */
    public static void play(File file) throws LineUnavailableException,
                                              UnsupportedAudioFileException,
                                              IOException, InterruptedException
    {
        // The stream is created before the try, so if getAudioInputStream throws, the finally
        // block below is not reached and nothing needs closing.
        final AudioInputStream audioIn = AudioSystem.getAudioInputStream(file);  
        Clip clip = null;
        try
        {
            DataLine.Info info = new DataLine.Info(Clip.class, audioIn.getFormat());
            // The requested line is a Clip in the file's own format; getLine throws if the system
            // offers no such line.
            clip = (Clip) AudioSystem.getLine(info);
            // The listener only prints line events and has no effect on playback or on when play
            // returns.
            clip.addLineListener(new LineListener() {
              public void update(LineEvent event) 
              {
                if (LineEvent.Type.CLOSE == event.getType()) 
                {
                  System.out.println("Clip Close");
                }
                if (LineEvent.Type.STOP == event.getType()) 
                {
                  System.out.println("Clip Stop (Thread:"+ Thread.activeCount() + ")");
                }
                if (LineEvent.Type.START == event.getType()) 
                {
                  // Duration in seconds is frames divided by frames per second, e.g. 441000 frames
                  // at 44100 frames/s gives 10.00s; an unknown frame length reported as -1 prints
                  // a negative value.
                  float len = (float)audioIn.getFrameLength() / audioIn.getFormat().getFrameRate();
                  System.out.println("Clip Started (Thread:"+ Thread.activeCount() + ")" + ", Len:"+ String.format("%.2f",len) +"s.");
                }
                if (LineEvent.Type.OPEN == event.getType()) 
                {
                  System.out.println("Clip Opened");
                }
              }
            });
            clip.open(audioIn);
            // isRunning can still be false right after start, so without the second pause the wait
            // loop below could exit before playback begins.
            Thread.sleep(100);
            // Rewinds to the first frame before starting.
            clip.setFramePosition(0);
            clip.start();
            Thread.sleep(100);     
            // Polls every 10ms until the clip stops, so play blocks for about the length of the
            // audio.
            while(clip.isRunning())
            {
                Thread.sleep(10);
            }
            clip.flush();
        }
        finally
        {
            // The clip and the stream with its open file are released on every path.
            if (clip != null)
            {
                clip.close();
            }
            audioIn.close();
        }
    }
    
    public static void play_files_with_sourcedataline(File[] files)
    {
        Thread T1 = new Thread(new Runnable() {
            public void run()
            {
              for(int i=0;i<files.length;i++)
              {
                  try
                  {                
                      play_with_sourcedataline(files[i]);
                  } catch (Exception E)
                  {
                      System.err.println("FileIOLirary::play_files::Exception::" + E.getMessage());
                  }
              }              
            }  
        }); 
        T1.setDaemon(false);
        T1.start();            
    }
    
    public static void play_file_with_source_dataline(File file)
    {
        Thread T1 = new Thread(new Runnable() {
            public void run()
            {
              try
              {                
                 play_with_sourcedataline(file);
              } catch (Exception E)
              {
                  System.err.println("FileIOLirary::play_file::Exception::" + E.getMessage());
              }              
            }  
        }); 
        T1.setDaemon(false);
        T1.start();        
    }
    /**
     * Streams the file in 4096-byte chunks instead of loading it whole, and blocks the caller
     * until the line's buffer has drained.
     */
    public static void play_with_sourcedataline(File file) throws LineUnavailableException,UnsupportedAudioFileException,IOException, InterruptedException
    {
        AudioInputStream audioStream = AudioSystem.getAudioInputStream(file);
        AudioFormat format = audioStream.getFormat();
        DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
        SourceDataLine audioLine = (SourceDataLine) AudioSystem.getLine(info);
        System.out.println("File:"+file.getName() + " started");
        audioLine.open();
        audioLine.start();
        // Taken right after start while the buffer is still empty, so this equals the line's full
        // free space; the drain loop below waits until that much is free again.
        int avail = audioLine.available();
        int BUFFER_SIZE = 4096;
        // AudioInputStream.read returns only whole frames, so each chunk handed to write holds a
        // whole number of frames.
        byte[] bytesBuffer = new byte[BUFFER_SIZE];
        int bytesRead = -1;
        // read returns -1 at end of stream. write blocks until its bytes are queued, so this loop
        // runs at playback speed and ends when the last chunk is queued, not when it has been
        // heard.
        while ((bytesRead = audioStream.read(bytesBuffer)) != -1) 
        {
           audioLine.write(bytesBuffer, 0, bytesRead);
        }
        System.out.println("File:"+file.getName() + " buffering completed");
        // wait until the line's buffer has drained
        while(audioLine.available() < avail)
        {
        }        
        // Only after the buffer has drained are the line and stream released.
        audioLine.flush();
        audioLine.stop();
        audioLine.close();
        audioStream.close();
        System.out.println("File:"+file.getName() + " completed");
    }
      
}
