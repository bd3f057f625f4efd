package app.config;

import app.ui.LineFile;

import java.io.File;

import lb.myapp.ldosbox.Ldosbox;

public class MixerLineFilter extends LineFile {
    public final int volume;

    public MixerLineFilter(Ldosbox ldosbox, File file, String str, int volume) {
        super(file, str);
        this.volume = volume;
    }

    @Override
    public boolean matchesLine(String str) {
        // Whitespace runs collapse and case is dropped first, so "Mixer   MASTER 80:60" matches
        // too.
        if (str.trim().replaceAll("(\\s+)", " ").toLowerCase().matches("mixer master \\d+:\\d+.*")) {
            return true;
        }
        return false;
    }

    @Override
    public String rewriteLine(String str) {
        // Both channels get the same volume, for example a volume of 75 gives "mixer master 75:75
        // /noshow".
        StringBuilder sb = new StringBuilder();
        sb.append("mixer master ");
        sb.append(this.volume);
        sb.append(":");
        sb.append(this.volume);
        sb.append(" /noshow");
        return sb.toString();
    }
}
