/*
 * Example that plays the web page's part for one of the applets, since no
 * browser runs applets any more: it creates the applet, answers the page
 * parameters UserAgent, LogLevel and Locale from -D system properties, calls
 * init() and start(), then the public method named on the command line with
 * the remaining arguments converted as the page's JavaScript would have them
 * converted, prints what it returns, and calls stop() and destroy().
 *
 * java -cp target/classes -DLocale=es_ES -DLogLevel=1 \
 *      example/AppletPage.java es.seltedor.applets.UtilsApplet jsObtenerInfoFichero /tmp/a.txt true
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;

@SuppressWarnings("removal")
public class AppletPage
{
    public static void main(String[] args) throws Exception
    {
        if (args.length < 2)
        {
            System.err.println("Uso: AppletPage <clase del applet> <metodo> [argumentos...]   (null para null)");
            System.exit(2);
        }
        final Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        applet.setStub(new AppletStub()
        {
            public boolean isActive()
            {
                return true;
            }
            public URL getDocumentBase()
            {
                return null;
            }
            public URL getCodeBase()
            {
                return null;
            }
            public String getParameter(String name)
            {
                return System.getProperty(name);
            }
            public AppletContext getAppletContext()
            {
                return null;
            }
            public void appletResize(int width, int height)
            {
            }
        });
        applet.init();
        applet.start();
        int status = 0;
        try
        {
            final int count = args.length - 2;
            Method method = null;
            for (Method m : applet.getClass().getMethods())
            {
                if (m.getName().equals(args[1]) && m.getParameterCount() == count)
                {
                    method = m;
                }
            }
            if (method == null)
            {
                throw new NoSuchMethodException(args[1] + " con " + count + " argumentos");
            }
            final Object[] values = new Object[count];
            final Class<?>[] types = method.getParameterTypes();
            for (int i = 0; i < count; i++)
            {
                final String arg = args[i + 2];
                if (arg.equals("null"))
                {
                    values[i] = null;
                }
                else if (types[i] == Integer.class || types[i] == int.class)
                {
                    values[i] = Integer.valueOf(arg);
                }
                else if (types[i] == Boolean.class || types[i] == boolean.class)
                {
                    values[i] = Boolean.valueOf(arg);
                }
                else
                {
                    values[i] = arg;
                }
            }
            System.out.println(method.invoke(applet, values));
        }
        catch (InvocationTargetException e)
        {
            e.getCause().printStackTrace();
            status = 1;
        }
        finally
        {
            applet.stop();
            applet.destroy();
        }
        System.exit(status);
    }
}
