/*
 * Builds a header panel with a bold title label over a name label, a right-aligned row of plugin
 * icon labels beneath them, and a PhotoFrame on the west side. Callers fill it through setTitle,
 * setName, insertPlugin and removePlugin. Clicking the title calls back into the main interface.
 */
package plugin;

import java.util.HashMap;

import mainPage.MainInterface;

public class PluginPanel extends javax.swing.JPanel {

    public HashMap<String, PluginProcess> pluginMap = new HashMap<String, PluginProcess>();
    public PhotoFrame photoObj;
    private MainInterface accessMain;

    /** Creates new form PluginPanel */
    public PluginPanel(MainInterface accessMain) {
        this.accessMain = accessMain;
        photoObj = new PhotoFrame(accessMain);
        initComponents();
        // jPanel3 has a null layout, so photoObj needs an explicit size after initComponents
        // creates jPanel3, or it would show at 0x0.
        photoObj.setSize(60, 60);
        jPanel3.add(photoObj);
    }
    
    public void setTitle(String title){
        cname.setText(title);
        // The width is 8 px per character, so a 5-letter title like Trial gets 40 px; the label
        // stays 20 px high.
        cname.setBounds(0,0,title.length()*8,20);
    }
    /**
     * Overrides Component.setName without calling super, so the text goes only to the dname label
     * and getName is unchanged.
     */
    public void setName(String name){
        dname.setText(name);
    }
    public void insertPlugin(javax.swing.JLabel pluginLabel) {
        plugins.add(pluginLabel);
        // Revalidating plugins lets its FlowLayout place the new label; new labels go after
        // existing ones in a row aligned to the right edge.
        plugins.revalidate();
    }

    public void removePlugin(){
        plugins.removeAll();
        // Clears every plugin label; revalidation starts at this panel rather than at plugins.
        revalidate();
    }
    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
        jPanel2 = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        cname = new javax.swing.JLabel();
        dname = new javax.swing.JLabel();
        plugins = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();

        setPreferredSize(new java.awt.Dimension(100, 70));
        setLayout(new java.awt.BorderLayout(3, 3));

        jPanel2.setLayout(new java.awt.BorderLayout());

        // A null layout means cname and dname are placed only by their setBounds calls.
        jPanel1.setLayout(null);

        cname.setFont(new java.awt.Font("Tahoma", 1, 11));
        cname.setForeground(new java.awt.Color(94, 92, 92));
        cname.setText("Trial");
        cname.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                cnameMouseClicked(evt);
            }
        });
        jPanel1.add(cname);
        cname.setBounds(0, 0, 110, 20);

        dname.setFont(new java.awt.Font("Tahoma", 1, 14));
        dname.setPreferredSize(new java.awt.Dimension(100, 20));
        jPanel1.add(dname);
        dname.setBounds(0, 20, 330, 18);

        jPanel2.add(jPanel1, java.awt.BorderLayout.CENTER);

        plugins.setMinimumSize(new java.awt.Dimension(10, 25));
        plugins.setPreferredSize(new java.awt.Dimension(10, 25));
        plugins.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 3, 0));
        jPanel2.add(plugins, java.awt.BorderLayout.SOUTH);

        add(jPanel2, java.awt.BorderLayout.CENTER);

        jPanel3.setOpaque(false);
        jPanel3.setPreferredSize(new java.awt.Dimension(60, 60));
        jPanel3.setLayout(null);
        add(jPanel3, java.awt.BorderLayout.WEST);
    }// </editor-fold>//GEN-END:initComponents

    private void cnameMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_cnameMouseClicked
        // Clicking the title first calls SetTreeSelection, then ToolGroup(true), on the main
        // interface.
        accessMain.SetTreeSelection();
        accessMain.ToolGroup(true);
    }//GEN-LAST:event_cnameMouseClicked
    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JLabel cname;
    private javax.swing.JLabel dname;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel plugins;
    // End of variables declaration//GEN-END:variables
}
