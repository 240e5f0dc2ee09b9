/*
 * The constructor ignores its tree model argument, and getSelection always throws
 * UnsupportedOperationException.
 */
package com.zenbetia.swing;

import com.zenbetia.persistence.RelazionePerRiferimento;

public class SelectionInTree<B extends RelazionePerRiferimento<B>>
{
    public SelectionInTree(AdattatoreListaPersistenteTreeModel<B> backend)
    {
        
    }
    
    public B getSelection()
    {
        throw new UnsupportedOperationException("not supported yet");
    } 
    
}
