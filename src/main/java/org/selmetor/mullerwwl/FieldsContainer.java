/*
 * Stacks FieldPanels in a single grid column, one per row, and can refresh all of them from their
 * stored translations.
 */
package org.selmetor.mullerwwl;

import com.zenbetia.swing.Utilities;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JPanel;

public class FieldsContainer extends JPanel {

	private GridBagLayout layout = new GridBagLayout();
	private List<GridBagConstraints> cons;

	public FieldsContainer() {
		setLayout(layout);
		cons = new LinkedList<GridBagConstraints>();
	}

	/**
	 * Each new panel clones the previous constraints and moves one row down, so panels appear in
	 * insertion order. The first panel starts at row 0 with zero weights.
	 */
	public void addPanel(FieldPanel fp){
		GridBagConstraints newgbc;

		if(cons.size() > 0){
			GridBagConstraints last = cons.get(cons.size()-1);
			newgbc = (GridBagConstraints)last.clone();
			newgbc.gridy++;
		} else {
			newgbc = new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.CENTER
					,GridBagConstraints.BOTH,new Insets(2,2,2,2), 0,0);
		}

		cons.add(newgbc);
		super.add(fp, newgbc);
	}

	public void validate(){
		super.validate();
	}

	/**
	 * Uses the size from Utilities.getRelativeSize(0.68), taking the layout's height instead when
	 * that is taller so every panel fits inside the scroll pane.
	 */
	public Dimension getPreferredSize(){
		Dimension defl = super.getPreferredSize();
		Dimension screen = Utilities.getRelativeSize(0.68);
		if(defl.height > screen.height){
			screen.height = defl.height;
		}

		return screen;
	}

	public void updateTranslatedFields() {
		Component[] comparr = getComponents();
		for(int i=0; i<comparr.length; i++){
			Component tempc = comparr[i];
			if(tempc instanceof FieldPanel) {
				FieldPanel fp = (FieldPanel)tempc;
				fp.updateTranslatedField();
			}
		}
	}

	/**
	 * Copies all child components into a FieldPanel array, which works only while every child is a
	 * FieldPanel, as those added through addPanel are.
	 */
	public FieldPanel[] getFieldPanels(){
		Component[] comps = getComponents();
		FieldPanel[] result = new FieldPanel[comps.length];
		System.arraycopy(comps, 0, result, 0, comps.length);
		return result;
	}
}
