/*
 * Shows a bare window owned by a frame and holding an image loaded from a URL. The window is sized
 * to the image and shrunk proportionally when the image is larger than the screen. The constructor
 * blocks until the image's size and pixels are known or loading fails, then centres and shows the
 * window. On the owner's first activation, a click or a 1.5-second timer calls
 * destroySplashWindow, which hides and disposes the window on the event thread.
 */
package com.zenbetia.swing;

import com.zenbetia.sync.Semaphore;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.ImageObserver;
import java.net.URL;

import javax.swing.SwingUtilities;

public class SplashWindow extends Window 
{
    protected Image img;
    protected Dimension logicalExt;
    
    /**
     * The owner must not be null, because a listener is attached to it at once.
     */
    public SplashWindow(Frame owner, URL url) 
    {
        super(owner);

        // all'attivazione del parent la splash si chiude al click o dopo un timeout
        owner.addWindowListener(new WindowAdapter() 
        {
            @Override
            public void windowActivated(WindowEvent we) 
            {
                // basta la prima attivazione: poi l'ascoltatore si toglie dal parent
                owner.removeWindowListener(this);
                // This listener goes on the splash window itself, not on the owner.
                addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent me) 
                    {
                        destroySplashWindow();
                    }
                });
                Runnable timeout = 
                new Runnable() 
                {
                    @Override
                    public void run() 
                    {
                        try 
                        {
                            // An interrupt only cuts the wait short; the window is still
                            // destroyed.
                            Thread.sleep(1500);
                        } 
                        catch (InterruptedException ex) {}
                        // A click and the timer can both run, so destroySplashWindow may be queued
                        // twice.
                        destroySplashWindow();
                    }
                };
                Thread t = new Thread(timeout);
                t.start();
            }
        });

        // Only the getWidth call further down, which passes the observer, starts reporting this
        // image's loading to it.
        img = Toolkit.getDefaultToolkit().createImage(url);

        final Dimension imsize = new Dimension();
        
        // Starts at zero, so lock() below waits for the unlock the observer issues once width,
        // height and ALLBITS have all been seen, or once loading fails.
        final Semaphore sem = new Semaphore(0);
        // attende il caricamento dell'immagine
        final ImageObserver io = new ImageObserver() 
        {
            // Width, height and ALLBITS can arrive in separate callbacks, so the bits seen so far
            // are collected here.
            private int receivedFlags = 0;
            @Override
            public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) 
            {
                // immagine non caricabile: il costruttore non resta bloccato
                if  ((infoflags & (ImageObserver.ERROR | ImageObserver.ABORT)) != 0)
                {
                    sem.unlock();
                    // Returning false asks for no more updates for this image.
                    return false;
                }
                if  ((infoflags & ImageObserver.WIDTH) != 0)
                {
                    receivedFlags = receivedFlags | ImageObserver.WIDTH;
                    imsize.width = width;
                }
                if  ((infoflags & ImageObserver.HEIGHT) != 0)
                {
                    receivedFlags = receivedFlags | ImageObserver.HEIGHT;
                    imsize.height = height;
                }
                if  ((infoflags & ImageObserver.ALLBITS) != 0)
                {                   
                    receivedFlags = receivedFlags | ImageObserver.ALLBITS;
                }
                if (receivedFlags ==  (ImageObserver.HEIGHT | ImageObserver.WIDTH | ImageObserver.ALLBITS))
                {
                    sem.unlock();
                }
                return true;
            }
        };
        
        // The returned width is ignored; the call only registers the observer.
        img.getWidth(io);
        // effettua un blocco sull'operazione
        sem.lock();
        // After a load error imsize stays 0 by 0, so there is no scaling and the window gets zero
        // size.
        Dimension size = imsize;
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        if (size.width > screen.width || size.height > screen.height) 
        {
            // Example: a 3000 by 1000 image on a 1920 by 1080 screen gives factors 0.64 and 1.08;
            // the smaller one yields 1920 by 640.
            double xfactor = (double) screen.width / size.width;
            double yfactor = (double) screen.height / size.height;
            double minfactor = Math.min(xfactor, yfactor);
            // ridimensiona immagine
            logicalExt = size; // dimensione logica dell'immagine
            // logicalExt keeps the original size and also tells paint to scale.
            size = new Dimension((int) (size.width * minfactor), (int) (size.height * minfactor));
        }
        // dimensiona la finestra
        setSize(size);        
        Utilities.centerInScreen(this);
        // This repeats setSize and centring on the event thread before making the window visible.
        Utilities.showCenteredWindow(this, size);
    }

    /**
     * It is queued on the event thread because the timer calls it from its own thread.
     */
    protected void destroySplashWindow() 
    {
        SwingUtilities.invokeLater(
                new Runnable() 
                {
                    @Override
                    public void run() 
                    {
                        setVisible(false);
                        img = null;
                        dispose();
                    }
                });
    }

    @Override
    public void paint(Graphics g) 
    {
        // logicalExt is set only when the image was larger than the screen; it is then drawn
        // shrunk to the window.
        if (logicalExt != null)            
            g.drawImage(img, 0, 0, getWidth(), getHeight(), this);
        else
        {
            // The image is drawn at its natural size, with the window as observer.
            g.drawImage(img, 0, 0, this);
        }
        
    }
}
