/*
 * Loads plugin definitions from an XML file in the user's OMessenger folder and registers each one
 * with the main interface. The constructor stores the file name and main interface, then parses at
 * once, so creating the object is what triggers loading. Each Plugin element fills a PluginProcess
 * from its first Name, URL, Icon, AlertIcon, AlertURL and Interval children. That PluginProcess is
 * registered through SetPluginMap under its name and then started with process.
 */
package plugin;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import mainPage.MainInterface;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PluginParse {

    /**
     * Variable declaration start here.
     */
    String fname;
    private MainInterface accessMain;

    /**
     * gives fname and accessMain values to this and call method parsing.
     *
     * @param fname to get filename.
     * @param accessMain to get Access to Main Interface Class.
     */
    public PluginParse(String fname, MainInterface accessMain) {
        this.fname = fname;
        this.accessMain = accessMain;
        parsing();
    }

    /**
     * parsing method reads the plugin definitions from the XML file, registers
     * each plugin with the main interface and starts its processing.
     */
    private void parsing() {
        String fpath = "";
        String osname  = System.getProperty("os.name");
        // This is the same folder PhotoFrame uses: My Documents/OMessenger under user.home on
        // Windows, and OMessenger under user.home elsewhere.
        if(osname.trim().startsWith("Windows"))
            fpath = System.getProperty("user.home")+File.separator+"My Documents"+File.separator+"OMessenger"+File.separator;
        else
            fpath = System.getProperty("user.home")+File.separator+"OMessenger"+File.separator;
        File file = new File(fpath.trim() + fname.trim());
        // A missing file loads no plugins and raises nothing.
        if (file.exists()) {
            try {
                //Create instance of DocumentBuilderFactory
                DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
                //Do not resolve external entities
                docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                // Together with the feature above, parameter entities are also left unresolved and
                // entity references stay unexpanded, so entity declarations in the file do not
                // pull in other content.
                docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                docBuilderFactory.setExpandEntityReferences(false);
                //Get the DocumentBuilder
                DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
                //Using existing XML Document
                Document doc = docBuilder.parse(file);
                // normalize merges adjacent text nodes, so item(0) of each child element below
                // holds its whole text.
                doc.getDocumentElement().normalize();
                // Plugin elements are matched at any depth, in document order.
                NodeList plugin1 = doc.getElementsByTagName("Plugin");
                int len = plugin1.getLength();
                for (int s = 0; s < len; s++) {
                    Node pluginNode = plugin1.item(s);
                    if (pluginNode.getNodeType() == Node.ELEMENT_NODE) {
                        PluginProcess pp = new PluginProcess(accessMain);
                        Element pluginElement = (Element) pluginNode;
                        // A plugin without a Name element keeps the empty name and is still
                        // registered under it.
                        String name = "";
                        NodeList nameList = pluginElement.getElementsByTagName("Name");
                        // Only the first Name descendant is read; the same holds for every tag
                        // below.
                        if (nameList.getLength() != 0) {
                            Element nameElement = (Element) nameList.item(0);

                            NodeList textNList = nameElement.getChildNodes();
                            // An empty Name, URL or Icon element has no child, so item(0) is null.
                            // The exception reaches the outer catch, which ends the loop and skips
                            // the remaining plugins.
                            name = textNList.item(0).getNodeValue().trim();
                            pp.setName(name);
                        }
                        NodeList urlList = pluginElement.getElementsByTagName("URL");
                        if (urlList.getLength() != 0) {
                            Element urlElement = (Element) urlList.item(0);

                            NodeList textUList = urlElement.getChildNodes();
                            String url = textUList.item(0).getNodeValue().trim();
                            pp.setURL(url);
                        }
                        NodeList iconList = pluginElement.getElementsByTagName("Icon");
                        if (iconList.getLength() != 0) {
                            Element iconElement = (Element) iconList.item(0);

                            NodeList textIList = iconElement.getChildNodes();
                            String icon = textIList.item(0).getNodeValue().trim();
                            pp.setIcon(icon);
                        }
                        // AlertIcon, AlertURL and Interval are optional and each has its own
                        // catch, so an empty one is just left unset while the plugin still loads.
                        try {
                            NodeList alertIconList = pluginElement.getElementsByTagName("AlertIcon");
                            if (alertIconList.getLength() != 0) {
                                Element alertIconElement = (Element) alertIconList.item(0);

                                NodeList textAIconList = alertIconElement.getChildNodes();
                                String aIcon = textAIconList.item(0).getNodeValue().trim();
                                pp.setAlertIcon(aIcon);
                            }
                        } catch (Exception e) {
                        }
                        try {
                            NodeList alertPageList = pluginElement.getElementsByTagName("AlertURL");
                            if (alertPageList.getLength() != 0) {
                                Element alertPageElement = (Element) alertPageList.item(0);

                                NodeList textAPageList = alertPageElement.getChildNodes();
                                String aPage = textAPageList.item(0).getNodeValue().trim();
                                pp.setAlertPage(aPage);
                            }
                        } catch (Exception e) {
                        }
                        try {
                            NodeList intervalList = pluginElement.getElementsByTagName("Interval");
                            if (intervalList.getLength() != 0) {
                                Element intervalElement = (Element) intervalList.item(0);

                                NodeList textIntList = intervalElement.getChildNodes();
                                String interval = textIntList.item(0).getNodeValue().trim();
                                // The interval is passed on as trimmed text.
                                pp.setInterval(interval);
                            }
                        } catch (Exception e) {
                        }
                        // Registration happens before process is called, and only after every
                        // setter has run.
                        accessMain.SetPluginMap(name, pp);
                        pp.process();
                    }
                }
            } catch (Exception e) {
                // Any parse or read failure is printed; plugins registered before it stay
                // registered.
                e.printStackTrace();
            }
        }
    }
}
