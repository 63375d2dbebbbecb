/*
 * A charset provider for tests. It resolves a name by reducing it to upper-case letters and digits
 * and comparing it with every charset the JVM already has.
 */
package com.example.ottweb.utils;

import java.nio.charset.Charset;
import java.nio.charset.spi.CharsetProvider;
import java.util.Collections;
import java.util.Iterator;

/**
 * Gives the JVM Android's charset lookup: ICU matches names ignoring case and all but letters and
 * digits, so the "UTF_8" that Xml.Encoding.UTF_8.toString() names is UTF-8 on a device.
 */
public class AndroidCharsetNames extends CharsetProvider {

    private static String key(String name) {
        // For example, both "utf_8" and "UTF-8" become UTF8.
        return name.replaceAll("[^A-Za-z0-9]", "").toUpperCase();
    }

    @Override
    public Iterator<Charset> charsets() {
        // Lists no charsets of its own, so it takes part only in lookups by name.
        return Collections.emptyIterator();
    }

    @Override
    public Charset charsetForName(String name) {
        // Returns the first match in availableCharsets order, or null when the name matches
        // nothing.
        for (Charset charset : Charset.availableCharsets().values()) {
            if (key(charset.name()).equals(key(name))) {
                return charset;
            }
        }
        return null;
    }
}
