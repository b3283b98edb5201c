/*
 * Starts the createSQL window through create.main with a fresh temporary folder, picks out the
 * showing frame, and works it only through its Swing components. Each component access runs on the
 * event thread through onEdt. Text is entered by setting a field and firing its focus-lost
 * listeners by hand. Buttons are clicked from a later event so that a modal file chooser they open
 * can be found by polling and answered from the test thread. Each test disposes its frame so the
 * next test finds only its own window.
 */
package createSQL;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the real createSQL window, started by create.main under Xvfb, as a user would.
 */
class CreateTest {

    /**
     * JUnit makes a new folder for each test and removes it afterwards; it is the argument to main
     * and the place the test files are written.
     */
    @TempDir
    Path dir;
    private create frame;

    @BeforeEach
    void start() throws Exception {
        create.main(new String[] {dir.toString()});
        // Frames from earlier tests stay in getFrames after disposal, so only the one still
        // showing is taken; get throws if none shows.
        frame = onEdt(() -> (create) Arrays.stream(Frame.getFrames())
                .filter(f -> f instanceof create && f.isShowing()).findFirst().get());
    }

    @AfterEach
    void close() throws Exception {
        // Disposing hides the window, which keeps the next test's isShowing filter from picking it
        // up.
        onEdt(() -> { frame.dispose(); return null; });
    }

    @Test
    void startShowsTheWindowAndTheDefaultName() throws Exception {
        assertEquals("Build table creation SQL", onEdt(frame::getTitle));
        assertEquals("CreateTables_(no prefix).sql", onEdt(fileNameField()::getText));
    }

    @Test
    void dbNameAndPrefixAreTakenWhenTheirFieldsLoseFocus() throws Exception {
        type(0, "shop");
        type(1, "x_");
        // With "shop" and "x_" the name follows the pattern CreateTables_<db>(prefix <p>).sql.
        assertEquals("CreateTables_shop(prefix x_).sql", onEdt(fileNameField()::getText));
        // An empty prefix switches the name to the "(no prefix)" form.
        type(1, "");
        assertEquals("CreateTables_shop(no prefix).sql", onEdt(fileNameField()::getText));
    }

    @Test
    void chosenFilesShowInTheLabelsAndACancelKeepsThem() throws Exception {
        Path template = Files.writeString(dir.resolve("t.sql"), "");
        Path config = Files.writeString(dir.resolve("c.properties"), "");
        // The chooser is expected to open in the folder that was passed to main.
        assertEquals(dir.toFile(), choose("Template", template.toFile()));
        assertTrue(hasLabel(template.toString()));
        choose("Config", config.toFile());
        assertTrue(hasLabel(config.toString()));
        // The config's folder is shown with a trailing slash.
        assertTrue(hasLabel(dir + "/"));
        // A cancelled chooser must leave the earlier template label in place.
        choose("Template", null);
        assertTrue(hasLabel(template.toString()));
    }

    @Test
    void buildReplacesThePlaceholdersBesideTheConfig() throws Exception {
        // <NOPE> has no key in the config, so it must come through unchanged.
        choose("Template", Files.writeString(dir.resolve("t.sql"),
                "CREATE DATABASE <DBNAME>;\nCREATE TABLE <PREFIX>user (id <ID>, name <NAME>, <NOPE>);\n").toFile());
        Path configDir = Files.createDirectory(dir.resolve("out"));
        // The config sits in a subfolder, so the output must land there and not in the template's
        // folder.
        choose("Config", Files.writeString(configDir.resolve("c.properties"), "ID=INT\nNAME=VARCHAR(40)\n").toFile());
        type(0, "shop");
        type(1, "x_");
        click("Build");
        assertEquals(List.of("CREATE DATABASE shop;", "CREATE TABLE x_user (id INT, name VARCHAR(40), <NOPE>);"),
                Files.readAllLines(configDir.resolve("CreateTables_shop(prefix x_).sql")));
        assertTrue(hasLabel("File CreateTables_shop(prefix x_).sql created"));
    }

    @Test
    void aNameTypedByHandIsTheOneWritten() throws Exception {
        choose("Template", Files.writeString(dir.resolve("t.sql"), "<DBNAME>\n").toFile());
        choose("Config", Files.writeString(dir.resolve("c.properties"), "").toFile());
        type(0, "shop");
        JTextField fileName = fileNameField();
        // setText alone fires no focus event, so the computed name is not rebuilt over the
        // hand-typed one.
        onEdt(() -> { fileName.setText("mine.sql"); return null; });
        click("Build");
        assertEquals(List.of("shop"), Files.readAllLines(dir.resolve("mine.sql")));
        assertTrue(hasLabel("File mine.sql created"));
    }

    @Test
    void buildWithNoConfigWritesNothing() throws Exception {
        Path template = Files.writeString(dir.resolve("t.sql"), "<DBNAME>\n");
        choose("Template", template.toFile());
        click("Build");
        assertTrue(hasLabel("File CreateTables_(no prefix).sql not created"));
        // The folder must hold only the template, and nothing may be written at the file-system
        // root either.
        assertEquals(List.of(template), Files.list(dir).toList());
        assertFalse(Files.exists(Paths.get("/CreateTables_(no prefix).sql")));
    }

    /**
     * Runs the task on the event thread and waits for it. The one-element arrays carry the result
     * and any exception out of the lambda. Exceptions are rethrown unwrapped on the test thread.
     */
    private static <T> T onEdt(Callable<T> task) throws Exception {
        Object[] result = new Object[1];
        Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = task.call();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) throw failure[0];
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    /** What the window holds; called on the event thread. */
    private List<Component> components() {
        // Only direct children of the content pane are seen, so a component inside a nested panel
        // would not be found.
        return List.of(frame.getContentPane().getComponents());
    }

    /** The form's text fields from top to bottom: DB name, prefix, file name. */
    private List<JTextField> textFields() throws Exception {
        // Sorting by y makes the indices 0, 1 and 2 follow the on-screen order, so moving the
        // fields changes which one each index means.
        return onEdt(() -> components().stream().filter(c -> c instanceof JTextField)
                .map(c -> (JTextField) c).sorted(Comparator.comparingInt(Component::getY)).toList());
    }

    private JTextField fileNameField() throws Exception {
        return textFields().get(2);
    }

    private void type(int field, String text) throws Exception {
        JTextField f = textFields().get(field);
        onEdt(() -> {
            f.setText(text);
            // Each focus listener is called directly with a synthetic event, so the field never
            // needs real keyboard focus.
            for (FocusListener l : f.getFocusListeners()) l.focusLost(new FocusEvent(f, FocusEvent.FOCUS_LOST));
            return null;
        });
    }

    private boolean hasLabel(String text) throws Exception {
        // Only a label whose whole text equals the given string counts.
        return onEdt(() -> components().stream().anyMatch(c -> c instanceof JLabel && text.equals(((JLabel) c).getText())));
    }

    /**
     * The click is queued with invokeLater and not run through onEdt, because a modal chooser
     * opened by doClick blocks until it is answered. Waiting on it from the test thread would
     * hang. The latch opens once doClick returns.
     */
    private CountDownLatch clickLater(String text) throws Exception {
        AbstractButton button = onEdt(() -> components().stream()
                .filter(c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
                .map(c -> (AbstractButton) c).findFirst().get());
        CountDownLatch done = new CountDownLatch(1);
        SwingUtilities.invokeLater(() -> { button.doClick(); done.countDown(); });
        return done;
    }

    private void click(String text) throws Exception {
        // A handler still running after ten seconds fails the test.
        assertTrue(clickLater(text).await(10, TimeUnit.SECONDS));
    }

    /** Clicks the button, answers its file chooser with the file (null cancels), returns the folder it opened in. */
    private File choose(String button, File file) throws Exception {
        CountDownLatch done = clickLater(button);
        JFileChooser chooser = null;
        // Polls up to 100 times, 100 ms apart, about ten seconds in all. If no dialog appears,
        // chooser stays null and the next step throws.
        for (int i = 0; i < 100 && chooser == null; i++) {
            Thread.sleep(100);
            chooser = onEdt(() -> Arrays.stream(Window.getWindows())
                    .filter(w -> w instanceof JDialog && w.isShowing())
                    .flatMap(w -> Arrays.stream(((JDialog) w).getContentPane().getComponents()))
                    .filter(c -> c instanceof JFileChooser).map(c -> (JFileChooser) c).findFirst().orElse(null));
        }
        JFileChooser fc = chooser;
        File opened = onEdt(() -> {
            // The folder is read before answering, because approving or cancelling closes the
            // dialog.
            File folder = fc.getCurrentDirectory();
            if (file == null) {
                fc.cancelSelection();
            } else {
                fc.setSelectedFile(file);
                fc.approveSelection();
            }
            return folder;
        });
        // Waits until the button's handler has finished acting on the answer.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return opened;
    }
}
