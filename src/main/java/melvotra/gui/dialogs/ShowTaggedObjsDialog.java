/*
 * Modal dialog that lets the user choose how a set of selected tags is matched against objects and
 * whether the matches are listed or selected. Callers fill the tag label with setTags, show the
 * dialog, then read getShowMode and either getTagsCombine or getTaggedObjs. Those methods map the
 * two match radios and the exclude check box onto one of four combine modes. The static getObjs
 * methods do the matching over an ICallback that supplies every taggable object and its tags, and
 * each of them returns a newly built set.
 */
package melvotra.gui.dialogs;

import static melvotra.Intl.intl;
import static melvotra.gui.MultiLineLabel.Type.SELECTABLE;

import java.awt.Window;
import java.util.Collection;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import net.miginfocom.swing.MigLayout;

import melvotra.gui.MultiLineLabel;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiButtonGroup;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiPanel;
import melvotra.gui.guiRadioButton;
import melvotra.util.LinkedIdentityHashSet;
import melvotra.util.theUtil;

public class ShowTaggedObjsDialog extends guiDialog {

	private static final long serialVersionUID = 39583838183491984L;

	private final MultiLineLabel d_tagLbl = new MultiLineLabel("", SELECTABLE);
	private final guiRadioButton d_anyTags = new guiRadioButton("<html>" + intl("Objects must have <b>at least 1</b> of the selected tags."));
	private final guiRadioButton d_allTags = new guiRadioButton("<html>" + intl("Objects must have <b>all</b> of the selected tags."));
	/**
	 * getTagsCombine reads this together with the any/all radios: when checked, ANY becomes ONLY
	 * and ALL becomes EXACT.
	 */
	private final guiCheckBox d_limitTags = new guiCheckBox(intl("Exclude objects with other tags"));
	private final guiRadioButton d_showByList;
	private final guiRadioButton d_showBySelection;

	public static enum TagsCombineMode {
		ANY(intl("Any of")),
		ALL(intl("All of")),
		ONLY(intl("Only")),
		EXACT(intl("Exactly"));

		public final String desc;

		private TagsCombineMode(String desc) {
			this.desc = desc;
		}
	}
	public static enum ShowObjectsMode {
		LIST,
		SELECT;
	}

	public ShowTaggedObjsDialog(Window parent) {
		super(parent, intl("Show Tagged Objects"), OK | CANCEL);

		d_limitTags.setToolTipText(intl("Excludes objects that have tags not in the selection."));
		new guiButtonGroup(d_anyTags, d_allTags);
		d_showByList = new guiRadioButton(intl("Show in a List"));
		d_showByList.setToolTipText(intl("Show a list of the tagged objects."));
		d_showBySelection = new guiRadioButton(intl("Select Tagged Objects"));
		d_showBySelection.setToolTipText(intl("Select the tagged objects"));
		new guiButtonGroup(d_showByList, d_showBySelection);

		guiPanel pane = getDialogPane();
		// The first row, holding the tag list, takes spare height, while the options row below
		// keeps its preferred size.
		pane.setLayout(new MigLayout("fill, insets 0", "", "[grow][grow 0]"));

		guiPanel glhs, grhs;
		glhs = new guiPanel(new MigLayout("fill, insets 0", "", "[grow 0][grow]"));
		glhs.add(new TitleSeparator(intl("Selected Tags")), "growx, wrap");
		glhs.add(d_tagLbl, "gapleft 18, grow, wrap");

		// hidemode 3 lets the any/all radios give up their space entirely when setTags hides them.
		grhs = new guiPanel(new MigLayout("fill, insets 0, hidemode 3"));
		grhs.add(new TitleSeparator(intl("Tagged Objects")), "grow, wrap");
		grhs.add(d_anyTags, "gapleft 18, wrap");
		grhs.add(d_allTags, "gapleft 18, wrap");
		grhs.add(d_limitTags, "gapleft 18, wrap");
		grhs.add(new TitleSeparator(intl("Tag Display")), "grow, wrap");
		grhs.add(d_showByList, "gapleft 18, wrap");
		grhs.add(d_showBySelection, "gapleft 18, wrap");

		pane.add(glhs, "grow, wrap");
		pane.add(grhs, "wrap");

		// Defaults are to match any selected tag and to show the results as a list.
		d_anyTags.setSelected(true);
		d_showByList.setSelected(true);
	}

	public <T> void setTags(Collection<? extends T> tags, Function<? super T,String> tagTranslator) {
		// With zero or one tag the any/all radios are hidden, but their earlier selection remains
		// and still drives getTagsCombine.
		boolean multipleTags = (tags.size() > 1);
		d_anyTags.setVisible(multipleTags);
		d_allTags.setVisible(multipleTags);
		// Tags appear in collection order, each converted by tagTranslator and joined by comma and
		// space, so two tags give something like "red, blue".
		d_tagLbl.setText(String.join(", ", theUtil.map(tags, tagTranslator)));
		pack();
		pack();
	}

	@Override
	public int doModal() {
		return super.doModal();
	}

	public TagsCombineMode getTagsCombine() {
		final boolean exact = d_limitTags.isSelected();
		if (d_allTags.isSelected() && !exact)
			return TagsCombineMode.ALL;
		if (d_allTags.isSelected() && exact)
			return TagsCombineMode.EXACT;
		if (d_anyTags.isSelected() && !exact)
			return TagsCombineMode.ANY;
		if (d_anyTags.isSelected() && exact)
			return TagsCombineMode.ONLY;

		// Reached only when neither match radio is selected; with assertions disabled ANY is
		// returned.
		assert false;
		return TagsCombineMode.ANY;
	}
	public ShowObjectsMode getShowMode() {
		if (d_showByList.isSelected())
			return ShowObjectsMode.LIST;
		else
			return ShowObjectsMode.SELECT;
	}

	/**
	 * The ONLY and EXACT matchers may call getTags more than once for the same object.
	 */
	public static interface ICallback<ObjT,TagT> {
		public Collection<? extends ObjT> getAllTaggable();
		public Set<? extends TagT> getTags(ObjT obj);
	}
	/**
	 * The result follows the controls' current state, so call this after the user has made their
	 * choices in the dialog.
	 */
	public <ObjT,TagT> Set<ObjT> getTaggedObjs(ICallback<ObjT,TagT> callback, Set<TagT> tags) {
		final Set<ObjT> objs;
		switch(getTagsCombine()) {
		case ANY:	objs = getObjsAny(callback, tags); break;
		case ALL:	objs = getObjsAll(callback, tags); break;
		case ONLY:	objs = getObjsOnly(callback, tags); break;
		case EXACT:	objs = getObjsExact(callback, tags); break;
		default: throw new IncompatibleClassChangeError();
		}
		return objs;
	}

    /**
     * The inner loop stops at the first tag that passes test, so an object is handed to action at
     * most once for each time getAllTaggable yields it.
     */
    private static <ObjT,TagT> void getTaggedObjs(ICallback<ObjT,TagT> callback, Predicate<? super TagT> test, Consumer<? super ObjT> action) {
    	//iterate over all taggable objects and pass on each one that has a matching tag
    	for(ObjT obj : callback.getAllTaggable())
    		for(TagT tag : callback.getTags(obj))
    			if(test.test(tag)) {
    				action.accept(obj);
    				break;
    			}
    }

	public static <ObjT,TagT> LinkedIdentityHashSet<ObjT> getObjsAny(ICallback<ObjT,TagT> callback, Set<TagT> tags) {
		LinkedIdentityHashSet<ObjT> rtrn = new LinkedIdentityHashSet<ObjT>();
		getTaggedObjs(callback, tags::contains, rtrn::add);
		return rtrn;
	}

	/**
	 * The first tag seeds the result, and each later tag's matches are collected separately, with
	 * retainAll dropping objects that lack that tag. Tags are compared with ==, not equals. An
	 * empty tag set gives an empty result.
	 */
	public static <ObjT,TagT> LinkedIdentityHashSet<ObjT> getObjsAll(ICallback<ObjT,TagT> callback, Set<TagT> tags) {
		LinkedIdentityHashSet<ObjT> rtrn = new LinkedIdentityHashSet<ObjT>();
		boolean first = true;
		for(TagT tag : tags) {
			if(first) {
				getTaggedObjs(callback, tag2 -> tag == tag2, rtrn::add);
				first = false;
			} else {
				LinkedIdentityHashSet<ObjT> newObjs = new LinkedIdentityHashSet<ObjT>();
				getTaggedObjs(callback, tag2 -> tag == tag2, newObjs::add);
				rtrn.retainAll(newObjs);
			}
		}
		return rtrn;
	}

	/**
	 * For a selection {a,b}, an object tagged {a} is kept, an object tagged {a,c} is removed
	 * because c lies outside the selection, and an object tagged {c} is never collected.
	 */
	public static <ObjT,TagT> LinkedIdentityHashSet<ObjT> getObjsOnly(ICallback<ObjT,TagT> callback, Set<TagT> tags) {
		LinkedIdentityHashSet<ObjT> includesAny = new LinkedIdentityHashSet<ObjT>();
		getTaggedObjs(callback, tags::contains, includesAny::add);
		LinkedIdentityHashSet<ObjT> includesExtras = new LinkedIdentityHashSet<ObjT>();
		for(ObjT obj : includesAny)
			for(TagT t : callback.getTags(obj))
				if(!tags.contains(t)) {
					includesExtras.add(obj);
					break;
				}
		includesAny.removeAll(includesExtras);
		return includesAny;
	}

	/**
	 * A candidate must carry at least one selected tag, and then its whole tag set must equal the
	 * selection by Set.equals. With {a,b}, an object tagged {a,b} is kept while {a} or {a,b,c} is
	 * not.
	 */
	public static <ObjT,TagT> LinkedIdentityHashSet<ObjT> getObjsExact(ICallback<ObjT,TagT> callback, Set<TagT> tags) {
		LinkedIdentityHashSet<ObjT> rtrn = new LinkedIdentityHashSet<ObjT>();
		getTaggedObjs(callback, tags::contains, obj -> {
			if(callback.getTags(obj).equals(tags))
				rtrn.add(obj);
		});
		return rtrn;
	}
}
