package in.gov.selteza.dsc.ui;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * @Purpose: Panel that paints an image as its background; components added to it are drawn over
 *           the image.
 *
 */
public class ImagePanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private Image img;

	public ImagePanel(Image img) {
		this.img = img;
	}

	/**
	 * Draws the image stretched over the whole panel before the children are painted.
	 */
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Stretched to the current size on every paint, so resizing rescales the image. The panel
		// is the observer so images still loading repaint.
		g.drawImage(img, 0, 0, getWidth(), getHeight(), this);
	}
}
