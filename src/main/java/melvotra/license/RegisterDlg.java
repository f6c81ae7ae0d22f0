/*
 * Registration dialog. It shows the license description and numbered steps, a read-only Site Code
 * field filled from the license manager with a copy button, and a Site Key field with a paste
 * button. The components are built in doModal, which returns the base dialog's result;
 * AuthFailedDlg$RegisterCmd treats 1 as success. validateData saves the entered key through the
 * license manager each time validation runs and returns false on any nonzero error.
 */
package melvotra.license;

import java.awt.Container;
import java.awt.GridBagLayout;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import melvotra.Intl;
import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.MultiLineLabel;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiTFWithButton;
import melvotra.gui.guiTFWithButton.CopyCmd;
import melvotra.gui.guiTFWithButton.PasteCmd;

public class RegisterDlg
    extends guiDialog
{

    private static final long serialVersionUID = 7686653268891622827L;

    private guiTFWithButton   d_siteCodeField;
    private guiTFWithButton   d_siteKeyField;

    private final LicenseManager    d_ck;


    public RegisterDlg(LicenseManager ck)
    {
        // Flag 32 is included only when the application has an open document.
        super( (JFrame)null, Intl.intl( "Register" ), 9
                | ( Application.getApp().getDocument() == null ? 0
                        : 32 ) );

        setHelpIDString( "site_key" );

        this.d_ck = ck;
    }


    @Override
    public int doModal()
    {
        Container cp = getDialogPane();
        cp.setLayout( new GridBagLayout() );
        int gridy = 0;

        // key info

        GridBagUtil.add( cp, new MultiLineLabel( d_ck.getLicenseDesc() ),
                0, gridy++, 3, 1, 6 , 0, 0, 0 );

        // instructions

        GridBagUtil.add( cp, new guiLabel( "To Register PyroSim:"  ), 0,
                gridy++, 3, 1, 12 , 0, 0, 0 );

        GridBagUtil.add( cp, new guiLabel("1) Contact Northwind Labs with the Site Code shown below."), 0,
                gridy++, 3, 1, 6 , 18, 0, 0 );

        GridBagUtil.add( cp, new guiLabel("2) Enter the provided Site Key."), 0,
                gridy++, 3, 1, 6 , 18, 0, 0 );

        GridBagUtil.add( cp, new guiLabel("3) Click OK to activate the license."), 0,
                gridy++, 3, 1, 6 , 18, 0, 0 );
        
        // Site Code

        GridBagUtil.add( cp, new guiLabel( Intl.intl( "Site Code" ) ), 0,
                gridy, 1, 1, 12, 0, 0, 0,
                0, 0.0, 0.0, 17 );
        // The site code is read from the license manager when the dialog is shown and cannot be
        // edited; the button copies it.
        d_siteCodeField = new guiTFWithButton( new ClipboardTextArea(d_ck.getSiteCode()) );
        d_siteCodeField.getTextField().setEditable( false );
        d_siteCodeField.setButtonCommand( new guiTFWithButton.CopyCmd(
                d_siteCodeField.getTextField() ) );
        GridBagUtil.add( cp, d_siteCodeField, 1, gridy++, 2, 1,
                12 , 12, 0, 0,
                2, 1.0, 1.0 );

        // Site Key

        GridBagUtil.add( cp, new guiLabel( Intl.intl( "Site Key" ) ), 0,
                gridy, 1, 1, 12, 0, 0, 0,
                0, 0.0, 0.0, 17 );
        // Being a ClipboardTextArea, pasting replaces the whole field with the clipboard text.
        d_siteKeyField = new guiTFWithButton( new ClipboardTextArea() );
        d_siteKeyField.setButtonCommand( new guiTFWithButton.PasteCmd( d_siteKeyField
                .getTextField() ) );
        GridBagUtil.add( cp, d_siteKeyField, 1, gridy, 1, 1,
                12 , 12, 0, 0,
                2, 1.0, 1.0, 17 );

        // Show it

        pack();
        
        return super.doModal();
    }

    // Overridden method that saves the entered Site Key.
    
    @Override
    public boolean validateData( boolean displayAlerts, boolean closing )
    {
        // Only the saveSiteKey outcome decides the returned value.
        super.validateData( displayAlerts, closing );
        
        // The key is stored during validation itself, so there is no separate save step. A return
        // of 0 is success; any other code is explained through explainErr with 3.
        int error = d_ck.saveSiteKey( d_siteKeyField.getTextField().getValue() );
        if ( error != 0 )
        {
            // The alert appears only when requested, but false is returned either way.
            if ( displayAlerts ) {
                JOptionPane.showMessageDialog(
                        null,
                        "Software Licensing Error (" + error + ").\n"
                                + d_ck.explainErr( 3, error ),
                                "Access Denied", JOptionPane.ERROR_MESSAGE
                );
            }
            return false;
        }
                
        return true;
    }

}
