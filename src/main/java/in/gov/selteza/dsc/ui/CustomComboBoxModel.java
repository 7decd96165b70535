/*
 * Wraps an array of TokenProp entries in Swing's default combo box model, so the combo box hands
 * back its selection already typed as TokenProp.
 */
package in.gov.selteza.dsc.ui;

import in.gov.selteza.dsc.util.TokenProp;

import javax.swing.DefaultComboBoxModel;

public class CustomComboBoxModel extends DefaultComboBoxModel<TokenProp>{
	private static final long serialVersionUID = 1L;

	//constructor
	public CustomComboBoxModel(TokenProp[] tokenList){
		// The default model copies the entries and preselects the first one when the array is not
		// empty.
		super(tokenList);
	}
	
	  @Override  
	  public TokenProp getSelectedItem() {
	    return (TokenProp) super.getSelectedItem();
	  }
	
}
