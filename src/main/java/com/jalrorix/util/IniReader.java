/*
 * Parses ini text into section name, then key, then the list of values in file order, for lookup
 * through get. Both constructors parse at once and log a read failure instead of throwing it,
 * keeping whatever was read before the failure. The stream constructor leaves the stream it is
 * given open.
 */
package com.jalrorix.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads an ini file: [SECTION] lines and key=value lines; a key may repeat, so each holds a list.
 */
public class IniReader {
    private final Map<String, Map<String, List<String>>> sections = new LinkedHashMap<>();

    public IniReader(String path) {
        try (InputStream in = new FileInputStream(path)) {
            read(in);
        } catch (IOException e) {
            Logger.e(e, "read ini " + path);
        }
    }

    public IniReader(InputStream in) {
        try {
            read(in);
        } catch (IOException e) {
            Logger.e(e, "read ini");
        }
    }

    private void read(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
        Map<String, List<String>> section = null;
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            // A line like [Main] opens section Main; a repeated header replaces the earlier
            // section's map and its values.
            if (line.startsWith("[") && line.endsWith("]")) {
                section = new LinkedHashMap<>();
                sections.put(line.substring(1, line.length() - 1).trim(), section);
            } else if (section != null && line.contains("=") && !line.startsWith(";") && !line.startsWith("#")) {
                // Only the first = splits the line, so url=a=b gives key url and value a=b.
                int split = line.indexOf('=');
                String key = line.substring(0, split).trim();
                List<String> values = section.get(key);
                if (values == null) {
                    values = new ArrayList<>();
                    section.put(key, values);
                }
                values.add(line.substring(split + 1).trim());
            }
        }
    }

    /**
     * Returns null for an unknown section, as the two-argument get also does for an unknown
     * section or key.
     */
    public Map<String, List<String>> get(String section) {
        return sections.get(section);
    }

    public List<String> get(String section, String key) {
        Map<String, List<String>> values = sections.get(section);
        return values == null ? null : values.get(key);
    }
}
