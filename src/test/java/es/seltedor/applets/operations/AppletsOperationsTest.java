/*
 * Checks the static helpers of AppletsOperations: locale parsing with a Spanish fallback, integer
 * parsing with a default, choosing a message bundle by language, and the level filter and error
 * format of the simple print-stream logger.
 */
package es.seltedor.applets.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.junit.Test;

public class AppletsOperationsTest
{
    private static final Locale FALLBACK = new Locale("es");

    @Test
    public void toLocaleFormatsAndDefaults()
    {
        assertEquals(new Locale("gl", "ES"), AppletsOperations.toLocale("gl_ES", FALLBACK));
        assertEquals(new Locale("es", "ES", "EUR"), AppletsOperations.toLocale("es_ES_EUR", FALLBACK));
        // DEFAULT maps to the JVM's default locale, not to the fallback.
        assertEquals(Locale.getDefault(), AppletsOperations.toLocale("DEFAULT", FALLBACK));
        assertEquals(FALLBACK, AppletsOperations.toLocale(null, FALLBACK));
        // A code with a single part, such as en, gives the fallback rather than a language-only
        // locale.
        assertEquals(FALLBACK, AppletsOperations.toLocale("en", FALLBACK));
    }

    @Test
    public void toIntegerFallsBackToTheDefault()
    {
        assertEquals(Integer.valueOf(2), AppletsOperations.toInteger("2", 0));
        // Text that is not a number gives the default instead of an exception.
        assertEquals(Integer.valueOf(0), AppletsOperations.toInteger("warn", 0));
        assertEquals(Integer.valueOf(0), AppletsOperations.toInteger(null, 0));
    }

    @Test
    public void getBundleChoosesTheLanguageFile()
    {
        final String name = "es.seltedor.applets.UtilsAppletMessages";
        final Set<String> languages = new HashSet<String>(Arrays.asList("es", "gl", "en"));
        assertEquals("Feito", AppletsOperations.getBundle(name, languages, new Locale("gl", "ES")).getString("hecho"));
        assertEquals("Done", AppletsOperations.getBundle(name, languages, new Locale("en", "GB")).getString("hecho"));
        // fr is not in the language set, so the Spanish messages are used.
        assertEquals("Hecho", AppletsOperations.getBundle(name, languages, new Locale("fr", "FR")).getString("hecho"));
        // Sin fichero de mensajes: null, para que el applet use DummyResourceBundle
        assertNull(AppletsOperations.getBundle("es.seltedor.applets.SinMensajes", languages, new Locale("gl", "ES")));
    }

    @Test
    public void loggerFiltersByLevel()
    {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // With the threshold at WARN, WARN and ERROR pass while INFO and debug output are filtered
        // out.
        final AppletsOperations.SimpleLogger log = new AppletsOperations.SimplePrintStreamLog(AppletsOperations.LOGLEVEL_WARN, new PrintStream(out, true));
        assertFalse(log.isEnabledFor(AppletsOperations.LOGLEVEL_INFO));
        assertTrue(log.isEnabledFor(AppletsOperations.LOGLEVEL_WARN));
        assertTrue(log.isEnabledFor(AppletsOperations.LOGLEVEL_ERROR));
        assertFalse(log.isDebugEnabled());
        log.error("fallo", new IllegalStateException("causa"));
        // The error line carries the message, followed by the throwable's class and, on the next
        // line, its message.
        assertTrue(out.toString().contains("[ERROR] fallo     - Throwable: (java.lang.IllegalStateException) [Throwable:\n| Message=causa"));
    }
}
