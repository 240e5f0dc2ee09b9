package org.selmetor.mullerwwl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One test per job of the program (P1 to P11), each driving the real Main as a user does.
 */
class ProgramJobsTest {

	@TempDir
	File home;

	@AfterEach
	void close() {
		Ui.closeAll();
	}

	@Test
	void p1MainWindowShowsMenuAndInformationPage() {
		Main m = Ui.start(home);
		assertEquals("TransPanel", m.getTitle());
		assertEquals("File", Ui.edt(() -> m.getJMenuBar().getMenu(0).getText()));
		assertTrue(Ui.menuItem(m, "Open").isEnabled());
		assertFalse(Ui.menuItem(m, "Save").isEnabled());
		assertTrue(Ui.menuItem(m, "Set working directory").isEnabled());
		assertTrue(Ui.menuItem(m, "Exit").isEnabled());
		// The information page: no tabs, the logo placeholder and text painted under it.
		TransPanel tp = Ui.edt(() -> Ui.find(m, TransPanel.class, x -> true));
		BufferedImage img = Ui.edt(() -> {
			BufferedImage bi = new BufferedImage(tp.getWidth(), tp.getHeight(), BufferedImage.TYPE_INT_RGB);
			tp.paint(bi.getGraphics());
			return bi;
		});
		int logo = 0, ink = 0;
		int background = img.getRGB(0, 0);
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				int rgb = img.getRGB(x, y) & 0xFFFFFF;
				if (rgb == 0x2A5C8C) logo++;
				else if (rgb != (background & 0xFFFFFF)) ink++;
			}
		}
		assertEquals(240 * 120, logo);
		assertTrue(ink > 2000, "the texts are painted");
	}
}
