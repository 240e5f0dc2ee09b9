/*
 * Static helpers for AWT and Swing windows, images and 2D drawing. Sizes and rectangles are
 * fractions of the default toolkit's screen size. The show methods size a window (packing it when
 * no dimension is given), centre it and make it visible on the event thread; showCenteredModalDlg
 * runs on the caller's thread. Image helpers poll for an image's size and scale images down
 * proportionally, and graphics helpers map logical coordinates onto a physical area.
 */
package com.zenbetia.swing;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.geom.AffineTransform;
import java.awt.image.ImageObserver;

import javax.swing.SwingUtilities;

public class Utilities {

    public static void centerInScreen(Component comp) {
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension winDim = comp.getSize();
        // Shifting right by one halves the free space; a negative result, when the component is
        // larger than the screen, is clamped to 0. Example: an 800 by 600 window on a 1920 by 1080
        // screen goes to (560, 240).
        int x = (dim.width - winDim.width) >> 1;
        x = x >= 0 ? x : 0;
        int y = (dim.height - winDim.height) >> 1;
        y = y >= 0 ? y : 0;
        comp.setLocation(x, y);
    }

    // percentages are suggested as 0.5 i.e. 1/2 = 50% of the screen
    public static Dimension getRelativeSize(double screenPercentageBetween0and1) {
        return getRelativeSize(screenPercentageBetween0and1, screenPercentageBetween0and1);
    }

    public static Dimension getRelativeSize(double xScreenPercentageBetween0and1, double yScreenPercentageBetween0and1) {
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // Example: 0.5 on a 1920 by 1080 screen gives 960 by 540; fractions above 1 are not
        // clamped.
        int xdim = (int) Math.round(dim.width * xScreenPercentageBetween0and1);
        int ydim = (int) Math.round(dim.height * yScreenPercentageBetween0and1);
        return new Dimension(xdim, ydim);
    }

    public static void showCenteredFrame(final Frame f) {
        Utilities.showCenteredFrame(f, null);
    }

    /**
     * The work runs later on the event thread, so the frame is not yet visible when this returns.
     * A given dimension replaces pack and is followed by validate so the layout matches the new
     * size.
     */
    public static void showCenteredFrame(final Frame f, final Dimension dim) {
        SwingUtilities.invokeLater(
                new Runnable() {
                    @Override
                    public void run() {
                        if (dim == null) {
                            f.pack();
                        } else {
                            f.setSize(dim);
                            f.validate();
                        }
                        Utilities.centerInScreen(f);
                        f.setVisible(true);
                    }
                });
    }

    public static void showCenteredWindow(final Window w) {
        Utilities.showCenteredWindow(w, null);
    }

    /**
     * The same steps as showCenteredFrame, for any window; SplashWindow relies on this.
     */
    public static void showCenteredWindow(final Window w, final Dimension dim) {
        SwingUtilities.invokeLater(
                new Runnable() {
                    @Override
                    public void run() {
                        if (dim == null) {
                            w.pack();
                        } else {
                            w.setSize(dim);
                            w.validate();
                        }
                        Utilities.centerInScreen(w);
                        w.setVisible(true);
                    }
                });
    }

    public static void showCenteredModalDlg(final Dialog d) {
        // Shown here and now: a modal setVisible returns only once the dialog is closed, so the
        // caller can read its outcome right after this call.
        d.setModal(true);
        d.pack();
        Utilities.centerInScreen(d);
        d.setVisible(true);
    }

    /**
     * Unlike showCenteredModalDlg, this leaves the modality as it is and returns before the dialog
     * appears.
     */
    public static void showCenteredDlg(final Dialog d) {
        SwingUtilities.invokeLater(
                new Runnable() {
                    @Override
                    public void run() {
                        d.pack();
                        Utilities.centerInScreen(d);
                        d.setVisible(true);
                    }
                });
    }

    //graphics util methods
    public static void applyTransform(Graphics2D g2d, Point phisicalOrigin, Dimension phisicalExt, Dimension logicalExt) {
        double m02 = phisicalOrigin.x;
        double m12 = phisicalOrigin.y;
        double m00 = phisicalExt.getWidth() / logicalExt.getWidth();
        double m11 = phisicalExt.getHeight() / logicalExt.getHeight();
        // A logical point (lx, ly) lands at (origin.x + lx × m00, origin.y + ly × m11); it is
        // combined with any transform already on g2d. Example: physical 800 by 600 over logical
        // 400 by 300 with origin (5, 5) sends (10, 10) to (25, 25).
        AffineTransform at = new AffineTransform(m00, 0, 0, m11, m02, m12);
        g2d.transform(at);
    }

    // compensa sul font la differenza tra scala verticale e orizzontale del Graphics2D
    public static Font getFont(Graphics2D g2d, String name, int style, int size) {
        Font fResult = new Font(name, style, size);
        AffineTransform gat = g2d.getTransform();
        // Example: a graphics scale of 2 on x and 1 on y gives m00 = 0.5, so text drawn through
        // that scale ends up equally scaled on both axes.
        double m00 = gat.getScaleY() / gat.getScaleX();
        AffineTransform font_at = new AffineTransform(m00, 0, 0, 1, 0, 0);
        return fResult.deriveFont(font_at);
    }

    // rispetta le proporzioni, scalando al format più piccolo;
    // restituisce null se maxsize ha una dimensione nulla
    public static Image getScaledImage(Image img, Dimension imgSize, Dimension maxsize, int scalingHints) {
        if (maxsize.width == 0 || maxsize.height == 0) {
            return null;
        }
        Image result = img;
        // Images that already fit are returned as they are and are never enlarged. Example: 1000
        // by 500 into 400 by 400 uses min(0.4, 0.8) = 0.4 and gives 400 by 200.
        if (maxsize.width < imgSize.width || maxsize.height < imgSize.height) {
            double zoomFactorX = maxsize.getWidth() / imgSize.getWidth();
            double zoomFactorY = maxsize.getHeight() / imgSize.getHeight();
            double zoomFactor = Math.min(zoomFactorX, zoomFactorY);

            int newWidth = (int) Math.round(imgSize.getWidth() * zoomFactor);
            int newHeight = (int) Math.round(imgSize.getHeight() * zoomFactor);

            result = img.getScaledInstance(newWidth, newHeight, scalingHints);
        }
        return result;
    }

    public static Image getScaledImage(Image img, Dimension imgSize, Dimension maxsize) {
        return getScaledImage(img, imgSize, maxsize, Image.SCALE_SMOOTH);
    }

    /**
     * Wrapper di comodo che attende il caricamento delle dimensioni dell'immagine;
     * se le dimensioni sono già note conviene utilizzare il getScaledImage
     * che le riceve come parametro
     */
    public static Image getScaledImage(Image img, Dimension maxsize) {
        return getScaledImage(img, getImageSize(img), maxsize, Image.SCALE_SMOOTH);
    }

    /** 
     *  Returns the closest ancestor of Component c (c included) that is a Window.
     */
    public static Window getFirstWindowParent(Component c) {
        Window result = null;
        Component parent = c;
        // Each component that fails the cast is replaced by its parent; the result is null when c
        // is null or no ancestor is a Window.
        while (result == null && parent != null) {
            try {
                result = (Window) parent;
            } catch (ClassCastException cce) {
                parent = parent.getParent();
            }
        }
        return result;
    }

    /** 
     * Attende attivamente che larghezza e altezza dell'immagine siano disponibili
     * e le restituisce; in caso di errori di caricamento può non terminare.
    **/
    public static Dimension getImageSize(Image img) {
        ImageObserver io = new ImageObserver() {

            // continua a ricevere aggiornamenti finché larghezza e altezza non sono note
            @Override
            public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
                // WIDTH and HEIGHT are separate bits, so the product is non-zero only when both
                // arrive in one update, and returning false then stops further updates.
                return (infoflags & ImageObserver.WIDTH) * (infoflags & ImageObserver.HEIGHT) == 0;
            }
        };

        // A value of -1 means the size is not known yet; each call passes the observer again and
        // yields while waiting.
        while (img.getWidth(io) == -1 || img.getHeight(io) == -1) {
            Thread.yield();//attesa attiva del caricamento delle dimensioni
        }

        return new Dimension(img.getWidth(io), img.getHeight(io));

    }

    public static Rectangle getRelativeRect(double screenPercentageBetween0and1) {
        return getRelativeRect(screenPercentageBetween0and1, screenPercentageBetween0and1);
    }

    public static Rectangle getRelativeRect(double xScreenPercentageBetween0and1, double yScreenPercentageBetween0and1) {
        Dimension dim = getRelativeSize(xScreenPercentageBetween0and1, yScreenPercentageBetween0and1);
        Rectangle result = new Rectangle();
        result.setSize(dim);
        Dimension scr = Toolkit.getDefaultToolkit().getScreenSize();
        // The rectangle is centred on the screen. Example: 0.5 on a 1920 by 1080 screen gives 960
        // by 540 at (480, 270). The location is not clamped, so fractions above 1 give a negative
        // position.
        result.setLocation((scr.width - dim.width) >> 1, (scr.height - dim.height) >> 1);
        return result;
    }
}
