/*
 * Checks each job of the com.zenbetia library through its own classes, with MemoryProvider as the
 * backing store and its retrieval counter showing when a persistent list reads. The list tests
 * record every list event as text and compare whole traces. The Swing tests build components and
 * check models, sizes and clicks. A cleanup after each test disposes every open window, so no test
 * sees another's frames or dialogs.
 */
package com.zenbetia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenbetia.MemoryProvider.Etichettatura;
import com.zenbetia.MemoryProvider.Voce;
import com.zenbetia.binding.ActionProxy;
import com.zenbetia.persistence.FiltraMoltiAMolti;
import com.zenbetia.persistence.FiltraUnoAMolti;
import com.zenbetia.persistence.FiltroPerRiferimento;
import com.zenbetia.persistence.ListaPersistente;
import com.zenbetia.swing.AdattatoreListaPersistenteListModel;
import com.zenbetia.swing.AdattatoreListaPersistenteTreeModel;
import com.zenbetia.swing.ImageLoader;
import com.zenbetia.swing.ListViewAutocloser;
import com.zenbetia.swing.OnlineHelpView;
import com.zenbetia.swing.Progress;
import com.zenbetia.swing.PulsantieraDetailModel;
import com.zenbetia.swing.SplashWindow;
import com.zenbetia.swing.Utilities;
import com.zenbetia.sync.Semaphore;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTree;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.selmetor.mullerwwl.Ui;

/**
 * One test per job of the com.zenbetia library, through its own classes.
 */
class LibraryJobsTest {

    @AfterEach
    void close() {
        Ui.edt(() -> {
            // Frames, splashes and dialogs left by a test are disposed here so they cannot catch
            // later tests' events.
            for (Window w : Window.getWindows()) w.dispose();
            return null;
        });
    }

    /** Records each event as type:index0-index1. */
    static List<String> events(ListaPersistente<Voce> l) {
        List<String> events = new ArrayList<>();
        // As the traces below show, type 1 marks inserted rows and type 2 removed ones, followed
        // by the first and last index touched.
        l.addListChangeListener(e -> events.add(e.getTipo() + ":" + e.getIndice0() + "-" + e.getIndice1()));
        return events;
    }

    @Test
    void persistentListStoresDeletesAndFiresEvents() {
        Voce a = new Voce("a", null), b = new Voce("b", a), c = new Voce("c", a), d = new Voce("d", null);
        MemoryProvider p = new MemoryProvider(a, b);
        ListaPersistente<Voce> l = p.lista();
        List<String> events = events(l);
        // The list loads lazily: building it retrieves nothing. The size call below does the first
        // retrieval, which is announced as an insertion of rows 0 to 1.
        assertEquals(0, p.retrievals, "nothing is loaded before first use");
        assertEquals(2, l.size());
        l.add(c);
        l.add(0, d);
        assertEquals(List.of(d, a, b, c), new ArrayList<>(l));
        // The provider appends in store order whatever the list index, so d is first in the list
        // but last in the provider.
        assertEquals(List.of(a, b, c, d), p.stored);
        l.delete(b);
        assertFalse(p.stored.contains(b));
        // Trace: loading a and b gives 1:0-1, c is appended at 2, d is inserted at 0, then b is
        // removed from index 2 of d, a, b, c.
        assertEquals(List.of("1:0-1", "1:2-2", "1:0-0", "2:2-2"), events);
        events.clear();
        l.setFilter(new FiltroPerRiferimento<Voce, Voce>(a));
        assertEquals(List.of(c), new ArrayList<>(l));
        // An element outside the list is neither deleted nor announced.
        assertFalse(l.remove(a));
        assertTrue(p.stored.contains(a));
        l.reload();
        // Setting the filter reloads: the three old rows go as 2:0-2 and c comes in as 1:0-0.
        // reload repeats that pair for the one-row list.
        assertEquals(List.of("2:0-2", "1:0-0", "2:0-0", "1:0-0"), events);
        events.clear();
        l.setFilter(null);
        l.setSorter(Comparator.comparing(v -> v.nome));
        assertEquals(List.of(a, c, d), new ArrayList<>(l));
        l.clear();
        assertTrue(p.stored.isEmpty());
        // Clearing the filter removes c and inserts a, c, d. setSorter adds no event because that
        // order already holds. clear then removes row 0 three times, deleting each from the
        // provider.
        assertEquals(List.of("2:0-0", "1:0-2", "2:0-0", "2:0-0", "2:0-0"), events);
        // Four retrievals: the first load, the two filter changes and the explicit reload;
        // setSorter does not retrieve.
        assertEquals(4, p.retrievals);
    }

    @Test
    void subListViewTakesWritesHeardByTheListsListeners() {
        Voce a = new Voce("a", null), b = new Voce("b", null), c = new Voce("c", null);
        MemoryProvider p = new MemoryProvider(a, b);
        ListaPersistente<Voce> l = p.lista();
        List<String> events = events(l);
        List<Voce> view = l.subList(0, 1);
        // Writes through the view reach the list: adding at the view's end inserts c at list index
        // 1, between a and b, and stores it.
        view.add(c);
        view.remove(a);
        assertEquals(List.of(c, b), new ArrayList<>(l));
        assertEquals(List.of(b, c), p.stored);
        assertEquals(List.of("1:0-1", "1:1-1", "2:0-0"), events);
    }

    @Test
    void relationFiltersPickThroughTheProvider() {
        Voce root = new Voce("root", null), x = new Voce("x", root), y = new Voce("y", x), z = new Voce("z", root);
        MemoryProvider voci = new MemoryProvider(root, x, y, z);
        assertTrue(new FiltroPerRiferimento<Voce, Voce>(root).match(x));
        // Another Voce with the same name and no parent does not match, because Voce keeps
        // identity equality.
        assertFalse(new FiltroPerRiferimento<Voce, Voce>(new Voce("root", null)).match(x), "the target is matched by identity");
        // Only entries whose reference is root, in stored order; y refers to x and is left out.
        assertEquals(List.of(x, z), new FiltraUnoAMolti<Voce, Voce>(voci, root).getMolti());
        // Many to many: the tags of x, through the relations the provider holds.
        String rossa = "rossa", verde = "verde", blu = "blu";
        MemoryProvider legami = new MemoryProvider(new Etichettatura(x, rossa), new Etichettatura(z, verde), new Etichettatura(x, blu));
        MemoryProvider etichette = new MemoryProvider(rossa, verde, blu);
        ListaPersistente<String> tagsOfX = new ListaPersistente<String>(etichette, String.class, new FiltraMoltiAMolti<Voce, Etichettatura, String>(legami, x)) {
            @Override
            public String create() {
                return null;
            }
        };
        // verde is linked only to z, so the tags linked to x are rossa and blu.
        assertEquals(List.of(rossa, blu), new ArrayList<>(tagsOfX));
    }

    @Test
    void jListFollowsAddsRemovesAndReloads() {
        Voce a = new Voce("a", null), b = new Voce("b", null), c = new Voce("c", null);
        ListaPersistente<Voce> l = new MemoryProvider(a, b).lista();
        JList<?> jl = Ui.edt(() -> new JList<Object>(new AdattatoreListaPersistenteListModel<Voce>(l)));
        Ui.edt(() -> {
            assertEquals(2, jl.getModel().getSize());
            assertSame(b, jl.getModel().getElementAt(1));
            jl.setSelectedIndex(1);
            l.add(0, c);
            // The selection sat on b at 1. Inserting c at 0 moves it to 2 only if the model fired
            // the insertion.
            assertEquals(2, jl.getSelectedIndex(), "the JList heard the insertion");
            l.delete(c);
            assertEquals(1, jl.getSelectedIndex(), "the JList heard the removal");
            // Reloading an empty list, then back to everything.
            l.setFilter(v -> false);
            assertEquals(0, jl.getModel().getSize());
            l.setFilter(null);
            assertEquals(2, jl.getModel().getSize());
            return null;
        });
    }

    @Test
    void jTreeShowsASelfReferencingList() {
        Voce root = new Voce("root", null), x = new Voce("x", root), other = new Voce("other", null), y = new Voce("y", root);
        ListaPersistente<Voce> l = new MemoryProvider(x, root, other, y).lista();
        AdattatoreListaPersistenteTreeModel<Voce> model = new AdattatoreListaPersistenteTreeModel<>(l);
        // root and other both have no parent; the model returns root, which comes before other in
        // the list.
        assertSame(root, model.getRoot());
        assertEquals(2, model.getChildCount(root));
        assertSame(x, model.getChild(root, 0));
        assertSame(y, model.getChild(root, 1));
        assertEquals(1, model.getIndexOfChild(root, y));
        assertEquals(-1, model.getIndexOfChild(root, other));
        assertTrue(model.isLeaf(x));
        Ui.edt(() -> {
            JTree tree = new JTree(model);
            // Three rows: the root, shown expanded, and its children x and y.
            assertEquals(3, tree.getRowCount());
            l.add(new Voce("w", x));
            tree.expandRow(1);
            assertEquals(4, tree.getRowCount(), "the JTree heard the addition");
            l.delete(y);
            assertEquals(List.of("root", "x"), rows(tree), "the JTree heard the removal");
            l.delete(other);
            l.delete(root);
            // With root and other deleted, no remaining entry lacks a parent, and the tree shows
            // no rows.
            assertEquals(List.of(), rows(tree), "no root left: an empty tree");
            return null;
        });
    }

    /** The text of each row the tree shows. */
    static List<String> rows(JTree tree) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < tree.getRowCount(); i++) rows.add(String.valueOf(tree.getPathForRow(i).getLastPathComponent()));
        return rows;
    }

    @Test
    void progressWeighsStepsAndAnnouncesChanges() {
        // Weights 1, 1 and 2 sum to 4, so the steps hold 25%, 25% and 50%. Trace: 0.4 of step 1
        // gives 10, finishing steps 1 and 2 gives 25 then 50, and 0.5 of step 3 adds 25 for 75.
        Progress p = new Progress(1, 1, 2);
        List<String> changes = new ArrayList<>();
        p.addPropertyChangeListener(e -> changes.add(e.getPropertyName() + "=" + e.getNewValue()));
        p.setCurrentPercentage(0.4);
        p.nextStep();
        p.nextStep();
        p.setCurrentPercentage(0.5);
        assertEquals(75, p.getOverallPercentage());
        // Moving to a new step announces no per-step reset, and the overall figure then counts
        // only the finished steps, so step 2 starts at 25 rather than 35.
        assertEquals(List.of("currentPercentage=0.4", "overallPercentage=10", "currentStep=2", "overallPercentage=25",
                "currentStep=3", "overallPercentage=50", "currentPercentage=0.5", "overallPercentage=75"), changes);
        changes.clear();
        // Going back to step 2, lowering the percentage from 0.5 to 0.3, and stepping past the
        // last step all fire nothing.
        p.setCurrentStep(2);
        p.setCurrentPercentage(0.3);
        p.nextStep();
        assertEquals(List.of(), changes, "no step backwards, nor past the last");
        assertEquals(3, p.getCurrentStep());
    }

    @Test
    void progressMainPrintsAFourStepRun() {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Progress.main prints to System.err, so it is captured here and restored in the finally
        // block even if main throws.
        System.setErr(new PrintStream(out, true));
        try {
            Progress.main(new String[0]);
        } finally {
            System.setErr(err);
        }
        List<String> lines = out.toString().lines().toList();
        assertEquals("Debug main()", lines.get(0));
        // Only slices of the printed values are checked, plus the header and the final 100.
        assertEquals(List.of("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "12", "14"), lines.subList(1, 13));
        assertEquals(List.of("30", "33", "36"), lines.subList(20, 23));
        assertEquals("100", lines.get(lines.size() - 1));
    }

    @Test
    void detailButtonsReachTheTarget() {
        PulsantieraDetailModel m = new PulsantieraDetailModel("/icone/");
        ActionProxy salva = m.getSalva();
        assertEquals("Salva", salva.getValue(Action.NAME));
        assertEquals(KeyEvent.VK_S, salva.getValue(Action.MNEMONIC_KEY));
        assertEquals("Salva ed applica le impostazioni correnti", salva.getValue(Action.SHORT_DESCRIPTION));
        // An icon is set only when the image resource is found; the test expects one for Salva and
        // none for Aiuto.
        assertNotNull(salva.getValue(Action.SMALL_ICON));
        assertNull(m.getAiuto().getValue(Action.SMALL_ICON));
        assertEquals(List.of("Applica", "Annulla", "Aiuto"), List.of(m.getApplica().getValue(Action.NAME), m.getAnnulla().getValue(Action.NAME), m.getAiuto().getValue(Action.NAME)));
        AtomicReference<ActionEvent> heard = new AtomicReference<>();
        Ui.edt(() -> {
            JButton button = new JButton(salva);
            assertEquals("Salva", button.getText());
            assertEquals("Salva ed applica le impostazioni correnti", button.getToolTipText());
            // A click before any target is set does nothing. After setTarget, the same button's
            // event reaches the target with the button as its source.
            button.doClick();
            salva.setTarget(heard::set);
            button.doClick();
            assertSame(button, heard.get().getSource());
            return null;
        });
    }

    @Test
    void splashFitsTheScreenAndClosesOnAClick(@TempDir File dir) throws Exception {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        File big = new File(dir, "big.png");
        // The image is twice the screen wide and as tall. Fitting it keeps its proportions by
        // halving both sides: on a 1920x1080 screen the splash is 1920x540.
        ImageIO.write(new BufferedImage(screen.width * 2, screen.height, BufferedImage.TYPE_INT_RGB), "png", big);
        JFrame owner = Ui.edt(JFrame::new);
        SplashWindow splash = new SplashWindow(owner, big.toURI().toURL());
        Ui.await(splash::isShowing);
        assertEquals(new Dimension(screen.width, screen.height / 2), splash.getSize());
        Ui.edt(() -> {
            owner.setVisible(true);
            return null;
        });
        Ui.await(owner::isActive);
        Ui.click(splash, MouseEvent.BUTTON1);
        Ui.await(() -> !splash.isDisplayable());
        // A file that is not an image does not hold up the caller.
        File broken = new File(dir, "broken.png");
        Files.writeString(broken.toPath(), "not an image");
        // Even when the image cannot be read, the constructor must return within five seconds.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> new SplashWindow(owner, broken.toURI().toURL()));
    }

    @Test
    void utilitiesPlaceWindowsWaitForDialogsAndScaleImages() throws Exception {
        JFrame f = Ui.edt(JFrame::new);
        Utilities.showCenteredFrame(f, new Dimension(400, 300));
        Ui.await(f::isShowing);
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        assertEquals(new Dimension(400, 300), f.getSize());
        // Centring puts the left edge at half the leftover width: on a 1920-wide screen, (1920 -
        // 400) / 2 = 760.
        assertEquals((screen.width - 400) / 2, f.getX());
        // A modal dialog shown from another thread: the call returns only once it is closed.
        JDialog d = Ui.edt(() -> new JDialog(f, "modal"));
        Thread shower = new Thread(() -> Utilities.showCenteredModalDlg(d));
        shower.start();
        Ui.await(d::isShowing);
        // After 200 ms the thread must still be inside showCenteredModalDlg; it returns only once
        // the dialog is disposed.
        Thread.sleep(200);
        assertTrue(shower.isAlive());
        Ui.edt(() -> {
            d.dispose();
            return null;
        });
        shower.join(5000);
        assertFalse(shower.isAlive());
        Image img = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        // An 800x600 image in a 400x400 box keeps its ratio, and the width limits it to 400x300.
        // An image already inside the box comes back as the same instance.
        assertEquals(new Dimension(400, 300), Utilities.getImageSize(Utilities.getScaledImage(img, new Dimension(400, 400))));
        assertSame(img, Utilities.getScaledImage(img, new Dimension(1000, 1000)));
        // A classpath image: white made transparent, other colours kept.
        ImageIcon icon = new ImageIcon(ImageLoader.getImage("/bianco.png"));
        BufferedImage argb = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
        argb.getGraphics().drawImage(icon.getImage(), 0, 0, null);
        // The first pixel's alpha is 0, so white became transparent; the second pixel keeps its
        // opaque colour.
        assertEquals(0, argb.getRGB(0, 0) >>> 24);
        assertEquals(0xFFC03030, argb.getRGB(1, 0));
    }

    @Test
    void onlineHelpOpensTheWindowsPageInTheBrowser() throws Exception {
        // The file named by XDG_OPEN_LOG is expected to receive the opened URL. Deleting it first
        // means its later existence comes from this run.
        File log = new File(System.getenv("XDG_OPEN_LOG"));
        log.delete();
        JFrame f = Ui.edt(JFrame::new);
        f.setName("finestra.html");
        Ui.later(() -> new OnlineHelpView(f, "http://localhost", "/aiuto/"));
        // The help view raises a JOptionPane dialog; clicking its label containing cliccando qui
        // launches the browser.
        JDialog help = Ui.dialog(JOptionPane.class);
        Ui.click(Ui.edt(() -> Ui.find(help, JLabel.class, l -> l.getText().contains("cliccando qui"))), MouseEvent.BUTTON1);
        Ui.await(log::exists);
        assertEquals("http://localhost/aiuto/finestra.html", Files.readString(log.toPath()).trim());
    }

    @Test
    void autocloserHookRunsOnceOnClose() {
        AtomicInteger hooks = new AtomicInteger();
        JFrame f = Ui.edt(JFrame::new);
        f.addWindowListener(new ListViewAutocloser<Voce>() {
            @Override
            protected void autocloseHook() {
                hooks.incrementAndGet();
            }
        });
        Ui.edt(() -> {
            f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING));
            f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING));
            return null;
        });
        // The second WINDOW_CLOSING must not run the hook again.
        assertEquals(1, hooks.get());
    }

    @Test
    void semaphoreLockWaitsTryLockDoesNot() throws Exception {
        // Starts with no permits and a maximum of 1, so tryLock fails at once and lock blocks
        // until an unlock.
        Semaphore s = new Semaphore(0, 1);
        assertFalse(s.tryLock());
        Thread locker = new Thread(s::lock);
        locker.start();
        Thread.sleep(200);
        assertTrue(locker.isAlive(), "lock waits for a permit");
        s.unlock();
        locker.join(5000);
        assertFalse(locker.isAlive());
        // Two more unlocks leave the count at its maximum of 1, so exactly one tryLock then
        // succeeds.
        s.unlock();
        s.unlock();
        assertEquals(1, s.getApproximateValue(), "never past the maximum");
        assertTrue(s.tryLock());
        assertFalse(s.tryLock());
    }
}
