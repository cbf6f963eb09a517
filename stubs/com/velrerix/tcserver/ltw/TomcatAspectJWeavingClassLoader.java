package com.velrerix.tcserver.ltw;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Stand-in for the Tomcat host's web-application class loader, which can't be had here. Like a
 * web-application loader it looks in its own URLs first, except for its own package, and it knows
 * the name of its application. The weaving is done by the AspectJ agent.
 */
public class TomcatAspectJWeavingClassLoader extends URLClassLoader {

    private final String applicationName;

    public TomcatAspectJWeavingClassLoader(URL[] urls, ClassLoader parent, String applicationName) {
        super(urls, parent);
        this.applicationName = applicationName;
    }

    public String getApplicationName() {
        return this.applicationName;
    }

    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null && !name.startsWith("com.velrerix.tcserver.")) {
                try {
                    loaded = findClass(name);
                } catch (ClassNotFoundException notOwn) {
                    // left to the parent
                }
            }
            return loaded != null ? loaded : super.loadClass(name, resolve);
        }
    }
}
