/*
 * Test helper that reads and writes UTF-8 text files in the Robolectric application's files
 * directory, the same place the app writes to through getFilesDir, and builds lines in the
 * alarm.txt format.
 */
package fenlalia.medikamente.app;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Liest und schreibt die Dateien der App in getFilesDir(), so wie die App sie anlegt. */
final class Dateien {

    private Dateien() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static File datei(String name) {
        return new File(context().getFilesDir(), name);
    }

    static void schreibe(String name, String inhalt) throws IOException {
        // Replaces the whole file; there is no append.
        Files.write(datei(name).toPath(), inhalt.getBytes(StandardCharsets.UTF_8));
    }

    static String lies(String name) throws IOException {
        return new String(Files.readAllBytes(datei(name).toPath()), StandardCharsets.UTF_8);
    }

    /** Eine Zeile von alarm.txt: name Uhrzeit N+++TT+++MM+++JJJJ+++HH+++mm+++erledigt+++zahl+++groesse. */
    static String zeile(String grund, String tag, String monat, String jahr, String stunde, String minute,
                        String erledigt, String intervallzahl, String intervallgroesse) {
        // Joins the nine fields with "+++" and adds no line ending, so callers append "\r\n"
        // themselves; for example ("A","TT","MM","JJJJ","08","00","x","0","0") gives
        // A+++TT+++MM+++JJJJ+++08+++00+++x+++0+++0.
        return String.join("+++", grund, tag, monat, jahr, stunde, minute, erledigt, intervallzahl, intervallgroesse);
    }
}
