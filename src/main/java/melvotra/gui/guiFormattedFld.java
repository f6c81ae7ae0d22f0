package melvotra.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.Format;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.InternationalFormatter;

import melvotra.Intl;
import melvotra.gui.format.IValueFormat;
import melvotra.util.Filters;
import melvotra.util.IObservable;
import melvotra.util.IObserver;
import melvotra.util.TriConsumer;
import melvotra.util.theUtil;

/**
 * An &lt;Object&gt; field that uses a specific value type and can be constrained by a {@link Predicate} filter and supports modification notification.
 * 
 * @see #guiFormattedFld(Formatter, Object)
 */
public class guiFormattedFld<T> extends JFormattedTextField implements Modifiable, Validateable
{
	private static final long serialVersionUID = 5101260294381441396L;

	public static final int VAL_COMMIT = ValueAction.COMMIT.id;
	public static final int VAL_CANCEL = ValueAction.CANCEL.id;
	public static final int VAL_CHANGE = ValueAction.CHANGE.id;

	private static final String CUT = DefaultEditorKit.cutAction;
	private static final String COPY = DefaultEditorKit.copyAction;
	private static final String PASTE = DefaultEditorKit.pasteAction;
	private static final String DELETE_SELECTION = "delete-selection";
    private static final String SELECT_ALL = DefaultEditorKit.selectAllAction;
    
	boolean d_selectAll;
	
    private boolean d_modified;
    private boolean d_selectAllOnFocusEnabled;
    private boolean d_requestFocusOnFailedValidate;
    private PropertyChangeListener d_highlightOnErrorListener;
    private boolean d_accurateValidate = false;
    private Map<Object, Action> d_rightClickMenuActions;
    private JPopupMenu d_rightClickMenu;
    
	/**
	 * Create a guiFormattedFld with a given modifiable format, {@link Formatter} and value.
	 * 
	 * @param format Format for the field.
	 * @param value Value to initialize the field with.
	 */
	public guiFormattedFld(Format format, T value) {this(new Formatter<T>(format), value);}
	
	/**
	 * Create a guiFormattedFld with a given modifiable {@link Formatter}.
	 * <p>
	 * The {@link Formatter} must be able to handle the value paremeter.
     * 
     * @param formatter Formatter (and Format) for the field.
	 * @param value Value to initialize the field with.
	 * @see #getFilter()
	 */
	public guiFormattedFld(Formatter<T> formatter, T value) {
		this(new DefaultFormatterFactory(formatter), value);
	}

	/**
	 * Create a guiFormattedFld with a given {@link FormatterFactory}.
	 * <p>
	 * The {@link FormatterFactory} must be able to handle the value paremeter.
     * 
     * @param factory FormatterFactory (and Factory) for the field.
	 * @param value Value to initialize the field with.
	 * @see #setFormatterFactory(AbstractFormatterFactory)
	 */
	public guiFormattedFld(AbstractFormatterFactory factory, T value) {
		// Any other factory is wrapped with commitOnValidEdit off, so getFormatterFactory's cast
		// holds from construction on.
		super((factory instanceof FormatterFactory) ? (FormatterFactory)factory : new FormatterFactory(factory, false));
		init(value);
	}
	
	private void init(T value)
	{
	    d_selectAll = true;
        d_selectAllOnFocusEnabled = true;
        d_highlightOnErrorListener = null;
        d_requestFocusOnFailedValidate = true;

        // Keep the preferred height but use a fixed width.
        Dimension dm = this.getPreferredSize();
        // Only the width is fixed, at 90 pixels; the height stays the look-and-feel's preferred
        // height.
        this.setPreferredSize(new Dimension(90, dm.height));
        
		setHorizontalAlignment(LEFT);
		setInputVerifier(new Verifier<T>(true));

	    addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                // A press clears the flag so that focus gained by clicking keeps the clicked caret
                // instead of selecting all.
                d_selectAll = false;
                maybeShowPopup(e);
            }
            
            public void mouseReleased(MouseEvent e)
            {
                maybeShowPopup(e);
            }
            
            private void maybeShowPopup(MouseEvent e)
            {
                Component source = e.getComponent();
                if(source.isEnabled() && e.isPopupTrigger())
                {
                    JPopupMenu pop = getRightClickMenu();
                    pop.setLocation(e.getPoint());
                    pop.show(source, e.getX(), e.getY());
                }
            }
        });
        // Only a real change marks the field modified. Objects.equals treats null to null as no
        // change.
        addValueListener(VAL_CHANGE, e -> {
            if (!Objects.equals(e.getOldValue(), e.getNewValue()))
                d_modified = true; // do not use set method
        });

		setHighlightOnError(true);
		// On focus loss a valid edit is committed and invalid text is kept.
		setFocusLostBehavior(COMMIT);
		setValue(value);
		// setValue above fired a value change and set d_modified. Clearing it here makes a new
		// field start unmodified.
		setModified(false);
	}
	
	/**
	 * Commits the current edit and fires a commit event to the value commit listeners.
	 */
	public @Override void commitEdit() throws ParseException {
        try {
            super.commitEdit();
        }
        catch (ParseException ex) {throw ex;}
        // notify commit listeners
        firePropertyChange(ValueAction.COMMIT.name, false, true);
	}
	
	/**
	 * Returns the format of the current formatter if it exists.
	 * @return Format
	 */
	public Format getFormat() {
		return (getFormatter() instanceof Formatter) ? ((Formatter)getFormatter()).getFormat() : null;
	}
	
	public Predicate<T> getFilter() {
        // Reports accept-all when the formatter is not a Formatter. A Formatter with no filter
        // returns null here.
        return (getFormatter() instanceof Formatter) ? ((Formatter<T>)getFormatter()).getFilter() : Filters.acceptAll();
	}

	/**
	 * Sets the filter of the current formatter if it exists.
	 * 
	 * @param filter New filter.
	 * @see #getFilter()
	 */
	public void setFilter(Predicate<T> filter) {
		if (getFormatter() instanceof Formatter)
			((Formatter<T>)getFormatter()).setFilter(filter);
	}
	
	public boolean getNullAllowed() {
		// When the formatter is not a Formatter there is no null rule, so null counts as allowed.
		return !(getFormatter() instanceof Formatter) ? true : ((Formatter<?>)getFormatter()).d_nullAllowed;
	}
	
	public void setNullAllowed(boolean nullAllowed) {
		if (getFormatter() instanceof Formatter)
			((Formatter<?>)getFormatter()).setNullAllowed(nullAllowed);
	}

	/**
	 * Sets whether or not the component will have a red border when the value is invalid.
	 * <p>
	 * By default this is set to &lt;true&gt;.
	 * 
	 * @param highlightOnError &lt;True&gt; to highlight the field on invalid value, &lt;false&gt; to disable highlighting.
	 * @see #getHightlightOnError()
	 */
	public void setHighlightOnError(boolean highlightOnError) {
		if (highlightOnError && d_highlightOnErrorListener == null) {
			d_highlightOnErrorListener = new PropertyChangeListener() {
				@Override
                public void propertyChange(PropertyChangeEvent e) {
					updateValidState();
				}				
			};
			// The border follows the "editValid" property, which changes as the text becomes
			// parsable or not.
			addPropertyChangeListener("editValid", d_highlightOnErrorListener);			
		}
		else if (!highlightOnError && d_highlightOnErrorListener != null)
		{
			removePropertyChangeListener("editValid", d_highlightOnErrorListener);
			d_highlightOnErrorListener = null;
		}
		
		// Applies the current state right away instead of waiting for the next edit.
		updateValidState();
	}
	
	public boolean getHightlightOnError() {return d_highlightOnErrorListener != null;}
	
    @Override
    protected void processFocusEvent(FocusEvent e) {
        super.processFocusEvent(e);

        // Temporary focus changes are ignored. Examples are a popup or another window taking
        // focus, which must not reset or trigger selection.
        if (e.isTemporary())
            return;
        
        // Restored on a permanent focus loss, so the next keyboard focus selects all again.
        if (e.getID() == FocusEvent.FOCUS_LOST)
            d_selectAll = true;
        else if (d_selectAllOnFocusEnabled && d_selectAll)
            selectAll();
    }
    
	protected void updateValidState() {
		if (getHightlightOnError() && !isEditValid()) {
			Border border = getBorder();
			// The instanceof check stops an already invalid border from being wrapped again.
			if (!(border instanceof InvalidBorder))
				setBorder(new InvalidBorder(border));
		}
		else if (getBorder() instanceof InvalidBorder) {
			InvalidBorder border = (InvalidBorder)getBorder();
			setBorder(border.getInsideBorder());
		}
	}
	
	/**
	 * Sets whether or not the text in the component should automatically select when the component gains focus.
	 * <p>
	 * By default this is set to &lt;true&gt;.
	 * 
	 * @param selectAllOnFocus &lt;True&gt; to select all when focused.
	 * @see #getSelectAllOnFocus()
	 */
	public void setSelectAllOnFocus(boolean selectAllOnFocus) {
		d_selectAllOnFocusEnabled = selectAllOnFocus;
	}
	
	public boolean getSelectAllOnFocus() {
		return d_selectAllOnFocusEnabled;
	}
	
	public void setRequestFocusOnFailedValidate(boolean requestFocusOnFailedValidate) {
		d_requestFocusOnFailedValidate = requestFocusOnFailedValidate;
	}
	
	public boolean isRequestFocusOnFailedValidate() {
		return d_requestFocusOnFailedValidate;
	}

	/**
	 * Sets how manually processed validations (via validateData()) are done.
	 * <p>
	 * When on, the edit-valid state and the current value are checked instead of parsing the text
	 * again through the input verifier.
	 * <p>
	 * This is turned off by default.
	 * 
	 * @param simpleValidate Whether or not to use accurate validation.
	 * @see #validateData(boolean, boolean)
	 * @see #getSimpleValidate()
	 */
	public void setAccurateValidate(boolean simpleValidate) {
		d_accurateValidate = simpleValidate;
	}
	
	/**
	 * Returns whether accurate validation is used on manually processed validations.
	 * <p>
	 * This is turned off by default.
	 * 
	 * @return accurateValidate.
	 * @see #validateData(boolean, boolean)
	 * @see #setAccurateValidate(boolean)
	 */
	public boolean getSimpleValidate() {
		return d_accurateValidate;
	}
	
	/**
	 * Sets whether or not to allow focus to leave the component on invalid input.
	 * <p>
	 * This is turned on by default.
	 * 
	 * @param yieldFocus &lt;True&gt; to allow focus to leave component after checking data, &lt;false&gt; to disallow.
	 * @see #getYieldFocusOnError()
	 */
	public void setYieldFocusOnError(boolean yieldFocus) {getInputVerifier().setYieldFocusOnErrorEnabled(yieldFocus);}

	/**
	 * Returns whether or not focus is allowed to leave the component on invalid input.
	 * 
	 * @return yieldFocusOnError
	 * @see #setYieldFocusOnError(boolean)
	 */
	public boolean getYieldFocusOnError() {return getInputVerifier().isYieldFocusOnErrorEnabled();}
	
	public void setDefaultCommand(final Consumer<? super ActionEvent> command) {
		getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "defaultCommand");
		// Each call replaces the previous default command.
		getActionMap().put("defaultCommand", new AbstractAction() {
			private static final long serialVersionUID = 4680545841224438126L;
			@Override
            public void actionPerformed(ActionEvent e) {
				command.accept(e);
			}
		});
	}

	public void setCommitOnValidEdit(boolean commitOnValidEdit) {
	    FormatterFactory factory = getFormatterFactory();
		if (factory != null)
		    factory.setCommitOnValidEdit(this, commitOnValidEdit);
	}
	
	public boolean getCommitOnValidEdit() {
		return getFormatterFactory().d_commitOnValidEdit;
	}

	public void addValueChangeListener(PropertyChangeListener listener) {addValueListener(VAL_CHANGE, listener);}
	public void removeValueChangeListener(PropertyChangeListener listener) {removeValueListener(VAL_CHANGE, listener);}
	public PropertyChangeListener[] getValueChangeListeners() {return theUtil.toArray(getValueListeners(VAL_CHANGE), PropertyChangeListener.class);}

	public void addValueCommitListener(PropertyChangeListener listener) {addValueListener(VAL_COMMIT, listener);}
	public void removeValueCommitListener(PropertyChangeListener listener) {removeValueListener(VAL_COMMIT, listener);}
	public PropertyChangeListener[] getValueCommitListeners() {return theUtil.toArray(getValueListeners(VAL_COMMIT), PropertyChangeListener.class);}

	/**
	 * Returns -1 for an unknown name. A null name throws NullPointerException.
	 */
	public static int getValueChangeId(String name) {
	    for (ValueAction a : ValueAction.values())
	        if (name.equals(a.name))
	            return a.id;
	    return -1;
	}

	/**
	 * flags is a bit mask of the ValueAction ids 1, 2 and 4. For example, VAL_COMMIT | VAL_CHANGE
	 * = 5 registers the listener under "commit" and "value". Flags of 0 register nothing.
	 */
	public void addValueListener(int flags, PropertyChangeListener listener) {
	    for (ValueAction a : ValueAction.values())
	        if ((flags & a.id) == a.id)
	            addPropertyChangeListener(a.name, listener);
	}
	
    public void removeValueListener(int flags, PropertyChangeListener listener) {
        for (ValueAction a : ValueAction.values())
            if ((flags & a.id) == a.id)
                removePropertyChangeListener(a.name, listener);
    }

    public Collection<PropertyChangeListener> getValueListeners(int flags) {
        List<PropertyChangeListener> vals = new ArrayList<>();
        for (ValueAction a : ValueAction.values())
            if ((flags & a.id) == a.id)
                vals.addAll(Arrays.asList(getPropertyChangeListeners(a.name)));
        return vals;
    }

	final JPopupMenu getRightClickMenu() {
        if (d_rightClickMenu == null)
        {
            d_rightClickMenu = new JPopupMenu();
            d_rightClickMenuActions = new HashMap<>();
            
            Action cut = new DefaultEditorKit.CutAction();
            cut.putValue(Action.NAME, Intl.intl("Cut"));
            cut.putValue(Action.SMALL_ICON, guiUtil.loadTeciIcon("Cut16.gif"));
            Action copy = new DefaultEditorKit.CopyAction();
            copy.putValue(Action.NAME, Intl.intl("Copy"));
            copy.putValue(Action.SMALL_ICON, guiUtil.loadTeciIcon("Copy16.gif"));
            Action paste = new DefaultEditorKit.PasteAction();
            paste.putValue(Action.NAME, Intl.intl("Paste"));
            paste.putValue(Action.SMALL_ICON, guiUtil.loadTeciIcon("Paste16.gif"));
            Action delete = new AbstractAction(Intl.intl("Delete")) {
                private static final long serialVersionUID = -2365232490186313447L;
                @Override
                public void actionPerformed(ActionEvent e) {
                	replaceSelection("");
                }
            };
            delete.putValue(Action.SMALL_ICON, guiUtil.loadTeciIcon("Delete16.gif"));
            Action selectAll = new AbstractAction(Intl.intl("Select All")) {
                private static final long serialVersionUID = -8414207112790828637L;
                @Override
                public void actionPerformed(ActionEvent e) {
                    selectAll();
                }
            };

            d_rightClickMenuActions.put(DefaultEditorKit.cutAction, cut);
			d_rightClickMenuActions.put(DefaultEditorKit.copyAction, copy);
			d_rightClickMenuActions.put(DefaultEditorKit.pasteAction, paste);
			d_rightClickMenuActions.put(DELETE_SELECTION, delete);
            d_rightClickMenuActions.put(DefaultEditorKit.selectAllAction, selectAll);
            
            d_rightClickMenu.add(cut);
            d_rightClickMenu.add(copy);
            d_rightClickMenu.add(paste);
            d_rightClickMenu.add(delete);
            d_rightClickMenu.addSeparator();
            d_rightClickMenu.add(selectAll);
        }
        
		String selText = getSelectedText();
        // Item states are recomputed on every request, while the menu and actions are built once.
        boolean enabled = isEnabled() && isEditable();
        d_rightClickMenuActions.get(DefaultEditorKit.cutAction).setEnabled(selText != null && enabled);
        d_rightClickMenuActions.get(DefaultEditorKit.copyAction).setEnabled(selText != null);
        d_rightClickMenuActions.get(DefaultEditorKit.pasteAction).setEnabled(enabled);
        d_rightClickMenuActions.get(DELETE_SELECTION).setEnabled(selText != null && enabled);
        // Enabled only when there is text and it is not already fully selected.
        d_rightClickMenuActions.get(DefaultEditorKit.selectAllAction).setEnabled(!getText().isEmpty() && (selText == null || selText.length() < getText().length()));
        return d_rightClickMenu;
	}

	public @Override T getValue() {return (T)super.getValue();}

    public void setTypedValue(T value) {super.setValue(value);}
	
	/**
	 * Text of only whitespace counts as empty.
	 */
	public boolean isEmpty() {return getText().trim().equals("");}

	@Override public boolean isModified() {return d_modified;}
	@Override public void setModified(boolean modified) {d_modified = modified;}
	
    private static final KeyStroke s_commitKS = KeyStroke.getKeyStroke("ENTER");
    private static final KeyStroke s_cancelKS = KeyStroke.getKeyStroke("ESCAPE");
    
    protected @Override boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
        boolean retval = super.processKeyBinding(ks, e, condition, pressed);
        // Acts only when a binding consumed Enter and the text is valid. Setting the value again
        // reformats the text from the committed value.
        if (retval && ks.equals(s_commitKS) && isEditValid()) {
            setValue(getValue());
            selectAll();
        }
        else if (retval && ks.equals(s_cancelKS)) {
            selectAll();
            // Distinct old and new values are needed because firePropertyChange drops events whose
            // values are equal.
            firePropertyChange(ValueAction.CANCEL.name, false, true);
        }
        return retval;
    }
    
    protected @Override void processKeyEvent(KeyEvent e) {
        super.processKeyEvent(e);
    }
	
	/**
	 * Check the value for validity.
	 * 
	 * @param showFix Show a message box if there is an error.
	 * @param fix Commit the edit if it is valid; request focus back on failure (if enabled).
	 * @return <code>true</code> if validated data
	 * @see #setAccurateValidate(boolean)
	 * @see #setRequestFocusOnFailedValidate(boolean)
	 */
	@Override public boolean validateData(boolean showFix, boolean fix) {
		try {
			// The accurate path never parses the text again and never commits, even when fix is
			// true. It reports the message left by the last failed parse, or a generic one.
			if (d_accurateValidate) {
				if (!isEditValid()) {
					String s = (String)getClientProperty(Property.LAST_ERROR.name());
					throw new ParseException(s != null ? s : Intl.intl("Enter a valid value."), 0);
				}
				
				if (getFormatter() instanceof Formatter) {
					@SuppressWarnings("unchecked")
					Formatter<T> formatter = (Formatter<T>)getFormatter();
					// This checks the last committed value against the null and filter rules, not
					// the current text.
					formatter.validateValue(getValue());
				}
				return true;
			}
			else
				getInputVerifier().check(this);

			if (fix) commitEdit(); // this will fire commit event
			return true;
		}
		catch (ParseException ex) {
			if (showFix) showMessageBox(ex.getLocalizedMessage(), true);
			// The focus request is deferred so it runs after the pending focus change has
			// finished.
			if (fix && isRequestFocusOnFailedValidate()) requestFocusHack();
			return false;
		}
	}
	
	protected void showMessageBox(String msg) {showMessageBox(msg, false);}

	protected void showMessageBox(String msg, boolean grabFocus) {
		int lostFocusBehavior = getFocusLostBehavior();
		FocusListener fl[] = null;
		if (grabFocus) {
			// Keep the edit and detach the focus listeners while the dialog is shown
			setFocusLostBehavior(JFormattedTextField.PERSIST);
			fl = getFocusListeners();
			for (FocusListener focusListener : fl) removeFocusListener(focusListener);
		}
		// Without a Window ancestor the parent is null, and JOptionPane centers the dialog on the
		// screen.
		JOptionPane.showMessageDialog((Window)SwingUtilities.getAncestorOfClass(Window.class, this), msg, Intl.intl("Invalid Entry"), JOptionPane.WARNING_MESSAGE);
		if (grabFocus) {
			// The modal dialog has closed by now, so the listeners and the focus-lost behavior are
			// put back.
			for (FocusListener focusListener : fl) addFocusListener(focusListener);
			setFocusLostBehavior(lostFocusBehavior);
		}
	}

	protected void requestFocusHack() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
            public void run() {requestFocus();}
		});
	}

	// Overrides

	@SuppressWarnings({"rawtypes", "unchecked"})
	@Override @Deprecated public final void setInputVerifier(InputVerifier v) {if (!(v instanceof Verifier)) return; setInputVerifier((Verifier)v);}
	public void setInputVerifier(Verifier<T> v) {super.setInputVerifier(v);}
	@SuppressWarnings("unchecked") @Override public Verifier<T> getInputVerifier() {return (Verifier<T>)super.getInputVerifier();}
	@Override public AbstractFormatter getFormatter()  {return super.getFormatter();}
	
	public void setFormatter(Formatter<?> formatter) {
		// Goes through setFormatterFactory, so the new formatter also keeps the field's
		// commitOnValidEdit setting.
		setFormatterFactory(new DefaultFormatterFactory(formatter));
	}

	@Override public void setFormatterFactory(AbstractFormatterFactory factory) {
	    if (!(factory instanceof FormatterFactory)) {
	        FormatterFactory old = getFormatterFactory();
	        // Wrapping a plain factory copies the current FormatterFactory, so its
	        // commitOnValidEdit setting carries over to the new base factory.
	        factory = (old == null) ? new FormatterFactory(factory, false) : old.newFactory(factory);
	    }
		super.setFormatterFactory(factory);
	}
	
	@Override public FormatterFactory getFormatterFactory() {return (FormatterFactory)super.getFormatterFactory();}

	/**
	 * A formatter for {@link guiFormattedFld} that can register if a {@link Format} is observable.
	 * <p>
	 * A Formatter (or FormatterFactory) can be passed to {@link guiFormattedFld} in the constructor or a setXXX method.
	 * 
	 * @see guiFormattedFld
	 */
	public static class Formatter<T> extends InternationalFormatter implements IObserver
	{
		private static final long serialVersionUID = -4879020537506543801L;

		private Predicate<T> d_filter;
		boolean d_nullAllowed;
		private TriConsumer<JFormattedTextField, Integer, Integer> d_cursorInstallPos = CursorPosition.DEFAULT.func;
		
		public enum CursorPosition {
		    DEFAULT((t, len, pos) -> {if (len == t.getDocument().getLength()) t.setCaretPosition(pos);}),
		    /**
		     * Restores the old caret only if it still fits. Caret 3 in a text now 4 long is
		     * restored; caret 6 is not.
		     */
		    PREVIOUS((t, len, pos) -> {if (pos <= t.getDocument().getLength()) t.setCaretPosition(pos);}),
		    BEGIN((t, len, pos) -> t.setCaretPosition(0)),
		    END((t, len, pos) -> t.setCaretPosition(t.getDocument().getLength()));

		    public final TriConsumer<JFormattedTextField, Integer, Integer> func;
		    
		    private CursorPosition(TriConsumer<JFormattedTextField, Integer, Integer> func) {
		        this.func = func;
		    }
		}
		
		public Formatter(Format format) {this(format, null, false);}
		public Formatter(Format format, Predicate<T> filter) {this(format, filter, false);}
		public Formatter(Format format, boolean nullAllowed) {this(format, null, nullAllowed);}
		
		public Formatter(Format format, Predicate<T> filter, final boolean nullAllowed) {
			super(format);
	        // Observing the format makes its changes reach update(), which redraws the text.
	        if (format instanceof IObservable) ((IObservable)format).addObserver(this, true);
			d_filter = filter;
			d_nullAllowed = nullAllowed;
		}

		public @Override Object clone() throws CloneNotSupportedException {
		    Formatter<?> c = (Formatter<?>)super.clone();
		    // The shallow copy shares the format, so the clone registers itself as its own
		    // observer.
		    if (c.getFormat() instanceof IObservable) ((IObservable)c.getFormat()).addObserver(c, true);
		    return c;
		}
		
		public Formatter newFormatter(Format format) {return newFormatter(format, null);}
		public Formatter newFormatter(Format format, Predicate<T> filter) {
		    try {
		        Formatter c = (Formatter)clone();
		        c.setFormat(format);
		        c.d_filter = filter;
		        c.d_nullAllowed = d_nullAllowed;
		        // The clone has already registered itself on the old format; setFormat moves that
		        // registration to the new format.
		        c.d_cursorInstallPos = d_cursorInstallPos;
		        return c;
		    }
		    catch (CloneNotSupportedException ex) {
		        assert false;
		        return new Formatter<>(format);
		    }
		}
		
		@Override public void setFormat(Format format) {
		    // Unregister from the old format first, or it would keep calling update() on a
		    // formatter that no longer uses it.
		    if (getFormat() instanceof IObservable) ((IObservable)getFormat()).deleteObserver(this);
		    super.setFormat(format);
	        if (format instanceof IObservable) ((IObservable)format).addObserver(this, true);
		}
		
		/**
		 * Converts the object value to a String.
		 * 
		 * @param value Value to convert
		 * @return String representation of the value
		 */
		public @Override String valueToString(Object value) {
			Format format = getFormat();
			// With no Format, the value's toString is used. Null shows as "", unless the format
			// has aliases (IValueFormat), which name null themselves.
			if (format == null || value == null && !(format instanceof IValueFormat)) return (value == null) ? "" : value.toString();
			else return format.format(value);
		}

		/**
		 * Install the formatted text field on this formatter.
		 * 
		 * @param ftf Text field
		 * @see TriConsumer
		 */
	    public @Override void install(JFormattedTextField ftf) {
	        if (ftf != null) {
	        	JFormattedTextField orig = getFormattedTextField();
	        	// Length and caret are read before super.install, which replaces the text. For
	        	// example, with DEFAULT, a 5-character text and caret 3 gets caret 3 back when the
	        	// new text is also 5 long. If the new text is 6 long, the caret stays where
	        	// install left it.
	        	int tlen = ftf.getDocument().getLength(), cpos = ftf.getCaretPosition();
	        	super.install(ftf);
	        	
	        	// The cursor rule runs only on a first install or a reinstall on the same field,
	        	// not when the formatter moves between fields.
	        	if (orig == null || orig == ftf) d_cursorInstallPos.accept(ftf, tlen, cpos);
	        }
	        else
	            super.install(ftf);
	    }
		
		// IObserver
		
		@Override public void update(IObservable o, Object more) {
			JFormattedTextField t = getFormattedTextField();
			// A format change never rewrites the text while the field owns focus, so an edit in
			// progress is left alone. Otherwise a reinstall refreshes the text with the new
			// format. If the field has since switched formatters, install(null) only detaches this
			// one.
			if (t != null && !t.isFocusOwner()) {
				uninstall();
				if (t.getFormatter() == this)
					install(t);
				else
					install(null);
			}
		}
		
		public void validateValue(T value) throws ParseException {
			if (value == null && !isNullAllowed())
				throw new ParseException(Intl.intl("Empty values are not allowed."), 0);

			// Null values skip the filter; only the null rule applies to them. On a rejected
			// value, the filter's toString becomes the error message.
			if (d_filter != null && value != null && !d_filter.test(value))
				throw new ParseException(d_filter.toString(), 0);
		}
		
		/**
		 * Converts a string to an object using the Format and sets the client property name {@link Property#LAST_ERROR} to the error string.
		 * <p>
		 * guiFormattedFld can pick up the error string from that property without having to parse again.
		 * 
		 * @param text String
		 */
		@SuppressWarnings("unchecked")
	    public @Override Object stringToValue(String text) throws ParseException {
	        JFormattedTextField field = getFormattedTextField();
			try {
		        // Blank text means null where null is allowed. An IValueFormat maps blank text
		        // through its aliases itself, and without a Format the text is kept.
		        Format format = getFormat();
		        Object to = (isNullAllowed() && format != null && !(format instanceof IValueFormat)
		                && (text == null || text.trim().isEmpty())) ? null : super.stringToValue(text);

	            validateValue((T)to);

			    // The field is null when the formatter is not installed. In that case no error is
			    // recorded.
			    if (field != null) {
			        // A successful parse clears LAST_ERROR, so validateData never shows a stale
			        // message.
			        field.putClientProperty(Property.LAST_ERROR.name(), null);
			    }
				return to;
			}
			catch (ParseException e) {
			    if (field != null) {
			        field.putClientProperty(Property.LAST_ERROR.name(), e.getLocalizedMessage());
			    }
				throw e;
			}
		}

		public Predicate<T> getFilter() {return d_filter;}

		public void setFilter(Predicate<T> filter) {d_filter = filter;}

		public boolean isNullAllowed() {return d_nullAllowed;}

		public void setNullAllowed(boolean nullAllowed) {d_nullAllowed = nullAllowed;}

	    public void setCursorInstallPosition(CursorPosition cursorInstallPosition) {d_cursorInstallPos = cursorInstallPosition.func;}
	    
	    /**
	     * Set the setting for handling cursor position and text length changes for installation in this formatter.
	     * <p>
	     * The accept method is a consumer that accepts the text field component that was just installed, the length
	     * of the text before installation, and the caret position before installation.
	     * 
	     * @param cursorInstallPosition The setting to use.
	     */
	    public void setCursorInstallPosition(TriConsumer<JFormattedTextField, Integer, Integer> cursorInstallPosition) {d_cursorInstallPos = cursorInstallPosition;}
		
	}

	/**
	 * A formatter factory for {@link guiFormattedFld} that can set global commitOnValidEdit.
	 * 
	 * @see guiFormattedFld
	 */
	public static class FormatterFactory extends AbstractFormatterFactory implements Cloneable
	{
	    private AbstractFormatterFactory d_baseFactory;
	    boolean d_commitOnValidEdit;
	    
	    public FormatterFactory(AbstractFormatterFactory baseFactory, boolean commitOnValidEdit) {
	        d_baseFactory = baseFactory;
	        d_commitOnValidEdit = commitOnValidEdit;
	    }
	    
	    @Override public AbstractFormatter getFormatter(JFormattedTextField field) {
	        // Every formatter handed out gets the current commit-on-valid-edit setting.
	        AbstractFormatter format = d_baseFactory.getFormatter(field);
	        updateFormatter(format);
	        return format;
	    }
	    
	    public @Override FormatterFactory clone() {
	        try {
	            // Shallow copy: the base factory stays shared until newFactory replaces it.
	            return (FormatterFactory)super.clone();
	        }
	        catch (CloneNotSupportedException ex) { // SHOULD NOT HAPPEN!!!
	            assert false;
	            return null;
	        }
	    }
	    
	    public FormatterFactory newFactory(AbstractFormatterFactory baseFactory) {
	        FormatterFactory c = clone();
	        c.d_baseFactory = baseFactory;
	        return c;
	    }
	    
	    public void setCommitOnValidEdit(JFormattedTextField field, boolean commitOnValidEdit) {
	        d_commitOnValidEdit = commitOnValidEdit;
	        // Applied to the installed formatter now rather than on the next getFormatter call.
	        updateFormatter(field.getFormatter());
	    }
	    
	    public void updateFormatter(AbstractFormatter format) {
	        // Formatters that are not DefaultFormatter keep their own commit behavior.
	        if (format instanceof DefaultFormatter)
	            ((DefaultFormatter)format).setCommitsOnValidEdit(d_commitOnValidEdit);
	    }
	}

	public static class InvalidBorder extends CompoundBorder
	{
	    private static final long serialVersionUID = -1819982702681140047L;
	    
	    public InvalidBorder(Border current)
	    {
	        super(BorderFactory.createLineBorder(Color.RED), current);
	    }

	    /**
	     * The insets match the inner border's, so toggling the red line never changes the field's
	     * size or text position.
	     */
	    public @Override Insets getBorderInsets(Component c) {return getInsideBorder().getBorderInsets(c);}
	}

	/**
	 * Client properties for guiFormattedFld.
	 * 
	 * @see guiFormattedFld
	 */
	public enum Property {
	    /**
	     * The last error caught in a Formatter parse (this is always a String).
	     */
		LAST_ERROR,
	}

	enum ValueAction {
	    /**
	     * Each id is a distinct bit so they can be combined in addValueListener flags.
	     */
	    COMMIT("commit", 1), CANCEL("cancel", 2), CHANGE("value", 4);
	    
	    public final String name; public final int id;
	    private ValueAction(String name, int id) {
	        this.name = name; this.id = id;
	    }
	}

	public static class Verifier<T> extends InputVerifier
	{
		private boolean d_yieldFocusOnError;
		
		public Verifier(boolean yieldFocusOnError) {
			super();
			d_yieldFocusOnError = yieldFocusOnError;
		}
		
		public boolean isYieldFocusOnErrorEnabled() {
			return d_yieldFocusOnError;
		}
		
		public void setYieldFocusOnErrorEnabled(boolean yieldFocusOnError) {
			d_yieldFocusOnError = yieldFocusOnError;
		}
		
		public @Override boolean verify(JComponent c) {
			try	{
				check(c);
				return true;
			}
			catch (ParseException p) {
				return false;
			}
		}
		
		public @Override boolean shouldYieldFocus(JComponent old, JComponent j) {
			// With yielding enabled focus always leaves; otherwise it stays while verify fails.
			return isYieldFocusOnErrorEnabled() || super.shouldYieldFocus(old, j);
		}
		
		public void check(JComponent c) throws ParseException
		{
			// The verifier must only be set on a guiFormattedFld.
			assert (c instanceof guiFormattedFld<?>);
			@SuppressWarnings("rawtypes")
	        guiFormattedFld field = (guiFormattedFld) c;
			AbstractFormatter formatter = field.getFormatter();
			if (formatter != null) {
				// The parsed value is discarded; only whether the text parses matters. A Formatter
				// also records LAST_ERROR as it parses. With no formatter, the check always
				// passes.
				formatter.stringToValue(field.getText());
			}
		}
	}
}
