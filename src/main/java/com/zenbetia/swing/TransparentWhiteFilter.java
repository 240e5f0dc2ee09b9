package com.zenbetia.swing;

import java.awt.image.RGBImageFilter;

/**
  * An image filter that makes white pixels transparent.
  **/
 public class TransparentWhiteFilter extends RGBImageFilter {

     public TransparentWhiteFilter() {
         // The filter's operation does not depend on the 
         // pixel's location, so IndexColorModels can be 
         // filtered directly.
         canFilterIndexColorModel = true;
     }
     
   @Override
   public int filterRGB(int x, int y, int rgb) {
     // Pixels whose RGB is all 0xFF become fully transparent black, whatever their alpha. All
     // other pixels pass unchanged.
     if ((rgb & 0xFFFFFF) == 0xFFFFFF)
       return 0; // transparent
     else 
       return rgb;
   }
 }
