package in.gov.selteza.dsc.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Tab pane with an About tab and a help tab; double clicking the help tab opens a larger help
 * dialog.
 */
public class CustomTabPanel extends JTabbedPane implements ChangeListener{
	private static final long serialVersionUID = 1L;
	
	//used for capturing the selected tab index
	int selectedIndex = 0;		
	
	public CustomTabPanel(){		
		//Add tabs to the tabbed pane
        addTab("About", new InfoPanel());  
        // This is index 1, which the double click check below depends on; reordering tabs breaks
        // that check.
        addTab("How to add token?", null, new HelpAddPanel(),"Double click for larger view.");       
        //add change event listener
        addChangeListener(this);
     
        //add double click listener
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {                
                // selectedIndex is kept up to date by stateChanged, so only double clicks while
                // the help tab is selected open the dialog.
                if(selectedIndex == 1 && e.getClickCount()==2){
                	System.out.println("Mouse double clicked....");
                	// Looked up at the click, once the pane has been placed in the window.
                	final JFrame topFrame = (JFrame)SwingUtilities.getWindowAncestor(CustomTabPanel.this);
                	new HelpAddDialog(topFrame);
                }
            }
        });       
	}


	/**
	 * Records the selected tab for the mouse listener; it is -1 when no tab is selected.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {			
		 /* Get handle to the source, which is JTabbedPane. */
        JTabbedPane tabbedPane = (JTabbedPane)e.getSource();
            
        /* Get selected index. */
        selectedIndex = tabbedPane.getSelectedIndex();
	}	

}
