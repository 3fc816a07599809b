/*
 * Holds an RGB triple under a key. Each getColor() call builds a new AWT Color from it.
 */
package fontDialog;

import java.awt.Color;

public class FontColor {
	int r=0;
	int g=0;
	int b=0;
	String key;
		
		public FontColor(int r,int g,int b,String key){
			this.r=r;
			this.g=g;
			this.b=b;
			this.key=key;
		}
		
		Color getColor(){
			Color clr = new Color (r, g, b);
			return clr;}
		
		String getKey(){
			return key;
		}

}
