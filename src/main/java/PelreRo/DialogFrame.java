/*
 * Builds an undecorated, screen-sized frame with a logo, a title, a progress bar and a status
 * label stacked in a centered vertical box, and shows it at the end of the constructor. Callers
 * then move the bar with set_indicator and change the text with set_label. Both queue their change
 * on the Swing event thread, so a worker thread can call them while the UI keeps painting.
 * add_component appends more components to the same box below the label, and set_wait only pauses
 * the calling thread.
 */
package PelreRo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Toolkit;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class DialogFrame  extends JFrame{
    JLabel progress_label;
    JProgressBar progress;
    Box box;

    /**
     * Needs a display (otherwise Swing throws HeadlessException) and the logo image on the
     * classpath under images/.
     */
    public DialogFrame(String title, Color BackColor, Color ForegroundColor) throws HeadlessException {
        this.setAlwaysOnTop(false);
        this.setUndecorated(true);
        this.setResizable(false);

    //.. normalize
        int screen_h=Toolkit.getDefaultToolkit().getScreenSize().height;
        int screen_w=Toolkit.getDefaultToolkit().getScreenSize().width;
        this.setSize(screen_w,screen_h);
        // Placing the frame at 0,0 with the full screen size makes it cover the whole primary
        // screen like a splash.
        this.setBounds(0,0,screen_w,screen_h);

        JPanel panel=new JPanel(new BorderLayout(10,10));
        panel.setBackground(BackColor);

        progress_label=new JLabel();
        progress_label.setAlignmentX(0.5f);
        progress_label.setForeground(ForegroundColor);


        // The range is 0 to 100, so set_indicator values read directly as percentages.
        progress=new JProgressBar(JProgressBar.HORIZONTAL,0,100);
        progress.setValue(0);
        progress.setStringPainted(true);

        // Caps the bar's width in the BoxLayout so 100 px stay free on each side, e.g. at most
        // 1720 px wide on a 1920 px screen.
        progress.setMaximumSize(new Dimension(screen_w-200,25));
        progress.setAlignmentX(0.5f);

    //.. load the assets files
        ClassLoader cl = DialogFrame.class.getClassLoader();

        Icon qsmart_icon=new ImageIcon(cl.getResource("images/qsmart_logo.png"));
        JLabel qsmart_label=new JLabel();
        qsmart_label.setAlignmentX(0.5f);
        qsmart_label.setIcon(qsmart_icon);

        JLabel title_label=new JLabel(title);
        title_label.setForeground(ForegroundColor);
        title_label.setAlignmentX(0.5f);

        box= Box.createVerticalBox();
        box.setBackground(Color.black);

        // Starts the content 100 px above the vertical middle, e.g. a 440 px strut on a 1080 px
        // screen.
        box.add(Box.createVerticalStrut(screen_h/2-100));

        box.add(qsmart_label);
        box.add(title_label);

        box.add(Box.createRigidArea(new Dimension(0,10)));
        box.add(progress);

        box.add(Box.createRigidArea(new Dimension(0,10)));
        box.add(progress_label);

        //.. now let's assemble it
        panel.add(box,BorderLayout.CENTER);
        this.add(panel);

        this.setVisible(true);
    }

    /**
     * Each added component gets a 10 px gap above it and is centered like the built-in rows.
     */
    public void add_component(JComponent comp){
        box.add(Box.createRigidArea(new Dimension(0,10)));
        comp.setAlignmentX(0.5f);
        box.add(comp);
    }

    /**
     * Sleeps whatever thread calls it, so a call from the event thread freezes painting; an
     * interruption is only printed.
     */
    public void set_wait(int time_ms){
        try{ Thread.sleep(time_ms); }catch (Exception E){ System.err.println("DialogFrame::set_wait::Exception::"+E.getMessage()); }
    }

    /**
     * Only values above 100 are clamped here; negative values go straight to the bar.
     */
    public void set_indicator(int percent){
        if (percent>100)
            percent=100;

        // The anonymous Runnable can only capture an effectively final copy of the clamped value.
        final int val=percent;

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                progress.setValue(val);

                // The constructor turns always-on-top off, so this raise-and-repaint happens only
                // if a caller turns it on later.
                if (isAlwaysOnTop()) {
                    toFront();
                    repaint();
                }
            }
        });

    }

    public void set_label(String text){
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
            progress_label.setText(text);
            if (isAlwaysOnTop()){
                    toFront();
                    repaint();
            }
            }
        });
    }
}
