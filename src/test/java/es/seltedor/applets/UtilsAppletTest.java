/*
 * Covers UtilsApplet through the same page lifecycle. startApplet attaches the stub from
 * AppletUtilidadesTest.pageParameters and runs init() and start(), and newFile writes ASCII text
 * into the temporary folder; the desktop and upload tests reuse both helpers. The tests check the
 * logging of the chosen locale, the small file queries, the file information bean and the JVM
 * version checks.
 */
package es.seltedor.applets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import es.seltedor.applets.operations.AppletsOperations;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * UtilsApplet tal como la usa la página: stub con los parámetros, init(), start() y el método.
 */
public class UtilsAppletTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static UtilsApplet startApplet(String locale)
    {
        final UtilsApplet applet = new UtilsApplet();
        applet.setStub(AppletUtilidadesTest.pageParameters(locale));
        applet.init();
        applet.start();
        return applet;
    }

    /**
     * The text is written as US-ASCII, so the file length equals the character count: "hello
     * world\n" gives 12 bytes.
     */
    static File newFile(TemporaryFolder tmp, String name, String text) throws Exception
    {
        final File file = tmp.newFile(name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.US_ASCII));
        return file;
    }

    @Test
    public void lifecycleUsesThePageLocaleMessages()
    {
        final PrintStream console = System.out;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final UtilsApplet applet;
        // Captures what init() and start() print. The finally restores the console even if startup
        // fails.
        System.setOut(new PrintStream(out, true));
        try
        {
            applet = startApplet("en_GB");
        }
        finally
        {
            System.setOut(console);
        }
        assertTrue(applet.isAppletAlive());
        final Object english = AppletsOperations.getBundle("es.seltedor.applets.UtilsAppletMessages",
            new HashSet<String>(Arrays.asList("es", "gl", "en")), new Locale("en", "GB"));
        final String log = out.toString();
        // For en_GB the log must show the bundle that getBundle returns for the name
        // UtilsAppletMessages, the languages es, gl and en, and the locale en_GB.
        assertTrue(log, log.contains("locale=en_GB, i18n=" + english + "}"));
        applet.stop();
        applet.destroy();
        // After stop() and destroy() the applet no longer reports itself alive.
        assertFalse(applet.isAppletAlive());
    }

    @Test
    public void fileJobs() throws Exception
    {
        final File file = newFile(tmp, "a.txt", "hello world\n");
        final UtilsApplet applet = startApplet("es_ES");
        // obtenerHashFicheros gives the hash as a 40-character lowercase hex string, while the
        // result beans carry a Base64 text.
        assertEquals("22596363b3de40b06f981fb85d82312e8c0ed511", applet.obtenerHashFicheros(file.getPath()));
        assertEquals(File.separator, applet.jsGetFileSeparator());
        assertTrue(applet.jsExisteFichero(file.getPath()));
        assertFalse(applet.jsExisteFichero(new File(tmp.getRoot(), "missing.txt").getPath()));
        // A blank path counts as not existing.
        assertFalse(applet.jsExisteFichero("  "));
        assertEquals(System.getProperty("java.io.tmpdir"), applet.jsGetDirectorioTemporal());
    }

    @Test
    public void jsObtenerInfoFicheroDescribesTheFile() throws Exception
    {
        final StringBuilder text = new StringBuilder();
        // 1536 'a' characters make a file of exactly 1.5 × 1024 bytes, so the size text is
        // expected as "1,5 Kb", with a decimal comma and the Kb unit.
        for (int i = 0; i < 1536; i++)
        {
            text.append('a');
        }
        final File file = newFile(tmp, "datos.txt", text.toString());
        // A fixed millisecond timestamp. The expected date text is built by formatting the same
        // value with dd/MM/yyyy HH:mm:ss in the JVM's default zone, so the check does not depend
        // on where it runs.
        final long modified = 1700000000000L;
        assertTrue(file.setLastModified(modified));
        final UtilsApplet applet = startApplet("es_ES");

        final FileInfoAppletResultBean info = applet.jsObtenerInfoFichero(file.getPath(), true);
        assertTrue(info.isOk());
        assertEquals("datos.txt", info.getFileName());
        assertEquals(file.getAbsolutePath(), info.getFullName());
        // The folder name is the parent folder's path, while the full name is the absolute path of
        // the file.
        assertEquals(tmp.getRoot().getPath(), info.getFolderName());
        assertEquals(1536L, info.getBytes());
        assertEquals("1,5 Kb", info.getSize());
        assertEquals(modified, info.getLastModified());
        assertEquals(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(modified)), info.getDate());
        assertEquals("5k771c6etNR025a+GuykbtRVSDk=", info.getHash());
        // With false as the second argument no hash is calculated, and getHash gives null.
        assertNull(applet.jsObtenerInfoFichero(file.getPath(), false).getHash());

        // A missing file yields the empty bean: not ok, with no name and no error code, so the
        // page can tell it apart from an error result.
        final FileInfoAppletResultBean missing = applet.jsObtenerInfoFichero(new File(tmp.getRoot(), "missing.txt").getPath(), true);
        assertFalse(missing.isOk());
        assertNull(missing.getFileName());
        assertNull(missing.getErrorCode());
    }

    @Test
    public void jvmChecksOnThisJvm()
    {
        final UtilsApplet applet = startApplet("es_ES");
        final String specification = System.getProperty("java.specification.version");
        // On this JVM the short and long versions both equal java.specification.version, so "17"
        // gives "17", and getVersionBase is that same text parsed as an integer.
        assertEquals(specification, applet.getVersionCorta());
        assertEquals(specification, applet.getVersion());
        assertEquals(Integer.parseInt(specification), applet.getVersionBase());
        assertEquals(0, applet.getVersionRama());
        assertEquals("0", applet.getMinorReleaseCode());
        assertEquals(System.getProperty("java.vm.name"), applet.getJvmName());
        assertTrue(applet.isMinVersion_1_6());
        assertFalse(applet.isJava_1_6());
        // isValidVendor is expected to be true exactly when the VM name starts with JAVA
        // HOTSPOT(TM), ignoring case.
        assertEquals(applet.getJvmName().toUpperCase().startsWith("JAVA HOTSPOT(TM)"), applet.isValidVendor());
    }
}
