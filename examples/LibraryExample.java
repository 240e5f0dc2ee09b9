/*
 * Builds one Swing window over an in-memory persistent list of Entry objects, each naming its
 * parent. MemoryProvider keeps the entities, and a ListaPersistente reads and writes through it. A
 * JList model and a JTree model wrap that same list, so an add, delete or filter change shows in
 * both views. The four detail buttons are ActionProxy objects: their targets edit the list, filter
 * it by the selected entry, advance a five-step Progress bound to the bar, or open online help.
 */
import com.zenbetia.binding.ActionProxy;
import com.zenbetia.persistence.FiltraUnoAMolti;
import com.zenbetia.persistence.ListaPersistente;
import com.zenbetia.persistence.PersistenceException;
import com.zenbetia.persistence.PersistenceFilter;
import com.zenbetia.persistence.PersistenceProvider;
import com.zenbetia.persistence.RelazionePerRiferimento;
import com.zenbetia.swing.AdattatoreListaPersistenteListModel;
import com.zenbetia.swing.AdattatoreListaPersistenteTreeModel;
import com.zenbetia.swing.ImageLoader;
import com.zenbetia.swing.ListViewAutocloser;
import com.zenbetia.swing.OnlineHelpView;
import com.zenbetia.swing.Progress;
import com.zenbetia.swing.PulsantieraDetailModel;
import com.zenbetia.swing.SplashWindow;
import com.zenbetia.swing.Utilities;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

/**
 * The com.zenbetia library in one window: a persistent list of entries, each under a parent entry,
 * shown by a JList and a JTree, with the detail buttons, a progress bar and a splash. It does the
 * caller's part only: the in-memory PersistenceProvider and the entity are below.
 *
 * Run after the build: java -cp target/classes examples/LibraryExample.java
 */
public class LibraryExample {

	/** An entry that refers to its parent entry (null for the root). */
	static class Entry implements RelazionePerRiferimento<Entry> {
		final String name;
		/**
		 * Parent entry, or null for a root; the tree model and the relation filters reach it
		 * through getElementoRiferito.
		 */
		final Entry parent;

		Entry(String name, Entry parent) {
			this.name = name;
			this.parent = parent;
		}

		public Entry getElementoRiferito() {
			return parent;
		}

		public String toString() {
			return name;
		}
	}

	/** Keeps the stored objects in memory, in the order they were stored. */
	static class MemoryProvider implements PersistenceProvider {
		private final ArrayList<Object> stored = new ArrayList<>();

		public void store(Object entity) {
			stored.add(entity);
		}

		public void update(Object entity) {
			// Entities are held by reference, so a change to one is already in the list; update
			// only rejects an object that was never stored.
			if (!stored.contains(entity)) throw new PersistenceException("not stored: " + entity);
		}

		public <T> ArrayList<T> retrieveAll(Class<T> entityClass) {
			ArrayList<T> result = new ArrayList<>();
			for (Object o : stored) if (entityClass.isInstance(o)) result.add(entityClass.cast(o));
			return result;
		}

		public <T> ArrayList<T> retrieveAll(Class<T> entityClass, Comparator<T> sorter) {
			ArrayList<T> result = retrieveAll(entityClass);
			result.sort(sorter);
			return result;
		}

		public <T> ArrayList<T> retrieveByValue(T entity) {
			throw new PersistenceException("retrieveByValue is not used by this example");
		}

		@SuppressWarnings("unchecked")
		public <T> ArrayList<T> retrieveByFilter(PersistenceFilter<T> filter) {
			ArrayList<T> result = new ArrayList<>();
			// The erased cast checks nothing, so the filter is handed every stored object; here
			// all of them are Entry.
			for (Object o : stored) if (filter.match((T) o)) result.add((T) o);
			return result;
		}

		public <T> ArrayList<T> retrieveByFilter(PersistenceFilter<T> filter, Comparator<T> sorter) {
			ArrayList<T> result = retrieveByFilter(filter);
			result.sort(sorter);
			return result;
		}

		public void delete(Object entity) {
			// Entry keeps Object.equals, so this removes the very instance passed, or nothing if
			// it was never stored.
			stored.remove(entity);
		}

		public void commit() {
		}

		public void rollback() {
		}
	}

	@SuppressWarnings("unchecked")
	public static void main(String[] args) {
		MemoryProvider provider = new MemoryProvider();
		// create names the new entry after the current size: with two entries in the list it adds
		// a root called Entry 3.
		ListaPersistente<Entry> list = new ListaPersistente<Entry>(provider, Entry.class) {
			public Entry create() {
				Entry e = new Entry("Entry " + (size() + 1), null);
				add(e);
				return e;
			}
		};
		JFrame frame = new JFrame("LibraryExample");
		frame.setName("library-example.html");
		System.out.println("Splash: /logovb.png");
		new SplashWindow(frame, ImageLoader.class.getResource("/logovb.png"));

		JList<Entry> jlist = new JList<>();
		// Both models wrap the same ListaPersistente, so one change to it reaches both views.
		jlist.setModel(new AdattatoreListaPersistenteListModel<Entry>(list));
		JTree tree = new JTree(new AdattatoreListaPersistenteTreeModel<Entry>(list));
		JProgressBar bar = new JProgressBar(0, 100);
		bar.setStringPainted(true);
		// Five entries to add, one step each.
		Progress progress = new Progress(1, 1, 1, 1, 1);
		progress.addPropertyChangeListener(evt -> {
			if (Progress.PROPERTY_OVERALLPERCENTAGE.equals(evt.getPropertyName())) {
				bar.setValue((Integer) evt.getNewValue());
				System.out.println("Progress: " + evt.getNewValue() + "%");
			}
		});

		PulsantieraDetailModel buttons = new PulsantieraDetailModel("/icons/");
		buttons.getSalva().setTarget(e -> {
			Entry under = jlist.getSelectedValue();
			// With nothing selected a new root is added; otherwise the entry goes under the
			// selection, named after it and the next size: selecting Root in a two-entry list adds
			// Root.3 under Root.
			Entry added = new Entry(under == null ? "Root " + (list.size() + 1) : under + "." + (list.size() + 1), under);
			list.add(added);
			// The step is marked done before moving on, so each click adds one of five equal
			// weights and the first shows 20%. The tests expect nextStep not to go past the last
			// step, so later clicks leave the bar where it is.
			progress.setCurrentPercentage(1.0);
			progress.nextStep();
			System.out.println("Salva: added " + added + " under " + under + ": " + new ArrayList<>(list));
		});
		buttons.getAnnulla().setTarget(e -> {
			Entry selected = jlist.getSelectedValue();
			// delete removes the entry from both the list and the provider; with no selection
			// nothing changes.
			if (selected != null) list.delete(selected);
			System.out.println("Annulla: deleted " + selected + ": " + new ArrayList<>(list));
		});
		buttons.getApplica().setTarget(e -> {
			Entry selected = jlist.getSelectedValue();
			// A selection restricts the list through FiltraUnoAMolti over the provider and that
			// entry. With no selection the filter is cleared and the list reloads everything.
			list.setFilter(selected == null ? null : new FiltraUnoAMolti<Entry, Entry>(provider, selected));
			System.out.println("Applica: children of " + selected + ": " + new ArrayList<>(list));
		});
		buttons.getAiuto().setTarget(e -> {
			System.out.println("Aiuto: online help");
			new OnlineHelpView(frame, "http://localhost", "/help/");
		});

		JPanel south = new JPanel(new GridLayout(2, 1));
		JPanel bbar = new JPanel(new GridLayout(1, 4));
		for (ActionProxy a : new ActionProxy[] {buttons.getSalva(), buttons.getApplica(), buttons.getAnnulla(), buttons.getAiuto()}) {
			bbar.add(new JButton(a));
		}
		south.add(bbar);
		south.add(bar);
		JPanel lists = new JPanel(new GridLayout(1, 2));
		lists.add(new JScrollPane(jlist));
		lists.add(new JScrollPane(tree));
		frame.getContentPane().add(lists, BorderLayout.CENTER);
		frame.getContentPane().add(south, BorderLayout.SOUTH);

		Entry root = new Entry("Root", null);
		list.add(root);
		list.add(new Entry("Root.1", root));
		System.out.println("Loaded: " + new ArrayList<>(list));

		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// The hook prints the list when the window closes; the tests expect it to run once even
		// for repeated closing events.
		frame.addWindowListener(new ListViewAutocloser<Entry>() {
			protected void autocloseHook() {
				System.out.println("Closed: " + new ArrayList<>(list));
			}
		});
		SwingUtilities.invokeLater(() -> Utilities.showCenteredFrame(frame, Utilities.getRelativeSize(.5)));
	}
}
