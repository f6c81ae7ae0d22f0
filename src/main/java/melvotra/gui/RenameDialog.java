/*
 * Runs a Swing dialog that renames a selection of objects, either to one literal name or through a
 * ${keyword} template expanded separately for each object. The constructor builds the form and
 * prefills the name field from the selection. When the dialog is confirmed, validateData dry-runs
 * the template to reject unknown keywords. It then calls generateAllNames, which turns the field
 * into a per-object name function, and validateNames, which drops objects whose new names break
 * their validator or collide inside their unique-name group. Afterwards the caller reads the
 * accepted names through generateNames. ICallback supplies the hierarchy, names and types, and
 * getDefaultKeywords builds the standard keyword set.
 */
package melvotra.gui;

import static melvotra.Intl.intl;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.BadLocationException;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.text.StringSubstitutor;
import org.apache.commons.text.lookup.BiStringLookup;
import org.apache.commons.text.lookup.StringLookup;

import melvotra.io.TeciLogging;
import melvotra.util.CachedValue;
import melvotra.util.LinkedIdentityHashMap;
import melvotra.util.LinkedIdentityHashSet;
import melvotra.util.theUtil;

/**
 * T is the type of the objects being renamed, and every question about those objects goes through
 * the ICallback passed to the constructor.
 */
public class RenameDialog<T> extends guiDialog {
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(RenameDialog.class.getSimpleName());
	
	private final Collection<KeywordInfo<T>> d_keywords;
	private final guiTextField d_renameField = new guiTextField();
	private final guiCheckBox d_useTemplatesCB = 
			new guiCheckBox(intl("Rename with Template"), false);
	
	private final HTMLLabel d_templateLbl;
	private final HTMLLabel d_keywordsLbl;
	private final Map<Predicate<String>, String> d_nameRestrictions;
	
	private final ICallback<T> d_callback;
	private final Set<T> d_selection;
	/**
	 * Stays null until validateData succeeds, and is also null when the field is empty or holds
	 * only the ${name} template; in both cases generateNames returns an empty list. It is
	 * overwritten on every validation.
	 */
	private Function<? super T, String> d_resultNames = null;
	
	@SuppressWarnings("unchecked")
	public RenameDialog(Window owner, ICallback<T> cb, 
			Collection<KeywordInfo<T>> keywords, Collection<T> selection) {
		super(owner, intl("Rename"), OK | CANCEL);
		
		d_callback = cb;
		// A Set selection is kept as it is; any other collection is copied into a
		// LinkedIdentityHashSet, so duplicates collapse before the name array is built in the
		// set's own iteration order.
		d_selection = selection instanceof Set set ? set :
			new LinkedIdentityHashSet<>(selection);
		d_keywords = keywords;
		d_nameRestrictions = new HashMap<>();
		for (Object o : selection) {
			d_nameRestrictions.put(cb.getNameValidator((T)o), cb.getTypeString((T)o));
		}
		
		d_renameField.setMinimumSize(new Dimension(200, 
				d_renameField.getPreferredSize().height));
		
		d_templateLbl = new HTMLLabel("<html><p>" 
				+ intl("Enter the name as a mixture of text and keywords. "
				+ "Keywords are replaced with object properties. For example,"
				+ "<br><br><b>${base_name}${type}_${post_num}</b><br><br>"
				+ "will rename a door with name <b>Exterior56</b> as <b>ExteriorDoor_56</b>."));
		d_keywordsLbl = new HTMLLabel("<a href=Expand>Expand Keywords...</a>");
		d_keywordsLbl.setOpenLinksAsWebpages(false);
		// Only activated links are handled. The "Expand" link replaces the label with one link per
		// keyword, and every other href is a keyword name that gets inserted at the caret.
		d_keywordsLbl.addHyperlinkListener(e -> {
			if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED)
				return;
			switch (e.getDescription()) {
			case "Expand":
				StringBuilder keywordsStr = new StringBuilder();
				// Each link's href is the bare keyword, so clicking it falls through to the
				// default branch. Pattern keywords such as parent_name-x are inserted literally,
				// and the user must replace the x.
				for (KeywordInfo info : keywords) {
					keywordsStr.append(String.format("<a href=%1$s>%1$s</a> - %2$s<br>", 
							info.keyword(), info.desc()));
				}
				d_keywordsLbl.setText(keywordsStr.toString());
				// Repacks so the dialog grows to fit the much longer keyword list.
				this.pack();
				break;
			default:
				// Any other link is a keyword: insert it at the caret
				final int ix = d_renameField.getCaretPosition();	
				final String kw = formatKeyword(e.getDescription());
				d_renameField.requestFocus();
				// Insertion waits two event-queue turns so that it runs after events queued by
				// requestFocus. The caret then moves past the new text; for example, inserting
				// ${type} (7 characters) at position 4 leaves the caret at 11.
				EventQueue.invokeLater(() -> {
					EventQueue.invokeLater(() -> {
						try {
							d_renameField.getDocument().insertString(ix, kw, null);
							int ix2 = ix + kw.length();
							d_renameField.select(ix2, ix2);
						} catch (BadLocationException e1) {
							TeciLogging.log(LOGGER, e1);
						}
					});
				});
			}
		});
		d_templateLbl.setWrapEnabled(true);
		
		d_useTemplatesCB.setToolTipText(intl("Rename objects according to object or project properties."));
		
		guiPanel dlgDialogPane = getDialogPane();
		// With hidemode 3, MigLayout gives no space to invisible components, so the template help
		// takes no room while it is hidden. The first column fits the label and the second takes
		// the extra width.
		dlgDialogPane.setLayout(new MigLayout("insets 0, gap 6, hidemode 3",
				"[fill][fill,grow]"));
		dlgDialogPane.add(new guiLabel(intl("Enter the new name:")));
		dlgDialogPane.add(d_renameField, "growx, span, wrap");
		
		dlgDialogPane.add(d_useTemplatesCB, "growx, span, wrap");
		dlgDialogPane.add(d_templateLbl, "gapleft 18, growx, span, wrap");
		dlgDialogPane.add(d_keywordsLbl, "gapleft 18, growx, span, wrap");
		
		LinkStatus.link(d_useTemplatesCB, new Component[] {d_templateLbl, d_keywordsLbl});
		
		this.setPreferredSize(new Dimension(500, 0));
		this.setResizable(true);
		
		// When there is no selection or the selected names differ, the field is prefilled with
		// ${name} and templating is switched on, which generateNamesImpl treats as "no rename"
		// while it stays unchanged. If the plain name keyword is not present, the field is left
		// blank. If every selected object shares one name, that name is shown instead.
		if (selection.isEmpty() 
				|| !theUtil.isUniform(selection, 
						(s1, s2) -> cb.getName(s1).equals(cb.getName(s2)))) {
			if (d_keywords.stream().anyMatch(kw-> 
					kw.keywordTest == null && kw.keyword.equals(NAME_KEYWORD))) {
				d_renameField.setText(formatKeyword(NAME_KEYWORD));
				d_useTemplatesCB.setSelected(true);
			} else {
				d_renameField.setText("");
			}
		} else {
			String curName = cb.getName(selection.iterator().next());
			
			d_renameField.setText(curName);
		}
	}
	
	/**
	 * Strips leading and then trailing digits: "12Door34" gives "Door", "Exterior56" gives
	 * "Exterior", and an all-digit name such as "123" gives "".
	 */
	private static <T> String getBasename(ICallback<T> cb, T o) {
		String name = cb.getName(o);
		
		int stIx = 0;
		for (; stIx < name.length(); ++stIx) {
			if (!Character.isDigit(name.charAt(stIx))) {
				break;
			}
		}
		name = name.substring(stIx);
		int ndIx = name.length();
		while (ndIx > 0) {
			if (!Character.isDigit(name.charAt(ndIx-1))) {
				break;
			}
			--ndIx;
		}
		return name.substring(0, ndIx);
	}
	
	/**
	 * Returns the leading run of digits, for example "12" for "12Door34" and "" for "Door".
	 */
	private static String parsePreNumString(String name) {
		int i = 0;
		for (; i < name.length(); ++i) {
			if (!Character.isDigit(name.charAt(i))) {
				break;
			}
		}
		
		return name.substring(0, i);
	}
	
	/**
	 * Returns the trailing run of digits, for example "56" for "Exterior56" and "" when the name
	 * ends in a letter.
	 */
	private static String parsePostNumString(String name) {
		int i = name.length();
		while (i > 0) {
			if (!Character.isDigit(name.charAt(i-1))) {
				break;	
			}
			--i;
		}
		return name.substring(i);
	}
	
	/**
	 * When x <= 0 the result is the object's own name. Otherwise the method climbs up to x levels
	 * and stops early at a null parent. The first parent's name is always taken, and higher levels
	 * replace it only when their name is non-empty. For example, with x = 2, parent "Floor1" and
	 * grandparent "", the result is "Floor1". An empty result falls back to the object's own name.
	 */
	private static <T> String getParentXName(ICallback<T> cb, T obj, int x) {
		if (x <= 0) {
			return cb.getName(obj);
		}
		
		String pName = "";
		Object parent = cb.getParent(obj);
		if (parent != null) {
			pName = cb.getName(parent);
		}
		
		for (int i = 1; i < x && parent != null; ++i) {
			parent = cb.getParent(parent);
			if (parent != null) {
				String tmpName = cb.getName(parent);
				if (!tmpName.isEmpty()) {
					pName = tmpName;
				}
			}
		}
		return pName.isEmpty() 
				? cb.getName(obj) 
				: pName;
	}
	
	/**
	 * Parses the trailing digits, so "parent_name-3" gives 3. No trailing digits means
	 * parseInt("") throws, and so does a number too large for int; both cases return -1.
	 */
	private static int parseParentIx(String kw) {
		int i = kw.length();
		while (i > 0) {
			if (!Character.isDigit(kw.charAt(i-1))) {
				break;	
			}
			--i;
		}
		try {
			return Integer.parseInt(kw.substring(i));
		} catch (Throwable e) {
			return -1;
		}
	}
	
	/**
	 * Maps each element by identity to its 0-based position in iteration order.
	 */
	private static <T> Map<T, Integer> toIndexMap(Collection<? extends T> coll) {
		Map<T, Integer> result = new IdentityHashMap<>();
		
		int ix = 0;
		for (T obj : coll) {
			result.put(obj, ix++);
		}
		
		return result;
	}
	
	/**
	 * The keyword is localized through intl, like every default keyword name, so templates use the
	 * words of the current language.
	 */
	private static final String NAME_KEYWORD = intl("name");
	
	/**
	 * For example, "type" becomes "${type}".
	 */
	private static final String formatKeyword(String kw) {
		return String.format("${%s}", kw);
	}
	
	public static <T> List<KeywordInfo<T>> getDefaultKeywords(ICallback<T> cb,
			Collection<? extends T> selection) {
		return getDefaultKeywords(cb, selection, EnumSet.allOf(DefaultKeywordOpts.class));
	}
	
	/**
	 * Keywords are appended in the order of the checks below, not in the enum's declaration order;
	 * for example, local_index comes before global_index.
	 */
	public static <T> List<KeywordInfo<T>> getDefaultKeywords(ICallback<T> cb,
			Collection<? extends T> selection, EnumSet<DefaultKeywordOpts> opts) {
		
		// These caches are shared by every lambda made in this call. They are keyed by identity on
		// the parent or root, and each group's index table is built on its first lookup. The
		// tables are never cleared, so they reflect the hierarchy as it was at first use.
		Map<Object, Map<Object, Integer>> groupIndexMap = new IdentityHashMap<>();
		Map<Object, Map<Object, Integer>> pgroupIndexMap = new IdentityHashMap<>();
		
		// Filled on the first sel_index lookup and reused for every later object.
		CachedValue<Map<T, Integer>> selObjMap = new CachedValue<>();
		
		// Accepts names such as "parent_name-2"; "parent_name-" alone parses to -1 and is
		// rejected.
		Predicate<String> parentXNameTest = kw -> {
			return kw.startsWith(intl("parent_name-")) && parseParentIx(kw) != -1;
		};
		
		List<KeywordInfo<T>> result = new ArrayList<>();
		
		if (opts.contains(DefaultKeywordOpts.PARENT_NAME)) {
			result.add(new KeywordInfo<T>(intl("parent_name"), 
					intl("Includes the name of the parent."), 
					(kw,obj) -> {
						Object parent = cb.getParent(obj);
						if (parent == null)
							return "";
						return cb.getName(parent);
					}));
		}
		if (opts.contains(DefaultKeywordOpts.PARENT_NAME_X)) {
			result.add(new KeywordInfo<T>(intl("parent_name-x"), parentXNameTest,
					intl("Where x is a number. Will go up the parent hierarchy x times."), 
					(kw, obj) -> {
						return getParentXName(cb, obj, parseParentIx(kw));
					})); 
		}
		
		if (opts.contains(DefaultKeywordOpts.NAME)) {
			result.add(new KeywordInfo<T>(NAME_KEYWORD, 
					intl("Includes the full existing name of the object."), 
					(kw,obj) -> cb.getName(obj)));
		}
		if (opts.contains(DefaultKeywordOpts.BASE_NAME)) {
			result.add(new KeywordInfo<T>(intl("base_name"), 
					intl("Includes the existing name without any leading or trailing numbers."), 
					(kw, obj) -> getBasename(cb, obj)));
		}
		if (opts.contains(DefaultKeywordOpts.PRE_NUM)) {
			result.add(new KeywordInfo<T>(intl("pre_num"), 
					intl("Includes any number at the beginning of the existing name."), 
					(kw, obj) -> parsePreNumString(cb.getName(obj))));
		}
		if (opts.contains(DefaultKeywordOpts.POST_NUM)) {
			result.add(new KeywordInfo<T>(intl("post_num"), 
					intl("Includes any number at the end of the existing name."), 
					(kw,obj) -> parsePostNumString(cb.getName(obj))));
		}
		
		if (opts.contains(DefaultKeywordOpts.SELECTION_IX)) {
			result.add(new KeywordInfo<T>(intl("sel_index"), 
					intl("Includes the 1-based index of the item in the current selection."),
					(kw,obj) -> {
						// Positions are 1-based. An object outside the selection maps to -2 + 1 =
						// -1, so it renders as "-1".
						return Integer.toString(selObjMap.computeIfAbsent(() -> {
							return toIndexMap(selection);
						}).getOrDefault(obj, -2)+1);
					}));
		}
		
		if (opts.contains(DefaultKeywordOpts.LOCAL_IX)) {
			result.add(new KeywordInfo<T>(intl("local_index"), 
					intl("Includes the 1-based index of the item within its parent group."),
					(kw,obj) -> {
						// An object without a parent renders as "-1".
						Object parent = cb.getParent(obj);
						if (parent == null)
							return "-1";
						Map<Object, Integer> indices = pgroupIndexMap.computeIfAbsent(parent, p -> {
							List<Object> children = cb.getChildren(p);
							Map<Object,Integer> childIx = new IdentityHashMap<>();
							int ix = 0;
							for (Object obj2 : children) {
								childIx.put(obj2, ix++);
							}
							return childIx;
						});
						// The object's position in its parent's child list, plus one. An object
						// missing from that list also gives "-1".
						return Integer.toString(indices.getOrDefault(obj, -2) + 1); 
					}));
		}
		
		if (opts.contains(DefaultKeywordOpts.GLOBAL_IX)) {
			result.add(new KeywordInfo<T>(intl("global_index"), 
					intl("Includes the 1-based index of the item within its top-level type group."),
					(kw,obj) -> {
						// Indexes the object by its position in cb.flattenHierarchy of its root,
						// which is computed once per root.
						Object parent = cb.getRoot(obj);
						if (parent == null)
							return "-1";
						Map<Object, Integer> indices = groupIndexMap.computeIfAbsent(parent, p -> {
							List<Object> children = cb.flattenHierarchy(p);
							Map<Object,Integer> childIx = new IdentityHashMap<>();
							int ix = 0;
							for (Object obj2 : children) {
								childIx.put(obj2, ix++);
							}
							return childIx;
						});
						
						return Integer.toString(indices.getOrDefault(obj, -2) + 1); 
					}));
		}
		
		if (opts.contains(DefaultKeywordOpts.RESULTS_ID)) {
			result.add(new KeywordInfo<T>(intl("results_id"), 
					intl("Includes the globally-unique 64-bit integer ID of the object, if available."),
					(kw,obj) -> {
						OptionalLong lid = cb.getResultsId(obj);
						if (!lid.isPresent())
							return "";
						// Uppercase hex, left-padded with zeros to 16 digits; for example, 255
						// gives "00000000000000FF". Negative IDs already produce 16 digits and are
						// returned unchanged.
						String tmp = Long.toHexString(lid.getAsLong()).toUpperCase();
						if (tmp.length() >= 16)
							return tmp;
						StringBuilder pad = new StringBuilder(16);
						for (int ix = 0; ix < 16-tmp.length(); ++ix) {
							pad.append('0');
						}
						pad.append(tmp);
						return pad.toString();
					}));
		}
		
		if (opts.contains(DefaultKeywordOpts.TYPE)) {
			result.add(new KeywordInfo<T>(intl("type"), 
					intl("Includes the object type."), 
					(kw, obj) -> cb.getTypeString(obj)));
		}
		
		return result;
	}
	
	public String getRenameText() {
		return d_renameField.getText();
	}
	
	public boolean isTemplate() {
		return d_useTemplatesCB.isSelected();
	}
	
	public List<String> generateNames(T[] selection) {
		return generateNames(Arrays.asList(selection));
	}
	
	public List<String> generateNames(Collection<? extends T> selection) {
		if (d_resultNames == null) {
			return Collections.emptyList();
		}
		// A SameName result means one literal name for everyone, so it is copied once for each
		// element.
		if (d_resultNames instanceof SameName name) {
			return Collections.nCopies(selection.size(), name.name);
		}
		
		List<String> result = new ArrayList<>(selection.size());
		for (T obj : selection) {
			result.add(d_resultNames.apply(obj));
		}
		
		return result;
	}
	
	/**
	 * If the given selection is the original selection, and this returns
	 * a singleton, this is a single name.
	 */
	@SuppressWarnings("unchecked")
	private String[] generateNamesImpl(Collection<? extends T> selection) {
		// Returns null, meaning nothing to rename, when the field is empty or the template is
		// exactly ${name}. A non-template name gives a one-element array. A template gives one
		// name per object, in the selection's iteration order.
		String rawName = getRenameText();
		if (rawName == null || rawName.isEmpty())
			return null;
		
		if (!isTemplate()) {
			return new String[] {rawName};
		}
		
		if (rawName.equals(formatKeyword(NAME_KEYWORD)))
			return null;
		
		String[] result = new String[selection.size()];
		// A single lookup is reused for all objects. setLookupObj must run before each replace,
		// because the substitutor calls lookup(key) without passing the object.
		KeywordLookup<T> lookup = new KeywordLookup<>(d_keywords);
		StringSubstitutor subst = new StringSubstitutor(lookup);
		int ix = 0;
		for (Object obj : selection) {
			lookup.setLookupObj((T)obj);
			result[ix++] = subst.replace(rawName);
		}
		
		return result;
	}
	
	/**
	 * Array positions line up with d_selection because both come from iterating the same set.
	 */
	private Function<T, String> generateAllNames() {
		String[] result = generateNamesImpl(d_selection);
		if (result == null)
			return null;
		
		if (result.length == 1) {
			return new SameName<>(result[0]);
		}
		
		@SuppressWarnings("unchecked")
		LinkedIdentityHashMap<T, String> resultNames = new LinkedIdentityHashMap<>();
		int ix = 0;
		for (T obj : d_selection) {
			resultNames.put(obj, result[ix++]);
		}
		
		return resultNames::get;
	}
	
	/**
	 * An object is set aside when its new name fails its validator, or when that name is already
	 * used in its unique-name group by an object outside the selection or by an earlier selected
	 * object. If every object is set aside, the user is warned and the result is empty. If only
	 * some are, the user may confirm renaming the rest. A null parent suppresses all dialogs.
	 */
	public static <T> Optional<Function<? super T, String>> validateNames(Window parent,
			ICallback<T> cb, Collection<? extends T> selection, Function<? super T, String> nameGetter) {
		Map<Object, Set<String>> takenGroupNames = new HashMap<>();
		List<T> noTemplate = new ArrayList<>();
		List<T> nonUnique = new ArrayList<>();
		Set<T> toRestore = new LinkedIdentityHashSet<>();
		
		for (T obj : selection) {
			String name = nameGetter.apply(obj);
			if (!cb.getNameValidator(obj).test(name)) {
				noTemplate.add(obj);
				toRestore.add(obj);
			}
				
			Object guid = cb.getUniqueNameGroup(obj);
			if (guid != null) {
				// Names already used by group members outside the selection
				Set<String> nameSet = takenGroupNames.computeIfAbsent(guid, g ->
					cb.getGroupObjs(g).stream()
					.filter(o -> !selection.contains(o))
					.map(p -> cb.getName(p))
					.collect(Collectors.toCollection(() -> new HashSet<>())));
				// add returns false on a clash, so when two selected objects in one group both get
				// "Door", only the second is rejected. The accepted name is recorded so that later
				// objects are checked against it.
				if (!nameSet.add(name)) {
					toRestore.add(obj);
					nonUnique.add(obj);
				}
			}
		}
		
		// The message lists the distinct object types, sorted, rather than individual object
		// names.
		final BiFunction<String, List<T>, String> errMaker = (header, objs) -> {
			if (objs.isEmpty())
				return "";
			
			StringBuilder result = new StringBuilder();
			result.append("<br>");
			result.append(header);
			
			List<String> objNames = objs.stream().map(cb::getTypeString)
					.distinct()
					.sorted()
					.toList();
			for (String typeStr : objNames) {
				result.append(String.format("<br>&nbsp;&nbsp;&nbsp;&nbsp;" + "\u2022 <b>%s</b>", typeStr));
			}
			
			return result.toString();
		};
		final Supplier<String> errMaker2 = () -> {
			String result = "";
			result += errMaker.apply(
					intl("The following object types require special naming conventions:"), 
					noTemplate);
			result += errMaker.apply(
					intl("The following object types require unique names:"), 
					nonUnique);
			return result;
		};
		
		// toRestore is a set, so an object that both fails its validator and clashes is counted
		// only once.
		if (toRestore.size() == selection.size()) {
			if (parent != null) {
				String errMessage = "<html><p>" + intl("None of the selected objects can be renamed.");
				errMessage += errMaker2.get();
				JOptionPane.showMessageDialog(parent, 
						errMessage + "<br>" + intl("Adjust the name and try again."), 
						intl("Invalid Names"), 
						JOptionPane.WARNING_MESSAGE);
			}
			return Optional.empty();
		}
		
		if (!toRestore.isEmpty()) {
			// Without a parent window there is no way to ask for confirmation, so any conflict
			// rejects the whole rename.
			if (parent == null)
				return Optional.empty();
			String errMessage = "<html><p>" + String.format(
					intl("%d objects in the selection cannot be renamed."), 
					toRestore.size());
			errMessage += errMaker2.get();
			int choice;
			if ((choice=JOptionPane.showConfirmDialog(parent, 
					errMessage + "<br>" + String.format(
							intl("Click <b>OK</b> to rename the remaining %d non-conflicting objects."), 
							selection.size()-toRestore.size()), 
					intl("Invalid Names"), 
					JOptionPane.OK_CANCEL_OPTION, 
					JOptionPane.WARNING_MESSAGE)) != JOptionPane.OK_OPTION) {
				return Optional.empty();
			}
			
			LinkedIdentityHashMap<T, String> resultNames = 
					new LinkedIdentityHashMap<>(selection.size()-toRestore.size());
			for (T obj : selection) {
				if (toRestore.contains(obj)) {
					continue;
				}
				resultNames.put(obj, nameGetter.apply(obj));
			}
			// Objects that were set aside are absent from this map.
			nameGetter = resultNames::get;
		} 
			
		return Optional.of(nameGetter);
	}
	
	@Override
	public boolean validateData(boolean popups, boolean advPopups) {
		if (!super.validateData(popups, advPopups))
			return false;
		
		String rawInput = d_renameField.getText();
		if (d_useTemplatesCB.isSelected()) {
			Map<String, String> funConstKeywords = new HashMap<>();
			d_keywords.stream().filter(info -> {
				return info.keywordTest() == null;
			}).forEach(info -> {
				funConstKeywords.put(info.keyword(), "");
			});
			
			List<KeywordInfo<T>> funVarKeywords = d_keywords.stream().filter(info -> {
				return info.keywordTest() != null;
			}).toList();
			
			List<String> missingKeywords = new ArrayList<>();
			StringLookup lookup = kw -> {
				String str = funConstKeywords.get(kw);
				if (str != null)
					return str;
				Optional<String> strOpt = funVarKeywords.stream().filter(info -> {
					return info.keywordTest().test(kw);
				}).findFirst().map(info -> info.keyword());
				if (!strOpt.isPresent()) {
					missingKeywords.add(kw);
					return null;
				}
				return strOpt.get();
			};
			StringSubstitutor testSubstitutor = new StringSubstitutor(lookup);
			testSubstitutor.setEnableUndefinedVariableException(true);
			try {
				testSubstitutor.replace(rawInput);
			} catch (IllegalArgumentException iae) {
				if (popups) showInvalidEntryMessage(this, 
						"<html>" + String.format(
								intl("Unrecognized keyword used in template: <b>%s</b>"), 
								(missingKeywords.isEmpty() ? "" : missingKeywords.get(0))));
				return false;
			}
		}
		
		d_resultNames = generateAllNames();
		if (d_resultNames != null) {
			// With popups off, a null parent makes validateNames fail silently instead of
			// prompting.
			Optional<Function<? super T, String>> optRes = validateNames(popups ? this : null, d_callback, 
					d_selection, d_resultNames);
			if (optRes.isEmpty())
				return false;
			this.d_resultNames = optRes.get();
		}
		
		return true;
	}
	
	/**
	 * Each constant switches on one default keyword in getDefaultKeywords.
	 */
	public enum DefaultKeywordOpts {
		PARENT_NAME,
		PARENT_NAME_X,
		NAME,
		BASE_NAME,
		PRE_NUM,
		POST_NUM,
		SELECTION_IX,
		GLOBAL_IX,
		LOCAL_IX,
		RESULTS_ID,
		TYPE
	}
	
	/**
	 * getParent and getName take Object because they are also applied to parents and group
	 * members, which need not be of type T.
	 */
	public interface ICallback<T> {
		public Object getRoot(T obj);
		public Object getParent(Object group);
		public List<Object> getChildren(Object parent);
		public List<Object> flattenHierarchy(Object root);
		public String getName(Object obj);
		public String getTypeString(T obj);
		
		/**
		 * @return not present if the object has no results ID
		 */
		public OptionalLong getResultsId(T obj);
		public Predicate<String> getNameValidator(T obj);
		public Object getUniqueNameGroup(T obj);
		public Collection<?> getGroupObjs(Object grp);
	}
	
	/**
	 * Exact-name keywords are found through the map, where a later duplicate name replaces an
	 * earlier one. Pattern keywords are then tried in list order, and the first match wins. A name
	 * that matches nothing resolves to itself, so ${foo} becomes "foo".
	 */
	static class KeywordLookup<T> implements BiStringLookup<T> {
		private final Map<String, KeywordInfo<T>> d_keywords = new HashMap<>();
		private final List<KeywordInfo<T>> d_customKeywords;
		private T nextObj;
		
		public KeywordLookup(Collection<KeywordInfo<T>> keywords) {
			keywords.stream().filter(s -> {
				return s.keywordTest == null;
			}).forEach(v -> d_keywords.put(v.keyword, v));
			d_customKeywords = keywords.stream().filter(s -> {
				return s.keywordTest != null;
			}).toList();
			nextObj = null;
		}
		
		@Override
		public String lookup(String key) {
			// Uses the object from the last setLookupObj call, which is null until one has been
			// made.
			return lookup(key, nextObj);
		}

		@Override
		public String lookup(String key, T param) {
			KeywordInfo<T> kw = d_keywords.get(key);
			if (kw == null) {
				// Unknown keywords are left as they are
				return d_customKeywords.stream().filter(kw2 -> {
					return kw2.keywordTest().test(key);
				}).findFirst().map(kw2 -> {
					return kw2.lookup.apply(key, param);
				}).orElse(key);
			}
			return kw.lookup.apply(key, param);
		}
		
		public void setLookupObj(T obj) {
			nextObj = obj;
		}
	}
	
	/**
	 * Marks the single-name case so that generateNames can return copies without applying the
	 * function per object.
	 */
	static class SameName<T> implements Function<T, String> {
		final String name;
		
		SameName(String name) {
			this.name = name;
		}
		
		@Override
		public String apply(T t) {
			return name;
		}
	}

	/**
	 * A ${keyword} of the templates: its name (or, with a test, the names it accepts), its
	 * description, and the function that gives its text for an object.
	 */
	public record KeywordInfo<T>(String keyword, Predicate<String> keywordTest, String desc,
			BiFunction<String, T, String> lookup) {
		/**
		 * A null test means the keyword matches only its exact name.
		 */
		public KeywordInfo(String keyword, String desc, BiFunction<String, T, String> lookup) {
			this(keyword, null, desc, lookup);
		}
	}
}
