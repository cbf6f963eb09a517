package example;

import java.io.File;
import java.net.URL;

import com.velrerix.metrics.collection.method.MethodMetricsCollected;
import com.velrerix.tcserver.ltw.TomcatAspectJWeavingClassLoader;

/**
 * An application whose calls are traced when it runs with the AspectJ weaver as its agent. Given an
 * application name, it first does the host's part: it starts itself again inside a
 * TomcatAspectJWeavingClassLoader with that name.
 */
@MethodMetricsCollected
public class Shop {

    public int checkout() {
        return total("apple", 3);
    }

    public int total(String item, int count) {
        return count * 14;
    }

    public void clear() {
    }

    public void refund(int amount) {
        throw new IllegalArgumentException("cannot refund " + amount);
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            String[] classPath = System.getProperty("java.class.path").split(File.pathSeparator);
            URL[] urls = new URL[classPath.length];
            for (int i = 0; i < urls.length; i++) {
                urls[i] = new File(classPath[i]).toURI().toURL();
            }
            ClassLoader loader = new TomcatAspectJWeavingClassLoader(urls, Shop.class.getClassLoader(), args[0]);
            loader.loadClass(Shop.class.getName()).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
            return;
        }
        Shop shop = new Shop();
        System.out.println("checkout: " + shop.checkout());
        shop.clear();
        try {
            shop.refund(5);
        } catch (IllegalArgumentException e) {
            System.out.println("caught: " + e.getMessage());
        }
    }
}
