/*
 * Plays a command file, named by the calls system property, against the app through Hall and
 * prints what changed after each command. The fields received, toasts and dialogs count how much
 * of Hall's and Robolectric's lists was already printed, and url holds the last URL shown. That
 * way report prints only what is new since the previous command. A RuntimeException from a command
 * ends the run after one last report. hall.after() runs however the run ends.
 */
package com.example.hello;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: `mvn -B test -Dtest=RunApp -Dcalls=FILE`. Runs the app under Robolectric, its host,
 * behind the integrity check, then one command a line from FILE:
 * ACTION JSON-ARRAY (a page call to ExcPlug), back, click ID, pause, resume, destroy, wait SECONDS.
 * After each it prints what came back: answers, page events, loaded URLs, toasts, started
 * intents and dialogs; the log lines print as they are written.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    private final Hall hall = new Hall();
    private int received;
    private String url;
    private int toasts;
    private int dialogs;

    @Test
    public void run() throws Exception {
        // Sends Robolectric's log to stdout, so the app's log lines print as they are written,
        // mixed in with the report lines.
        ShadowLog.stream = System.out;
        try {
            hall.start();
            // After start, hall.exitAsked holds the exit the integrity check asked for, and it is
            // printed before the first command.
            System.out.println("= integrity check reported and asked to exit: " + hall.exitAsked.getMessage());
            report();
            for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                // Splits only at the first run of whitespace, so the JSON argument keeps its
                // spaces. A command with no argument gets "".
                String[] command = line.split("\\s+", 2);
                String arg = command.length > 1 ? command[1] : "";
                try {
                    run(command[0], arg);
                } catch (RuntimeException e) {
                    System.out.println("= the app asked to exit: " + Hall.exitIn(e).getMessage());
                    report();
                    return;
                }
                // Idles before reporting, so the report covers work the command posted to run
                // later.
                hall.idle();
                report();
            }
        } finally {
            hall.after();
        }
    }

    private void run(String command, String arg) throws Exception {
        switch (command) {
            case "back":
                hall.back();
                break;
            case "click":
                hall.click(arg);
                break;
            case "pause":
                hall.controller.pause();
                break;
            case "resume":
                hall.controller.resume();
                break;
            case "destroy":
                hall.controller.destroy();
                break;
            case "wait":
                hall.waitSeconds(Double.parseDouble(arg));
                break;
            default:
                // Any other word is a page action. With no argument it is sent an empty JSON
                // array.
                String answer = hall.call(command, arg.isEmpty() ? "[]" : arg);
                System.out.println("= answer: " + answer);
        }
    }

    private void report() {
        // Starts at the count printed last time, so each page message prints once.
        for (; received < hall.received.size(); received++) {
            System.out.println("= page received: " + hall.received.get(received));
        }
        // The URL prints only when it differs from the last one printed, so a page that stays put
        // prints nothing.
        if (hall.pageUrl() != null && !hall.pageUrl().equals(url)) {
            url = hall.pageUrl();
            System.out.println("= web view loads: " + url);
        }
        // Each toast cancels the one before it, so only the latest shows.
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // Compares counts only, so when several toasts appeared since the last report, just the
        // latest text prints.
        if (toasts < shown.size()) {
            toasts = shown.size();
            System.out.println("= toast: " + ShadowToast.getTextOfLatestToast());
        }
        Intent intent;
        // getNextStartedActivity removes each intent it returns, so this loop drains them and none
        // prints twice.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("= started: " + intent + " " + intent.getExtras());
        }
        List<Dialog> shownDialogs = ShadowDialog.getShownDialogs();
        // Each new dialog prints on one line with the texts of its window's views.
        for (; dialogs < shownDialogs.size(); dialogs++) {
            System.out.println("= dialog:" + texts(shownDialogs.get(dialogs).getWindow().getDecorView()));
        }
    }

    /**
     * Collects the text of every TextView under view, in child order and depth first, each in
     * brackets. For example, a title "Hi" and a button "OK" give " [Hi] [OK]". A view that is
     * neither a TextView nor a group gives "".
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return " [" + ((TextView) view).getText() + "]";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
