/*
 * LineFile filter that recognizes a "mixer master" volume line and builds its replacement with the
 * configured volume on both channels.
 */
package app.config;

import app.ui.LineFile;

import java.io.File;

import lb.myapp.ldosbox.Ldosbox;

public class MixerLineFilter extends LineFile {
    public final int volume;

    public MixerLineFilter(Ldosbox ldosbox, File file, String separator, int volume) {
        super(file, separator);
        this.volume = volume;
    }

    @Override
    public boolean matchesLine(String line) {
        // Whitespace runs are collapsed and case is dropped before matching, so "  MIXER   Master
        // 80:80" becomes "mixer master 80:80" and matches.
        if (line.trim().replaceAll("(\\s+)", " ").toLowerCase().matches("mixer master \\d+:\\d+.*")) {
            return true;
        }
        return false;
    }

    @Override
    public String rewriteLine(String line) {
        // The input line is ignored. A volume of 50 yields "mixer master 50:50 /noshow".
        return "mixer master " + this.volume + ":" + this.volume + " /noshow";
    }
}
