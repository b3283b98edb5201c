/*
 * Swing form that builds an SQL file from a text template: each template line is copied to the
 * output with every <NAME> token replaced by the value of the same-named entry from the chosen
 * config file, plus DBNAME and PREFIX taken from the form. The file choosers and focus handlers
 * only fill the shared fields templateFile, configFile, dbName and prefix, and setNewSQL
 * recomputes the suggested output name after each change. Build runs createNewSQL, which takes the
 * name from the editable text field, writes into the config file's directory and reports the
 * outcome in the status label. main starts the form on the event thread, passing the first
 * command-line argument as the starting folder for both choosers.
 */
package createSQL;

import createConfig.Config;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;

/**
 *
 * createSQL
 * 
 * Reads a template line by line, replaces every <KEY> with the matching
 * property of the config file (plus DBNAME and PREFIX from the form)
 * and writes the result to CreateTables_[DBName](prefix ...).sql
 * next to the config file.
 * 
 */
public class create extends JFrame {
    
    /**
     * Starting directory for both file choosers, set in main from the first command-line argument;
     * when null, JFileChooser opens in its default directory.
     */
    private static String searchStart;
    /**
     * Copies of the two text fields, taken only when a field loses focus; they feed both the
     * generated file name and the DBNAME and PREFIX entries.
     */
    private String dbName,prefix;
    /**
     * Chosen template, chosen config file and the output path; the output always lands in the
     * config file's parent directory.
     */
    private Path templateFile,configFile,newSQLFile;
   
    
    /**
     * Creates new form create
     */
    public create(String searchStart) {
        // Must run first, because setNewSQL below writes into newsqlLabel and newsqlTextField.
        initComponents();
        searchStart = null;
        // Every field is given a non-null value before setNewSQL, which calls prefix.isEmpty() and
        // configFile.getParent().
        dbName = "";
        prefix = "";
        templateFile = Paths.get("/foo");
        // Until a config file is picked, setNewSQL derives the output directory from this path's
        // parent, the root.
        configFile = Paths.get("/foo");
        newSQLFile = Paths.get("/foo");
        setNewSQL();
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Components are created before any listener or layout refers to them.
        dbnameLabel = new JLabel();
        dbnameTextField = new JTextField();
        prefixLabel = new JLabel();
        prefixTextField = new JTextField();
        buildButton = new JButton();
        templateButton = new JButton();
        templateLabel = new JLabel();
        configButton = new JButton();
        configLabel = new JLabel();
        newsqlButton = new JButton();
        newsqlLabel = new JLabel();
        newsqlTextField = new JTextField();
        statusLabel = new JLabel();
        greetingsLabel = new JLabel();

        // Closing the window ends the whole program.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setTitle("Build table creation SQL");

        dbnameLabel.setText("DBname");

        dbnameTextField.setMinimumSize(new Dimension(64, 28));
        // Typed text reaches dbName only when focus leaves the field, and each such change
        // regenerates the output name.
        dbnameTextField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                dbnameTextFieldFocusLost(evt);
            }
        });

        prefixLabel.setText("Prefix");

        // Same pattern as the DBname field, updating prefix and the output name on focus loss.
        prefixTextField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                prefixTextFieldFocusLost(evt);
            }
        });

        buildButton.setText("Build");
        buildButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buildButtonActionPerformed(evt);
            }
        });

        templateButton.setText("Template");
        templateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                templateButtonActionPerformed(evt);
            }
        });

        templateLabel.setText("<- browse for Template");

        configButton.setText("Config");
        configButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                configButtonActionPerformed(evt);
            }
        });

        configLabel.setText("<- browse for config file");

        newsqlButton.setText("NewSQL");

        newsqlLabel.setText("new Sql file");

        // Overwritten by setNewSQL at the end of the constructor, before the frame is shown.
        newsqlTextField.setText("file name");

        statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
        statusLabel.setVerticalAlignment(SwingConstants.TOP);

        greetingsLabel.setFont(new Font("Arial", Font.BOLD, 24)); // NOI18N
        greetingsLabel.setHorizontalAlignment(SwingConstants.CENTER);
        greetingsLabel.setText("Build the Tables Creation SQL File");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Rows are stacked in a parallel group; the Build button sits on its own row 324 pixels
        // from the left edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(newsqlButton)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(newsqlLabel, GroupLayout.PREFERRED_SIZE, 376, GroupLayout.PREFERRED_SIZE)
                            .addGap(18, 18, 18)
                            .addComponent(newsqlTextField))
                        .addGroup(layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addGroup(layout.createSequentialGroup()
                                    .addComponent(dbnameLabel)
                                    .addPreferredGap(ComponentPlacement.RELATED)
                                    .addComponent(dbnameTextField, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
                                .addGroup(layout.createSequentialGroup()
                                    .addComponent(prefixLabel)
                                    .addPreferredGap(ComponentPlacement.RELATED)
                                    .addComponent(prefixTextField, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE))
                                .addGroup(layout.createSequentialGroup()
                                    .addComponent(templateButton)
                                    .addPreferredGap(ComponentPlacement.RELATED)
                                    .addComponent(templateLabel, GroupLayout.PREFERRED_SIZE, 550, GroupLayout.PREFERRED_SIZE))
                                .addGroup(layout.createSequentialGroup()
                                    .addComponent(configButton)
                                    .addPreferredGap(ComponentPlacement.RELATED)
                                    .addComponent(configLabel, GroupLayout.PREFERRED_SIZE, 550, GroupLayout.PREFERRED_SIZE))
                                .addGroup(layout.createSequentialGroup()
                                    .addGap(180, 180, 180)
                                    .addComponent(greetingsLabel, GroupLayout.PREFERRED_SIZE, 410, GroupLayout.PREFERRED_SIZE)))
                            .addGap(0, 207, Short.MAX_VALUE))
                        .addComponent(statusLabel, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addContainerGap())
                .addGroup(layout.createSequentialGroup()
                    .addGap(324, 324, 324)
                    .addComponent(buildButton, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Linked components get equal widths, so labels, buttons and their text columns line up.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {dbnameLabel, prefixLabel});

        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {configButton, newsqlButton, templateButton});

        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {configLabel, templateLabel});

        // Top to bottom: heading, DBname, Prefix, Template, Config, output name, status area (94
        // high), Build button.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addComponent(greetingsLabel, GroupLayout.DEFAULT_SIZE, 32, Short.MAX_VALUE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(dbnameLabel)
                        .addComponent(dbnameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(prefixLabel)
                        .addComponent(prefixTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(templateButton)
                        .addComponent(templateLabel, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(configButton)
                        .addComponent(configLabel))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(newsqlButton)
                        .addComponent(newsqlLabel)
                        .addComponent(newsqlTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(statusLabel, GroupLayout.PREFERRED_SIZE, 94, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(buildButton)
                    .addContainerGap())
        );

        // Sizes the window to the preferred sizes of the laid-out components.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void buildButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buildButtonActionPerformed
        try {
            // Only IOException is caught; an unchecked exception raised inside createNewSQL leaves
            // the status label unchanged.
            createNewSQL();
        } catch (IOException e) {
            // createNewSQL reassigns newSQLFile before it opens any file, so the message names the
            // file the user asked for, not an older one.
            statusLabel.setText("File " + newSQLFile.getFileName().toString() + " not created");
            return;
        }
        statusLabel.setText("File " + newSQLFile.getFileName().toString() + " created");
    }//GEN-LAST:event_buildButtonActionPerformed

    private void templateButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_templateButtonActionPerformed
        // A fresh chooser each time, so it always starts from searchStart rather than the last
        // folder visited.
        JFileChooser fc = new JFileChooser(searchStart);
        fc.setDialogTitle("Where is the template?");
        // Cancelling or returning no file keeps the previously chosen template.
        if (fc.showOpenDialog(null) != JFileChooser.APPROVE_OPTION || fc.getSelectedFile() == null) return;
        // The output name does not depend on the template, so setNewSQL is not called here.
        templateFile = fc.getSelectedFile().toPath();
        templateLabel.setText(templateFile.toString());
    }//GEN-LAST:event_templateButtonActionPerformed

    private void configButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_configButtonActionPerformed
        JFileChooser fc = new JFileChooser(searchStart);
        fc.setDialogTitle("Where to put the SQL? (find config file)");
        if (fc.showOpenDialog(null) != JFileChooser.APPROVE_OPTION || fc.getSelectedFile() == null) return;
        // The config file decides where the output goes, in addition to supplying the replacement
        // values.
        configFile = fc.getSelectedFile().toPath();
        configLabel.setText(configFile.toString());
        // Regenerates the name, discarding any hand edit made in the file-name field.
        setNewSQL();
    }//GEN-LAST:event_configButtonActionPerformed

    private void dbnameTextFieldFocusLost(FocusEvent evt) {//GEN-FIRST:event_dbnameTextFieldFocusLost
        dbName = dbnameTextField.getText();
        setNewSQL();
    }//GEN-LAST:event_dbnameTextFieldFocusLost

    private void prefixTextFieldFocusLost(FocusEvent evt) {//GEN-FIRST:event_prefixTextFieldFocusLost
        prefix = prefixTextField.getText();
        // An empty prefix switches the generated name to the "no prefix" form.
        setNewSQL();
    }//GEN-LAST:event_prefixTextFieldFocusLost

    private void setNewSQL() {
        // Example: dbName "shop" with prefix "" gives "CreateTables_shop(no prefix).sql", and with
        // prefix "x_" gives "CreateTables_shop(prefix x_).sql".
        String fileName = "CreateTables_" + dbName + "(";
        if (prefix.isEmpty()) {
            fileName += "no prefix";
        } else {
            fileName += "prefix " + prefix;
        }
        fileName += ").sql";
        // Joined as a string with "/" and re-parsed, so the name must be a valid path component on
        // the running platform.
        newSQLFile = Paths.get(configFile.getParent().toString() + "/" + fileName);
        // The label shows only the directory with a trailing slash; the text field holds the bare
        // name so the user can edit it.
        newsqlLabel.setText(newSQLFile.getParent().toString() + "/");
        newsqlTextField.setText(fileName);
    }

    private void createNewSQL() throws IOException {
        BufferedReader templateIn = null;
        BufferedWriter sqlOut = null;
        String aBuffer;
        // Rebuilt from the text field rather than reusing the generated path, so a name typed by
        // the user takes effect here.
        newSQLFile = Paths.get(configFile.getParent().toString() + "/" + newsqlTextField.getText());
        try {
            // Each load call is given a single KEY=value line, adding DBNAME and PREFIX as the
            // form currently holds them; an empty prefix yields "PREFIX=" with nothing after it.
            Config cl = new Config(configFile);
            cl.load(new StringReader("DBNAME=" + dbName));
            cl.load(new StringReader("PREFIX=" + prefix));

            // The template is opened before the writer, so a missing or unreadable template fails
            // before the output file is created or truncated.
            templateIn = Files.newBufferedReader(templateFile);
            // Default open options create the file or truncate an existing one, so a rebuild
            // replaces the previous output.
            sqlOut = Files.newBufferedWriter(newSQLFile);
            // replace every <KEY> in the template line with the property value
            while ((aBuffer = templateIn.readLine()) != null) {
                // The name set is fetched again for every line, and replacements apply in the
                // order it yields; a value that itself contains another <NAME> is expanded only if
                // that name comes later in that order.
                Iterator<String> iS = cl.stringPropertyNames().iterator();
                while (iS.hasNext()) {
                    String aString = iS.next();
                    // replace is literal and covers all occurrences in the line, e.g. "CREATE
                    // TABLE <PREFIX>users" with prefix "ab_" becomes "CREATE TABLE ab_users";
                    // tokens with no matching entry stay untouched.
                    aBuffer = aBuffer.replace("<" + aString + ">", cl.getProperty(aString));
                }
                // readLine strips line terminators and newLine writes the platform separator, so
                // output line endings follow the running system and the last line always ends with
                // one.
                sqlOut.write(aBuffer); sqlOut.newLine();
            }            
        }
        finally {
            // Runs on success and on failure; if reading or writing fails midway, the output keeps
            // the lines written before the failure.
            if (templateIn!=null) templateIn.close();
            if (sqlOut!=null) sqlOut.close();
        }
    }

    
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        /* If Nimbus is not available, stay with the default look and feel.
         */
        try {
            // Switches to Nimbus only if it is installed; otherwise the default look and feel
            // stays.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            // Each look-and-feel failure is only logged, and startup continues with the default
            // look and feel.
            java.util.logging.Logger.getLogger(create.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(create.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(create.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(create.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        //</editor-fold>

        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                // Set on the event thread before the form is built, so both choosers see the
                // command-line folder.
                if (args.length>0) searchStart = args[0];
                new create(searchStart).setVisible(true);
            }
        });
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton buildButton;
    private JButton configButton;
    private JLabel configLabel;
    private JLabel dbnameLabel;
    private JTextField dbnameTextField;
    private JLabel greetingsLabel;
    private JButton newsqlButton;
    private JLabel newsqlLabel;
    /**
     * Holds the output file name that createNewSQL actually uses when Build is pressed.
     */
    private JTextField newsqlTextField;
    private JLabel prefixLabel;
    private JTextField prefixTextField;
    /**
     * Shows whether the last Build created the file.
     */
    private JLabel statusLabel;
    private JButton templateButton;
    private JLabel templateLabel;
    // End of variables declaration//GEN-END:variables
}
