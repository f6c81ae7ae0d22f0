/*
 * ButtonGroup that is filled in a single constructor call and whose buttons can be streamed.
 */
package melvotra.gui;

import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

import melvotra.util.theUtil;

/**
 * ButtonGroup with common constructors and members
 *
 */
public class guiButtonGroup extends ButtonGroup{
    private static final long serialVersionUID = 1L;

    public guiButtonGroup(AbstractButton... buttons){
        super();
        for(AbstractButton button : buttons){
            add(button);
        }
    }

    /**
     * Streams the buttons as getElements enumerates them.
     */
    public Stream<AbstractButton> stream(){
        return theUtil.toStream(getElements());
    }
}
