/*
 * Launches the activity through Page, prints the first loaded URL and whether the loading screen
 * shows, then replays each line of the calls file through Page.call. For each line it prints every
 * URL sent back, followed by the label text.
 */
package com.talneto.mlbbgl;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start, not a test (it asserts nothing): launches the app as Android does, then plays the game page's part from
 * the calls file -Dcalls=FILE, one "method {json}" a line, printing what the app sends back to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGame {

    @Test
    public void play() throws Exception {
        Page page = Page.launch();
        TextView label = page.activity.findViewById(R.id.progress_label);
        System.out.println("loaded: " + page.loadedUrl());
        System.out.println("background shown: " + (page.activity.findViewById(R.id.bgImageView).getVisibility() == View.VISIBLE)
                + ", label shown: " + (label.getVisibility() == View.VISIBLE));
        // The calls system property must be set, because Paths.get throws on a null path.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.isBlank()) {
                continue;
            }
            // A limit of 2 keeps spaces inside the JSON intact. A line holding only a method name
            // passes "" as its JSON.
            String[] call = line.trim().split("\\s+", 2);
            System.out.println("> " + line.trim());
            // Waits up to 1 s of real time so answers posted from the app's other threads still
            // get printed.
            for (String url : page.call(call[0], call.length > 1 ? call[1] : "", 1000)) {
                System.out.println("  " + url);
            }
            System.out.println("  label: " + label.getText());
        }
    }
}
