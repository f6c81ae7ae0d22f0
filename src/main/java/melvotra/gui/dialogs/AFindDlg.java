/*
 * Base for a find dialog that searches a domain object of type D for results of type T and lets
 * the user step through them or select them all. Both buttons hand off to the subclass's perform
 * with the chosen action. run then re-runs find only when the query text, an option box or a
 * Modifiable subclass component changed, or when the last search had no results. It then wraps the
 * result iterator and calls selectNext or selectAll. performSearch gives subclasses a text matcher
 * that honours the whole-word and case options, and the last five non-blank queries go into a
 * history shared by all instances.
 */
package melvotra.gui.dialogs;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;

import net.miginfocom.swing.MigLayout;

import melvotra.Intl;
import melvotra.gui.Modifiable;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;

public abstract class AFindDlg<T, D> extends guiDialog {

    private static final long serialVersionUID = 4534555233762193542L;

    public static final int WHOLE_WORD = 0x01;
    public static final int CASE_SENSITIVE = 0x02;

    /**
     * Static, so the query history is shared by every find dialog in the process, with the most
     * recent query first.
     */
    private static final Deque<String> QUERY_HISTORY = new ArrayDeque<>();

    /**
     * Empty until the first search, which makes the first Find/Next or Select All always run a
     * query; d_iterator stays null until then.
     */
    private Collection<? extends T> d_results;
    private Iterator<? extends T> d_iterator;
    private final D d_domain;

    private final guiCheckBox d_wholeWordCB,
	    d_caseSensitiveCB;

    public AFindDlg(Window owner, D domain) {
	// 16: dialog button flags
	super(owner, Intl.intl("Find"), CLOSE);

	d_domain = domain;
	d_results = Collections.emptyList();

	// The combo's items are the shared history, and its editable text is the query.
	final guiComboBox<String> findcb = new guiComboBox<>();
	findcb.setMinimumSize(new Dimension(200, findcb.getMinimumSize().height));
	findcb.setEditable(true);
	findcb.setItems(QUERY_HISTORY);
	findcb.getEditor().selectAll();
	findcb.requestFocusInWindow();

	d_wholeWordCB = new guiCheckBox(Intl.intl("Whole Word"));
	d_caseSensitiveCB = new guiCheckBox(Intl.intl("Case Sensitive"));

	// The label is sized from the sample text before that text is cleared, so it keeps room for
	// short messages and the button row does not shift when they change.
	final guiLabel msglb = new guiLabel("MMMMM");
	msglb.setMinimumSize(msglb.getPreferredSize());
	msglb.setText("");

	JButton findNext = new JButton(Intl.intl("Find/Next"));
	findNext.addActionListener((e) -> {
	    perform(findcb, msglb, ActionAfterQuery.FINDNEXT);
	});
	JButton selectAll = new JButton(Intl.intl("Select All"));
	selectAll.addActionListener((e) -> {
	    perform(findcb, msglb, ActionAfterQuery.SELECTALL);
	});

	buildPanel(findcb, msglb, findNext, selectAll);
	setResizable(true);
    }

    private void buildPanel(final guiComboBox<String> findcb, final guiLabel msglb,
	    JButton findNext, JButton selectAll) {
	guiPanel pane = getDialogPane();

	pane.setLayout(new MigLayout("fillx, nogrid, insets 0", // Layout Constraints
	"[][]" // Column constraints
	));

	pane.add(new guiLabel(Intl.intl("Find:")));
	pane.add(findcb, "growx, wrap");
	pane.add(getOptsPanel(), "growx, wrap");
	pane.add(findNext, "gapleft push, split 2");
	pane.add(selectAll, "wrap");

	getRootPane().setDefaultButton(findNext);

	// The button panel keeps its own top and bottom insets but takes the dialog pane's left and
	// right ones, so the message label lines up with the fields above.
	guiPanel buttonPanel = getButtonPanel();
	Insets insets = pane.getBorder().getBorderInsets(pane);
	Insets lvlinsets = buttonPanel.getBorder().getBorderInsets(buttonPanel);
	buttonPanel.setBorder(BorderFactory.createEmptyBorder(
		lvlinsets.top, insets.left, lvlinsets.bottom, insets.right));
	buttonPanel.setLayout(new MigLayout("fill, insets 0", "[]push[]"));
	buttonPanel.add(msglb, "growx");
	buttonPanel.add(getButton(CLOSE));
    }

    /**
     * The Search section appears only when the subclass supplies components; the Options section
     * with the two check boxes is always added.
     */
    private guiPanel getOptsPanel() {
	guiPanel optspanel = new guiPanel(new MigLayout("fillx, insets 0"));
	if (!getSubclassComponents().isEmpty()) {
	    optspanel.add(new TitleSeparator(Intl.intl("Search")), "growx, wrap");
	    getSubclassComponents().forEach(comp -> optspanel.add(comp, "gapleft 18, wrap"));
	}
	optspanel.add(new TitleSeparator(Intl.intl("Options")), "growx, wrap");
	optspanel.add(d_wholeWordCB, "gapleft 18, wrap");
	optspanel.add(d_caseSensitiveCB, "gapleft 18, wrap");
	return optspanel;
    }

    /**
     * E.g. with both boxes ticked the mask is WHOLE_WORD | CASE_SENSITIVE = 0x03.
     */
    private int getQueryOpts() {
	int mask = 0;
	if (d_wholeWordCB.isSelected())
	    mask = mask | WHOLE_WORD;
	if (d_caseSensitiveCB.isSelected())
	    mask = mask | CASE_SENSITIVE;
	return mask;
    }

    private void performQuery(final guiComboBox<String> findcb, String query) {
	d_results = find(query);
	d_iterator = d_results.iterator();
	addToQueryHistory(findcb, query);
    }

    /**
     * Keeps each object for which any string produced by strexs matches. The switch compares the
     * exact mask, so each of the four combinations has its own case. For query "cat", the default
     * case keeps "Cathedral" but the case-sensitive case does not.
     */
    protected Collection<T> performSearch(String query, Collection<T> objs,
	    Function<T, Stream<String>> strexs) {
	switch (getQueryOpts()) {
	case WHOLE_WORD | CASE_SENSITIVE: {
	    return filterListbyWholeWord(query, objs, strexs, false);
	}
	case CASE_SENSITIVE: {
	    return objs.stream().filter(obj -> strexs.apply(obj)
		    .anyMatch(str -> str.contains(query)))
		    .collect(Collectors.toList());
	}
	case WHOLE_WORD: {
	    return filterListbyWholeWord(query, objs, strexs, true);
	}
	default: {
	    // Both sides are lowercased, so "CAT" finds "Cathedral".
	    final String lowerQuery = query.toLowerCase();
	    return objs.stream().filter(obj -> strexs.apply(obj)
		    .map(String::toLowerCase)
		    .anyMatch(lowerStr -> lowerStr.contains(lowerQuery)))
		    .collect(Collectors.toList());
	}
	}
    }

    /**
     * The query is quoted, so regex characters in it match literally, and it is wrapped in \b word
     * boundaries: "cat" matches in "a cat." but not in "cats".
     */
    private Collection<T> filterListbyWholeWord(String query, Collection<T> objs,
	    Function<T, Stream<String>> strexs, boolean caseInsensitive) {
	Collection<T> results = new ArrayList<>();
	Pattern pattern;
	if (caseInsensitive)
	    pattern = Pattern.compile("\\b" + Pattern.quote(query) + "\\b", Pattern.CASE_INSENSITIVE);
	else
	    pattern = Pattern.compile("\\b" + Pattern.quote(query) + "\\b");

	for (T obj : objs) {
	    boolean hasMatch = strexs.apply(obj)
		    .map(pattern::matcher).anyMatch(Matcher::find);
	    if (hasMatch)
		results.add(obj);
	}
	return results;
    }

    /**
     * True if any subclass component that implements Modifiable reports a change; other components
     * are ignored.
     */
    private boolean checkSubComponentsModified() {
	return getSubclassComponents().stream().anyMatch(obj -> {
	    if (obj instanceof Modifiable isModified) {
		return isModified.isModified();
	    }
	    return false;
	});
    }

    /**
     * Sets the modified flag on every Modifiable subclass component; run passes false so the next
     * search re-runs only after a fresh change.
     */
    private void setSubComponentModified(boolean bool) {
	getSubclassComponents().stream()
		.filter(obj -> obj instanceof Modifiable)
		.map(obj -> (Modifiable) obj)
		.forEach(mod -> mod.setModified(bool));
    }

    /**
     * Re-runs the search when needed and leaves a message, either the result count or "Search
     * Wrapped" when the previous pass used up the iterator. Because d_results starts empty, the
     * first call always searches, so d_iterator is set before it is read below.
     */
    private void updateQueryAndWrapSearch(final guiComboBox<String> findcb,
	    final guiLabel msglb) {
	msglb.setText("");
	boolean submodified = checkSubComponentsModified();
	if (findcb.isModified()
		|| d_results.isEmpty()
		|| d_caseSensitiveCB.isModified()
		|| d_wholeWordCB.isModified()
		|| submodified) {
	    // A null selection is searched as an empty string; the query is trimmed only for the
	    // message and the history, not for find.
	    String query = findcb.getSelectedItem();
	    if (query == null)
		query = "";
	    String printquery = query.trim();
	    msglb.setText(String.format(Intl.intl("Searching for \"%s\""),
		    printquery));
	    performQuery(findcb, query);
	    // Clearing every flag after the query lets repeated Find/Next presses reuse the results
	    // and advance the iterator instead of restarting.
	    findcb.setModified(false);
	    d_caseSensitiveCB.setModified(false);
	    d_wholeWordCB.setModified(false);
	    setSubComponentModified(false);
	}
	// For one result the word is made singular, e.g. "1 Results" becomes "1 Result"; the replace
	// takes effect only if the translated text contains "Results".
	String resultsstr = String.format(Intl.intl("%d Results"), d_results.size());
	if (d_results.size() == 1)
	    resultsstr = resultsstr.replace("Results", "Result");
	msglb.setText(resultsstr);

	// When results exist but the iterator is used up, a fresh one starts again at the first
	// result, so the step that follows always has an element; this message replaces the count.
	if (!d_results.isEmpty() && !d_iterator.hasNext()) {
	    d_iterator = d_results.iterator();
	    msglb.setText(Intl.intl("Search Wrapped"));
	}
    }

    /**
     * Blank or null queries are not stored. A new query goes to the front even if it is already in
     * the history, and entries beyond five are dropped from the back, so after six distinct
     * queries only the latest five remain.
     */
    private static void addToQueryHistory(final guiComboBox<String> findcb, String query) {
	if (query != null && !query.trim().isEmpty()) {
	    query = query.trim();
	    QUERY_HISTORY.addFirst(query);
	    final int maxHistSize = 5;
	    while (maxHistSize < QUERY_HISTORY.size()) {
		QUERY_HISTORY.removeLast();
	    }
	    findcb.setItems(QUERY_HISTORY);
	}
    }

    /**
     * Called by both buttons with the action to take; run is the shared implementation a subclass
     * can use.
     */
    public abstract void perform(final guiComboBox<String> findcb,
	    final guiLabel msglb, ActionAfterQuery continueTo);

    /**
     * Order matters: the query and iterator must be brought up to date before selectNext or
     * selectAll reads the results.
     */
    protected void run(final guiComboBox<String> findcb, final guiLabel msglb, ActionAfterQuery continueTo) {
	updateQueryAndWrapSearch(findcb, msglb);
	if (continueTo == ActionAfterQuery.FINDNEXT) {
	    selectNext();
	} else if (continueTo == ActionAfterQuery.SELECTALL) {
	    selectAll();
	}
    }

    /**
     * Produces the results for one query; it is called only when the query or options changed or
     * the last results were empty.
     */
    protected abstract Collection<T> find(final String query);

    protected abstract void selectNext();

    protected abstract void selectAll();

    protected Collection<JComponent> getSubclassComponents() {
	return Collections.emptyList();
    }

    /**
     * The whole result collection of the last search, empty before any search.
     */
    protected final Collection<? extends T> getSelection() {
	return d_results;
    }

    /**
     * Null until the first search; after run's update step it has a next element whenever results
     * exist.
     */
    protected Iterator<? extends T> getIterator() {
	return d_iterator;
    }

    protected final D getDomain() {
	return d_domain;
    }

    /**
     * Tells run what to do once the results are current.
     */
    public enum ActionAfterQuery {
	FINDNEXT, SELECTALL;
    }
}
