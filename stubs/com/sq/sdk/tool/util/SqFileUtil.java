// Stand-in for the maker's tool library (com.sq.sdk.tool): reads a whole text file.
package com.sq.sdk.tool.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class SqFileUtil {

    // The file's text (UTF-8), or null when it cannot be read.
    public static String readFile(Context context, String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            SqLogUtil.e("readFile " + path + ": " + e);
            return null;
        }
    }
}
