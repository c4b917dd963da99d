/*
 * Exercises the two jobs that need a display. The selection test submits jsSeleccionarFichero to
 * the single-thread page executor. That leaves the test thread free to poll for the chooser
 * dialog, check its filter and approve or cancel it through the Swing event thread, and then
 * collect the result from the Future. The viewing test sets up a desktop entry that records the
 * path it is given and checks that jsVerFichero hands the file to it.
 */
package es.seltedor.applets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Desktop jobs on the display: the file-selection dialog and opening a file.
 */
public class UtilsAppletDesktopTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Plays the page's thread. It is shut down after each test with shutdownNow, which interrupts
     * a call that is still waiting on a dialog.
     */
    private final ExecutorService page = Executors.newSingleThreadExecutor();

    @After
    public void stopPage()
    {
        page.shutdownNow();
    }

    // Waits for the open chooser dialog and returns it
    private static Dialog openDialog() throws Exception
    {
        // Polls up to 200 times at 50 ms, about 10 seconds, because the dialog appears only after
        // the submitted call has started on the other thread.
        for (int i = 0; i < 200; i++)
        {
            for (Window window : Window.getWindows())
            {
                if (window instanceof Dialog && window.isShowing() && chooserIn(window) != null)
                {
                    return (Dialog) window;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no file chooser shown");
    }

    private static JFileChooser chooserIn(Container container)
    {
        for (Component c : container.getComponents())
        {
            // Depth-first search of the component tree. The first JFileChooser found wins, and a
            // branch without one yields null so the loop keeps looking.
            final JFileChooser found = (c instanceof JFileChooser) ? (JFileChooser) c
                : (c instanceof Container) ? chooserIn((Container) c) : null;
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    @Test
    public void jsSeleccionarFicheroReturnsTheChosenFile() throws Exception
    {
        final File chosen = UtilsAppletTest.newFile(tmp, "a.txt", "hello world\n");
        final File other = UtilsAppletTest.newFile(tmp, "b.doc", "x");
        final UtilsApplet applet = UtilsAppletTest.startApplet("en_GB");
        // Only the extension list ".txt,.pdf" and the final true are set. The same Callable is
        // reused for the approve round and the cancel round.
        final Callable<FileInfoAppletResultBean> select = () -> applet.jsSeleccionarFichero(null, null, ".txt,.pdf", null, null, true);

        final Future<FileInfoAppletResultBean> approved = page.submit(select);
        final Dialog dialog = openDialog();
        assertEquals("Select file", dialog.getTitle());
        final JFileChooser chooser = chooserIn(dialog);
        final FileFilter filter = chooser.getFileFilter();
        assertEquals("Allowed extensions", filter.getDescription());
        assertTrue(filter.accept(chosen));
        assertFalse(filter.accept(other));
        // Folders also pass the filter, so the user can still move between directories.
        assertTrue(filter.accept(tmp.getRoot()));
        // The chooser is a Swing component, so it is changed on the event dispatch thread.
        // approveSelection closes the dialog and lets the waiting call return its result.
        SwingUtilities.invokeAndWait(() ->
        {
            chooser.setSelectedFile(chosen);
            chooser.approveSelection();
        });
        final FileInfoAppletResultBean result = approved.get(20, TimeUnit.SECONDS);
        assertTrue(result.isOk());
        assertEquals(chosen.getAbsolutePath(), result.getFullName());
        assertEquals("IlljY7PeQLBvmB+4XYIxLowO1RE=", result.getHash());

        final Future<FileInfoAppletResultBean> cancelled = page.submit(select);
        final JFileChooser again = chooserIn(openDialog());
        SwingUtilities.invokeAndWait(again::cancelSelection);
        // Cancelling yields the empty bean, which is not ok and has no name, rather than null or
        // an error.
        final FileInfoAppletResultBean empty = cancelled.get(20, TimeUnit.SECONDS);
        assertFalse(empty.isOk());
        assertNull(empty.getFullName());
    }

    @Test
    public void jsVerFicheroHandsTheFileToTheDesktopApplication() throws Exception
    {
        // Default application for text/plain in the test XDG folders (see the surefire configuration)
        final File data = new File(System.getenv("XDG_DATA_HOME"));
        final File recorded = new File(data, "recorded");
        final File script = new File(data, "record.sh");
        new File(data, "applications").mkdirs();
        new File(System.getenv("XDG_CONFIG_HOME")).mkdirs();
        // The script writes its first argument to the recorded file, and the desktop entry passes
        // the file as %f. The recorded text is therefore the path the desktop application was
        // asked to open.
        Files.write(script.toPath(), Arrays.asList("#!/bin/sh", "echo \"$1\" > '" + recorded + "'"), StandardCharsets.UTF_8);
        assertTrue(script.setExecutable(true));
        Files.write(new File(data, "applications/recorder.desktop").toPath(), Arrays.asList("[Desktop Entry]", "Type=Application",
            "Name=Recorder", "Exec=" + script + " %f", "MimeType=text/plain;"), StandardCharsets.UTF_8);
        // mimeapps.list makes that entry the default for text/plain, the type the .txt file is
        // expected to be given.
        Files.write(new File(System.getenv("XDG_CONFIG_HOME"), "mimeapps.list").toPath(),
            Arrays.asList("[Default Applications]", "text/plain=recorder.desktop"), StandardCharsets.UTF_8);
        // Deleting the record first keeps a file left by an earlier run from satisfying the check.
        recorded.delete();

        final File file = UtilsAppletTest.newFile(tmp, "ver.txt", "hello world\n");
        final UtilsApplet applet = UtilsAppletTest.startApplet("es_ES");
        // A blank path is refused with false.
        assertFalse(applet.jsVerFichero(" "));
        assertTrue(applet.jsVerFichero(file.getPath()));
        // The application starts asynchronously, so the loop waits up to about 10 seconds for the
        // record to become non-empty.
        for (int i = 0; i < 200 && recorded.length() == 0; i++)
        {
            Thread.sleep(50);
        }
        assertTrue("no desktop application started", recorded.exists());
        // trim removes the newline that echo adds.
        assertEquals(file.getPath(), new String(Files.readAllBytes(recorded.toPath()), StandardCharsets.UTF_8).trim());
    }
}
