/*
 * Shows text as a single hyperlink inside an HTMLLabel and turns each activation of that link into
 * an ActionEvent for the registered ActionListeners, so the label acts as a button.
 */
package melvotra.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class HTMLBtn extends HTMLLabel
{
	private static final long serialVersionUID = -7960668747027823698L;

	List<ActionListener> d_listeners = null;

	public HTMLBtn(final String text)
	{
		super(escape(text));
		setOpenLinksAsWebpages(false);
		addHyperlinkListener(new HyperlinkListener()
		{
			@Override
			public void hyperlinkUpdate(final HyperlinkEvent ev)
			{
				// Only activations count, and only while the button is enabled; a null list means
				// no listener is registered.
				if (!isEnabled() || ev.getEventType() != HyperlinkEvent.EventType.ACTIVATED
						|| d_listeners == null) return;

				final ActionEvent actionEvent = new ActionEvent(ev.getSource(), ActionEvent.ACTION_PERFORMED,
						ev.getDescription(), System.currentTimeMillis(), 0);

				// The listeners are copied to an array first, so a listener can remove itself
				// during dispatch.
				for (final ActionListener listener : getListeners())
				{
					listener.actionPerformed(actionEvent);
				}
			}
		});
	}

	public void addActionListener(final ActionListener l)
	{
		if (d_listeners == null)
		{
			d_listeners = new ArrayList<ActionListener>(1);
		}
		
		if (!d_listeners.contains(l))
		{
			d_listeners.add(l);
		}
	}

	public void removeActionListener(final ActionListener l)
	{
		if (d_listeners == null) return;

		d_listeners.remove(l);
		
		// Dropping the empty list makes the link handler return early.
		if (d_listeners.isEmpty())
		{
			d_listeners = null;
		}
	}

	public void clearListeners()
	{
		d_listeners = null;
	}

	public ActionListener[] getListeners()
	{
		return d_listeners.toArray(new ActionListener[d_listeners.size()]);
	}

	@Override
	public void setText(String text)
	{
		// The text is wrapped as a link so that clicks are reported; setRawText skips this
		// wrapping.
		super.setText(escape(text));
	}
	
	public void setRawText(String text)
	{
		super.setText(text);
	}
	
	@Override
	public String getText()
	{
		return super.getText();
	}

	private static String escape(String s)
	{
		return "<a href='dmy'>" + s + "</a>";
	}
}
