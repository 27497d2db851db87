/*
 * Reads JSON text from a system classpath resource or from any input stream into one JSONObject.
 * fromResource opens the resource and hands its stream to fromInputStream, which reads it line by
 * line and joins the lines with no separator before parsing.
 */
package org.selranix.converter.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

public final class JSONObjectParser
{
    public static JSONObject fromResource(String path) throws IOException
    {
        URL resource = ClassLoader.getSystemResource(path);
        InputStream io = resource.openStream();
        return fromInputStream(io);
    }
    public static JSONObject fromInputStream(InputStream io) throws IOException
    {
        StringBuilder data = new StringBuilder("");
        try(Scanner scanner = new Scanner(io)) {
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                data.append(line);
            }
            io.close();
            scanner.close();
            return new JSONObject(data.toString());
        }
    }
}
