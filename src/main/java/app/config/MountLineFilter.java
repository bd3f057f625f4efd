/*
 * LineFile filter that recognizes lines mounting, imaging or booting one drive letter, taken from
 * a Ldosbox.DriveConfig. Each line is trimmed, its whitespace runs are collapsed and it is
 * lowercased before it is tested against a fixed set of prefixes.
 */
package app.config;

import app.ui.LineFile;

import java.io.File;

import lb.myapp.ldosbox.Ldosbox;

public class MountLineFilter extends LineFile {
    public final Ldosbox.DriveConfig drive;

    public MountLineFilter(Ldosbox ldosbox, File file, String separator, Ldosbox.DriveConfig driveConfig) {
        super(file, separator);
        this.drive = driveConfig;
    }

    @Override
    public boolean matchesLine(String line) {
        String driveNumber;
        String normalized = line.trim().replaceAll("(\\s+)", " ").toLowerCase();
        // Only an uppercase "C" or "D" gets a number. For any other letter, including lowercase,
        // driveNumber stays null and the numeric imgmount test is skipped.
        if (!this.drive.letter.equals("C") && !this.drive.letter.equals("D")) {
            driveNumber = null;
        } else {
            // Hard disk images are also mounted by drive number (C = 2, D = 3)
            driveNumber = "" + (this.drive.letter.charAt(0) - 'A');
        }
        // For drive C each of these matches: "mount c ...", "imgmount c ...", "c:", "imgmount 2
        // disk.img" and "boot -l c ...". The prefix tests stop at the letter, so longer words that
        // start with it also pass.
        if (normalized.startsWith("mount " + this.drive.letter.toLowerCase()) || normalized.startsWith("imgmount " + this.drive.letter.toLowerCase()) || normalized.startsWith(this.drive.letter.toLowerCase() + ":") || (driveNumber != null && normalized.startsWith("imgmount " + driveNumber)) || normalized.startsWith("boot -l " + this.drive.letter.toLowerCase())) {
            return true;
        }
        return false;
    }

    @Override
    public String rewriteLine(String line) {
        // Returns null for every line rather than a replacement text.
        return null;
    }
}
