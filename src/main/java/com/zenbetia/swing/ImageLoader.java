/*
 * Loads images as classpath resources through the default AWT toolkit; getImage also passes the
 * pixels through one shared TransparentWhiteFilter, which makes every pure white pixel fully
 * transparent.
 */
package com.zenbetia.swing;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.net.URL;

public class ImageLoader {

    protected static ImageFilter imfil = new TransparentWhiteFilter();

    public static Image getUnfilteredImage(String fname) {
        URL furl = ImageLoader.class.getResource(fname);
        Toolkit deftk = Toolkit.getDefaultToolkit();
        return deftk.getImage(furl);
    }

    public static Image getImage(String fname) {
        return Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(getUnfilteredImage(fname).getSource(), imfil));
    }
}
