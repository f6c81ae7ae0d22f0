package melvotra.gui.framework;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkEvent;

import melvotra.Intl;
import melvotra.dependencies.DLink;
import melvotra.dependencies.DepSnapshot;
import melvotra.dependencies.Dependency;
import melvotra.dependencies.IDirectDependent;
import melvotra.gui.Application;
import melvotra.gui.GridBagHelper;
import melvotra.gui.HTMLLabel;
import melvotra.gui.IDomainObject;
import melvotra.gui.Mediator;
import melvotra.gui.WarningDlg;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiUtil;
import melvotra.io.TeciLogging;
import melvotra.util.CancelledException;
import melvotra.util.IdentityHashSet;
import melvotra.util.LinkedIdentityHashMap;
import melvotra.util.LinkedIdentityHashSet;
import melvotra.util.Nullable;
import melvotra.util.Pair;
import melvotra.util.Predicates;
import melvotra.util.Sets;
import melvotra.util.TriFunction;
import melvotra.util.Warning;
import melvotra.util.WarningReport;
import melvotra.util.theUtil;

/**
 * A framework class responsible for performing a deletion of a collection of {@link IDomainObject}s.
 * Gathering the information for a deletion iteratively:
 * <ul>
 * <li>Takes a set of objects to be deleted.</li>
 * <li>Replaces objects by their auto-delete groups where possible.</li>
 * <li>Records the objects that cannot be deleted, inspecting the children of undeletable composites.</li>
 * <li>Confirms the deletion and determines replacements for the references to the deleted objects.</li>
 * <li>Collects dependent objects that have to be deleted as well, for the next iteration.</li>
 * </ul>
 */
public class Deletion<MedT extends Mediator, ObjT extends IDomainObject<MedT>> {
	private static final Logger LOGGER = Logger.getLogger(Deletion.class.getSimpleName());
	final IAppCallback<MedT, ObjT> d_callback;

	public Deletion(IAppCallback<MedT, ObjT> callback) {
		this.d_callback = callback;
	}

	/**
	 * The status of a deletion request.
	 */
	public enum DelStatus {
		SUCCESS, NOT_DELETED, DEL_FAILED, CANCELLED
	}

	static class ObjWarning extends Warning {
		public final String categoryName;
		public final IDomainObject obj;
		final Deletion deletion;

		private static final int WARNINGINFO_OBJ = 183998514;

		public ObjWarning(Deletion deletion, Mediator med, IDomainObject obj, String reason) {
			super(reason, "");
			this.deletion = deletion;
			this.obj = obj;
			this.categoryName = deletion.d_callback.getCategoryName(obj);
		}

		@Override
		public Comparable getWarningInfo(int column) {
			switch (column) {
				// The object column shows category and display name, HTML-escaped. Other columns
				// fall back to Warning.
				case WARNINGINFO_OBJ:
					return guiUtil.escapeHTML(String.format(Intl.intl("%1$s: %2$s"), categoryName,
							deletion.d_callback.getDisplayName(obj)));
			}
			return super.getWarningInfo(column);
		}
	}

	static class NotDeleted extends Exception {
		private static final long serialVersionUID = 1L;

		NotDeleted() {}
	}

	public record DelInfo<MedT extends Mediator, ObjT extends IDomainObject<MedT>>(
			/** The collection of objects to be deleted, including composite deletions. */
			Set<ObjT> delObjs,
			/** Determines what each deleted dependency will be replaced with.  Key = the dependencyObj, Value = the replacement object. */
			Map<ObjT, ObjT> replacements,
			/** Each key is an object that cannot be deleted, with its reason as the value. */
			Map<ObjT, String> failedDels,
			/** The dependency snapshot the info was gathered from; null if nothing was gathered. */
			DepSnapshot<MedT> snapshot) {
	}

	public interface IAppCallback<MedT extends Mediator, ObjT extends IDomainObject<MedT>> {
		/** Get the current domain model. */
		MedT getDomain();

		/** Returns a snapshot of the current dependency system state. */
		DepSnapshot<MedT> takeDependencySnapshot();

		/** Returns the object type managed by this callback. */
		Class<ObjT> getObjType();

		/** Returns whether an object is a group. */
		boolean isGroup(Object obj);

		/**
		 * Returns the ultimate root of the object. Used for determining substitution groups.
		 */
		Object getRoot(ObjT obj);

		/**
		 * Return the object lexically containing this one, or null if this is a root object. Should return an object of
		 * the same type.
		 */
		ObjT getParent(Object obj);

		/**
		 * Returns the number of elements lexically within the passed object.
		 */
		int getNumChildren(Object obj);

		/**
		 * Obtain the children lexically within the given object
		 */
		Collection<? extends ObjT> getChildren(ObjT obj);

		/** Returns a name to display for the provided object. */
		String getDisplayName(ObjT obj);

		/** Returns whether deleting the given object can be undone. */
		boolean isDeletionUndoable(ObjT obj);

		/** Whether an object is an autodelete group. */
		boolean isAutoDeleteGroup(ObjT obj);

		/**
		 * Recursively flattens grouped objects into their constituent objects.
		 */
		Collection<? extends ObjT> flatten(Collection<?> roots);

		default Collection<? extends ObjT> flatten(Object root) {
			return flatten(Collections.singleton(root));
		}

		/** Returns a comparator over a collection, for sorting elements. */
		<T extends ObjT> Comparator<T> getSorter(Collection<? extends T> objs);

		/**
		 * Recursively flattens grouped objects into constituent objects of the passed type.
		 */
		<T> Collection<? extends T> flatten(Collection<?> roots, Class<T> classT);

		default <T> Collection<? extends T> flatten(Object root, Class<T> classT) {
			return flatten(Collections.singleton(root), classT);
		}

		/** Gets the display version of the object's category name. */
		String getCategoryName(ObjT obj);

		/**
		 * If a given object is undeletable, return an exception describing the problem; otherwise, return null.
		 */
		Exception getDeletionError(Object obj);

		/**
		 * Returns if the object is deletable.
		 *
		 * @param obj
		 *                Any type.
		 */
		default boolean canDelete(Object obj) {
			return getDeletionError(obj) == null;
		}

		/** Returns a type of which at least one object must remain in the model, or null. */
		<T> Class<? super T> getDomainRequiredType(T obj);

		/**
		 * Get a filter for the objects shown to the user as still referencing or additionally deleted objects.
		 */
		Predicate<? super ObjT> getUiDependentObjFilter();

		/** Show a list of objects. */
		void showObjects(Window parent, String title, Collection<? extends ObjT> objs);

		/** Create a new guiComboBox over the specified type. */
		<T extends ObjT> guiComboBox<T> newComboBox(Class<?> objCls, List<T> items, String emptyText);

		/**
		 * Returns the objects to add to the model as part of the deletion described by the given info.
		 */
		Collection<? extends ObjT> gatherAddObjs(DelInfo<MedT, ObjT> delInfo) throws CancelledException;

		/**
		 * Performs the deletion.
		 *
		 * @param delObjs
		 *                          The objects originally selected for deletion.
		 * @param delInfo
		 *                          The gathered deletion info.
		 * @param addObjs
		 *                          The objects to add to the model.
		 * @param undoable
		 *                          Whether the deletion can be undone.
		 */
		void performDelete(Collection<? extends ObjT> delObjs, DelInfo<MedT, ObjT> delInfo,
				Collection<? extends ObjT> addObjs, boolean undoable);

		/**
		 * Deletes the objects described by the given info.
		 */
		void delete(DelInfo<MedT, ObjT> delInfo);
	}

	interface ICallback<MedT extends Mediator, ObjT extends IDomainObject<MedT>> {
		/**
		 * Asks whether the given objects may be deleted. Returning false aborts the deletion.
		 */
		boolean confirmDelete(Collection<? extends ObjT> objs);

		/**
		 * Returns a set of possible replacements for a deleted object that is still referenced. A null element is in
		 * the result set if null is an allowed replacement. If empty, no replacement is available.
		 *
		 * @param dependencyObj
		 *                                     An object that doesn't survive deletion.
		 * @param dependentObjs
		 *                                     A non-empty collection of dependencies on the object.
		 * @param omissionFilter
		 *                                     A filter for objects that are being deleted and can't be used as a
		 *                                     replacement.
		 * @return
		 *             The set of possible replacements.
		 */
		<T extends ObjT, SrcT extends IDirectDependent<MedT>> Set<? super T> getPotentialReplacements(MedT med,
				T dependencyObj, Collection<Dependency<MedT, SrcT, ?, ? super ObjT>> dependentObjs,
				Predicate<? super ObjT> omissionFilter);

		/**
		 * Gets a replacement for dependencyObj. Should return an object from replReq, null if null is allowed, or
		 * throw a CancelledException.
		 *
		 * @param replReq
		 *                        The allowed replacements.
		 */
		<T extends ObjT> T getReplacement(MedT med, Supplier<? extends Set<? extends ObjT>> replacements,
				Supplier<? extends Set<? extends ObjT>> dependents, T dependencyObj, Set<? extends T> replReq)
				throws CancelledException;

		/**
		 * Returns whether containedObjs should be removed along with origObj. Returns either true, false, or throws a
		 * CancelledException.
		 */
		<T extends ObjT, SrcT extends IDirectDependent<MedT>> boolean getRemoveContainedDeps(MedT med, T origObj,
				Collection<? extends ObjT> containedObjs) throws CancelledException;
	}

	static class ReplaceDlg extends guiDialog {
		private static final long serialVersionUID = 1L;

		/** Use a supplier, because the combo box selection may change. */
		private final Supplier d_getReplacement;

		private final guiCheckBox d_rememberDecision;
		final Deletion deletion;

		ReplaceDlg(Deletion deletion, Window parent, Mediator med, String catName, IDomainObject obj,
				Set referencingObjects, Set remainingReplacements, Set<IDomainObject> validReplacements) {
			super(parent, String.format(Intl.intl("Replace %s"), catName), OK | CANCEL);
			this.deletion = deletion;
			getDialogPane().setLayout(new GridBagLayout());

			final int width = 300;
			//@formatter:off
			final Function<String, HTMLLabel> htmlLabel = (final String body) -> {
				final HTMLLabel label = new HTMLLabel(body, width);
				label.setOpenLinksAsWebpages(false);
				return label;
			};

			final TriFunction<String, String, Set, HTMLLabel> l = (final String windowTitle, final String text, final Set objs) -> {
				final var label = htmlLabel.apply(text);
				label.addHyperlinkListener(l1 -> {
					if (l1.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
						return;
					} else {
						deletion.d_callback.showObjects(this, windowTitle, objs);
					}
				});

				return label;
			};

			final var nuisanceObjs = theUtil.filter(referencingObjects, deletion.d_callback.getUiDependentObjFilter());
			final String lastLine;
			final Component component;
			// Objects excluded by getUiDependentObjFilter are not counted. With none left, the
			// plain message without a link is used.
			if (nuisanceObjs.isEmpty()) {
				lastLine = Intl.intl("Warning!  The %1$s, %2$s, is in use.");
				final String formattedLastLine = String.format(lastLine, catName, deletion.d_callback.getDisplayName(obj));
				component = new guiLabel(formattedLastLine);
			} else {
				final String formattedLastLine;
				if (nuisanceObjs.size() == 1) {
					lastLine = Intl.intl("Warning!  The %1$s, %2$s, is in use by <a href=\"dmy_link\">1 remaining object</a>.");
					formattedLastLine = String.format(lastLine, catName, deletion.d_callback.getDisplayName(obj));
				} else {
					lastLine = Intl.intl("Warning!  The %1$s, %2$s, is in use by <a href=\"dmy_link\">%3$s remaining objects</a>.");
					formattedLastLine = String.format(lastLine, catName, deletion.d_callback.getDisplayName(obj), nuisanceObjs.size());
				}
				component = l.apply(Intl.intl("Referencing Objects"), formattedLastLine, nuisanceObjs);
			}

			final GridBagHelper gbh = new GridBagHelper(getDialogPane());
			gbh.addFilledRow(component);


			final String rememberText;
			final String toolTip;

			final var nuisanceObjs2 = theUtil.filter(remainingReplacements, deletion.d_callback.getUiDependentObjFilter());
			if (validReplacements.size() == 1) {
				final var replacement = validReplacements.iterator().next();
				final String replMsg;
				// Three wordings: clearing with no extra deletions, clearing that causes the
				// linked extra deletions, and redirecting to the single candidate.
				if (replacement == null && nuisanceObjs2.isEmpty()) {
					replMsg = String.format(Intl.intl("%s references will be removed.  Would you like to continue?"), deletion.d_callback.getDisplayName(obj));
				} else if (replacement == null) {
					replMsg = String.format(nuisanceObjs2.size() == 1 ? Intl.intl("%s references will be removed, which will result in <a href=\"dmy_link\">%d additional deletion</a>. Would you like to continue?") :
						Intl.intl("%s references will be removed, which will result in <a href=\"dmy_link\">%d additional deletions</a>. Would you like to continue?"),
						deletion.d_callback.getDisplayName(obj), nuisanceObjs2.size());
				} else {
					replMsg = String.format(Intl.intl("References to %1$s will be replaced with %2$s.  Would you like to continue?"), deletion.d_callback.getDisplayName(obj), deletion.d_callback.getDisplayName(replacement));
				}

				final var label = l.apply(Intl.intl("Additional Deletions"), replMsg, nuisanceObjs2);
				gbh.addFilledRow(label);

				// The only candidate is fixed. The dialog's yes/no answer decides whether it is
				// used.
				d_getReplacement = () -> replacement;

				rememberText = Intl.intl("Do not ask again.");
				toolTip = Intl.intl("This question will not be asked again during this deletion.");
				getButton(OK).setText(Intl.intl("Yes"));
				getButton(CANCEL).setText(Intl.intl("No"));
			} else {

				final ArrayList<IDomainObject> temp = new ArrayList<IDomainObject>(validReplacements);
				final Comparator<IDomainObject> c = deletion.d_callback.getSorter(validReplacements);
				// null sorts before every object, and the callback's sorter orders the rest.
				Collections.sort(temp, (l1, l2) -> {
					if (l1 == l2) {
						return 0;
					} else if (l1 == null) {
						return -1;
					} else if (l2 == null) {
						return 1;
					} else {
						return c.compare(l1, l2);
					}
				});

				final String nilText = Intl.intl("[None]");
				final guiComboBox<IDomainObject> box = deletion.d_callback.newComboBox(obj.getClass(), temp, nilText);
				gbh.addRow(Intl.intl("Replace with:"), box, 0, 1.0);

				if (!nuisanceObjs2.isEmpty()) {
					final String dlgMsg = String.format(nuisanceObjs2.size() == 1 ? Intl.intl("NOTE: Choosing <b>%s</b> will result in <a href=\"dmy_link\">%d additional deletion.</a>") : Intl.intl("NOTE: Choosing <b>%s</b> will result in <a href=\"dmy_link\">%d additional deletions.</a>"), nilText, nuisanceObjs2.size());
					final var label = l.apply(Intl.intl("Additional Deletions"), dlgMsg, nuisanceObjs2);
					gbh.addFilledRow(label);
				}

				// Read at call time, so the final combo selection is returned.
				d_getReplacement = () -> {
					return box.getSelectedItem();
				};

				rememberText = Intl.intl("Use this choice for remaining related references.");
				toolTip = Intl.intl("The selected replacement will be used for all remaining references that would offer it as a replacement.");
			}

			d_rememberDecision = new guiCheckBox(rememberText);
			d_rememberDecision.setToolTipText(toolTip);
			d_rememberDecision.setSelected(false);
			gbh.addRow(d_rememberDecision, 0);

			gbh.finalizeRows();
			//@formatter:on
		}

		public IDomainObject getReplacer() { return (IDomainObject) d_getReplacement.get(); }

		public boolean getRemember() { return d_rememberDecision.isSelected(); }
	}

	static class UiCallback implements ICallback {
		private final Application app;
		private final boolean confirmDel;

		private boolean firstCycle;

		/** Explicitly using identity semantics for roots. */
		private final Map flattenedRootsCache;
		private final Map replacementCache;

		private Set d_multiReplacementMemory;
		private Set d_singleReplacementMemory;
		final Deletion deletion;

		/**
		 * Remembers the choice about removing contained objects during a single deletion. If null, no decision has
		 * been remembered and the user is asked.
		 */
		private Boolean d_removeContainedMemory;

		/**
		 * Creates a ICallback for a UI delete.
		 *
		 * @param confirmDel
		 *     If true, the user is asked to confirm the deletion.
		 */
		UiCallback(Deletion deletion, Application app, boolean confirmDel) {
			this.deletion = deletion;
			this.firstCycle = true;
			this.flattenedRootsCache = new IdentityHashMap<>();
			this.replacementCache = new HashMap<>();
			this.d_multiReplacementMemory = new LinkedIdentityHashSet<>();
			this.d_singleReplacementMemory = new LinkedIdentityHashSet<>();
			this.d_removeContainedMemory = null;

			this.app = app;
			this.confirmDel = confirmDel;
		}

		@Override
		public boolean confirmDelete(Collection objs) {
			// Only the first pass asks. Dependents found in later passes are removed without
			// another question.
			if (!firstCycle) {
				return true;
			}

			firstCycle = false;

			// Example: one group with three children plus one object without children gives 2 + 3
			// = 5. Subtracting one for the group gives 4 objects and 1 group.
			int numObjs = objs.size();
			for (final Object obj : objs) {
				numObjs += deletion.d_callback.getNumChildren(obj);
			}

			int numGroups = 0;
			for (final Object obj : objs) {
				if (deletion.d_callback.isGroup(obj)) {
					numObjs -= 1;
					numGroups += 1;
				}
			}

			final boolean isUndoable = deletion.isDelUndoable(objs);

			// Without confirmDel the user is still asked when the deletion cannot be undone.
			if (confirmDel || !isUndoable) {
				final String groups = numGroups == 1 ? Intl.intl("1 group")
						: String.format(Intl.intl("%d groups"), numGroups);

				String question =
						numObjs == 1 ? String.format(Intl.intl("Are you sure you want to remove 1 object (%s)?"), groups)
								: String.format(Intl.intl("Are you sure you want to remove %1$d objects (%2$s)?"),
										numObjs, groups);

				if (!isUndoable) {
					question += "<br>" + Intl.intl("<b>NOTE:</b> This operation cannot be undone.");
				}

				final String htmlQuestion = "<html>" + question + "</html>";

				final int response = JOptionPane.showConfirmDialog(app.getActiveFrame(), htmlQuestion,
						Intl.intl("Remove?"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (response != JOptionPane.YES_OPTION) {
					return false;
				}
			}

			return true;
		}

		private static record ReplacementCacheKey(
				Object root,
				Set<Class> allowedTypes,
				Set<Predicate> replacementFilters,
				boolean allowsNull) {
		}

		/**
		 * Returns the flattened objects of the root that satisfy the types and replacement filters of the dependencies.
		 */
		@Override
		public Set getPotentialReplacements(Mediator med, IDomainObject dependencyObj,
				Collection dependentObjs, Predicate omissionFilter) {
			final Object root = deletion.d_callback.getRoot(dependencyObj);
			assert root != null;

			// calc the 'types' and 'replacement filters' from the dependencies
			final Set<Class> allowedTypes = new HashSet<>();
			final Set<Predicate> replacementFilters = new HashSet<>();
			boolean allowsNull = true;
			for (final Dependency dep : (Collection<Dependency>) dependentObjs) {
				// Dependencies without a callback or without replacement support add no
				// constraints.
				if (dep.callback == null || !dep.supportsReplacement()) {
					continue;
				}

				// a required link doesn't allow null as a replacement
				if (dep.callback.link() == DLink.REQUIRED) {
					// One required link is enough to rule out null for all dependents.
					allowsNull = false;
				}

				allowedTypes.add(dep.callback.refType());

				// a composite index of the replacement filters
				if (dep.callback.getReplFilter() != null) {
					final Predicate filter = dep.callback.getReplFilter().getReplacementFilter(med, dep.source);
					// Always-true filters are left out, so they neither change the cache key nor
					// cost a filtering pass.
					if (!Predicates.alwaysTrue(filter)) {
						replacementFilters.add(filter);
					}
				}
			}

			// Identical constraints on the same root share one result for the lifetime of this
			// callback, which is one deletion. Key equality follows record semantics over the
			// sets.
			@SuppressWarnings("unchecked")
			final var cacheKey = new ReplacementCacheKey(root, allowedTypes, replacementFilters, allowsNull);

			// see if it already exists in the cache
			// (the cache is only valid during this given deletion process)
			return theUtil.filter((Set) replacementCache.computeIfAbsent(cacheKey, (Function<ReplacementCacheKey, Set>) (key) -> {
				// Flattening is cached per root by identity, since different keys on the same root
				// need the same object list.
				final var flattenedRoots = (LinkedIdentityHashSet) flattenedRootsCache.computeIfAbsent(key.root, root2 -> {
					return new LinkedIdentityHashSet<>(deletion.d_callback.flatten(root2));
				});
				// clone, since the cached set must not be changed by the filtering
				final Set<IDomainObject<?>> results = flattenedRoots.clone();

				// null survives both filters below. It is left out only when a required link
				// forbids it.
				if (key.allowsNull) {
					results.add(null);
				}

				// filter out incorrect types
				for (final var type : key.allowedTypes) {
					// Every allowed type must match, so the candidates are the intersection of the
					// types.
					results.removeIf((obj) -> obj != null && !type.isInstance(obj));
					if (results.isEmpty()) {
						break;
					}
				}

				// filter by replacement filters
				if (!results.isEmpty()) {
					for (final var filter : key.replacementFilters) {
						results.removeIf((obj) -> obj != null && !filter.test(obj));
						if (results.isEmpty()) {
							break;
						}
					}
				}

				// This per-call filter lies outside the cache. It drops obj itself and anything
				// being deleted, which change from call to call while the cached set does not.
				return results;
			}), (obj2) -> obj2 != dependencyObj && !omissionFilter.test(obj2));
		}

		@Override
		@SuppressWarnings("unchecked")
		public IDomainObject getReplacement(Mediator med, Supplier replacements, Supplier dependents,
				IDomainObject dependencyObj, Set validReplacements)
				throws CancelledException {

			final String catName = deletion.d_callback.getCategoryName(dependencyObj);
			final Set possibleReplacements = (Set) replacements.get();

			// Nothing still references obj, so no dialog is shown. The result is null if allowed,
			// otherwise the first valid choice.
			if (possibleReplacements.isEmpty()) {
				return validReplacements.contains(null) ? null : (IDomainObject) validReplacements.iterator().next();
			}

			final Set memorySet;
			// Single-choice and multi-choice dialogs remember decisions separately.
			if (validReplacements.size() == 1) {
				memorySet = d_singleReplacementMemory;
			} else {
				memorySet = d_multiReplacementMemory;
			}

			// quick check if a valid replacement already exists
			final var optResult = memorySet.stream().filter((obj) -> validReplacements.contains(obj))
					.map((obj2) -> Nullable.of(obj2)).findFirst();
			// Values are wrapped in Nullable because findFirst throws NullPointerException on a
			// null element, and null is a legitimate remembered choice.
			if (optResult.isPresent()) {
				return (IDomainObject) ((Nullable) optResult.get()).val;
			}

			// present the dialog
			final ReplaceDlg dlg = new ReplaceDlg(deletion, app.getActiveFrame(), med, catName, dependencyObj,
					possibleReplacements, (Set) dependents.get(), validReplacements);
			// Any outcome other than OK cancels the whole deletion, including No in the
			// single-choice layout.
			if (dlg.doModal() != guiDialog.OK) {
				throw new CancelledException();
			}

			final IDomainObject repl = dlg.getReplacer();
			// The remembered value is reused later for any object whose valid set contains it.
			if (dlg.getRemember()) {
				memorySet.add(repl);
			}
			return repl;
		}

		@Override
		public boolean getRemoveContainedDeps(Mediator med, IDomainObject obj,
				Collection containedObjs) throws CancelledException {

			// A remembered answer applies to every later contained-objects question in this
			// deletion.
			if (d_removeContainedMemory != null) {
				return d_removeContainedMemory;
			}

			final String text = containedObjs.size() == 1
					? String.format(
							Intl.intl("%s contains <a href=\"dmy_link\">1 other object</a>. Would you like to remove it as well?"),
							deletion.d_callback.getDisplayName(obj))
					: String.format(Intl.intl("%s contains <a href=\"dmy_link\">%d other objects</a>. Would you like to remove these as well?"),
							deletion.d_callback.getDisplayName(obj), containedObjs.size());

			final guiDialog dlg = new guiDialog(Application.getApp().getActiveFrame(),
					Intl.intl("Remove Contained Objects?"), guiDialog.OK | guiDialog.CANCEL | guiDialog.CLOSE);

			// show it in a label
			final HTMLLabel label = new HTMLLabel(text, 300);
			label.setOpenLinksAsWebpages(false);
			label.addHyperlinkListener((l) -> {
				if (l.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
					return;
				} else {
					deletion.d_callback.showObjects(dlg, Intl.intl("Contained Objects"), containedObjs);
				}
			});

			// create the 'remember decision' checkbox
			final guiCheckBox rememberChoice = new guiCheckBox(Intl.intl("Remember this decision"));
			rememberChoice.setToolTipText(Intl
					.intl("The same choice will be used for all contained objects during this deletion."));

			// lay it out
			final GridBagHelper gbh = new GridBagHelper(dlg.getDialogPane());
			gbh.addFilledRow(label);
			gbh.addRow(rememberChoice, 0);

			dlg.getButton(guiDialog.OK).setText(Intl.intl("Yes"));
			dlg.getButton(guiDialog.CANCEL).setText(Intl.intl("No"));
			dlg.getButton(guiDialog.CLOSE).setText(Intl.intl("Cancel"));

			// Yes -> remove, No -> don't remove, otherwise cancel
			final boolean result = switch (dlg.doModal()) {
				case guiDialog.OK -> true;
				case guiDialog.CANCEL -> false;
				default -> throw new CancelledException();
			};

			if (rememberChoice.isSelected()) {
				d_removeContainedMemory = result;
			}

			return result;
		}
	}

	//////////////////////
	// Entry Point: UI Callback
	//////////////////////

	/**
	 * Deletes objects, asking the user for any necessary decisions. Modifies the model via the callback methods.
	 *
	 * @param app
	 *     The application whose active frame the dialogs will be related to.
	 * @param objs
	 *     The objects to be deleted.
	 * @param confirmDel
	 *     If true, the user is asked to confirm the deletion.
	 */
	public DelStatus uiDelete(Application app, Collection<? extends ObjT> objs, boolean confirmDel) {
		final Pair<DelStatus, Runnable> result = startUiDelete(app, objs, confirmDel);
		// Only SUCCESS carries a runnable. All other statuses come with null.
		if (result.v1 != DelStatus.SUCCESS) {
			return result.v1;
		} else {
			result.v2.run();
			return result.v1;
		}
	}

	public ICallback<MedT, ObjT> getUiCallback(Application app, boolean confirmDel) {
		return new UiCallback(this, app, confirmDel);
	}

	/**
	 * Gathers the deletion information, asking the user for any necessary decisions. If the status is SUCCESS, the
	 * returned runnable performs the deletion.
	 *
	 * @param confirmDel
	 *     Whether the user is asked to confirm the deletion.
	 * @return A pair containing the status of the deletion process, and a runnable performing the deletion.
	 */
	public Pair<DelStatus, Runnable> startUiDelete(Application app, Collection<? extends ObjT> objs,
			boolean confirmDel) {
		final DelInfo<MedT, ObjT> info;
		final MedT med = d_callback.getDomain();

		// ////////////////////////////////////////////////
		// Phases 1 & 2 - Gather Data
		// ////////////////////////////////////////////////
		try {
			info = gatherDelInfo(getUiCallback(app, confirmDel), objs, med);

			// If any of the provided objects cannot be deleted, allow the user the opportunity to choose if they want to
			// continue deleting the remaining objects.
			if (!info.failedDels.isEmpty()) {
				final var flattened = d_callback.flatten(objs);
				// The warning appears only when one of the user's own flattened selections failed.
				// Failures among dependents found in later passes do not trigger it.
				if (flattened.stream().anyMatch(obj -> info.failedDels.containsKey(obj))) {
					final WarningReport<ObjWarning> warnings = new WarningReport<>(
							ObjWarning.class, new int[] { ObjWarning.WARNINGINFO_OBJ, 0 },
							new String[] { Intl.intl("Object"), Intl.intl("Reason"), }, 1);

					flattened.stream()
							.filter(obj -> info.failedDels.containsKey(obj))
							.map(obj -> new ObjWarning(this, med, obj, info.failedDels.get(obj)))
							.forEach(warnings::addWarning);

					// Nothing selected can be deleted. The failures are reported, and SUCCESS is
					// returned with a no-op runnable, so the caller does nothing further.
					if (flattened.stream()
							.allMatch(obj -> info.failedDels.containsKey(obj)) && info.delObjs.isEmpty()) {
						// None of the selected objects can be deleted.
						final String dlgMsg =
								Intl.intl("Cannot delete any of the selected objects.");
						final var dlg = new WarningDlg<>(app.getActiveFrame(), Intl.intl("Deletion Failed"), dlgMsg,
								warnings);
						dlg.doModal();
						return new Pair<>(DelStatus.SUCCESS, () -> {});
					} else {
						final String dlgMsg = String.format(Intl
								.intl("Cannot delete %d of the selected objects. Do you want to continue deleting the other objects?"),
								warnings.getWarnings().size());

						final WarningDlg<ObjWarning> dlg = new WarningDlg<>(app.getActiveFrame(),
								Intl.intl("Failed Deletions"), dlgMsg, warnings, guiDialog.OK | guiDialog.CANCEL,
								WarningDlg.Severity.WARNING);
						dlg.getButton(guiDialog.OK).setText(Intl.intl("Yes"));
						dlg.getButton(guiDialog.CANCEL).setText(Intl.intl("No"));
						final int result = dlg.doModal();

						// Any answer but Yes leaves the model unchanged.
						if (result != guiDialog.OK) {
							return new Pair<>(DelStatus.NOT_DELETED, null);
						}
					}
				}
			}

			// Nothing to delete
			if (info.delObjs.isEmpty()) {
				// SUCCESS with a no-op runnable is also returned when nothing remains to delete.
				return new Pair<>(DelStatus.SUCCESS, () -> {});
			}
		} catch (CancelledException e) {
			// Non-success statuses carry a null runnable, which uiDelete never runs.
			return new Pair<>(DelStatus.CANCELLED, null);
		} catch (NotDeleted e) {
			return new Pair<>(DelStatus.NOT_DELETED, null);
		} catch (Exception e) { // any other error: log it and inform the user
			TeciLogging.log(LOGGER, e);
			guiDialog.showInvalidEntryMessage(app.getActiveFrame(), e.getLocalizedMessage());
			return new Pair<>(DelStatus.DEL_FAILED, null);
		}

		// ////// Phase 3 - Gather objects that should be added
		final Collection<? extends ObjT> addObjs;
		try {
			addObjs = d_callback.gatherAddObjs(info);
		} catch (CancelledException e) {
			return new Pair<>(DelStatus.CANCELLED, null);
		}

		final boolean isUndable = isDelUndoable(info.delObjs);

		// ////// Phase 4 - Return the runnable to perform the actions necessary to close the gathering operation.
		final ArrayList<ObjT> origObjs = new ArrayList<>(objs);
		// origObjs is copied now, so later changes to the caller's collection do not alter what
		// performDelete receives.
		final Runnable runnable = () -> {
			d_callback.performDelete(origObjs, info, addObjs, isUndable);
		};

		return new Pair<>(DelStatus.SUCCESS, runnable);
	}

	/**
	 * Recursively passes the deletable objects to addPredicate. Undeletable objects are passed with their reason to
	 * removePredicate, and their children are inspected instead.
	 */
	private boolean flattenNonDelComposites(MedT med, Collection<? extends ObjT> input,
			BiConsumer<? super ObjT, String> removePredicate, Consumer<? super ObjT> addPredicate) {
		boolean result = false;

		for (final var obj : input) {
			final var reason = d_callback.getDeletionError(obj);
			// The reason is reported through removePredicate, and the children are tried instead,
			// at every level. Deletable parts of an undeletable composite are therefore still
			// collected.
			if (reason != null) {
				removePredicate.accept(obj, reason.getLocalizedMessage());
				result |= flattenNonDelComposites(med, d_callback.getChildren(obj), removePredicate, addPredicate);
			} else {
				addPredicate.accept(obj);
			}
		}

		return result;
	}

	/**
	 * Repeatedly replaces objects by their auto-delete parent groups, if the group itself or all of its children are
	 * being deleted, until no more auto-delete groups are found.
	 *
	 * @param objs
	 *     The objects being deleted; updated in place.
	 * @param omissionFilter
	 * 	       Tests whether an object is being deleted.
	 */
	private void calcAutoDeletes(MedT med, Set<ObjT> objs, Predicate<? super ObjT> omissionFilter) {
		Set<ObjT> prevGroups;
		Set<ObjT> newGroups = getAutoDeleteGroups(med, objs);

		do {
			prevGroups = newGroups;
			// Example: take an auto-delete group G with children A and B. If both children are
			// being deleted, or G itself is, all of G's flattened objects are replaced in objs by
			// G. The next round then looks at G's own parent.
			for (final ObjT obj : prevGroups) {
				// check if it or its children will be deleted.
				if (omissionFilter.test(obj) || d_callback.getChildren(obj).stream().allMatch(omissionFilter)) {
					// objs is the wave set that the omission filter reads, so adding the group
					// makes its members count as deleted in later tests of this loop.
					objs.removeAll(d_callback.flatten(obj));
					objs.add(obj);
				}
			}

			// Only the parents of this round's groups are examined next. The climb moves one level
			// per round and stops at the first level with no auto-delete parents.
			newGroups = getAutoDeleteGroups(med, prevGroups);
		} while (!newGroups.isEmpty());
	}

	/** Returns the parents of the given objects that are auto-delete groups. */
	private Set<ObjT> getAutoDeleteGroups(MedT med, Set<ObjT> objs) {
		final Set<ObjT> newGroups = new LinkedIdentityHashSet<>();
		ObjT group;
		for (final ObjT obj : objs) {
			// A null parent fails the assertion. With assertions disabled it is skipped.
			group = d_callback.getParent(obj);
			assert group != null: "Trying to delete an object that isn't in the data model. If you're calling Delete.headlessDelete, make sure you haven't already removed the object in earlier code.";

			// add new group
			if (group != null && d_callback.isAutoDeleteGroup(group)) {
				newGroups.add(group);
			}
		}

		return newGroups;
	}

	/**
	 * @return Whether the deletion of all flattened objects of the collection can be undone.
	 */
	final boolean isDelUndoable(Collection<? extends ObjT> objs) {
		// An empty flattening counts as undoable.
		return d_callback.flatten(objs).stream().allMatch(obj -> d_callback.isDeletionUndoable(obj));
	}

	//////////////////////
	// Entry Point: Headless Callback
	//////////////////////
	/**
	 * Deletes the passed objects without asking the user. References are replaced by null where possible.
	 *
	 * @param discardContained
	 *     If true, contained objects are removed as well.
	 * @return SUCCESS if at least one of the passed objects was deleted, DEL_FAILED otherwise.
	 */
	public DelStatus headlessDelete(MedT med, Collection<? extends ObjT> objs, boolean discardContained) {
		return headlessDelete(med, objs, discardContained, null);
	}

	/**
	 * Deletes the passed objects without asking the user.
	 *
	 * @param notDeleted
	 *     If not null, receives each passed object that was not deleted.
	 */
	public DelStatus headlessDelete(MedT med, Collection<? extends ObjT> objs, boolean discardContained,
			Consumer<? super ObjT> notDeleted) {
		try {
			// The headless callback confirms everything, never cancels and picks null for every
			// replacement, so no user interaction happens.
			final DelInfo<MedT, ObjT> info = gatherDelInfo(getHeadlessCallback(med, discardContained), objs, med);
			d_callback.delete(info);
			if (notDeleted != null) {
				objs.stream().filter(obj -> !info.delObjs.contains(obj)).forEach(notDeleted);
			}
			// Membership is by identity in delObjs. SUCCESS if any passed object is there.
			return objs.stream().anyMatch(obj -> info.delObjs.contains(obj)) ? DelStatus.SUCCESS
					: DelStatus.DEL_FAILED;
		} catch (NotDeleted e) {
			// The headless callback never refuses or cancels, so these branches are not expected.
			assert false;
			return DelStatus.DEL_FAILED;
		} catch (CancelledException e) {
			assert false;
			return DelStatus.DEL_FAILED;
		} catch (Exception e) {
			// Any other failure is reported only as DEL_FAILED.
			return DelStatus.DEL_FAILED;
		}
	}

	public ICallback<MedT, ObjT> getHeadlessCallback(MedT med, boolean discardContained) {
		return new ICallback() {

			@Override
			public boolean confirmDelete(Collection objs) { return true; }

			/**
			 * @return Only null as replacement, or nothing if any dependency is required.
			 */
			@Override
			public Set getPotentialReplacements(Mediator med, IDomainObject dependencyObj, Collection dependentObjs,
					Predicate omissionFilter) {
				// no replacements if any of the dependencies disallow it under any circumstance
				if (dependentObjs.stream().anyMatch((dep) -> ((Dependency) dep).link() == DLink.REQUIRED)) {
					// An empty set means a replacement is needed but impossible, so the object is
					// recorded as failed with "There are no available replacements."
					return Collections.emptySet();
				}

				return Collections.singleton(null);
			}

			@Override
			public IDomainObject getReplacement(Mediator med, Supplier replacements, Supplier dependents,
					IDomainObject dependencyObj, Set replReq) throws CancelledException {
				// Reached only with the set holding just null that getPotentialReplacements
				// returns.
				assert !replReq.isEmpty();
				assert replReq.contains(null);
				return null;
			}

			@Override
			public boolean getRemoveContainedDeps(Mediator med, IDomainObject origObj, Collection containedObjs) {
				return discardContained;
			}
		};
	}

	/**
	 * Returns whether the object can be deleted for sure: it is deletable, and none of its flattened objects has
	 * failed to be deleted, is of a required domain type, or is required by a dependent that isn't deleted for sure.
	 *
	 * @param omissionFilter
	 *     Tests whether an object is being deleted.
	 * @param addObjs
	 *     Tests whether an object failed to be deleted.
	 * @param dependencyObj
	 *     The object to check.
	 */
	private boolean canDeleteForSure(MedT med, DepSnapshot<MedT> snapshot, Predicate<Object> omissionFilter,
			Predicate<Object> addObjs, Object dependencyObj) {
		//@formatter:off
		if (!d_callback.canDelete(dependencyObj)) { return false; }

		final Predicate pred = (Object dep) -> {
			if (addObjs.test(dep)) {
				return false;
			}

			// Any object of a domain-required type makes the result false, without checking
			// whether others of that type remain.
			final Class requiredType = d_callback.getDomainRequiredType(dep);
			if (requiredType != null) {
				return false;
			}

			final var deps = snapshot.getDependents(dep);
			// A required dependent keeps the object unless that dependent is itself being deleted
			// and deletable for sure. This recursion follows chains of required links.
			if (deps.stream().anyMatch(d -> d.link() == DLink.REQUIRED && (!omissionFilter.test(d.source) || !canDeleteForSure(med, snapshot, omissionFilter, addObjs, d.source)))) {
				return false;
			}
			return true;
		};

		// One blocking flattened object blocks the whole object.
		if (!d_callback.flatten(dependencyObj).stream().allMatch(pred)) {
			return false;
		}
		return true;
		//@formatter:on
	}

	/**
	 * Gathers all information necessary for deleting the given objects. Any decisions that have to be made are left
	 * to the provided {@link ICallback}.
	 */
	public DelInfo<MedT, ObjT> gatherDelInfo(ICallback<MedT, ObjT> callback, Collection<? extends ObjT> objs, MedT med)
			throws CancelledException, NotDeleted, Exception {

		// Empty input returns without taking a snapshot, so the snapshot in the result is null.
		if (objs.isEmpty()) {
			return new DelInfo<>(Collections.emptySet(), Collections.emptyMap(), Collections.emptyMap(), null);
		}

		// ////////////////////////////////////////////////
		// Phase 1 - Take a snapshot of the dependency web
		// ////////////////////////////////////////////////
		final var snapshot = d_callback.takeDependencySnapshot();

		// ////////////////////////////////////////////////
		// Phase 2 - Begin the init process
		// ////////////////////////////////////////////////
		// objects to delete
		final Set<ObjT> delObjs = new LinkedIdentityHashSet<>();
		final Map<ObjT, ObjT> replacements = new LinkedIdentityHashMap<>();
		// objects handled in the current iteration
		Set<ObjT> newlyDeleted = new LinkedIdentityHashSet<>(objs);
		final Map<ObjT, String> failedDels = new LinkedIdentityHashMap<>();
		final BiConsumer<ObjT, String> addFailedDel = (flatElem, reason) -> {
			failedDels.put(flatElem, reason);
		};

		// Each pass handles one wave of objects. The first pass handles the selection, and later
		// passes handle the dependents the previous pass decided must go too. The loop ends when a
		// pass yields no new objects or when nothing in the wave can be confirmed, so dependency
		// chains are followed to their end.
		while (!newlyDeleted.isEmpty()) {
			//
			// True if the object or one of its ancestors is being deleted.
			//
			final var _newlyDeleted = newlyDeleted;
			// An object counts as being deleted if it, or any ancestor up its getParent chain, is
			// in delObjs or in this wave. delObjs is read live, so objects added at the
			// confirmation step below are seen by the later steps of the same pass.
			final Predicate<Object> omissionFilter = (Object dep) -> {
				var nextDep = dep;
				while (nextDep != null) {
					if (delObjs.contains(nextDep) || _newlyDeleted.contains(nextDep)) {
						return true;
					}
					nextDep = d_callback.getParent(nextDep);
				}
				return false;
			};

			// objects that will be removed for sure
			final Predicate<Object> removePredicate =
					omissionFilter.and(dep -> canDeleteForSure(med, snapshot, omissionFilter, failedDels::containsKey, dep));

			// soft-referenced cache of the substitutes of each object
			final Map<ObjT, SoftReference<Optional<Set<? extends ObjT>>>> substitutesCache = new IdentityHashMap<>();
			//@formatter:off
			final Function<ObjT, Optional<Set<? extends ObjT>>> computeSubstitutes = obj -> {
				// Dependents whose source is being deleted and passes canDeleteForSure are
				// ignored, because their references vanish with them. An empty Optional means no
				// replacement is needed. An Optional of an empty set means a replacement is needed
				// but none exists. A set holding null means the references may be cleared.
				final var dependents = snapshot.getDependents(obj);
				final var relevantDependents = dependents.stream()
						// ignore dependents that will be removed for sure
						.filter(d -> !removePredicate.test(d.source))
						.toList();

				// nothing left that depends on it; no replacement needed
				if (relevantDependents.isEmpty()) {
					return Optional.empty();
				} else if (relevantDependents.stream().noneMatch(d -> d.supportsReplacement())) {
					// no dependent supports a replacement
					return Optional.empty();
				} else if (relevantDependents.stream().allMatch(d -> d.supportsNullOnlyReplacement())) {
					// When every remaining dependent accepts only null, the callback is not
					// consulted at all.
					return Optional.of(Sets.<ObjT>fromArrayIHS((ObjT)null)); // shorthand to just use null
				}
				final Set<? extends ObjT> result = callback.getPotentialReplacements(med,
						obj, (Collection) relevantDependents, omissionFilter);
				return Optional.of(result);
			};
			final Function<ObjT, Optional<Set<? extends ObjT>>> getSubstitutes = obj -> {
				// Entries are held softly, so the garbage collector may clear them. A cleared
				// entry reads as null here and is recomputed. The cache lives for one pass only,
				// since the omission filter differs between passes.
				final SoftReference<Optional<Set<? extends ObjT>>> ref = substitutesCache.get(obj);
				Optional<Set<? extends ObjT>> result = ref != null ? ref.get() : null;
				if (result == null) {
					result = computeSubstitutes.apply(obj);
					substitutesCache.put(obj, new SoftReference<>(result));
				}
				return result;
			};
			//@formatter:on

			// false if a replacement is required, but none is available
			//@formatter:off
			final Predicate<ObjT> testForSubstitute = obj -> {
				final var substitutes = getSubstitutes.apply(obj);
				// An empty Optional means no replacement is required, which passes.
				if (substitutes.isEmpty()) {
					// If it doesn't require a replacement, then it's good (there are no substitutes needed).
					return true;
				}
				// There is a replacement requirement; it has to be satisfiable
				return !substitutes.get().isEmpty();
			};
			//@formatter:on

			// replace objects by their auto-delete groups where possible
			calcAutoDeletes(med, newlyDeleted, omissionFilter);

			// the objects of this iteration are handled again below
			delObjs.removeAll(d_callback.flatten(newlyDeleted));

			// collect the deletable objects; undeletable composites are logged as failed deletions for user warning,
			// and their children are inspected instead.
			final Set<ObjT> undeletable = new LinkedIdentityHashSet<>();
			// By now newlyDeleted may have had members swapped for their auto-delete groups, and
			// this wave's flattened objects have been taken out of delObjs, so each is judged
			// afresh. The set receives every object whose getDeletionError is null. Objects with
			// an error are recorded as failed, and their children are tried instead.
			flattenNonDelComposites(med, newlyDeleted, addFailedDel, undeletable::add);
			if (!undeletable.isEmpty()) {
				// Filter out failed deletions
				undeletable.removeAll(failedDels.keySet());

				// Each remaining object is checked in turn. One that fails a check is recorded in
				// failedDels with its reason and dropped from the set.
				if (!undeletable.isEmpty()) {
					// Keyed by (root, required type). The value is true when every object of that
					// type under the root is being deleted, which would leave none in the model.
					final Map<Pair<Object, Class>, Boolean> required = new HashMap<>();
					undeletable.removeIf(dep -> {
						// already failed
						if (failedDels.containsKey(dep)) {
							return true;
						}

						// see if the object has reasons why it can't be deleted
						final var reason = d_callback.getDeletionError(dep);
						if (reason != null) {
							addFailedDel.accept(dep, reason.getLocalizedMessage());
							return true;
						}

						final Collection<? extends ObjT> flattened = d_callback.flatten(dep);

						// if any of its objects needs a replacement that isn't available,
						// then the object can't be deleted.
						if (flattened.stream().anyMatch(obj -> !testForSubstitute.test(obj))) {
							// A single flattened member needing a replacement with no candidate
							// blocks the whole object.
							addFailedDel.accept(dep, Intl.intl("There are no available replacements."));
							return true;
						}

						final Set<String> violatedCategories = new LinkedHashSet<>();
						//@formatter:off
							if (flattened.stream().anyMatch(obj -> {
								// No domain-required type, so the "at least one must exist" rule
								// does not apply to this object.
								final Class cls = d_callback.getDomainRequiredType(obj);
								if (cls == null) { return false; }
								final Object root = d_callback.getRoot(obj);
								// Example: with two objects of the required type under one root,
								// deleting both gives true and the object fails, while deleting
								// only one gives false.
								if (required.computeIfAbsent(new Pair<>(root, cls),
									(i) -> d_callback.flatten(i.v1, i.v2).stream().allMatch(omissionFilter)
								)) {
									violatedCategories.add(d_callback.getCategoryName(dep));
									return true;
								}
								return false;
							})) {
								// The message names the category of the object being checked,
								// taken from the first violation found.
								assert !violatedCategories.isEmpty();
								addFailedDel.accept(dep, String.format(Intl.intl("At least one %s must exist in the model."), violatedCategories.iterator().next()));
								return true;
							}
							//@formatter:on
						return false;
					});

					// confirm the deletion of the remaining objects
					if (!undeletable.isEmpty()) {
						// The UI callback asks only on its first call, so later passes are
						// confirmed automatically. A refusal throws NotDeleted, which aborts the
						// whole gathering, not just this pass.
						if (!callback.confirmDelete(undeletable)) {
							throw new NotDeleted();
						}

						// These are added before dependencies are resolved, so the omission filter
						// treats them as deleted when candidates and dependents are filtered
						// below.
						delObjs.addAll(undeletable);

						// ////////////////////////////////////////////////
						// Phase 3 - Resolve dependencies
						// ////////////////////////////////////////////////
						final var newObjs = new LinkedIdentityHashSet<ObjT>(); // objects to delete in the next iteration
						for (final ObjT obj : d_callback.flatten(undeletable)) {
							final var dependentObjs = snapshot.getDependents(obj);
							// Keeps only dependents of the managed type that are neither being
							// deleted nor already failed. Their references must be replaced, or
							// they must follow into the next pass.
							final var filteredDependencies = theUtil.filter(dependentObjs,
									dep -> {
										if (!d_callback.getObjType().isInstance(dep.source)) {
											return false;
										}
										final var depIObj = d_callback.getObjType().cast(dep.source);

										return !omissionFilter.test(depIObj) && !failedDels.containsKey(depIObj);
									});
							// Links with requiresDomainObj set must come from the managed type.
							// The inner assert names the link and the class found.
							assert dependentObjs.stream()
									.allMatch(l -> {
										if (!l.link().requiresDomainObj) {
											return true;
										}
										final var result = d_callback.getObjType().isInstance(l.source);
										assert result: "Dependency link, %s, used by invalid object type. Expected: %s, found %s".formatted(l.link().name(), d_callback.getObjType().getSimpleName(), l.source.getClass().getSimpleName());
										return result;
									});

							// *REPLACABLE results
							// get any "replaceable" objects for the current node
							final var o = getSubstitutes.apply(obj);
							if (!o.isEmpty()) {
								final Set<? extends ObjT> substitutes = o.get();
								assert !substitutes.isEmpty();

								if (substitutes.isEmpty()) {
									// we should have caught this earlier
									// should only happen in production code, if assertions are off.
									continue;
								}

								// Determine the substitution
								final IDomainObject newElem = callback.getReplacement(med,
										() -> { // objects still referencing obj
											// Built lazily, only if a dialog needs it. Holds
											// objects reaching obj through replaceable links that
											// are not being deleted, plus failed deletions, which
											// stay in the model.
											final IdentityHashSet referencing = new IdentityHashSet();
											snapshot.getAncestors(d_callback.getObjType(), obj, another -> another.supportsReplacement(),
													anObj -> {
														if (!omissionFilter.test(anObj) || failedDels.containsKey(anObj)) referencing.add(anObj);
													});
											return referencing;
										},
										() -> { // objects additionally deleted if obj isn't replaced
											// Strong, replaceable dependents. They are queued for
											// deletion below when null is chosen.
											return filteredDependencies.stream()
													.filter(dep2 -> dep2.link() == DLink.STRONG && dep2.supportsReplacement())
													.map(dep2 -> (ObjT) dep2.source)
													.collect(Collectors
															.toCollection(() -> new LinkedIdentityHashSet<>()));
										},
										obj, substitutes);
								// A null value is recorded too. It means references to obj are
								// cleared rather than redirected.
								replacements.put(obj, (ObjT) newElem);
								// Clearing a strong reference removes its holder, so those sources
								// join the next pass. Strong non-replaceable dependents join it
								// unconditionally just below.
								if (newElem == null) {
									filteredDependencies.stream().filter(dep -> dep.link() == DLink.STRONG &&
											dep.supportsReplacement())
											.map(dep -> (ObjT) dep.source).forEach(newObjs::add);
								}
							}

							// ***NOT REPLACABLE***
							filteredDependencies.stream().filter(dep -> dep.link() == DLink.STRONG &&
									!dep.supportsReplacement())
									.map(dep -> (ObjT) dep.source).forEach(newObjs::add);

							// CONTAINED_BY results
							// ask whether the contained objects are removed as well
							final var containedLinks = theUtil.filter(filteredDependencies,
									(dep2) -> dep2.link() == DLink.CONTAINED_BY);
							// Contained dependents join the next pass only if the callback agrees,
							// and the callback is asked only when such links exist. The headless
							// callback answers with discardContained.
							if (!containedLinks.isEmpty() && callback.getRemoveContainedDeps(med, obj, theUtil.map(containedLinks,
									(dep2) -> (ObjT) dep2.source))) {
								newObjs.addAll(theUtil.map(containedLinks,
										(dep2) -> (ObjT) dep2.source));
							}
						}

						// An empty set ends the loop at the next check.
						newlyDeleted = newObjs;
						continue;
					}
				}
			}
			// Reached when a pass confirms nothing, because every object of the wave failed or was
			// filtered out.
			break;
		}

		// failedDels may also hold dependents found in later passes, not only the passed objects.
		return new DelInfo<MedT, ObjT>(delObjs, replacements, failedDels, snapshot);
	}
}
