/*
 * STAND-IN: the outside ICO reader library that plugin.PluginProcess calls is not served by any
 * registry. This stand-in keeps only the one member the program calls, registerIcoReader(),
 * and hands the work on to TwelveMonkeys' ICO reader (com.twelvemonkeys.imageio:imageio-bmp),
 * so that ImageIO can read the .ico icons of plugins. Calling it more than once is harmless.
 */
package nl.ikarus.nxt.priv.imageio.icoreader.lib;

import javax.imageio.spi.IIORegistry;

import com.twelvemonkeys.imageio.plugins.bmp.ICOImageReaderSpi;

public class ICOReaderSpi
{
	public static void registerIcoReader()
	{
		IIORegistry registry = IIORegistry.getDefaultInstance();
		if(registry.getServiceProviderByClass(ICOImageReaderSpi.class) == null)
			registry.registerServiceProvider(new ICOImageReaderSpi());
	}
}
