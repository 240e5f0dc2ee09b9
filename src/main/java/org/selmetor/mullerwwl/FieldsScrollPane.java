/*
 * Scroll pane around a FieldsContainer that always shows a vertical bar and forwards translation
 * refreshes to the container.
 */
package org.selmetor.mullerwwl;

import com.zenbetia.swing.Utilities;

import java.awt.Dimension;

import javax.swing.JScrollPane;

public class FieldsScrollPane extends JScrollPane {
	
	private FieldsContainer fc;

	public FieldsScrollPane(FieldsContainer fc){
		super(fc,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		this.fc = fc;
		super.getVerticalScrollBar().setUnitIncrement(10);
	}
	
	/**
	 * Preferred and minimum size are both Utilities.getRelativeSize(0.99, 0.8), so layouts cannot
	 * shrink it below that.
	 */
	public Dimension getPreferredSize(){
		return Utilities.getRelativeSize(0.99,0.8);
	}
	
	public Dimension getMinimumSize(){
		return getPreferredSize();
	}

	public void updateTranslatedFields() {
		fc.updateTranslatedFields();
	}
}
