/*
 * Declares an empty class with no state or behaviour.
 */
package com.zenbetia.swing;

public class ListeBeansLinkerModel
{
    
}
