/*
 * Drives AppletUtilidades the way a page would: pageParameters builds an AppletStub proxy whose
 * getParameter reads a fixed map, startApplet attaches it and runs init() then start(), and each
 * test then calls applet methods. UtilsAppletTest also uses pageParameters, so both applets get
 * the same UserAgent and LogLevel values and differ only in Locale.
 */
package es.seltedor.applets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import es.seltedor.applets.operations.AppletsOperations;

import java.applet.AppletStub;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * AppletUtilidades tal como la usa la página: stub con los parámetros, init(), start() y el método.
 */
public class AppletUtilidadesTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // Parámetros de la página: UserAgent, LogLevel y el Locale indicado
    static AppletStub pageParameters(String locale)
    {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("UserAgent", "Mozilla/5.0 (X11; Linux x86_64)");
        params.put("LogLevel", "1");
        params.put("Locale", locale);
        // The proxy answers getParameter from the map, so a name that is not in the map gives
        // null, and the lambda returns null for every other AppletStub method.
        return (AppletStub) Proxy.newProxyInstance(AppletStub.class.getClassLoader(), new Class<?>[] { AppletStub.class },
            (proxy, method, args) -> method.getName().equals("getParameter") ? params.get(args[0]) : null);
    }

    private AppletUtilidades startApplet(String locale)
    {
        final AppletUtilidades applet = new AppletUtilidades();
        applet.setStub(pageParameters(locale));
        applet.init();
        applet.start();
        return applet;
    }

    @Test
    public void lifecycleUsesThePageLocaleMessages()
    {
        final PrintStream console = System.out;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final AppletUtilidades applet;
        // System.out is swapped only around startApplet so that the log written during init() and
        // start() is captured, and the finally puts the console back even when init() throws.
        System.setOut(new PrintStream(out, true));
        try
        {
            applet = startApplet("gl_ES");
        }
        finally
        {
            System.setOut(console);
        }
        assertTrue(applet.isAppletAlive());
        final Object galician = AppletsOperations.getBundle("es.seltedor.applets.UtilsAppletMessages",
            new HashSet<String>(Arrays.asList("es", "gl", "en")), new Locale("gl", "ES"));
        final String log = out.toString();
        // The expected text embeds the Galician bundle's own toString, so the check passes only if
        // the applet logs an equal rendering of the bundle it picked for gl_ES.
        assertTrue(log, log.contains("locale=gl_ES, i18n=" + galician + "}"));
        applet.stop();
        applet.destroy();
        assertFalse(applet.isAppletAlive());
    }

    @Test
    public void obtenerHashFicherosGivesSha1InHex() throws Exception
    {
        final File file = UtilsAppletTest.newFile(tmp, "a.txt", "hello world\n");
        final AppletUtilidades applet = startApplet("es_ES");
        assertEquals("22596363b3de40b06f981fb85d82312e8c0ed511", applet.obtenerHashFicheros(file.getPath()));
        // A path with no file gives an empty string rather than null or an exception.
        assertEquals("", applet.obtenerHashFicheros(new File(tmp.getRoot(), "missing.txt").getPath()));
    }
}
