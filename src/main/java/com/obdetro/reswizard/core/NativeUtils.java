package com.obdetro.reswizard.core;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import io.sigpipe.jbsdiff.Patch;
import okio.BufferedSource;
import okio.Okio;

/**
 * bsdiff patching (the patch format of the bsdiff tool, as jbsdiff reads it).
 */
public class NativeUtils {

    /**
     * Applies the patch at patchPath to the file at basePath and writes the result to outPath.
     * Returns "" on success, else the error (never empty then). A partial output may be left.
     */
    static String patchPackage(String basePath, String outPath, String patchPath) {
        try {
            byte[] base = readFile(basePath);
            byte[] patch = readFile(patchPath);
            try (OutputStream out = new BufferedOutputStream(new FileOutputStream(outPath))) {
                Patch.patch(base, patch, out);
            }
            return "";
        } catch (Exception e) {
            // IOException, CompressorException, InvalidHeaderException, or a runtime exception
            // from a corrupt patch; toString keeps the class name, so the text is never empty.
            return e.toString();
        }
    }

    private static byte[] readFile(String path) throws IOException {
        try (BufferedSource source = Okio.buffer(Okio.source(new File(path)))) {
            return source.readByteArray();
        }
    }
}
