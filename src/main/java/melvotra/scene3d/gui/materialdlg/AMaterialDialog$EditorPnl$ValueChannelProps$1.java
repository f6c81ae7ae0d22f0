/*
 * Action listener holding the editor, the image chooser and a channel name. It asks the chooser
 * for an image for the editor's texture button, and when the chooser returns false it selects the
 * editor's valueRB instead.
 */
package melvotra.scene3d.gui.materialdlg;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import melvotra.util.TriFunction;

    class AMaterialDialog$EditorPnl$ValueChannelProps$1
        implements ActionListener
    {

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // The result of the raw TriFunction is cast to Boolean and unboxed before it is
            // negated.
            if(!(Boolean) chooseImage.apply(props.texButton, name, false))
            {
                props.valueRB.setSelected(true);
            }
        }

        final AMaterialDialog$EditorPnl$ValueChannelProps props;
        final TriFunction chooseImage;
        final String name;

        AMaterialDialog$EditorPnl$ValueChannelProps$1(AMaterialDialog$EditorPnl$ValueChannelProps props,
            TriFunction chooseImage, String name)
        {
            this.props = props;
            this.chooseImage = chooseImage;
            this.name = name;
        }
    }
