/*
 * Turns a "|"-separated style string of colour key, font family, size and flag letters into a
 * SimpleAttributeSet. The result is stored in GlobalVar.font_style under style_key. An exception
 * outside the inner handlers leaves the map unchanged.
 */
package fontDialog;

import java.awt.Color;
import java.util.HashMap;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import mainPage.GlobalVar;
import mainPage.MainInterface;

public class SetFontStyle {
	MainInterface accessMain;

	public SetFontStyle(MainInterface accessMain) {
		this.accessMain = accessMain;
	}

	public void setStyle(String fstyle, String style_key) {
		try {

			String style[] = new String[4];
			int fontsize = 12;

			boolean f_uline = false;
			boolean f_italic = false;
			boolean f_bold = false;
			boolean f_strike = false;

			// Worked example: "K|Arial|12.5|BU" gives size 12 with bold and underline. split drops
			// trailing empty fields, so fewer than three fields throws on index access, and
			// nothing is stored.
			style = fstyle.split("\\|");

			if (style[0].trim().equals(""))
				style[0] = "K";
			if (style[1].trim().equals(""))
				style[1] = "Arial";

			// The size is parsed as a float and truncated, so "12.9" becomes 12. A blank size
			// throws, and nothing is stored.
			float f = Float.parseFloat(style[2].trim());
			fontsize = (int) f;

			// A missing fourth field throws here and is caught, leaving every flag false. Letters
			// other than U, I, B and S are ignored.
			try {
				if (!(style[3].trim().equals(""))) {

					int len = style[3].length();

					for (int i = 0; i < len; i++) {
						char ch = style[3].charAt(i);
						switch (ch) {
						case 'U':
						case 'u':
							f_uline = true;
							break;
						case 'I':
						case 'i':
							f_italic = true;
							break;
						case 'B':
						case 'b':
							f_bold = true;
							break;
						case 'S':
						case 's':
							f_strike = true;
							break;
						}
					}
				}
			} catch (Exception e) {
			}

			SimpleAttributeSet attribute = new SimpleAttributeSet();

			try {
				HashMap fMap = accessMain.getFontColor();
				// An unknown colour key yields null. The resulting exception is caught, and the
				// colour falls back to black.
				FontColor font_color = (FontColor) fMap.get(style[0]);
				StyleConstants
						.setForeground(attribute, font_color.getColor());
			} catch (Exception e) {
				StyleConstants.setForeground(attribute,new Color(0,0,0));
			}

			StyleConstants.setFontFamily(attribute, style[1].trim());
			StyleConstants.setFontSize(attribute, fontsize);
			StyleConstants.setUnderline(attribute, f_uline);
			StyleConstants.setItalic(attribute, f_italic);
			StyleConstants.setBold(attribute, f_bold);
			StyleConstants.setStrikeThrough(attribute, f_strike);

			// Storing under an existing key replaces the earlier attribute set.
			GlobalVar.font_style.put(style_key, attribute);

		} catch (Exception e) {
		}
	}
}
