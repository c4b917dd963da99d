package es.seltedor.applets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * jsSubirFichero contra un servidor HTTP en 127.0.0.1.
 */
public class UtilsAppletUploadTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private String base;
    /**
     * The handler runs on a server thread while the test thread reads these two fields, so they
     * are volatile.
     */
    private volatile String receivedQuery;
    private volatile byte[] receivedBody;

    @Before
    public void startServer() throws Exception
    {
        // Port 0 lets the system pick a free port, which is read back from the bound address to
        // build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", exchange ->
        {
            receivedQuery = exchange.getRequestURI().getRawQuery();
            final ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody())
            {
                final byte[] buffer = new byte[4096];
                // Reads in 4096-byte chunks until read returns -1, so the whole body is kept
                // whatever its size.
                for (int n = in.read(buffer); n >= 0; n = in.read(buffer))
                {
                    body.write(buffer, 0, n);
                }
            }
            receivedBody = body.toByteArray();
            final byte[] answer = "{\"stored\":true}".getBytes(StandardCharsets.US_ASCII);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(answer);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer()
    {
        // stop(0) closes the server without waiting for exchanges still in progress.
        server.stop(0);
    }

    @Test
    public void jsSubirFicheroPostsTheFileAndReturnsTheResponse() throws Exception
    {
        final File file = UtilsAppletTest.newFile(tmp, "a.txt", "hello world\n");
        final UtilsApplet applet = UtilsAppletTest.startApplet("es_ES");

        final FileUploadAppletResultBean result = applet.jsSubirFichero(base + "/upload?op=subir", file.getPath(), "corr-1", "firma", true);
        assertArrayEquals(Files.readAllBytes(file.toPath()), receivedBody);
        // The applet keeps the query it was given and appends the file name, correlation id and
        // signature parameters in that order.
        assertEquals("op=subir&appletUploadFileName=a.txt&appletUploadCorrelationId=corr-1&appletUploadFileSignature=firma", receivedQuery);
        assertTrue(result.isOk());
        assertEquals("a.txt", result.getFileName());
        assertEquals(12L, result.getBytes());
        assertEquals("IlljY7PeQLBvmB+4XYIxLowO1RE=", result.getHash());
        // The response is the server's text followed by a newline.
        assertEquals("{\"stored\":true}\n", result.getResponse());

        final File spaced = UtilsAppletTest.newFile(tmp, "informe final & anexo.txt", "x");
        assertTrue(applet.jsSubirFichero(base + "/upload?op=subir", spaced.getPath(), null, null, false).isOk());
        // With a null correlation id and signature those parameters are left out. The name is
        // form-encoded, so spaces become + and & becomes %26, and the raw query is kept so this
        // encoding shows.
        assertEquals("op=subir&appletUploadFileName=informe+final+%26+anexo.txt", receivedQuery);
    }

    @Test
    public void jsSubirFicheroErrors() throws Exception
    {
        final File file = UtilsAppletTest.newFile(tmp, "a.txt", "hello world\n");
        final UtilsApplet applet = UtilsAppletTest.startApplet("gl_ES");

        final FileUploadAppletResultBean notFound = applet.jsSubirFichero(base + "/nada?op=subir", file.getPath(), null, null, false);
        assertFalse(notFound.isOk());
        // A 404 is reported as error.enviando_ficheros with the gl_ES message, which names the
        // path in brackets, and the detail carries the status.
        assertEquals("error.enviando_ficheros", notFound.getErrorCode());
        assertEquals("Non se puido enviar o ficheiro ao servidor [" + file.getPath() + "]", notFound.getErrorMessage());
        assertTrue(notFound.getErrorDetail(), notFound.getErrorDetail().contains("404"));

        final FileUploadAppletResultBean missing = applet.jsSubirFichero(base + "/upload?op=subir", new File(tmp.getRoot(), "missing.txt").getPath(), null, null, false);
        assertFalse(missing.isOk());
        // A missing file is not an error: the result has no error code and no response.
        assertNull(missing.getErrorCode());
        assertNull(missing.getResponse());
    }
}
