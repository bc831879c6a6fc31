package com.obdetro.reswizard.core;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import io.sigpipe.jbsdiff.Patch;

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
            byte[] base = Files.readAllBytes(Paths.get(basePath));
            byte[] patch = Files.readAllBytes(Paths.get(patchPath));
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
}
